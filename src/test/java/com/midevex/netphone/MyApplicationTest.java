/*
 * Checks MyApplication's call routing, which picks CallbackActivity or SipCallActivity from the
 * saved call mode, the active network and whether an engine is set, plus its APN classification,
 * title display mode and SDK level. Each test resets statics and launches the main screen first;
 * tests that need an engine create the requested PhoneService, which hands its engine to
 * MyApplication.
 */
package com.midevex.netphone;

import static com.midevex.netphone.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.midevex.netphone.activity.CallbackActivity;
import com.midevex.netphone.activity.SipCallActivity;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
        // Launching queues the PhoneService start that createRequestedService later consumes.
        launch();
    }

    private static Intent nextCall() {
        // Returns and removes the next started activity, or null when the call started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static void assertCall(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals("13800138000", intent.getStringExtra("number"));
        assertEquals("Li", intent.getStringExtra("name"));
    }

    private static void assertCallback(Intent intent) {
        assertCall(CallbackActivity.class, intent);
    }

    private static void assertSipCall(Intent intent) {
        assertCall(SipCallActivity.class, intent);
        // Only SIP calls carry calltype, and for these outgoing calls it is out.
        assertEquals("out", intent.getStringExtra("calltype"));
    }

    @Test
    public void callModeTwoAndUnknownModesStartCallbackEvenWithSip() {
        createRequestedService();
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        saveSettings(2, "", "");
        MyApplication.call("13800138000", "Li");
        assertCallback(nextCall());

        saveSettings(0, "", "");
        MyApplication.call("13800138000", "Li");
        assertCallback(nextCall());
    }

    @Test
    public void callModeOneUsesSipOnlyOnWifiWithEngine() {
        saveSettings(1, "", "");
        createRequestedService();
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        // Mode 1 uses SIP only when Wi-Fi is active and an engine is set; mobile data, or Wi-Fi
        // with the engine cleared, falls back to callback.
        MyApplication.call("13800138000", "Li");
        assertSipCall(nextCall());

        setNetwork(ConnectivityManager.TYPE_MOBILE, "cmnet");
        MyApplication.call("13800138000", "Li");
        assertCallback(nextCall());

        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        MyApplication.setsipengine(null);
        MyApplication.call("13800138000", "Li");
        assertCallback(nextCall());
    }

    @Test
    public void callModeThreeUsesSipOnly() {
        saveSettings(3, "", "");
        MyApplication.call("13800138000", "Li");
        // Mode 3 never falls back: without an engine it starts nothing, and with one it uses SIP
        // even on mobile data.
        assertNull(nextCall());

        createRequestedService();
        setNetwork(ConnectivityManager.TYPE_MOBILE, null);
        MyApplication.call("13800138000", "Li");
        assertSipCall(nextCall());
    }

    @Test
    public void shortNumberStartsNothingButIsRemembered() {
        saveSettings(2, "", "");
        // A three-digit number starts no call, but it is still stored as the destination.
        MyApplication.call("110", "Li");

        assertNull(nextCall());
        assertEquals("110", MyApplication.get_dest_phone());
    }

    @Test
    public void singleRouteCalls() {
        // With no engine, call_sip starts nothing, while call_back still reaches CallbackActivity;
        // call_wifi uses SIP on Wi-Fi with an engine and callback when there is no network.
        MyApplication.call_sip("13800138000", "Li");
        assertNull(nextCall());
        MyApplication.call_back("13800138000", "Li");
        assertCallback(nextCall());

        createRequestedService();
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        MyApplication.call_wifi("13800138000", "Li");
        assertSipCall(nextCall());
        setNetwork(NO_NETWORK, null);
        MyApplication.call_wifi("13800138000", "Li");
        assertCallback(nextCall());
    }

    @Test
    public void apnTypeTellsWifiCmnetCmwapAndNone() {
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        // Codes expected here: 1 for Wi-Fi, 3 for mobile with CMNET extra info, 2 for other
        // mobile, and -1 for Ethernet or no network.
        assertEquals(1, MyApplication.getAPNType(app()));
        setNetwork(ConnectivityManager.TYPE_MOBILE, "CMNET");
        assertEquals(3, MyApplication.getAPNType(app()));
        setNetwork(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(2, MyApplication.getAPNType(app()));
        setNetwork(ConnectivityManager.TYPE_ETHERNET, null);
        assertEquals(-1, MyApplication.getAPNType(app()));
        setNetwork(NO_NETWORK, null);
        assertEquals(-1, MyApplication.getAPNType(app()));
    }

    @Test
    public void titleDisplayModeFollowsScreenSize() {
        // Larger setDisplay values give smaller modes: (480, 800, 240) gives 0, (320, 480, 160)
        // gives 1 and (240, 320, 120) gives 2.
        MyApplication.setDisplay(480, 800, 240);
        assertEquals(0, MyApplication.getTitleDisplayMode());
        MyApplication.setDisplay(320, 480, 160);
        assertEquals(1, MyApplication.getTitleDisplayMode());
        MyApplication.setDisplay(240, 320, 120);
        assertEquals(2, MyApplication.getTitleDisplayMode());
    }

    @Test
    public void sdkIsThePlatformLevel() {
        assertEquals(Build.VERSION.SDK_INT, MyApplication.getSDK());
    }
}
