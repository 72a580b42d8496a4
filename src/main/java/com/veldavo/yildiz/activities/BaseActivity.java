package com.veldavo.yildiz.activities;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: a support FragmentActivity, so screens reach their fragments through
 * getSupportFragmentManager().
 */
public class BaseActivity extends FragmentActivity {
}
