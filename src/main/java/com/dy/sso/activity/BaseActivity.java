package com.dy.sso.activity;

import android.app.Activity;

/**
 * The base of the sso screens.
 */
public class BaseActivity extends Activity {
}
