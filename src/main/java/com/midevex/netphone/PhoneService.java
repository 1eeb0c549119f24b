/*
 * Creates one SipEngineCore with the service itself as its listener, publishes it through the
 * static the_sipengine field and MyApplication.setsipengine, and forwards each engine callback
 * unchanged to the currently registered SipEngineEventListener. All state is static, so the
 * engine, the running instance and the UI listener outlive any single activity and are reached
 * through the static accessors. RegisterUIEventListener replaces any earlier listener and
 * DeRegisterUIEventListener clears it, and while none is set the events are dropped. getSipEngine
 * returns null until onCreate has run, which isready reports.
 */
package com.midevex.netphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.qfishphone.sipengine.SipEngineCore;
import cn.qfishphone.sipengine.SipEngineEventListener;

/**
 * Hosts the SIP engine, hands it to MyApplication and passes every engine event on to the UI
 * listener that is registered, if any.
 */
public class PhoneService extends Service implements SipEngineEventListener {
    private static PhoneService the_service = null;
    private static SipEngineCore the_sipengine = null;
    /**
     * Only one listener at a time: registering a new one replaces the previous one, which then
     * stops receiving events.
     */
    private static SipEngineEventListener the_ui_listener = null;

    public static boolean isready() {
        return the_service != null;
    }

    public static SipEngineCore getSipEngine() {
        return the_sipengine;
    }

    public static void RegisterUIEventListener(SipEngineEventListener listener) {
        the_ui_listener = listener;
    }

    public static void DeRegisterUIEventListener() {
        the_ui_listener = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is the engine's listener, so every engine event enters through the On*
        // methods below before it reaches the UI.
        the_sipengine = new SipEngineCore(this);
        MyApplication.setsipengine(the_sipengine);
        // On first start MainTabActivity starts this service before it can register itself.
        if (MainTabActivity.getMainUI() != null) {
            RegisterUIEventListener(MainTabActivity.getMainUI());
        }
        // Assigned last, so isready turns true only once the engine has been created and handed to
        // MyApplication.
        the_service = this;
        Log.d("*ASTGO*", "PhoneService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers start the service and reach the engine through the
        // static getters instead.
        return null;
    }

    @Override
    public void OnSipEngineState(int code) {
        // Every callback here follows this pattern: with no listener registered the event is
        // discarded rather than buffered, so events raised before the UI registers are lost.
        if (the_ui_listener != null) {
            the_ui_listener.OnSipEngineState(code);
        }
    }

    @Override
    public void OnRegistrationState(int code, int error_code) {
        // SipEngineCore's register call reports code 1, then 2 with error 0 when user and password
        // are both non-empty, or 4 with 401 otherwise; deregistering reports 3. The tests see
        // these as reg_start, reg_ok, reg_err and reg_out broadcasts.
        if (the_ui_listener != null) {
            the_ui_listener.OnRegistrationState(code, error_code);
        }
    }

    @Override
    public void OnNewCall(int CallDir, String peer_caller, boolean is_video_call) {
        if (the_ui_listener != null) {
            the_ui_listener.OnNewCall(CallDir, peer_caller, is_video_call);
        }
    }

    @Override
    public void OnCallProcessing() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallProcessing();
        }
    }

    @Override
    public void OnCallRinging() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallRinging();
        }
    }

    @Override
    public void OnCallConnected() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallConnected();
        }
    }

    @Override
    public void OnCallStreamsRunning(boolean is_video_call) {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallStreamsRunning(is_video_call);
        }
    }

    @Override
    public void OnCallMediaStreamConnected(int mode) {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallMediaStreamConnected(mode);
        }
    }

    @Override
    public void OnCallPaused() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallPaused();
        }
    }

    @Override
    public void OnCallResuming() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallResuming();
        }
    }

    @Override
    public void OnCallPausedByRemote() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallPausedByRemote();
        }
    }

    @Override
    public void OnCallResumingByRemote() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallResumingByRemote();
        }
    }

    @Override
    public void OnCallEnded() {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallEnded();
        }
    }

    @Override
    public void OnCallFailed(int status) {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallFailed(status);
        }
    }

    @Override
    public void OnNetworkQuality(int ms, String vos_balance) {
        if (the_ui_listener != null) {
            the_ui_listener.OnNetworkQuality(ms, vos_balance);
        }
    }

    @Override
    public void OnRemoteDtmfClicked(int dtmf) {
        if (the_ui_listener != null) {
            the_ui_listener.OnRemoteDtmfClicked(dtmf);
        }
    }

    @Override
    public void OnCallReport(long nativePtr) {
        if (the_ui_listener != null) {
            the_ui_listener.OnCallReport(nativePtr);
        }
    }
}
