/*
 * Empty activity used as the content of the main screen's tab_vshop tab.
 */
package com.midevex.netphone.activity;

import android.app.Activity;

public class HomePageActivity extends Activity {
}
