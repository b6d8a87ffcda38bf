/*
 * Robolectric tests of the server picker, driven through a Host that launches the app to its main
 * screen and whose settle runs queued work for a given span and returns the resulting activity.
 * Every test except the default-server one gets its Host from main(), and close() disposes of it
 * after each test. openPicker clicks the selected-server row and requires the picker on top. row
 * finds a list child by its displayed name. The assertions read the prefs (chosen country, stored
 * cert, cert server) and the backend's request log to check what a click caused.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.config.CommonUtils;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/** The server picker: opened from the main screen's server row; a row click selects the country, fetches its cert and reconnects. */
@RunWith(RobolectricTestRunner.class)
public class ServerPickerTest {
    /**
     * Pref key holding the chosen country's alpha code or "auto". The tests write it directly and
     * read it back.
     */
    private static final String SELECTED = "data_selectedServerCountryAlphaCode";
    /**
     * Created by main(). It stays null in the default-server test, which never launches the app,
     * so close() must check it.
     */
    private Host host;

    /**
     * Runs after every test, so the Host is closed even when an assertion failed midway.
     */
    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void pickAnotherCountryWhileConnectingReconnectsOnItsCertAndTheMainScreenShowsIt() throws Exception {
        MainActivity m = main();
        // Connect is tapped first, so the country switch below happens while a connection attempt
        // is under way. The test only requires status 20 two seconds later.
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(2));
        assertEquals(20, AppData.instance.connectionStatus);
        ServerActivity s = openPicker(m);
        assertEquals(View.VISIBLE, row(s, R.id.list_connect, "США").findViewById(R.id.f_server).getVisibility());
        row(s, R.id.list_f, "Германия").performClick();
        // The overlay must appear synchronously on the click, before any settling.
        assertEquals(View.VISIBLE, s.findViewById(R.id.server_status).getVisibility());
        Activity a = host.settle(Duration.ofSeconds(5));
        // host.screen() as the message dumps the current screen when the picker has not finished
        // back to the main screen.
        assertTrue(host.screen(), a instanceof MainActivity && s.isFinishing());
        assertEquals("de", AppPrefs.getStringValue(SELECTED));
        // The stored cert must belong to the new country. The backend's link ends in "#" plus the
        // country code, a dash and the city.
        assertTrue(AppPrefs.getStringValue("data_cert"), AppPrefs.getStringValue("data_cert").endsWith("#de-Frankfurt"));
        assertEquals("de", AppPrefs.getStringValue("start_vpn_cert_server"));
        // The main screen names the country in English, although the picker rows carry Russian
        // names.
        assertEquals("Germany", ((TextView) a.findViewById(R.id.activity_main_selected_server_location)).getText().toString());
    }

    @Test
    public void reconnectWithTheConsentDeclinedStartsNoVpn() throws Exception {
        MainActivity m = main();
        m.findViewById(R.id.activity_main_vpn_enter).performClick();
        host.settle(Duration.ofSeconds(2));
        // From here on, VpnService.prepare returns an intent again, so the reconnect has to ask
        // for consent before it can start a VPN.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ServerActivity s = openPicker(m);
        row(s, R.id.list_f, "Германия").performClick();
        host.settle(Duration.ofSeconds(3));
        // The test takes the last intent the app sent out through host.outside as the consent
        // request.
        Intent consent = host.outside.get(host.outside.size() - 1);
        assertEquals("consent", consent.getAction());
        // The cancel result is delivered to the picker activity s, the activity the test expects
        // to be waiting for it.
        shadowOf(s).receiveResult(consent, Activity.RESULT_CANCELED, null);
        // This checks the app's whole queue of started services, so the earlier connect click must
        // not have started one either.
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    @Test
    public void refusedConfigKeepsTheOldCertAndBackFirstHidesTheOverlay() throws Exception {
        MainActivity m = main();
        // Kept so the test can show that a refused fetch leaves the stored cert untouched.
        String cert = AppPrefs.getStringValue("data_cert");
        // A list fetched while the user still had gold: Finland stands unlocked, the backend now refuses it (403).
        for (ServerInfo i : AppData.instance.serverList) if (i.countryCode.equals("fi")) i.locked = false;
        ServerActivity s = openPicker(m);
        row(s, R.id.list_f, "Финляндия").performClick();
        // Back is pressed right after the click, before settling lets the config request finish.
        // The first back only hides the overlay and keeps the picker open.
        s.onBackPressed();
        assertFalse(s.isFinishing());
        assertEquals(View.GONE, s.findViewById(R.id.server_status).getVisibility());
        // Even a refused config ends with the picker finishing back to the main screen.
        Activity a = host.settle(Duration.ofSeconds(5));
        assertTrue(host.screen(), a instanceof MainActivity && s.isFinishing());
        // The request for fi must really have gone out with the user's token. This proves the old
        // cert survived a refusal rather than a skipped request.
        assertTrue(host.backend.requests().toString().contains("/server/config?token=" + AppPrefs.getStringValue("data_userToken") + "&country_alpha_code=fi"));
        assertEquals(cert, AppPrefs.getStringValue("data_cert"));
    }

    @Test
    public void lockedRowDoesNothingUpsellOpensTariffsAndAStaleListIsFetchedAgainOnReturn() throws Exception {
        ServerActivity s = openPicker(main());
        row(s, R.id.list_connect, "США").performClick();
        // A locked row neither shows the overlay nor moves the stored choice away from "auto".
        assertEquals(View.GONE, s.findViewById(R.id.server_status).getVisibility());
        assertEquals("auto", AppPrefs.getStringValue(SELECTED));
        s.findViewById(R.id.paid_status).performClick();
        assertTrue(host.screen(), host.settle(Duration.ofSeconds(1)) instanceof TariffsActivity);
        int fetched = fetches();
        // Backdates the list's download time by 11 × 60,000 = 660,000 ms. This makes the list
        // count as stale, so returning to the picker must fetch it again.
        AppPrefs.primaryStore().encode("data_serversDownloadTime", AppUtils.now() - 11 * 60_000L);
        host.top().onBackPressed();
        assertSame(s, host.settle(Duration.ofSeconds(1)));
        // Exactly one more GET of the server list on return, and the download time reset to within
        // the last minute.
        assertEquals(fetched + 1, fetches());
        assertTrue(AppUtils.now() - AppPrefs.getLongValue("data_serversDownloadTime", 0) < 60_000L);
        s.findViewById(R.id.back_button).performClick();
        assertTrue(host.screen(), host.settle(Duration.ofSeconds(1)) instanceof MainActivity);
    }

    @Test
    public void defaultServerKeepsAValidChoiceElseAutoElseFirstUnlockedNotRuElseFirst() {
        AppData d = AppData.instance;
        // ru is open, fi is locked and nl is open, with the automatic choice allowed.
        d.serverList = servers("ru", false, "fi", true, "nl", false);
        d.isAutoServerEnabled = true;
        // A stored open country (nl) is kept. A locked one (fi) falls back to auto. Auto stays
        // auto.
        assertEquals("nl", pickDefault("nl"));
        assertEquals("auto", pickDefault("fi"));
        assertEquals("auto", pickDefault("auto"));
        d.isAutoServerEnabled = false;
        // With auto off, the first open country that is not ru wins, so nl is chosen over ru.
        assertEquals("nl", pickDefault("auto"));
        d.serverList = servers("ru", false, "fi", true);
        // With no open country besides ru, the first entry, ru, is taken.
        assertEquals("ru", pickDefault("fi"));
    }

    /**
     * Stores the given choice, runs CommonUtils.selectDefaultServer on the application context and
     * returns what it left in the pref.
     */
    private String pickDefault(String stored) {
        AppPrefs.putString(SELECTED, stored);
        CommonUtils.selectDefaultServer(RuntimeEnvironment.getApplication());
        return AppPrefs.getStringValue(SELECTED);
    }

    /**
     * Reads alternating code and locked pairs: ("ru", false, "fi", true) gives an open ru and a
     * locked fi, each named after its code. An odd count throws ArrayIndexOutOfBoundsException,
     * and a non-String or non-Boolean throws ClassCastException.
     */
    private static List<ServerInfo> servers(Object... codeLocked) {
        List<ServerInfo> l = new ArrayList<>();
        for (int k = 0; k < codeLocked.length; k += 2) {
            ServerInfo i = new ServerInfo();
            i.countryCode = (String) codeLocked[k];
            i.name = i.countryCode;
            i.locked = (Boolean) codeLocked[k + 1];
            l.add(i);
        }
        return l;
    }

    /**
     * Counts server-list fetches in the backend's request log by their "GET /api/v2/server?"
     * prefix. The config path does not match, because it continues with "/config".
     */
    private int fetches() {
        int n = 0;
        for (String r : host.backend.requests()) if (r.startsWith("GET /api/v2/server?")) n++;
        return n;
    }

    private MainActivity main() throws Exception {
        host = new Host();
        // Set before launch because AppData.instance is static and outlives a test, so each test
        // starts from the same status.
        AppData.instance.connectionStatus = AppData.DISCONNECT;
        return host.launchToMain();
    }

    private ServerActivity openPicker(MainActivity m) throws Exception {
        m.findViewById(R.id.activity_main_selected_server_layout).performClick();
        Activity a = host.settle(Duration.ofSeconds(1));
        assertTrue(host.screen(), a instanceof ServerActivity);
        return (ServerActivity) a;
    }

    /**
     * Searches the given list's children by the text of their server_name view and returns the
     * matching row. Every child must have that TextView. When no child matches, it throws an
     * AssertionError naming the country.
     */
    private static View row(Activity a, int list, String name) {
        ViewGroup g = a.findViewById(list);
        for (int k = 0; k < g.getChildCount(); k++)
            if (((TextView) g.getChildAt(k).findViewById(R.id.server_name)).getText().toString().equals(name)) return g.getChildAt(k);
        throw new AssertionError("no row " + name);
    }
}
