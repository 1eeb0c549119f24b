package com.midevex.netphone.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.midevex.netphone.MyApplication;

/**
 * The app's settings, read from its one preferences file through MyApplication.context.
 */
public class GlobleVar {
    public static int SPLASH_TYPE = 0;

    private static SharedPreferences getPreferences() {
        return MyApplication.context.getSharedPreferences("netphone", Context.MODE_PRIVATE);
    }

    // The call mode: 1 SIP on Wi-Fi, 2 callback, 3 SIP only; 0 when none is saved.
    public static int callsipGet() {
        return getPreferences().getInt("callsip", 0);
    }

    public static String sipusername() {
        return getPreferences().getString("sipusername", "");
    }

    public static String Loginpassword() {
        return getPreferences().getString("loginpassword", "");
    }
}
