/*
 * Runs the app's main tab screen. A radio group of five buttons drives a TabHost whose tabs are
 * activities. A Handler task runs every 5 seconds and registers or deregisters the SIP account
 * from the call mode and network type. Engine registration callbacks store their code in
 * REG_STATE, which that task reads, and rebroadcast it. Three receivers, registered in onCreate
 * and unregistered in onDestroy, hide the radio bar while a keyboard shows, toggle an unread
 * badge, and on logout stop polling and return to login. Static fields carry state across
 * instances.
 */
package com.midevex.netphone;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.qfishphone.sipengine.SipEngineEventListener;

import com.midevex.netphone.activity.CalloutActivity;
import com.midevex.netphone.activity.CallrecordActivity;
import com.midevex.netphone.activity.HomePageActivity;
import com.midevex.netphone.activity.index.MyCatactActivity;
import com.midevex.netphone.activity.login.LoginActivity;
import com.midevex.netphone.common.GlobleVar;

public class MainTabActivity extends TabActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, SipEngineEventListener {

    private TabHost mHost;
    private RadioButton[] mRadioButtons;
    public static int mMode = 0;
    public static int showsplash = 0;
    private static boolean mJustStart = true;
    /**
     * Set in onCreate to the newest instance and read through getMainUI; null until the first
     * onCreate.
     */
    private static MainTabActivity the_ui = null;

    private MyKeybordStatusReceiver myKeybordStatusReceiver;
    private MyUnreadMsgReceiver myUnreadMsgReceiver;

    private MyLogoutReceiver myLogoutReceiver;

