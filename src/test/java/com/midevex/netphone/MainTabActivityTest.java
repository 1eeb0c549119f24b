/*
 * Drives the launcher activity MainTabActivity through Robolectric to check its four tabs and
 * their content activities, the radio bar that switches between them, the ad-update broadcast sent
 * from the shop button, the keyboard and unread broadcasts, logout, the back key and teardown.
 * Each test resets static state first, because the app keeps the main screen, the service and the
 * engine in statics across tests. Broadcasts take effect only when the main looper is idled, and
 * timed work is advanced with idleFor.
 */
package com.midevex.netphone;

import static com.midevex.netphone.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.midevex.netphone.activity.CalloutActivity;
import com.midevex.netphone.activity.CallrecordActivity;
import com.midevex.netphone.activity.HomePageActivity;
import com.midevex.netphone.activity.index.MyCatactActivity;
import com.midevex.netphone.activity.login.LoginActivity;
import com.midevex.netphone.common.GlobleVar;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    private static String tabActivity(TabHost host, String tag) {
        // Reads which activity class a tab's content intent targets, through Robolectric's TabSpec
        // shadow; for example, tab_dialpad gives CalloutActivity.
        return shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent().getComponent().getClassName();
    }

    private static RadioButton radio(MainTabActivity activity, int i) {
        // Bar buttons are found by the tags radio_button0 to radio_button4 inside main_radio.
        return activity.findViewById(R.id.main_radio).findViewWithTag("radio_button" + i);
    }

    private static void broadcast(String action, boolean status) {
        app().sendBroadcast(new Intent(action).putExtra("status", status));
        // Receivers run only when the main looper is idled, so an assertion right after this call
        // already sees the receiver's effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherShowsFourTabsOnTheDialPadAndStartsPhoneService() {
        ActivityController<MainTabActivity> controller = launch();
        MainTabActivity activity = controller.get();
        TabHost host = activity.getTabHost();

        assertEquals(CalloutActivity.class.getName(), tabActivity(host, "tab_dialpad"));
        assertEquals(CallrecordActivity.class.getName(), tabActivity(host, "tab_calllog"));
        assertEquals(MyCatactActivity.class.getName(), tabActivity(host, "tab_contact"));
        assertEquals(HomePageActivity.class.getName(), tabActivity(host, "tab_vshop"));
        // The dial pad is the starting tab, and its button, radio_button0, starts checked.
        assertEquals("tab_dialpad", host.getCurrentTabTag());
        assertTrue(radio(activity, 0).isChecked());
        assertEquals(PhoneService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A configuration change makes a new main screen, which builds its tabs again.
        TabHost recreated = controller.recreate().get().getTabHost();
        assertEquals("tab_dialpad", recreated.getCurrentTabTag());
        assertEquals(CallrecordActivity.class.getName(), tabActivity(recreated, "tab_calllog"));
    }

    @Test
    public void barSwitchesTabsAndShopClickBroadcastsEveryTime() {
        MainTabActivity activity = launch().get();

        radio(activity, 2).performClick();
        assertEquals("tab_contact", activity.getTabHost().getCurrentTabTag());
        assertFalse(radio(activity, 0).isChecked());

        radio(activity, 4).performClick();
        // The shop button is clicked twice while it is already selected; the count of 2 shows that
        // the ad-update broadcast goes out on every click, not only when the tab changes.
        radio(activity, 4).performClick();
        assertEquals("tab_vshop", activity.getTabHost().getCurrentTabTag());
        long adUpdates = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.midevex.netphone.update.guanggao".equals(i.getAction())).count();
        assertEquals(2, adUpdates);

        radio(activity, 1).performClick();
        assertEquals("tab_calllog", activity.getTabHost().getCurrentTabTag());
        // Selecting the call log unchecks the shop button, so only one bar button stays checked.
        assertFalse(radio(activity, 4).isChecked());
    }

    @Test
    public void keyboardAndUnreadBroadcastsHideAndShowBarAndMarker() {
        MainTabActivity activity = launch().get();
        View bar = activity.findViewById(R.id.main_radio);
        View marker = activity.findViewById(R.id.msg_notify);
        assertEquals(View.GONE, marker.getVisibility());

        // A status of true hides the bar and false brings it back; for readmsg, true shows the
        // unread marker and false hides it.
        broadcast("com.midevex.netphone.keybord.status", true);
        assertEquals(View.GONE, bar.getVisibility());
        broadcast("com.midevex.netphone.keybord.status", false);
        assertEquals(View.VISIBLE, bar.getVisibility());

        broadcast("com.midevex.netphone.readmsg", true);
        assertEquals(View.VISIBLE, marker.getVisibility());
        broadcast("com.midevex.netphone.readmsg", false);
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void logoutStopsPollingOpensLoginAndFinishes() {
        saveSettings(0, "1001", "pw");
        MainTabActivity activity = launch().get();
        // The service is created so an engine exists; the empty registration list after logout
        // shows that no periodic register ran in the following 10 seconds.
        createRequestedService();

        broadcast("com.midevex.netphone.logout", false);
        // Ten seconds covers two of the 5-second registration ticks that RegistrationTest relies
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(registrationStates().isEmpty());
    }

    @Test
    public void backKeyMovesAppToBackgroundWithoutFinishing() {
        // With SPLASH_TYPE 1 the test expects the back key to set showsplash to 1, and a pause and
        // resume to set it back to 0.
        GlobleVar.SPLASH_TYPE = 1;
        ActivityController<MainTabActivity> controller = launch();
        MainTabActivity activity = controller.get();

        // A return of true means the back key was consumed: the task goes to the background and
        // the activity does not finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertEquals(1, MainTabActivity.showsplash);

        controller.pause().resume();
        assertEquals(0, MainTabActivity.showsplash);
        assertEquals("tab_dialpad", activity.getTabHost().getCurrentTabTag());
    }

    @Test
    public void destroyDeregistersDropsListenerAndReceivers() {
        saveSettings(0, "1001", "pw");
        ActivityController<MainTabActivity> controller = launch();
        createRequestedService();

        controller.destroy();
        // Destroying the main screen deregisters the account once, which shows up as a single
        // reg_out.
        assertEquals(Arrays.asList("reg_out"), registrationStates());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After destroy, neither timer ticks, nor engine events from a direct register, nor a
        // logout broadcast may reach the old screen: the list stays at reg_out and no login screen
        // starts.
        MyApplication.getsipengine().RegisterSipAccount("1001", "pw", "sip.example", 5080);
        broadcast("com.midevex.netphone.logout", false);
        assertEquals(Arrays.asList("reg_out"), registrationStates());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
