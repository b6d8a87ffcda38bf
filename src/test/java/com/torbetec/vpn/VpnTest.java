/*
 * Robolectric tests of connecting and disconnecting through the main screen's button, the
 * home-screen widget, and messages sent with MessageUtil.sendMsg2Service. The Tun shadow replaces
 * VpnService.Builder.establish, so the service gets one end of a pipe as its TUN (or null while
 * Tun.none is set), and every call can be counted. Before launching, main() resets the launcher's
 * static flag, the shadow, the prepare result, the status and the rating flag, so each test starts
 * without consent. tick waits past the main screen's one-second redraw, and restart checks that
 * message 5 leaves the main thread free.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;
import com.torbetec.vpn.receiver.WidgetProvider;
import com.torbetec.vpn.service.V2RayServiceManager;
import com.torbetec.vpn.util.MessageUtil;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowVpnService;
import ui.PopupHelper;

/** The main screen's connect button, the VPN service with the core and tunnel stand-ins, the connect timeout and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VpnTest.Tun.class)
public class VpnTest {
    private Host host;

    /** The device's TUN: Robolectric's Builder has none, so establish hands out one end of a pipe (none: no TUN, as without consent). */
    @Implements(VpnService.Builder.class)
    public static class Tun {
        /**
         * The other end of each pipe handed out. The list's size counts establish calls. It is
         * static and shared across tests, so tests compare sizes before and after rather than
         * absolute values.
         */
        static final List<ParcelFileDescriptor> peers = new ArrayList<>();
        /**
         * Static as well: main() clears it, and the restart test sets it so the next establish
         * gives no TUN.
         */
        static boolean none;

        @Implementation
        protected ParcelFileDescriptor establish() throws java.io.IOException {
            if (none) return null;
            ParcelFileDescriptor[] p = ParcelFileDescriptor.createPipe();
            peers.add(p[1]);
            // createPipe returns the read end first, and the service gets that one.
            return p[0];
        }
    }

    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void connectAfterConsentShowsTheTimerThenDisconnectStopsServiceAndOffersTheRating() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        // Without consent, the click reaches status 20 and sends out the consent dialog intent
        // that main() set up.
        host.settle(Duration.ofSeconds(1));
        assertEquals(20, AppData.instance.connectionStatus);
        Intent consent = host.outside.get(host.outside.size() - 1);
        // Consent now counts as given, so prepare returns null by the time the result arrives.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(m).receiveResult(consent, Activity.RESULT_OK, null);
        host.settle(Duration.ofSeconds(3));
        assertEquals(30, AppData.instance.connectionStatus);
        // Waits for a redraw so the connected text and timer are on screen.
        tick();
        assertTrue(V2RayServiceManager.coreController.getIsRunning());
        assertTrue(host.screen(), host.screen().contains(m.getString(R.string.main_screen_connected_text)));
        assertTrue(text(m, R.id.activity_main_connection_timer).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Together with the signed-in flag below, this makes the rating dialog appear on
        // disconnect.
        AppPrefs.primaryStore().encode("rate_app_dialog", 0L);
        AppData.instance.isAuthComplete = true; // a signed-in user, due for the rating prompt
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(2));
        assertEquals(1, AppData.instance.connectionStatus);
        assertFalse(V2RayServiceManager.coreController.getIsRunning());
        tick();
        // The service must have stopped itself. The check runs on the instance
        // V2RayServiceManager.serviceControl holds.
        assertTrue(shadowOf(V2RayServiceManager.serviceControl.get()).isStoppedBySelf());
        assertTrue(host.screen(), host.screen().contains(m.getString(R.string.main_screen_disconnected_text)));
        assertTrue(PopupHelper.dialog.isShowing());
        View rate = PopupHelper.dialog.findViewById(R.id.rate_rateus_button);
        assertTrue(rate.isEnabled());
        rate.performClick();
        host.settle(Duration.ofSeconds(1));
        assertFalse(PopupHelper.dialog.isShowing());
        // The rate button closes the dialog and stores rate_app, which main() sets back to false
        // for every test.
        assertTrue(AppPrefs.getBoolean(m, "rate_app"));
    }

    @Test
    public void connectThatNeverReachesTheCoreIsAbortedByTheTimerOrWhenTheCertCannotBeFetched() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(1));
        assertEquals(20, AppData.instance.connectionStatus);
        // Forty seconds without an answer to the consent request lets the connect timer give up,
        // back to status 1.
        host.settle(Duration.ofSeconds(40));
        tick();
        assertEquals(1, AppData.instance.connectionStatus);
        // reduce keeps the last ACTION_SERVICE broadcast, which must carry key 4. get() fails the
        // test if none was sent.
        assertEquals(4, shadowOf(host.app).getBroadcastIntents().stream().filter(i -> MessageUtil.ACTION_SERVICE.equals(i.getAction())).reduce((x, y) -> y).get().getIntExtra("key", 0));
        assertTrue(host.screen(), host.screen().contains(m.getString(R.string.main_screen_locker_status_disconnected_text)));
        // A stale cert that cannot be fetched again gives the attempt up at once.
        host.backend.stop();
        // A zero download time makes the stored cert stale, so connecting needs a fetch, which
        // fails with the server stopped.
        AppPrefs.primaryStore().encode("data_certDownloadTime", 0L);
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(1));
        assertEquals(1, AppData.instance.connectionStatus);
        // This checks the app's whole queue of started services, so neither connect attempt may
        // have started one.
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void widgetOpensConsentThenTogglesTheVpnAndFollowsTheService() throws Exception {
        main();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        // getViewFor renders the widget from the RemoteViews last set, so w is fetched again after
        // each state change.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View w = widgets.getViewFor(id);
        assertEquals("Fastest server", text(w, R.id.widget_layout_text));
        w.findViewById(R.id.widget_layout_button).performClick();
        Activity a = host.settle(Duration.ofSeconds(1));
        // Before consent, the widget button opens WelcomeActivity with vpnRequest set instead of
        // connecting.
        assertTrue(host.screen(), a instanceof WelcomeActivity && a.getIntent().getBooleanExtra("vpnRequest", false));
        ShadowVpnService.setPrepareResult(null);
        w = widgets.getViewFor(id);
        w.findViewById(R.id.widget_layout_button).performClick();
        host.settle(Duration.ofSeconds(2));
        assertTrue(V2RayServiceManager.coreController.getIsRunning());
        w = widgets.getViewFor(id);
        // While connected, the widget names the server instead of "Fastest server".
        assertEquals("Netherlands", text(w, R.id.widget_layout_text));
        w.findViewById(R.id.widget_layout_button).performClick();
        host.settle(Duration.ofSeconds(2));
        assertFalse(V2RayServiceManager.coreController.getIsRunning());
        assertEquals(1, AppData.instance.connectionStatus);
        w = widgets.getViewFor(id);
        assertEquals("Fastest server", text(w, R.id.widget_layout_text));
        w.findViewById(R.id.widget_layout_text_and_logo_layout).performClick();
        // Idling the main looper delivers the click's pending intent before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(host.app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceAnswersTheStateQueryRestartsTheCoreAndReportsARestartWithoutTun() throws Exception {
        MainActivity m = main();
        ShadowVpnService.setPrepareResult(null);
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(2));
        assertEquals(30, AppData.instance.connectionStatus);
        // Status is forced to 1 while the service runs. Message 1 asks the service for its state,
        // and its answer must bring back 30.
        AppData.instance.connectionStatus = 1;
        MessageUtil.sendMsg2Service(host.app, 1, "");
        host.settle(Duration.ofSeconds(1));
        assertEquals(30, AppData.instance.connectionStatus);
        int tuns = Tun.peers.size();
        restart();
        assertEquals(30, AppData.instance.connectionStatus);
        assertTrue(V2RayServiceManager.coreController.getIsRunning());
        // The restart established exactly one new TUN.
        assertEquals(tuns + 1, Tun.peers.size());
        // From here, establish gives null, so the next restart gets no TUN. The connection must
        // end at status 1 with the core stopped.
        Tun.none = true;
        restart();
        assertEquals(1, AppData.instance.connectionStatus);
        assertFalse(V2RayServiceManager.coreController.getIsRunning());
    }

    /** Message 5: the receiver waits for the core to stop off the main thread, then starts it again. */
    private void restart() throws Exception {
        // Send plus idle must take under half a second, showing the main thread did not wait for
        // the core. The one-second real sleep then lets the restart finish off the main thread
        // before settling.
        long start = System.nanoTime();
        MessageUtil.sendMsg2Service(host.app, 5, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the main thread waited for the core", System.nanoTime() - start < 500_000_000L);
        Thread.sleep(1000);
        host.settle(Duration.ofSeconds(1));
    }

    /** The main screen redraws on its UpdateThread's next one-second tick. */
    private void tick() throws Exception {
        // A real 1.1 s sleep lets the UpdateThread tick at least once. settle with ZERO then runs
        // what it posted to the main thread.
        Thread.sleep(1100);
        host.settle(Duration.ZERO);
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    private MainActivity main() throws Exception {
        // Cleared first, because the restart test leaves the static shadow set.
        Tun.none = false;
        // Each test runs a new Application: the launcher's once-per-process flag must not keep the UI receiver off it.
        java.lang.reflect.Field f = VpnLauncher.class.getDeclaredField("receiverRegistered");
        f.setAccessible(true);
        f.setBoolean(null, false);
        // Prepare returns an intent for the system's VPN confirm dialog, so every test starts
        // without consent.
        ShadowVpnService.setPrepareResult(new Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"));
        host = new Host();
        // Status and rating flag live in shared state that outlives a test, so they are reset
        // before launch.
        AppData.instance.connectionStatus = 1;
        AppPrefs.putBoolean("rate_app", false);
        return host.launchToMain();
    }
}
