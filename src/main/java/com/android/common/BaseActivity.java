package com.android.common;

import android.support.v4.app.FragmentActivity;

/**
 * The base of the module's screens; a FragmentActivity so that screens can hold fragments.
 */
public class BaseActivity extends FragmentActivity {
}
