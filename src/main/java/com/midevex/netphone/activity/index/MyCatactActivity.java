/*
 * Empty activity used as the content of the main screen's tab_contact tab.
 */
package com.midevex.netphone.activity.index;

import android.app.Activity;

public class MyCatactActivity extends Activity {
}