    private int i = 0;
    /**
     * Delay in milliseconds both before the first polling tick and between later ticks.
     */
    private int TIME = 5000;
    /**
     * The logout receiver sets this to 1, and from then on the runnable stops posting itself
     * again.
     */
    private int TIME_CLOSE = 0;
    /**
     * Last code passed to OnRegistrationState; 0 until the engine reports.
     */
    private int REG_STATE = 0;
    Handler handler = new Handler();
    /**
     * Polling tick on the main-thread Handler; it re-posts itself at its end, so one post in
     * onCreate keeps it running.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                int sipselect = GlobleVar.callsipGet();
                int myAPN = MyApplication.getAPNType(MyApplication.context);

                // Getting registered needs mode 3 or 0, or mode 1 with getAPNType returning 1
                // (WIFI). Mode 2, or mode 1 on mobile (2 or 3) or with no network (-1), takes the
                // deregister branch. Example: mode 1 on cmnet gives APN 3, so with REG_STATE 2 the
                // account is deregistered.
                if ((sipselect == 1 && myAPN == 1) || sipselect == 3 || sipselect == 0) {
                    // Registration is only resent from state 0 (nothing reported yet), 3
                    // (deregistered) or an error, 4 or 99. States 1 and 2 are left alone, so a
                    // 5-second tick does not re-register while a registration is running or done.
                    if (REG_STATE == 0 || REG_STATE == 3 || REG_STATE == 4 || REG_STATE == 99) {
                        System.out.println("...RegisterSipAccount");
                        MyApplication.getsipengine().RegisterSipAccount(GlobleVar.sipusername(), GlobleVar.Loginpassword(), "sip.example", 5080);
                    }
                } else {
                    if (REG_STATE == 2) {
                        // REG_STATE is set to 3 before the call, so later ticks in this branch
                        // skip deregistering, and a return to WIFI finds 3, which allows
                        // registering again.
                        REG_STATE = 3;
                        MyApplication.getsipengine().DeRegisterSipAccount();
                        System.out.println("...DeRegisterSipAccount");
                    }
                }
                // An exception earlier in the tick jumps to the catch and skips this re-post, so
                // polling then stops until a new instance posts the runnable.
                if (TIME_CLOSE != 1) {
                    handler.postDelayed(this, TIME);
                    System.out.println("..REG_STATE:" + String.valueOf(REG_STATE));
                }

            } catch (Exception e) {
                System.out.println("exception...RegisterSipAccount");
            }
        }
    };

    private static final int tabCount = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        the_ui = this;
        showsplash = 0;
        mJustStart = true;
        setContentView(R.layout.maintabs);
        // When the service is not ready it is only started, and this instance is not registered as
        // its listener. Otherwise the service's engine is copied into MyApplication if none is
        // set, and this activity is registered for engine callbacks.
        if (PhoneService.isready() == false) {
            Log.d("*ASTGO*", "start PhoneService MainTabActivity");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this, PhoneService.class);
            startService(intent);
        } else {
            if (MyApplication.getsipengine() == null) {
                MyApplication.setsipengine(PhoneService.getSipEngine());
            }
            PhoneService.RegisterUIEventListener(this);
            Log.d("*ASTGO*", "PhoneService RegisterUIEventListener !");
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "*SipEngine*");
        // First tick runs 5 s from now; onDestroy and the logout receiver remove it.
        handler.postDelayed(runnable, TIME);
        mHost = getTabHost();
        // The radio buttons must exist before onResume, which calls switchMode on them.
        initRadios();

        myKeybordStatusReceiver = new MyKeybordStatusReceiver();
        IntentFilter keybordStatusFilter = new IntentFilter("com.midevex.netphone.keybord.status");
        registerReceiver(myKeybordStatusReceiver, keybordStatusFilter);

        myLogoutReceiver = new MyLogoutReceiver();
        IntentFilter logoutFilter = new IntentFilter("com.midevex.netphone.logout");
        registerReceiver(myLogoutReceiver, logoutFilter);

        myUnreadMsgReceiver = new MyUnreadMsgReceiver();
        IntentFilter unreadMsgFilter = new IntentFilter("com.midevex.netphone.readmsg");
        registerReceiver(myUnreadMsgReceiver, unreadMsgFilter);

        MyApplication.getInstance();
        // The runnable reads this context through getAPNType, and the call helpers in
        // MyApplication use it to start activities.
        MyApplication.context = getApplicationContext();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Any back event that is not ACTION_UP sends the task to the background instead of
        // finishing. The activity and its polling stay alive, and showsplash records it for
        // onResume.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() != KeyEvent.ACTION_UP) {
            moveTaskToBack(true);
            showsplash = 1;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    public static MainTabActivity getMainUI() {
        return the_ui;
    }


    @Override
    protected void onDestroy() {
        System.out.println("MainTabActivity...onDestroy");
        super.onDestroy();
        // Removing the pending tick keeps the runnable from running against a destroyed activity.
        // The account and listener are released only when the service reports ready.
        handler.removeCallbacks(runnable);
        if (PhoneService.isready() == true) {
            if (MyApplication.getsipengine() != null) {
                MyApplication.getsipengine().DeRegisterSipAccount();
            }
            PhoneService.DeRegisterUIEventListener();
        }
        // All three receivers are registered unconditionally in onCreate, so each unregister has a
        // matching registration.
        unregisterReceiver(myKeybordStatusReceiver);
        unregisterReceiver(myLogoutReceiver);
        unregisterReceiver(myUnreadMsgReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("MainTabActivity...onResume");
        // onCreate sets mJustStart, so each new main screen, a recreated one too, builds its tabs
        // on its first resume. Later resumes keep the current tab.
        if (mJustStart) {
            mJustStart = false;
            setupIntent();
            switchMode(0);
        }
        // Clears the flag set by the back key once the screen comes back, but only when
        // SPLASH_TYPE is 1.
        if (GlobleVar.SPLASH_TYPE == 1 && showsplash == 1) {
            showsplash = 0;
        }
    }

    /**
     * Finds buttons by the tags radio_button0 to radio_button4. findViewWithTag returns null for a
     * missing tag, which would fail on the listener call.
     */
    private void initRadios() {

        //取得单选框组
        RadioGroup radioGroup = findViewById(R.id.main_radio);

        mRadioButtons = new RadioButton[tabCount];

        //按标签查找单选框，并设置监听器
        for (int i = 0; i < tabCount; i++) {
            String tag = "radio_button" + i;
            mRadioButtons[i] = radioGroup.findViewWithTag(tag);
            mRadioButtons[i].setOnCheckedChangeListener(this);
            mRadioButtons[i].setOnClickListener(this);
        }
    }

