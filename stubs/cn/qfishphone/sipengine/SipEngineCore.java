/*
 * Plain stand-in for the native SIP engine, which no package registry serves. It reaches no server:
 * registering reports OnRegistrationState(1, 0), then (2, 0) when user and password are both
 * given, else (4, 401); deregistering reports (3, 0).
 */
package cn.qfishphone.sipengine;

public class SipEngineCore {
    private final SipEngineEventListener listener;

    public SipEngineCore(SipEngineEventListener listener) {
        this.listener = listener;
    }

    public void RegisterSipAccount(String user, String password, String server, int port) {
        listener.OnRegistrationState(1, 0);
        if (user != null && !user.isEmpty() && password != null && !password.isEmpty()) {
            listener.OnRegistrationState(2, 0);
        } else {
            listener.OnRegistrationState(4, 401);
        }
    }

    public void DeRegisterSipAccount() {
        listener.OnRegistrationState(3, 0);
    }
}
