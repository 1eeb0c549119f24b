/*
 * Empty activity that the main screen opens when a logout broadcast arrives.
 */
package com.midevex.netphone.activity.login;

import android.app.Activity;

public class LoginActivity extends Activity {
}
