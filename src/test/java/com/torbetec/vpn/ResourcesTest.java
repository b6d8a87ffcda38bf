/*
 * Opens every activity of the app directly after a real launch to the main screen, with an intent
 * that carries AppData's bundle. Each round runs first with the leanback feature off and then with
 * it on, so both the phone and the TV layouts are inflated. A screen passes when it puts a layout
 * into its content view and has not started WelcomeActivity, which is what screens do when their
 * data is missing.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every screen of the manifest, phone and TV layouts, opens with the data of a real launch and shows its own layout. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private Host host;

    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void everyScreenInflatesItsPhoneAndTvLayout() throws Exception {
        host = new Host();
        host.launchToMain();
        Class<?>[] screens = {WelcomeActivity.class, MainActivity.class, ServerActivity.class, TariffsActivity.class, ProfileActivity.class,
                AuthorizeActivity.class, MailConfirmActivity.class, RoutingActivity.class, ReportActivity.class, ShareActivity.class, AboutActivity.class};
        for (boolean tv : new boolean[] {false, true}) {
            // The feature is switched on the shadow package manager before each round, so every
            // screen built afterwards sees the same kind of device.
            shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv);
            for (Class<?> c : screens) {
                Activity s = Robolectric.buildActivity(c.asSubclass(Activity.class), new Intent(host.app, c).putExtras(AppData.instance.ToBundle())).setup().get();
                Intent next = shadowOf(host.app).getNextStartedActivity();
                String where = c.getSimpleName() + (tv ? " (tv)" : "");
                // WelcomeActivity is exempt from the bounce check, as it is the launch screen
                // itself.
                assertTrue(where + " bounced to " + next, c == WelcomeActivity.class || next == null || !next.getComponent().getClassName().endsWith("WelcomeActivity"));
                assertTrue(where + " shows no layout", ((ViewGroup) s.findViewById(android.R.id.content)).getChildCount() > 0);
                // Drains the remaining started activities so that the next screen's check reads
                // only its own starts.
                while (shadowOf(host.app).getNextStartedActivity() != null) { }
            }
        }
    }
}
