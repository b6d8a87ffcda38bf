/*
 * Launches the app once through Host and prints each screen it reaches, acting as a first-time
 * user: Accept is tapped when the consent dialog is showing, and the notification permission is
 * granted if the activity on top then asks for one. The backend is stopped in every case, even
 * when a step throws.
 */
package com.torbetec.vpn;

import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The one command that runs the app (see README): Robolectric hosts it, the backend stand-in serves
 * it on loopback, and each screen it lands on is printed. On a first start the user accepts the
 * privacy terms and the notification permission, as a person would. Its name keeps it out of the
 * default test run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        try {
            host.launch();
            System.out.println(host.screen());
            Dialog consent = ShadowDialog.getLatestDialog();
            // With no showing dialog, the first screen printed is the whole output.
            if (consent != null && consent.isShowing()) {
                System.out.println("> tap Accept");
                consent.findViewById(R.id.button_accept).performClick();
                host.settle();
                if (org.robolectric.Shadows.shadowOf(host.top()).getLastRequestedPermission() != null) {
                    System.out.println(host.screen() + "\n> allow notifications");
                    host.answerPermissions(true);
                }
                System.out.println(host.screen());
            }
        } finally {
            host.close();
        }
    }
}
