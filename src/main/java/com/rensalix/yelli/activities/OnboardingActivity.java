package com.rensalix.yelli.activities;

public class OnboardingActivity extends BaseActivity {
}
