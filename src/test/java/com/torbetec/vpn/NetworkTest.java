/*
 * Exercises the request layer beneath the launch: DomainSelector and the domainInUse setting when
 * a domain stops answering, launches that fall back to cached auth and server answers while the
 * Backend is stopped, the failure callbacks of the server request, and the parsing rules of
 * ServerApi's auth and server answers. Assertions read app state from AppData and AppPrefs and the
 * names of the reported analytics events. That event list is cleared before each test, so only the
 * current test's events are seen.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;

import app.config.ServerApi;
import io.appmetrica.analytics.AppMetrica;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The network layer the launch rests on: domain fallback, cached answers, refused requests, answer parsing. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private Host host;

    @Before
    public void fresh() { AppMetrica.reportedEvents.clear(); }
    @After
    public void close() { if (host != null) host.close(); }

    /** domainInUse no longer answers: the auth request fails, DomainSelector switches to the domain that answered before, the retry succeeds. */
    @Test
    public void failedDomainSwitchesToTheRememberedOneAndTheLaunchGoesOn() throws Exception {
        host = new Host();
        String good = host.backend.url(), dead;
        // Binding port 0 picks a free loopback port; the socket closes with the try, leaving that
        // address with no listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { dead = "http://127.0.0.1:" + s.getLocalPort(); }
        DomainSelector.addSuccessDomain(false); // both answered once, the dead one last: [dead, good]
        // addSuccessDomain records whatever domainInUse holds at the call: first the Backend URL
        // set by Host, then the dead address.
        AppPrefs.putString("domainInUse", dead);
        DomainSelector.addSuccessDomain(false);
        host.launchToMain();
        // The main screen is reached only after the dead head failed and the request moved on to
        // the Backend's URL.
        assertEquals(good, AppPrefs.getStringValue("domainInUse"));
        assertEquals(List.of(good, dead), AppPrefs.getDomainList()); // the failed head went to the end
        assertTrue(events().containsAll(List.of("SC AuthUser Error", "SC DnsChallenge Error"))); // the DNS TXT check failed, the launch went on
        assertFalse(AppData.instance.IsAnyDataSkipped());
    }

    /** A later launch with the backend down uses the cached /auth and /server answers and still opens the main screen. */
    @Test
    public void laterLaunchWithBackendDownUsesTheCachedAnswers() throws Exception {
        host = new Host();
        host.launchToMain();
        // The token of the first, successful launch is what the cache must give back.
        String token = AppPrefs.getStringValue("data_userToken");
        host.backend.stop();
        AppData.instance.serverList.clear(); // a new process: nothing loaded, no token
        AppPrefs.putString("data_userToken", "");
        host.launchToMain();
        // Both flags show that the auth and server answers came from the cache and not from the
        // stopped Backend.
        assertTrue(AppData.instance.isSkippedAuth && AppData.instance.isSkippedServers);
        assertEquals(1, AppData.instance.launchTries); // tries_for_cached_data is 1: the first try already takes the cache
        assertEquals(token, AppPrefs.getStringValue("data_userToken"));
        assertFalse(AppData.instance.serverList.isEmpty());
        assertTrue(events().containsAll(List.of("Analytics AuthSkipped", "Analytics GetServersSkipped")));
    }

    /** /server refuses an unknown token (401): the failure path runs, and with no cached list the caller's retry step follows. */
    @Test
    public void refusedServerListWithoutCacheRunsTheRetryStep() throws Exception {
        host = new Host();
        AppData.instance.isAppDataLoaded = false;
        AppData.instance.launchTries = 1;
        // A token the Backend has never issued, so /server refuses it.
        AppPrefs.putString("data_userToken", "stale");
        List<String> ran = new ArrayList<>();
        ServerApi.requestServersDefault(host.app, () -> ran.add("before"), () -> ran.add("skip"), () -> ran.add("retry"));
        host.settle();
        // The before callback ran twice and the retry callback once; skip never ran, because no
        // cached server answer exists.
        assertEquals(List.of("before", "before", "retry"), ran);
        assertTrue(host.backend.requests().toString().contains("/server?token=stale"));
        assertEquals(host.app.getString(R.string.servers_failed), AppData.instance.status);
        // An empty RequestGetServers setting confirms that the failed calls cached no server
        // answer.
        assertEquals("", AppPrefs.getString(host.app, "RequestGetServers"));
    }

    /** Auth answer rules: tariff change on the same mail, typeauth 654/54, optional fields; a malformed answer resets the user. */
    @Test
    public void authAnswerRulesAndMalformedAnswers() throws Exception {
        host = new Host();
        // First answer: a null referrer_code becomes empty, an absent server_type reads back as
        // -1, and typeauth is stored as 654.
        ServerApi.applyAuthResponse(host.app, auth("free", "\"referrer_code\":null"));
        assertEquals("", AppData.instance.referrerCode);
        assertEquals(-1, AppPrefs.getIntValue("server_type"));
        assertEquals(654, AppPrefs.getIntValue("typeauth"));
        assertTrue(AppData.instance.isAuthComplete);
        // Cleared so that the next assertion sees only the tariff change made by the following
        // answer.
        AppData.instance.isUserTariffNew = false;
        // Same mail, tariff free to gold: the change is flagged, the previous tariff name is kept,
        // and typeauth becomes 54.
        ServerApi.applyAuthResponse(host.app, auth("gold", "\"referrer_code\":\"R1\",\"server_type\":2"));
        assertTrue(AppData.instance.isUserTariffNew);
        assertEquals("free", AppData.instance.lastUserTariff);
        assertEquals(54, AppPrefs.getIntValue("typeauth"));
        ServerApi.applyAuthResponse(host.app, auth("free", "\"referrer_code\":\"R1\""));
        assertEquals(54, AppPrefs.getIntValue("typeauth")); // a stored 54 stays
        // An answer without tariff and user is malformed: auth is marked incomplete, the tariff
        // name falls back to free, the stored token becomes the text null, and an error event is
        // reported.
        ServerApi.applyAuthResponse(host.app, "{\"token\":\"t\"}");
        assertFalse(AppData.instance.isAuthComplete);
        assertEquals("free", AppPrefs.getStringValue("userTariffName"));
        assertEquals("null", AppPrefs.getStringValue("data_userToken"));
        assertTrue(events().contains("SC ParseAuth Error"));
        // A server answer with no countries and no tariffs is refused, with an error event.
        assertFalse(ServerApi.parseServerResponse(host.app, "{\"countries\":[],\"tariffs\":[]}"));
        assertTrue(events().contains("SC TryParseServers Error"));
    }

    /**
     * The user argument is spliced raw into the user object, so it must be one or more valid JSON
     * members; token and email never change, which keeps the mail the same across answers.
     */
    private static String auth(String tariff, String user) {
        return "{\"token\":\"t\",\"tariff\":{\"name\":\"" + tariff + "\",\"speed\":\"0\",\"expired\":null},\"user\":{\"email\":\"a@b.c\","
                + "\"approved\":true,\"is_new\":false," + user + "}}";
    }

    private static List<String> events() {
        List<String> names = new ArrayList<>();
        // Names are copied while holding the list's monitor, so the caller gets a snapshot that
        // later events do not change.
        synchronized (AppMetrica.reportedEvents) { for (AppMetrica.Event e : AppMetrica.reportedEvents) names.add(e.name); }
        return names;
    }
}
