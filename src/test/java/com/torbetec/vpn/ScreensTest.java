/*
 * Drives the routing, report, share and About screens through taps on the views a user would
 * touch, using one Host per test that is launched to the main screen on first use. Routing changes
 * are checked in the screen's stored sets and in the ruleset kept in settingsStorage once the
 * screen is left. The report and share checks read what the Backend recorded. Intents that leave
 * the app, such as the share chooser and the agreement link, are read from host.outside.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Routing, problem report, referral share and About screens, reached from the main screen as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Host host;

    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void routingLinkAddedThenDeletedReachesTheSavedRuleset() throws Exception {
        RoutingActivity r = openRouting();
        // Switches the list to link rules; without it the rows are installed apps, as the app
        // toggle test shows.
        r.findViewById(R.id.button_urls).performClick();
        ((TextView) r.findViewById(R.id.input_text)).setText("example.org");
        // button_clear adds the typed text as a link, as the added_links count below confirms.
        r.findViewById(R.id.button_clear).performClick();
        ((TextView) r.findViewById(R.id.input_text)).setText("geosite:ads");
        r.findViewById(R.id.button_clear).performClick();
        r.findViewById(R.id.button_clear).performClick(); // empty field: nothing added
        assertNotNull(row(r, "example.org"));
        assertEquals(2, r.getSharedPreferences("app_values", 0).getStringSet("added_links", null).size());
        String saved = leave(r);
        // The plain domain is saved with a domain: prefix, while geosite:ads already carries its
        // own prefix and is saved as typed.
        assertTrue(saved, saved.contains("\"domain:example.org\"") && saved.contains("\"geosite:ads\""));

        // The second visit starts from the main screen that leave returned to.
        r = openRouting();
        r.findViewById(R.id.button_urls).performClick();
        ((TextView) r.findViewById(R.id.find_text)).setText("EXAMPLE");
        // The filter ignores case: EXAMPLE still finds example.org, and only that row remains.
        assertEquals(1, ((RecyclerView) r.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        row(r, "example.org").findViewById(R.id.route_item_delete).performClick();
        assertNull(row(r, "example.org"));
        assertFalse(leave(r).contains("example.org"));
    }

    @Test
    public void serverRuleDeletedIsRememberedAsRemoved() throws Exception {
        RoutingActivity r = openRouting();
        r.findViewById(R.id.button_urls).performClick();
        // The first rule of AppData's routing list came with the app data, not from the user;
        // deleting it is recorded in removed_links and drops it from the saved ruleset.
        String rule = AppData.instance.routingList.get(0).domain;
        row(r, rule).findViewById(R.id.route_item_delete).performClick();
        assertNull(row(r, rule));
        assertTrue(r.getSharedPreferences("app_values", 0).getStringSet("removed_links", null).contains(rule));
        assertFalse(leave(r).contains("\"" + rule + "\""));
    }

    @Test
    public void appToggledOnIsSavedAsRoutedApp() throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = "org.example.maps";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        p.applicationInfo.nonLocalizedLabel = "Example Maps";
        // A package installed in the shadow package manager appears in the routing apps list under
        // its label.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        // Starting with routing off means the click on the toggle turns it on.
        AppPrefs.putBoolean("routing_org.example.maps", false);
        RoutingActivity r = openRouting();
        View toggle = row(r, "Example Maps").findViewById(R.id.route_item_toggle);
        // App rows offer no delete button.
        assertEquals(View.GONE, row(r, "Example Maps").findViewById(R.id.route_item_delete).getVisibility());
        toggle.performClick();
        assertTrue(AppPrefs.getBooleanOrDefault(r, "routing_org.example.maps", false));
        leave(r);
        assertTrue(AppPrefs.getStringValue("apps_routing").contains("\"org.example.maps\""));
    }

    @Test
    public void reportWithThePrefilledMailIsSentAndShowsTheSuccessPanel() throws Exception {
        AppPrefs.putString("userMail", "reader@example.org");
        // Opened on top of the main screen, so closing the success panel must lead back to it.
        Activity a = openByIntent(ReportActivity.class);
        TextView mail = a.findViewById(R.id.email), text = a.findViewById(R.id.report);
        assertEquals("reader@example.org", mail.getText().toString());
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        text.setText("No sites open");
        assertTrue(a.findViewById(R.id.submit).isEnabled());
        a.findViewById(R.id.submit).performClick();
        // settle waits for the report request to the Backend and its answer before the panel is
        // checked.
        host.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.sendReportSucess).getVisibility());
        Backend.Report sent = host.backend.reports().get(0);
        assertEquals("reader@example.org", sent.email());
        assertEquals("No sites open", sent.text());
        a.findViewById(R.id.closeSentFormBtn).performClick();
        assertTrue(host.settle() instanceof MainActivity);
    }

    @Test
    public void reportWithAnInvalidMailShowsTheErrorAndKeepsSubmitOff() throws Exception {
        Activity a = openByIntent(ReportActivity.class);
        TextView mail = a.findViewById(R.id.email), error = a.findViewById(R.id.email_error);
        assertEquals(a.getString(R.string.report_enter_email), mail.getHint().toString());
        mail.setText("reader@example");
        // email_finished is visible for any non-empty mail, even an invalid one; the wrong-mail
        // error is checked after the report text is filled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.email_finished).getVisibility());
        ((TextView) a.findViewById(R.id.report)).setText("No sites open");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(a.getString(R.string.report_enter_email_wrong), error.getText().toString());
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        // The ACTION_UP lands at the field's right edge with a small y, where the field handles
        // taps on its trailing drawable.
        mail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mail.getRight(), 5, 0)); // the clear icon
        assertEquals("", mail.getText().toString());
        // After clearing, the error switches to the empty-mail message and the finished marker is
        // hidden.
        assertEquals(a.getString(R.string.report_enter_email_empty), error.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.email_finished).getVisibility());
        assertTrue(host.backend.reports().isEmpty());
    }

    @Test
    public void shareScreenShowsTheReferralCountsAndSharesTheApp() throws Exception {
        Activity main = openMain();
        // A request sent straight to the Backend's auth endpoint as another device, carrying this
        // user's referrer code, gives the user one referral before the share screen loads its
        // counts.
        URL invite = new URL(host.backend.url() + "/api/v2/auth?device_id=friend&invited_referrer_code=" + AppData.instance.referrerCode);
        assertEquals(200, ((HttpURLConnection) invite.openConnection()).getResponseCode());
        main.findViewById(R.id.tap_bar_share).performClick();
        Activity s = host.settle();
        assertTrue(host.screen(), s instanceof ShareActivity);
        // Count and delta are fetched when the screen opens, so both reflect the friend's sign-up.
        assertEquals("1", ((TextView) s.findViewById(R.id.shareCardReferalsCountTextView)).getText().toString());
        assertEquals("+1", ((TextView) s.findViewById(R.id.shareCardReferalsDeltaTextView)).getText().toString());
        assertEquals("7", ((TextView) s.findViewById(R.id.shareCardDaysCountTextView)).getText().toString());
        assertTrue(((TextView) s.findViewById(R.id.shareCardDescription1TextView)).getText().toString().contains(AppData.instance.referrerCode));
        s.findViewById(R.id.refer_status).performClick(); // the card opens its top part
        host.settle();
        assertEquals(View.GONE, s.findViewById(R.id.refer_status).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.refer_top).getVisibility());
        // No settle is needed here: the QR code layout is visible as soon as the click returns.
        s.findViewById(R.id.btn_policy_s).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.qrCodeLayout).getVisibility());
        // The chooser that the share button starts does not resolve to this package, so ours
        // records it in outside.
        s.findViewById(R.id.bonus_button_show_cpy).performClick();
        host.settle();
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent's text carries the referrer code.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(AppData.instance.referrerCode));
    }

    @Test
    public void shareScreenWithTheBackendDownShowsTheLastCountsReceived() throws Exception {
        openMain().findViewById(R.id.tap_bar_share).performClick();
        Activity s = host.settle();
        // Back finishes the share screen; the next settle reaps it and resumes the main screen.
        s.onBackPressed();
        host.backend.stop();
        // Set in memory after the Backend stops; the screen shows 0 instead, the count last
        // received from the Backend, not this value.
        AppData.instance.referrerCount = 5;
        host.settle().findViewById(R.id.tap_bar_share).performClick();
        s = host.settle();
        assertTrue(host.screen(), s instanceof ShareActivity);
        assertEquals("0", ((TextView) s.findViewById(R.id.shareCardReferalsCountTextView)).getText().toString());
    }

    @Test
    public void aboutCopiesTheVersionAndOpensTheAgreement() throws Exception {
        openMain().findViewById(R.id.tap_bar_profile).performClick();
        // The vFAQ entry of the profile screen opens About.
        host.settle().findViewById(R.id.vFAQ).performClick();
        Activity a = host.settle();
        assertTrue(host.screen(), a instanceof AboutActivity);
        // Tapping the version copies its text to the clipboard and shows a toast.
        a.findViewById(R.id.aboutVersion).performClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals(((TextView) a.findViewById(R.id.aboutVersion)).getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.version_copied), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.buttonPizdec).performClick();
        host.settle();
        // The agreement link opens outside the app, as an intent whose data is website_url plus
        // /agreement.
        assertEquals(AppData.instance.website_url + "/agreement", host.outside.get(host.outside.size() - 1).getDataString());
    }

    private Activity openMain() throws Exception {
        host = new Host();
        return host.launchToMain();
    }

    /** The main screen's routing button, then the installed apps loaded in the background. */
    private RoutingActivity openRouting() throws Exception {
        // Reuses the Host of an earlier call in the same test, starting from whatever screen is on
        // top.
        Activity main = host == null ? openMain() : host.top();
        main.findViewById(R.id.activity_main_routing_enter).performClick();
        Activity r = host.settle();
        assertTrue(host.screen(), r instanceof RoutingActivity);
        // Waiting on an empty task on AppUtils.executor gives the background loading time to
        // finish; settle then runs what it posted to the main thread.
        AppUtils.executor.submit(() -> { }).get();
        host.settle();
        return (RoutingActivity) r;
    }

    /** Nothing in the app opens this screen: it is reached by its intent, from the main screen. */
    private Activity openByIntent(Class<? extends Activity> screen) throws Exception {
        Activity top = host == null ? openMain() : host.top();
        // Started from the top activity's context, so Host sees an app start and stops the screen
        // under it.
        top.startActivity(new Intent(top, screen));
        return host.settle();
    }

    /** Back from the routing screen; returns the core's saved ruleset once the save has run. */
    private String leave(RoutingActivity r) throws Exception {
        r.onBackPressed();
        // The same wait as in openRouting, here for the save of the routing settings.
        AppUtils.executor.submit(() -> { }).get();
        assertTrue(host.settle() instanceof MainActivity);
        // Read only after the main screen is back, so the ruleset reflects the whole visit.
        return app.receiver.PrefsHolder.settingsStorage().decodeString("pref_routing_ruleset", "");
    }

    /** The list row showing this text, laid out as on a phone screen; null if none. */
    private static View row(RoutingActivity r, String text) {
        RecyclerView list = r.findViewById(R.id.recycler_view);
        // Without a measure and layout the RecyclerView creates no rows; a 20000 px height lets
        // rows up to that total height be laid out at once, so they are found without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k);
            // Matches the whole text exactly; app rows show their label in this same view.
            if (((TextView) v.findViewById(R.id.route_item_domain)).getText().toString().equals(text)) return v;
        }
        return null;
    }
}
