/*
 * Holds process-wide static state: the app context, the SIP engine, screen size, the last dialed
 * name and number and the incoming-call type. It also classifies the active network and routes
 * outgoing calls. Each route starts either SipCallActivity, which needs a non-null engine, or
 * CallbackActivity. The choice comes from GlobleVar.callsipGet() and the network type. context
 * must be set before getAPNType or any call helper runs, and MainTabActivity sets it in onCreate.
 */
package com.midevex.netphone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import cn.qfishphone.sipengine.SipEngineCore;

import com.midevex.netphone.activity.CallbackActivity;
import com.midevex.netphone.activity.SipCallActivity;
import com.midevex.netphone.common.GlobleVar;

public class MyApplication extends Application {
    /**
     * Codes returned by getAPNType; -1 means no active network or another type. MainTabActivity
     * compares against the literal 1 for WIFI.
     */
    private final static int WIFI = 1;
    private final static int CMWAP = 2;
    private final static int CMNET = 3;

    public static Context context;
    public static int IncomingCallType = 0;
	public static View v;
    public static WindowManager wm;
    public static int WIDTH;
    public static int HEIGHT = 0;
    public static int DENSITY_DPI = 0;

    public static synchronized MyApplication getInstance() {// 单例模式
        if (mApplication == null) {
            mApplication = new MyApplication();
        }
        return mApplication;
    }

    public static void setDisplay(int width_pixels, int height_pixels, int densityDpi) {
        HEIGHT = height_pixels;
        WIDTH = width_pixels;
        DENSITY_DPI = densityDpi;
    }

    /**
     * Examples: width 480 and height 800 gives 0, since 800 is not under 800. Width 320 and height
     * 480 gives 1. Width 240 and height 320 gives 2, since 320 is not above 320. Before setDisplay
     * both are 0, which gives 2.
     */
    public static int getTitleDisplayMode() {
        int mode = 0;
        if (HEIGHT < 800 && WIDTH < 800) {
            if (HEIGHT > 320 && WIDTH > 240) {
                mode = 1;
            } else {
                mode = 2;
            }
        }
        return mode;
    }

    private static MyApplication mApplication = null;
    private static SipEngineCore the_sipengine = null;

    public static SipEngineCore getsipengine() {

        return the_sipengine;
    }

    public static void setsipengine(SipEngineCore sipengine) {
        the_sipengine = sipengine;

    }

    public static String RECORD_DIR = "";
    public static boolean can_recoding = false;

    private static String dest_name = "";
    private static String dest_phone = "";

    public static void set_dest_name(String destname) {
        dest_name = destname;
    }

    public static void set_dest_phone(String destphone) {
        dest_phone = destphone;
    }

    public static String get_dest_name() {
        return dest_name;
    }

    public static String get_dest_phone() {
        return dest_phone;
    }

    //取的当前网络类别
    public static int getAPNType(Context context) {
        // 获得当前的网络管理器
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        int netType = -1;
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = networkInfo.getExtraInfo();
                // The match on "cmnet" ignores case. A null or any other extra counts as CMWAP.
                if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                    netType = CMNET;
                } else {
                    netType = CMWAP;
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = WIFI;
            }
        }
        return netType;
    }

    public static void call_sip(String phonenumber, String name) {
        // The destination is stored even when no call starts because the engine is null.
        set_dest_name(name);
        set_dest_phone(phonenumber);
        if (getsipengine() != null) {
            Intent intent = new Intent(MyApplication.context, SipCallActivity.class);
            intent.putExtra("number", phonenumber);
            intent.putExtra("name", name);
            intent.putExtra("calltype", "out");
            // NEW_TASK is needed because context is the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.context.startActivity(intent);
        }
    }

    public static void call_back(String phonenumber, String name) {
        set_dest_name(name);
        set_dest_phone(phonenumber);
        Intent intent = new Intent(MyApplication.context, CallbackActivity.class);
        intent.putExtra("number", phonenumber);
        intent.putExtra("name", name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.context.startActivity(intent);
    }

    public static void call_wifi(String phonenumber, String name) {
        // Only WIFI goes over SIP. Mobile, other or no network falls back to callback.
        int myAPN = getAPNType(MyApplication.context);
        // Only WIFI goes over SIP, and mobile, other or no network falls back to callback.
        // call_sip starts nothing when the engine is null.
        if (myAPN != WIFI) {
            call_back(phonenumber, name);
        } else {
            call_sip(phonenumber, name);
        }
    }

    public static void call(String phonenumber, String name) {
        set_dest_name(name);
        set_dest_phone(phonenumber);
        boolean is_calledok = false;
        // Numbers of 3 characters or fewer start nothing, but the destination fields are already
        // set. Example: "110" has length 3 and is ignored.
        if (phonenumber.length() > 3) {
            int sipselect = GlobleVar.callsipGet();
            int myAPN = 0;

            // Mode 1 uses SIP on WIFI with an engine, else callback. Mode 2 always uses callback.
            // Mode 3 uses SIP only and does nothing without an engine. Any other mode, 0 included,
            // uses callback.
            if (sipselect == 1) {
                myAPN = getAPNType(MyApplication.context);
                Log.d("*ASTGO*", "getAPNType:" + String.valueOf(myAPN));
                if (myAPN == WIFI) {
                    if (getsipengine() != null) {
                        Intent intent = new Intent(MyApplication.context, SipCallActivity.class);
                        intent.putExtra("number", phonenumber);
                        intent.putExtra("name", name);
                        intent.putExtra("calltype", "out");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.context.startActivity(intent);
                        is_calledok = true;
                    }
                }
                if (!is_calledok) {
                    Intent intent = new Intent(MyApplication.context, CallbackActivity.class);
                    intent.putExtra("number", phonenumber);
                    intent.putExtra("name", name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.context.startActivity(intent);
                }
            } else if (sipselect == 2) {
                Intent intent = new Intent(MyApplication.context, CallbackActivity.class);
                intent.putExtra("number", phonenumber);
                intent.putExtra("name", name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
            } else if (sipselect == 3) {
                if (getsipengine() != null) {
                    Intent intent = new Intent(MyApplication.context, SipCallActivity.class);
                    intent.putExtra("number", phonenumber);
                    intent.putExtra("name", name);
                    intent.putExtra("calltype", "out");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(MyApplication.context, CallbackActivity.class);
                intent.putExtra("number", phonenumber);
                intent.putExtra("name", name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.context.startActivity(intent);
            }
        }
    }

    public static int getSDK() {
        int sdk_num = 0;
        try {
            // Parses the string SDK field; a parse failure leaves 0.
            sdk_num = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return sdk_num;

    }

    public static void setteleAction(int idx) {
        IncomingCallType = idx;
    }


    public static int getteleAction() {
        return IncomingCallType;
    }


}
