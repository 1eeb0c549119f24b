/*
 * Empty activity that SIP calls start, with number, name and calltype extras.
 */
package com.midevex.netphone.activity;

import android.app.Activity;

public class SipCallActivity extends Activity {
}
