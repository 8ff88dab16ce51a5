package com.rensalix.yelli.activities;

public class LoginUsingFacebook extends BaseActivity {
}
