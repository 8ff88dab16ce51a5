package com.rensalix.yelli.activities;

public class ChatActivity extends BaseActivity {
}
