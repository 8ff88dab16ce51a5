package com.rensalix.yelli.activities;

public class SettingsActivity extends BaseActivity {
}