    private void setupIntent() {
        // Clearing first keeps a rebuild from adding the four tabs twice.
        mHost.clearAllTabs();

        // Tags map to radio indexes in onCheckedChanged: 0 dialpad, 1 calllog, 2 contact, 4 vshop.
        mHost.addTab(mHost.newTabSpec("tab_dialpad")
                .setIndicator("tab_dialpad")
                .setContent(new Intent(this, CalloutActivity.class)));

        mHost.addTab(mHost.newTabSpec("tab_calllog")
                .setIndicator("tab_calllog")
                .setContent(new Intent(this, CallrecordActivity.class)));

        mHost.addTab(mHost.newTabSpec("tab_contact")
                .setIndicator("tab_contact")
                .setContent(new Intent(this, MyCatactActivity.class)));

        mHost.addTab(mHost.newTabSpec("tab_vshop")
                .setIndicator("tab_vshop")
                .setContent(new Intent(this, HomePageActivity.class)));

    }

    private void switchMode(int mode) {
        mMode = mode;
        // toggle fires onCheckedChanged, which switches the tab. If the button is already checked,
        // toggle unchecks it instead, and the listener returns early.
        mRadioButtons[mMode].toggle();
    }

    @Override
    public void onClick(View v) {
        if (v == mRadioButtons[0]) {
            System.out.println("tab. mRadioButtons[0]..onClick");
        } else if (v == mRadioButtons[3]) {
        } else if (v == mRadioButtons[4]) {
            System.out.println("tab. mRadioButtons[3]..onClick");

            // Each click on button 4 broadcasts this intent, even when that tab is already
            // selected.
            Intent updateIntent = new Intent("com.midevex.netphone.update.guanggao");
            sendBroadcast(updateIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        System.out.println("onCheckedChanged");
        // Uncheck events, including the ones caused by the setChecked(false) calls below, are
        // ignored. So are events before initRadios has run and mHost is set.
        if (!isChecked || mHost == null) {
            return;
        }

        for (int i = 0; i < tabCount; i++) {
            if (buttonView == mRadioButtons[i]) {
                mMode = i;
                switch (i) {
                    case 0:
                        mHost.setCurrentTabByTag("tab_dialpad");
                        // CompoundButton notifies only on a real change, so re-checking the
                        // pressed button does not call this method again.
                        mRadioButtons[0].setChecked(true);
                        mRadioButtons[1].setChecked(false);
                        mRadioButtons[2].setChecked(false);
                        mRadioButtons[3].setChecked(false);
                        break;
                    case 1:
                        mHost.setCurrentTabByTag("tab_calllog");
                        mRadioButtons[0].setChecked(false);
                        mRadioButtons[1].setChecked(true);
                        mRadioButtons[2].setChecked(false);
                        mRadioButtons[3].setChecked(false);
                        break;
                    case 2:
                        mHost.setCurrentTabByTag("tab_contact");
                        mRadioButtons[0].setChecked(false);
                        mRadioButtons[1].setChecked(false);
                        mRadioButtons[2].setChecked(true);
                        mRadioButtons[3].setChecked(false);
                        break;
                    case 3:
                        mHost.setCurrentTabByTag("tab_chat");
                        mRadioButtons[0].setChecked(false);
                        mRadioButtons[1].setChecked(false);
                        mRadioButtons[2].setChecked(false);
                        mRadioButtons[3].setChecked(true);
                        break;
                    case 4:
                        mHost.setCurrentTabByTag("tab_vshop");
                        mRadioButtons[0].setChecked(false);
                        mRadioButtons[1].setChecked(false);
                        mRadioButtons[2].setChecked(false);
                        // Only buttons 0 to 3 are cleared here; button 4 stays checked.
                        mRadioButtons[3].setChecked(false);
                        break;
                    default:
                        break;
                }
                // Stops at the first match; a button outside the array changes nothing.
                return;
            }
        }
    }

    /**
     * Of the engine callbacks, only registration state and new calls are handled here. The rest
     * are empty.
     */
    @Override
    public void OnSipEngineState(int code)

    {

    }

    @Override
    public void OnRegistrationState(int code, int error_code) {
        System.out.println("code:" + String.valueOf(code) + "- error_code:" + String.valueOf(error_code));
        // The engine code is stored as is, and the polling task acts on it: 0, 3, 4 or 99 allow
        // registering, and 2 allows deregistering. Codes are rebroadcast as RegistrationState with
        // extra "code": 1 reg_start, 2 reg_ok, 3 reg_out, 4 and 99 reg_err.
        REG_STATE = code;

        if (code == 1) {
            System.out.println("正在注册...");
            Intent intent = new Intent();
            intent.setAction("com.midevex.netphone.RegistrationState");
            intent.putExtra("code", "reg_start");
            getApplicationContext().sendBroadcast(intent);
        }
        if (code == 2) {
            System.out.println("注册成功！");
            Intent intent = new Intent();
            intent.setAction("com.midevex.netphone.RegistrationState");
            intent.putExtra("code", "reg_ok");
            getApplicationContext().sendBroadcast(intent);
        }
        if (code == 3) {
            System.out.println("您的账号已注销");
            Intent intent = new Intent();
            intent.setAction("com.midevex.netphone.RegistrationState");
            intent.putExtra("code", "reg_out");
            getApplicationContext().sendBroadcast(intent);
        }
        if (code == 4) {
            System.out.println("注册失败，错误代码 " + error_code);
            Intent intent = new Intent();
            intent.setAction("com.midevex.netphone.RegistrationState");
            intent.putExtra("code", "reg_err");
            getApplicationContext().sendBroadcast(intent);
        }

        if (code == 99) {
            System.out.println("注册失败，错误代码 " + error_code);
            Intent intent = new Intent();
            intent.setAction("com.midevex.netphone.RegistrationState");
            intent.putExtra("code", "reg_err");
            getApplicationContext().sendBroadcast(intent);
        }
    }

    @Override
    public void OnNewCall(int CallDir, String peer_caller, boolean is_video_call) {
        // Only logs the call; this screen opens no call UI.
        System.out.println("OnNewCall CallDir" + String.valueOf(CallDir) + peer_caller);
    }

    @Override
    public void OnCallProcessing() {

    }

    @Override
    public void OnCallRinging() {

    }

    @Override
    public void OnCallConnected() {

    }

    @Override
    public void OnCallStreamsRunning(boolean is_video_call) {

    }

    @Override
    public void OnCallMediaStreamConnected(int mode)

    {

    }

    @Override
    public void OnCallPaused()

    {

    }

    @Override
    public void OnCallResuming()

    {

    }

    @Override
    public void OnCallPausedByRemote()

    {

    }

    @Override
    public void OnCallResumingByRemote()

    {

    }

    @Override
    public void OnCallEnded() {

    }

    @Override
    public void OnCallFailed(int status) {

    }

    @Override
    public void OnNetworkQuality(int ms, String vos_balance) {


    }

    @Override
    public void OnRemoteDtmfClicked(int dtmf) {


    }

    @Override
    public void OnCallReport(long nativePtr) {


    }

    private class MyKeybordStatusReceiver extends BroadcastReceiver

    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false, so the radio bar is shown.
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                RadioGroup radiogroup = findViewById(R.id.main_radio);
                radiogroup.setVisibility(View.GONE);
            } else {
                RadioGroup radiogroup = findViewById(R.id.main_radio);
                radiogroup.setVisibility(View.VISIBLE);
            }

        }

    }

    private class MyLogoutReceiver extends BroadcastReceiver

    {

        @Override
        public void onReceive(Context context, Intent intent) {
            // TIME_CLOSE stops further re-posting, and removeCallbacks drops the tick already
            // queued. Together polling ends.
            TIME_CLOSE = 1;
            handler.removeCallbacks(runnable);

            System.out.println("MainTabActivity...onReceive MyLogoutReceiver");
            // mJustStart is static, so the next main screen rebuilds its tabs.
            mJustStart = true;

            Intent loginIntent = new Intent(MainTabActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            // finish leads to onDestroy, which deregisters the account and unregisters these
            // receivers.
            finish();
        }

    }

    private class MyUnreadMsgReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false and hides the badge.
            boolean status = intent.getBooleanExtra("status", false);
            if (status) {
                TextView msg_notify = findViewById(R.id.msg_notify);
                msg_notify.setVisibility(View.VISIBLE);
            } else {
            	
            	TextView msg_notify = findViewById(R.id.msg_notify);
                msg_notify.setVisibility(View.GONE);
            }
        	System.out.println("MainTabActivity...onReceive MyUnreadMsgReceiver");
        	
        	
        }

    }



}
