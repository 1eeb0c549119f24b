/*
 * Empty activity that callback calls start, with number and name extras.
 */
package com.midevex.netphone.activity;

import android.app.Activity;

public class CallbackActivity extends Activity {
}
