/*
 * Empty activity used as the content of the main screen's call-log tab.
 */
package com.midevex.netphone.activity;

import android.app.Activity;

public class CallrecordActivity extends Activity {
}
