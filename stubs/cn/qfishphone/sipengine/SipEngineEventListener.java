/*
 * Stand-in for the SIP engine SDK's listener interface, which no package registry serves: the
 * events that MainTabActivity and PhoneService receive from the engine.
 */
package cn.qfishphone.sipengine;

public interface SipEngineEventListener {
    void OnSipEngineState(int code);

    void OnRegistrationState(int code, int error_code);

    void OnNewCall(int CallDir, String peer_caller, boolean is_video_call);

    void OnCallProcessing();

    void OnCallRinging();

    void OnCallConnected();

    void OnCallStreamsRunning(boolean is_video_call);

    void OnCallMediaStreamConnected(int mode);

    void OnCallPaused();

    void OnCallResuming();

    void OnCallPausedByRemote();

    void OnCallResumingByRemote();

    void OnCallEnded();

    void OnCallFailed(int status);

    void OnNetworkQuality(int ms, String vos_balance);

    void OnRemoteDtmfClicked(int dtmf);

    void OnCallReport(long nativePtr);
}
