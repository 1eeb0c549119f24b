/*
 * Checks the periodic account registration, driven through the main screen once PhoneService
 * exists: each 5-second tick may register the saved account through the engine, and the broadcast
 * codes record start, success, error and deregistration. An account is registered once and not
 * again after success, is retried after an error, and in call mode 1 is dropped on mobile data and
 * registered again on Wi-Fi.
 */
package com.midevex.netphone;

import static com.midevex.netphone.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    private static void tick() {
        // These tests treat five seconds of main-looper time as one registration tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void firstTickRegistersSavedAccountOnce() {
        saveSettings(3, "1001", "pw");
        launch();
        createRequestedService();

        tick();
        assertEquals(Arrays.asList("reg_start", "reg_ok"), registrationStates());
        tick();
        // A second tick after reg_ok adds nothing, so a registered account is not registered
        // again.
        assertEquals(Arrays.asList("reg_start", "reg_ok"), registrationStates());
    }

    @Test
    public void wifiModeDeregistersOnMobileAndRegistersAgainOnWifi() {
        saveSettings(1, "1001", "pw");
        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        launch();
        createRequestedService();
        tick();

        setNetwork(ConnectivityManager.TYPE_MOBILE, "cmnet");
        tick();
        // Two ticks on mobile data still give a single reg_out, so deregistration is not repeated.
        tick();
        assertEquals(Arrays.asList("reg_start", "reg_ok", "reg_out"), registrationStates());

        setNetwork(ConnectivityManager.TYPE_WIFI, null);
        tick();
        assertEquals(Arrays.asList("reg_start", "reg_ok", "reg_out", "reg_start", "reg_ok"),
                registrationStates());
    }

    @Test
    public void noSavedAccountGivesRegistrationErrorAndTheNextTickRetries() {
        launch();
        createRequestedService();

        tick();
        // With no saved user or password the engine reports 4 with 401, which is seen as reg_err.
        assertEquals(Arrays.asList("reg_start", "reg_err"), registrationStates());
        saveSettings(0, "1001", "pw");
        tick();
        assertEquals(Arrays.asList("reg_start", "reg_err", "reg_start", "reg_ok"), registrationStates());
    }

    @Test
    public void runningServiceTakesNewMainScreenAsListener() {
        saveSettings(0, "1001", "pw");
        // The service exists before any main screen, and clearing MyApplication's engine checks
        // that launching takes the engine from the running PhoneService instead of starting a
        // second service.
        Robolectric.buildService(PhoneService.class).create();
        MyApplication.setsipengine(null);

        launch();
        assertNull(shadowOf(app()).getNextStartedService());
        assertSame(PhoneService.getSipEngine(), MyApplication.getsipengine());

        tick();
        assertEquals(Arrays.asList("reg_start", "reg_ok"), registrationStates());
    }
}
