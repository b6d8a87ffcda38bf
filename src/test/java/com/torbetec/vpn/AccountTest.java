/*
 * Robolectric tests that drive the real screens with clicks while Host's backend answers requests
 * and records them. Each test builds a fresh Host through profile(), which resets the stored
 * sign-in state and stops on the profile screen; close() releases it afterwards. The click helpers
 * press a view and let Host settle, returning whichever activity is now in front, so each step
 * yields the screen that click led to. Assertions then check the screens, the stored preferences,
 * the request list and AppMetrica.reportedEvents.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.LinearLayout;
import com.google.android.material.textfield.TextInputLayout;
import io.appmetrica.analytics.AppMetrica;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs: profile, e-mail sign-in with mail confirmation, Google sign-in, sign-out, tab bar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Host host;

    /**
     * Runs even after a failed test, so no Host stays open; host is still null when profile() was
     * never reached.
     */
    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void emailLoginGoesThroughMailConfirmToMain() throws Exception {
        // With no stored mail, bSubscription leads from the profile to the sign-in screen.
        Activity a = click(profile(""), R.id.bSubscription);
        assertTrue(host.screen(), a instanceof AuthorizeActivity);
        // Both sign-in buttons stay disabled until the agreement toggle is clicked.
        assertFalse(a.findViewById(R.id.buttonAuthSkip).isEnabled());
        a.findViewById(R.id.toggleButtonAgreement).performClick();
        assertTrue(a.findViewById(R.id.buttonAuthSkip).isEnabled() && a.findViewById(R.id.buttonAuthOk).isEnabled());
        ((TextView) a.findViewById(R.id.textEditEmail)).setText(" new+vpn@example.com ");
        a = click(a, R.id.buttonAuthSkip);
        assertTrue(host.screen(), a instanceof MailConfirmActivity);
        assertTrue(host.screen(), host.screen().contains("\n  new+vpn@example.com"));
        assertFalse(AppData.instance.userIsApproved);
        // The backend marks the address as confirmed before resend is pressed, so the resend check
        // finds the user approved and moves on to the main screen.
        assertTrue(host.backend.confirmMail("new+vpn@example.com"));
        a = click(a, R.id.activity_mail_confirm_resend);
        assertTrue(host.screen(), a instanceof MainActivity);
        assertTrue(AppData.instance.userIsApproved);
        assertEquals("new+vpn@example.com", AppPrefs.getStringValue("userMail"));
        String asked = host.backend.requests().toString();
        // (?s) lets .* span line breaks in the request list's text, and the pattern requires the
        // auth request to come before a /server request.
        assertTrue(asked, asked.matches("(?s).*auth\\?email=new%2Bvpn%40example.com.*/server\\?.*"));
    }

    @Test
    public void badAddressShowsTheErrorUntilTypingAndBackKeepsTheText() throws Exception {
        Activity a = click(profile(""), R.id.bSubscription);
        TextView email = a.findViewById(R.id.textEditEmail);
        TextInputLayout til = a.findViewById(R.id.tilEmail);
        email.setText("user@example");
        // Submits from the keyboard's action key instead of a button.
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertNull("without the agreement the address is not even checked", til.getError());
        a.findViewById(R.id.toggleButtonAgreement).performClick();
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        // settle lets the posted work finish before the error is read.
        host.settle();
        assertEquals(a.getString(R.string.auth_wrong_email), String.valueOf(til.getError()));
        // Appending any character must clear the error without a new submission.
        email.append("x");
        assertNull(til.getError());
        // The invalid address never reaches the backend.
        assertFalse(host.backend.requests().toString().contains("email=user%40example"));
        // Going back and reopening sign-in must bring back the last typed text, including the
        // appended x.
        a.onBackPressed();
        a = click(host.settle(), R.id.bSubscription);
        assertEquals("user@examplex", ((TextView) a.findViewById(R.id.textEditEmail)).getText().toString());
    }

    @Test
    public void profileShowsThePaidTariffAndSignOutMakesAGuest() throws Exception {
        // With a stored mail the profile is a signed-in one, and its Google section is visible.
        ProfileActivity a = (ProfileActivity) profile("paid@example.com");
        assertEquals(View.VISIBLE, a.findViewById(R.id.auth_google_layout).getVisibility());
        host.backend.user("paid@example.com").tariff = "gold";
        // The expiry is 50 hours ahead (50 × 3,600,000 ms), which the screen should show as 2
        // days, so the shown figure counts whole days.
        host.backend.user("paid@example.com").paidUntil = System.currentTimeMillis() + 50 * 3_600_000L;
        // Opening and closing FAQ makes the profile resume, and the resumed profile must show the
        // tariff the backend now reports.
        opens(a, a.findViewById(R.id.vFAQ));
        String screen = host.screen();
        assertTrue(screen, screen.contains("paid@example.com\n  Signed in") && screen.contains("Золотой, 2 days\n  Active until "));
        assertEquals(View.VISIBLE, a.findViewById(R.id.existing_subscription_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.no_subscription_header_layout).getVisibility());
        click(a, R.id.bLogout);
        // Sign-out sends an auth request with an empty email.
        assertTrue(host.backend.requests().toString().contains("auth?email=&"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.auth_motd_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.auth_google_layout).getVisibility());
        assertFalse(AppData.instance.isAuthComplete);
        // The signed-out state is kept in the store, not only in AppData.
        assertTrue(AppPrefs.getBooleanFromStore("is_signed_out"));
    }

    @Test
    public void mailConfirmWithTheBackendDownEnablesResendAgain() throws Exception {
        Activity a = click(profile(""), R.id.bSubscription);
        a.findViewById(R.id.toggleButtonAgreement).performClick();
        ((TextView) a.findViewById(R.id.textEditEmail)).setText("new@example.com");
        a = click(a, R.id.buttonAuthSkip);
        // The backend goes down after the confirm screen is already open, so only the resend
        // request meets the outage.
        host.backend.stop();
        AppPrefs.primaryStore().encode("tries_for_cached_data", 2); // the cached answer is not used on this launch
        // With no backend, resend keeps the same screen and enables the button again so the user
        // can retry.
        assertSame(a, click(a, R.id.activity_mail_confirm_resend));
        assertTrue(a.findViewById(R.id.activity_mail_confirm_resend).isEnabled());
    }

    @Test
    public void googleSignInWithoutAnAccountTakesTheFailurePathEverywhere() throws Exception {
        Activity p = profile("");
        // The launch itself made the first failed attempt; each path below must add exactly one
        // more.
        assertEquals("the launch tried Google sign-in", 1, signInErrors());
        assertTrue(AppPrefs.getBooleanFromStore("googleConnectionError"));
        Activity a = click(p, R.id.bSubscription);
        a.findViewById(R.id.toggleButtonAgreement).performClick();
        int asked = host.backend.requests().size();
        // After its failure, buttonAuthOk returns to the same profile screen p.
        assertSame(p, click(a, R.id.buttonAuthOk));
        assertEquals(2, signInErrors());
        // Only requests made after asked are searched, so requests from the launch cannot satisfy
        // the pattern: the path must fall back to an auth with an empty email and then /server.
        assertTrue(host.backend.requests().subList(asked, host.backend.requests().size()).toString().matches("(?s).*auth\\?email=&.*/server\\?.*"));
        asked = host.backend.requests().size();
        // llSupport also tries Google sign-in, fails and stays on the profile.
        assertSame(p, click(p, R.id.llSupport));
        assertEquals(3, signInErrors());
        assertTrue(host.backend.requests().subList(asked, host.backend.requests().size()).toString().matches("(?s).*auth\\?email=&.*/server\\?.*"));
    }

    @Test
    public void serverButtonRowsOpenTheirTargetsAndResumeRefreshesAuth() throws Exception {
        Activity p = profile("");
        LinearLayout buttons = p.findViewById(R.id.llButtonsLayout);
        // The rows come from the server, and three are expected.
        assertEquals(3, buttons.getChildCount());
        // Icons load in the background, so the test polls up to 100 × 20 ms = 2 s for the icon
        // request before asserting that there was exactly one.
        for (int k = 0; k < 100 && count("/img/referrer.png") == 0; k++) Thread.sleep(20);
        assertEquals("Glide asks for the row's icon", 1, count("/img/referrer.png"));
        // The auth count is read before the first row is opened, so the +1 below counts only the
        // refresh that follows the return.
        int auths = count("/auth?");
        assertEquals("ShareActivity", opens(p, buttons.getChildAt(0)));
        assertEquals("back on the profile, the DNS check ends in an /auth refresh", auths + 1, count("/auth?"));
        // The second row leaves the app, so opens returns the sent intent's data and not a screen
        // name.
        assertEquals(host.backend.url() + "/site", opens(p, buttons.getChildAt(1)));
        assertEquals("TariffsActivity", opens(p, buttons.getChildAt(2)));
    }

    @Test
    public void menuRowsAndTabBarOpenTheirScreens() throws Exception {
        Activity p = profile("");
        assertEquals("AboutActivity", opens(p, p.findViewById(R.id.vFAQ)));
        assertEquals("RoutingActivity", opens(p, p.findViewById(R.id.vSettings)));
        // Support is a link sent outside the app, returned as the intent's data.
        assertEquals("tg://resolve?domain=ExampleChannel", opens(p, p.findViewById(R.id.vMailSupport)));
        assertEquals("MainActivity", opens(p, p.findViewById(R.id.tap_bar_main)));
        assertEquals("TariffsActivity", opens(p, p.findViewById(R.id.tap_bar_tariff)));
        assertEquals("ShareActivity", opens(p, p.findViewById(R.id.tap_bar_share)));
        // The profile tab is selected and has no listener, so performClick returns false.
        assertTrue(p.findViewById(R.id.tap_bar_profile).isSelected());
        assertFalse(p.findViewById(R.id.tap_bar_profile).performClick());
    }

    /** Clicks v on the profile screen p: the screen it opens (then closed again) or the link sent outside. */
    private String opens(Activity p, View v) throws Exception {
        int out = host.outside.size();
        Activity a = click(v);
        // A link sent outside the app is returned as its data, and no screen needs closing.
        if (host.outside.size() > out) return String.valueOf(host.outside.get(out).getData());
        assertNotSame(p, a);
        // A tab-bar item must open a screen where the same tab is selected and the profile tab has
        // a listener.
        if (v.getParent() == p.findViewById(R.id.vBackgroundTapGuard)) {
            assertTrue(a.findViewById(v.getId()).isSelected());
            assertTrue(a.findViewById(R.id.tap_bar_profile).hasOnClickListeners());
        }
        // Finishing the opened screen must bring back p, so every call leaves the test on the
        // profile screen.
        a.finish();
        assertSame(p, host.settle());
        return a.getClass().getSimpleName();
    }

    /**
     * This is a substring match on each recorded request.
     */
    private int count(String path) { return (int) host.backend.requests().stream().filter(r -> r.contains(path)).count(); }

    /** Sign-in results the library answered with a failure code (no Google account/services here). */
    private static int signInErrors() {
        // Only events whose message starts with the sign-in library's failure prefix count, so
        // other sign-in errors do not change the total.
        return (int) AppMetrica.reportedEvents.stream().filter(e -> e.name.equals("HandleSignInResult Error")
                && String.valueOf(e.attributes.get("message")).startsWith("signInResult:failed code=")).count();
    }

    /** Launches to the main screen with the given stored mail, then opens the profile from the tab bar. */
    private Activity profile(String mail) throws Exception {
        host = new Host();
        // Each test starts with no Google mail, fresh stored flags and no recorded events, so
        // counts such as signInErrors start at zero.
        AppData.instance.googleMail = "";
        // Cleared, so a navigation left over from an earlier test cannot redirect this launch.
        AuthorizeActivity.pendingNavigation = 0;
        AppPrefs.putString("userMail", mail);
        AppPrefs.putString("lastEnteredText", "");
        AppPrefs.putBoolean("googleConnectionError", false);
        AppPrefs.putBoolean("is_signed_out", false);
        AppData.instance.isGoogleConnectionError = false;
        AppData.instance.isInConnectionNow = false;
        AppMetrica.reportedEvents.clear();
        Activity a = click(host.launchToMain().findViewById(R.id.tap_bar_profile));
        assertTrue(host.screen(), a instanceof ProfileActivity);
        return a;
    }

    private Activity click(Activity a, int id) throws Exception { return click(a.findViewById(id)); }

    private Activity click(View v) throws Exception {
        // performClick returns true only when the view has a click listener, so clicking a view
        // without one fails the test here.
        assertTrue(v.performClick());
        return host.settle();
    }
}
