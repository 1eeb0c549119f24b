/*
 * Robolectric helpers that reset the app's static state, seed the preferences file and the active
 * network, launch the main screen, create the PhoneService it asked for, and read back
 * registration broadcasts. Most tests reset first, then save settings, launch, and only then
 * create the requested service, because that service start is queued by the launch.
 */
package com.midevex.netphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.midevex.netphone.common.GlobleVar;

/** Starts the app as its host does; Robolectric keeps the app's static fields between tests. */
final class AppTestSupport {
    /**
     * Passed to setNetwork to clear the active network instead of faking one.
     */
    static final int NO_NETWORK = -1;

    private AppTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void resetApp() throws Exception {
        // Static fields survive between tests in one run, so each is cleared here; the
        // PhoneService fields are private and have no setter, hence the reflection.
        setStatic(MainTabActivity.class, "the_ui", null);
        setStatic(PhoneService.class, "the_service", null);
        setStatic(PhoneService.class, "the_sipengine", null);
        PhoneService.DeRegisterUIEventListener();
        MyApplication.setsipengine(null);
        // Both splash values go back to 0, the value the tests assume unless they set their own.
        MainTabActivity.showsplash = 0;
        GlobleVar.SPLASH_TYPE = 0;
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Uses commit rather than apply so the values are already written when GlobleVar next reads
     * them; the keys match those GlobleVar reads.
     */
    static void saveSettings(int callMode, String user, String password) {
        app().getSharedPreferences("netphone", Context.MODE_PRIVATE).edit()
                .putInt("callsip", callMode)
                .putString("sipusername", user)
                .putString("loginpassword", password)
                .commit();
    }

    static void setNetwork(int type, String extraInfo) {
        NetworkInfo info = null;
        if (type != NO_NETWORK) {
            // Fakes a connected network of the given type; extraInfo carries the APN name, for
            // example CMNET on a mobile network gives APN type 3, while null gives 2.
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            shadowOf(info).setExtraInfo(extraInfo);
        }
        // A null info leaves no active network, which getAPNType reports as -1.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Launches the manifest's launcher activity. */
    static ActivityController<MainTabActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the main screen is fully
        // shown and has already asked for PhoneService.
        return Robolectric.buildActivity(MainTabActivity.class, launcher).setup();
    }

    /** Creates the PhoneService that MainTabActivity asked for, as the host does. */
    static PhoneService createRequestedService() {
        // Takes the next queued startService intent, so it must follow launch; Robolectric never
        // creates a started service by itself.
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(PhoneService.class, intent).create().get();
    }

    static List<String> registrationStates() {
        List<String> codes = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            // Keeps only the registration-state broadcasts and returns their code extras in send
            // order, for example [reg_start, reg_ok] after one successful register.
            if ("com.midevex.netphone.RegistrationState".equals(intent.getAction())) {
                codes.add(intent.getStringExtra("code"));
            }
        }
        return codes;
    }
}
