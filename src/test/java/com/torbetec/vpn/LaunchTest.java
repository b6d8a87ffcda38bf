/*
 * Checks the launch screen against the Backend: a first launch that accepts the consent dialog and
 * reaches the main screen with servers and tariffs loaded, a launch with the backend stopped that
 * stays on the launch screen showing the auth error, and screens opened with no app data that
 * start the launch screen instead of building their layout. Each test that creates a Host has its
 * backend stopped in close.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch flow: App start-up, consent, auth and server list against the backend stand-in, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Host host;

    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void launchShowsConsentThenMainScreenWithServersAndTariffs() throws Exception {
        host = new Host();
        Activity a = host.launch();
        assertTrue(a instanceof WelcomeActivity);
        assertFalse(AppUtils.isEmpty(AppData.instance.deviceName));
        // The routing ruleset is already stored before the consent dialog is answered.
        assertFalse(PrefsHolder().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        a = host.settle();
        // A permission request on the launch screen, if there is one, must be granted before the
        // main screen can appear.
        if (a instanceof WelcomeActivity && shadowOf(a).getLastRequestedPermission() != null) a = host.answerPermissions(true);
        assertTrue(host.screen(), a instanceof MainActivity);
        assertEquals("true", AppPrefs.getString(a, "privacy_accepted"));
        assertFalse(AppData.instance.serverList.isEmpty());
        assertFalse(AppData.instance.tariffsList.isEmpty());
        assertTrue(host.backend.requests().toString().contains("/api/v2/server?"));
    }

    @Test
    public void backendDownShowsTheErrorOnTheLaunchScreen() throws Exception {
        host = new Host();
        // Stopped before launch, so the launch's requests find nothing listening; settle still
        // ends once the app's timers run out.
        host.backend.stop();
        AppData.instance.isAppDataLoaded = false;
        AppPrefs.putString("privacy_accepted", "true");
        Activity a = host.launch();
        assertTrue(host.screen(), a instanceof WelcomeActivity);
        assertEquals(a.getString(R.string.proxy_auth_failed), ((TextView) a.findViewById(R.id.txtError)).getText().toString());
        assertFalse(AppData.instance.isAuthComplete);
    }

    /** A screen opened with the app data gone sends the user to the launch screen and builds nothing from the missing data. */
    @Test
    public void screenOpenedWithoutDataOpensTheLaunchScreenAndBuildsNothing() {
        AppData.instance.isAppDataLoaded = false;
        for (Class<? extends Activity> screen : java.util.List.of(AuthorizeActivity.class, TariffsActivity.class, AboutActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            // An empty content view shows that the screen returned before setting its layout.
            assertEquals(screen.getSimpleName(), 0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
            // Read from the activity's own shadow, since no Host drives these starts.
            assertEquals(WelcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Reads the routing ruleset kept in settingsStorage with an empty default, so isEmpty means
     * nothing has been saved.
     */
    private static String PrefsHolder() { return app.receiver.PrefsHolder.settingsStorage().decodeString("pref_routing_ruleset", ""); }
}
