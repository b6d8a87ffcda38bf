/*
 * Keeps the app's API domain choice in AppPrefs and changes it as requests succeed or fail.
 * applySdnList fills the in-memory CDN list, and addSuccessDomain records the domain that
 * answered. handleFailedDomain rotates that record and asks resolveDomain for a replacement. All
 * four are synchronized on the class, so the CDN list and the stored list change under one thread
 * at a time. Cooldown stamps are minutes derived from AppUtils.now().
 */
package com.torbetec.vpn;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Chooses the API domain kept in AppPrefs "domainInUse", after the older DomainHandler. A stored
 * domain is used as it is. A new one is picked from, in order: the CDN domains of the last domain
 * list (device hash picks the entry, 2-minute cooldown), the head of the list of domains that
 * answered (30-minute cooldown), and, only while no domain is stored, the fixed list.
 * <p>
 * The list URLs and the fixed domains are kept in the app's encoded form. Their decoder is not part
 * of this tree, so decode() returns what it is given and requests to them fail; the callers' own
 * fallbacks (cached responses) then run.
 */
public final class DomainSelector {
    public static final List<String> primaryListUrls = Arrays.asList(
            "W7oV5Z-YGSXoiaUylIf8RAd0S1PYqpArCWaLU8wRpGTFRq2qzRZGzcBAKdZo4-xP9k-GBKAbmVrzsd3B_Do1p1qPu7KOQTWKVIKK9ZibwQhxKnXpTjt2_x_k",
            "nDiDp95_wuqzeob8OYpTqSzRFUEKOrGbGTNmRtXqjjmyPSF1Z-AEMUxcFqsAk_IAoZu6yjVxIwYdVWqs"
    );

    /** The list for TV devices and typeauth 54. */
    public static final List<String> gitlabListUrls = Arrays.asList(
            "rlJDBuk7kEis0B3eaF7Y3NP0_aL35z_IKcU2WnA56SqyFZrVy6HPJqUbDIjlse91cV0DxSwdD4kCS25kaMKrppDDTa7mZmjgUqX9R4M"
    );

    /**
     * The entry is picked by the device hash, so a device whose deviceName does not change always
     * starts from the same entry.
     */
    private static final List<String> apiList = Arrays.asList(
            "oTHzK_jPi7M169LW6l7pSZggPlmqrBZaQOLoIG3VMq-7G9ocrhZjMfEPRqPHjmNTKII",
            "96wpjUw8dm-EkZn43BQntzb7aDL4oD5Y-g86QrgZNs_gRMesLKviAYSYwyM",
            "F249KiFgXpIUHE4iwu0liSMpCliGg2881rNuR2YxREyl8YfN24XfN6IpCUY",
            "lbRcnw8JA1QIuX7sT-qcGCwKgHj5hcct9Z5zAlMscSLyhZDXH1Ms4swZCcGsHris1xI",
            "PLiPcXnOZUqHsXdFLlSYodzDvVTtHljexbuFIKCM5xK7eybBWCI2IeCt0W93GA",
            "JSuzf4R31zvDbtGVU-s5Gtw4D-ZT4iV0JuAbOdwMus-x3wZds_YqoED3QVc",
            "H9JqOaN9Cr8cexuG1Xvjn9ZwKzQoq6MdgUpeUE_AnviQWWWDHffutWCxfo4",
            "-2ELL4lAuJ4LiFL1HrS_XQs5kHqDZ4ju3406t-HZovC5W0W58exSYnKmkjvR_NrM",
            "Qk1rulJEBCHYicKmFBHoxtlQ8otMH3z65wBjShXmtXsPwvpyU3KsmpFwTRsd",
            "Cad90Snd1wpKCUOXuhCNe69ui93iZrFHLxY3zRw7pyscg1KyjbItoLjC3hPUrmw"
    );

    /** The fixed domains for typeauth 54 (gold and pro users). */
    private static final List<String> apiList54 = Arrays.asList(
            "eina4-dqVfm4FuY1NSnUzsGaU91ioiu5IWrjNL0XreBsLOHXp8DKbCs",
            "cd38zQkaiAWLNYEKMKaHpHLQo_0DWzjKGz4LrqXMQWBqVgoJMkVs8A",
            "lzD_KImztB9_yiYqX-rqJ761O1isHVn98bG9Roi8OVZeEPjgzFjgYw",
            "chLmVCrDClhsL9Z90QM2P1qJajKX-ncAkJ5QAxaeOY2GJ5aOI3Dd2mweDsM9fTHD",
            "4X2IPKLO-w3Fq8oD9tnZAgnuAQDXpngFRLcNDPapMM8nZ-5TotZCBuW0UjT3K0DweCfhyKJcsw",
            "MZKuUnJIOyKDs5lLuWgC3EpTcK9ngQfehTV4dvkrPT8qSlUgn1uJYgnKCb9v1KI"
    );

    /**
     * The domain requests use, and the list entry it came from. For CDN and answered domains both
     * hold the same text.
     */
    private static final String DOMAIN_IN_USE = "domainInUse";
    private static final String DOMAIN_IN_USE_ENCODED = "domainInUseEncoded";
    /**
     * Minute stamps of the last switch to a CDN or answered domain. They throttle those switches,
     * not the fixed-list pick.
     */
    private static final String CDN_TIME_KEY = "domainCdnTimeKey";
    private static final String CACHED_TIME_KEY = "domainCachedTimeKey";
    /** Cooldowns in minutes. */
    private static final int CDN_FALLBACK_COOLDOWN = 2;
    private static final int CACHED_FALLBACK_COOLDOWN = 30;

    /** CDN domains from the last domain list, filled by applySdnList. */
    private static final List<String> cdnDomains = new ArrayList<>();

    private DomainSelector() {
    }

    /**
     * The same on every run on one device, so a device keeps picking the same list entry. The sign
     * flip keeps the value usable as a list index.
     */
    public static int getDeviceHashCode(Context context) {
        // String.valueOf turns a null deviceName into the text "null", so a hash is still
        // produced. The context is not read.
        int hash = String.valueOf(AppData.instance.deviceName).hashCode();
        if (hash < 0) {
            hash *= -1;
        }
        return hash;
    }

    /**
     * Picks a domain other than current and stores it as "domainInUse". tryFallback is set after a
     * failed request: then only domains learned at run time are tried, and current is kept when
     * none of them differs. Without it the fixed list always yields a domain.
     */
    public static synchronized String resolveDomain(Context context, String current, boolean tryFallback) {
        String currentDomain = current == null ? "" : current;
        // Whole minutes since the epoch, the unit of the cooldown constants.
        long currentTime = TimeUnit.MILLISECONDS.toMinutes(AppUtils.now());
        int hash = getDeviceHashCode(context);
        if (!cdnDomains.isEmpty()) {
            // A missing time counts as a cooldown that has passed.
            long lastCdnTryTime = AppPrefs.getLongValue(CDN_TIME_KEY, currentTime - CDN_FALLBACK_COOLDOWN);
            // Example: hash 7 with three CDN domains picks index 7 % 3 = 1.
            String cdnDomain = cdnDomains.get(hash % cdnDomains.size());
            // Both tests must pass. If the entry is already in use, or the last CDN switch was
            // under 2 minutes ago (stored 100, now 101), the answered list is tried next.
            if (!currentDomain.equals(cdnDomain) && currentTime - lastCdnTryTime >= CDN_FALLBACK_COOLDOWN) {
                setDomainInUse(cdnDomain, cdnDomain);
                // This stamp starts the cooldown, so a failure within 2 minutes moves on instead
                // of retrying the same CDN domain.
                AppPrefs.primaryStore().encode(CDN_TIME_KEY, currentTime);
                return cdnDomain;
            }
        }
        ArrayList<String> successDomains = AppPrefs.getDomainList();
        if (successDomains != null) {
            long lastCachedTryTime = AppPrefs.getLongValue(CACHED_TIME_KEY, currentTime - CACHED_FALLBACK_COOLDOWN);
            // Lists saved by this class hold at least one entry, because addSuccessDomain keeps at
            // least one and the rotation keeps the size.
            String lastSuccess = successDomains.get(0);
            if (!currentDomain.equals(lastSuccess) && currentTime - lastCachedTryTime >= CACHED_FALLBACK_COOLDOWN) {
                setDomainInUse(lastSuccess, lastSuccess);
                AppPrefs.primaryStore().encode(CACHED_TIME_KEY, currentTime);
                return lastSuccess;
            }
        }
        // After a failure the fixed list is skipped while a domain is set. A fixed entry is
        // therefore taken only when tryFallback is false or no domain is stored.
        if (tryFallback && !AppUtils.isEmpty(currentDomain)) {
            return currentDomain;
        }
        // Example: hash 23 picks index 3 of the 10 entries in apiList, or index 5 of the 6 in
        // apiList54.
        List<String> fixed = AppPrefs.getIntValue("typeauth") == 54 ? apiList54 : apiList;
        String api = fixed.get(hash % fixed.size());
        String decodedApi = decode(api);
        setDomainInUse(decodedApi, api);
        return decodedApi;
    }

    /**
     * Called when a request failed. While tries is below "iterationFallBackable" the failed domain
     * goes to the end of the list of domains that answered and another domain is picked; true means
     * it changed and the request should be sent again. proxyAlive is the route the request took;
     * the choice of domain does not depend on it.
     */
    public static synchronized boolean handleFailedDomain(Context context, int tries, boolean proxyAlive) {
        // With the default of 1, only the first failure (tries 0) can lead to a switch. Tries 1
        // and above return false at once, without touching the lists.
        if (tries >= AppPrefs.getIntValueOrDefault("iterationFallBackable", 1)) {
            return false;
        }
        String failedDomain = AppPrefs.getStringValue(DOMAIN_IN_USE);
        ArrayList<String> successDomains = AppPrefs.getDomainList();
        // Rotates only when the failed domain is first: [a, b, c] failing a gives [b, c, a].
        if (successDomains != null && successDomains.get(0).equals(failedDomain)) {
            successDomains.add(successDomains.remove(0));
            // Saved before resolveDomain runs, so its answered-list branch sees the rotated head,
            // b in the example.
            AppPrefs.saveDomainList(successDomains);
        }
        // With tryFallback true, resolveDomain returns failedDomain when no CDN or answered domain
        // is ready. That makes this false and ends the retries.
        return !failedDomain.equals(resolveDomain(context, failedDomain, true));
    }

    /**
     * Called when a request was answered: the domain in use joins the list of domains that answered
     * (newest first, at most "domains_cache_max_size"). A domain already listed keeps its place.
     */
    public static synchronized void addSuccessDomain(boolean proxyAlive) {
        String domain = AppPrefs.getStringValue(DOMAIN_IN_USE);
        if (AppUtils.isEmpty(domain)) {
            return;
        }
        ArrayList<String> successDomains = AppPrefs.getDomainList();
        if (successDomains == null) {
            successDomains = new ArrayList<>();
        }
        if (!successDomains.contains(domain)) {
            // Example with max 4: [a, b, c, d] plus e becomes [e, a, b, c, d], then is trimmed to
            // [e, a, b, c].
            successDomains.add(0, domain);
        }
        int maxSize = AppPrefs.getIntValueOrDefault("domains_cache_max_size", 4);
        // Math.max keeps at least one entry when the setting is 0 or negative, so a newly added
        // domain at the front survives.
        while (successDomains.size() > Math.max(maxSize, 1)) {
            successDomains.remove(successDomains.size() - 1);
        }
        AppPrefs.saveDomainList(successDomains);
    }

    /**
     * Takes a domain list (a JSON array of domains) as the CDN domains. sdnHost, the host named by
     * the DNS check, goes first. The list is cleared first, so a malformed body leaves only sdnHost.
     */
    public static synchronized void applySdnList(Context context, String body, String sdnHost) {
        cdnDomains.clear();
        if (!AppUtils.isEmpty(sdnHost)) {
            cdnDomains.add(sdnHost);
        }
        try {
            JSONArray jsonArray = new JSONArray(body);
            // Duplicates, including a repeat of sdnHost, are skipped, so order follows first
            // appearance. Entries are read with toString, so a non-string JSON value is added as
            // its text.
            for (int i = 0; i < jsonArray.length(); i++) {
                String domain = jsonArray.get(i).toString();
                if (!cdnDomains.contains(domain)) {
                    cdnDomains.add(domain);
                }
            }
        } catch (JSONException e) {
            // Nothing is rethrown, so the caller carries on with whatever the list now holds.
            DebugHandler.LogAppMetrica(context, "SC ParseSdn Error", "response", body);
        }
    }

    /**
     * Every switch in this class goes through here, so the two keys are always written together.
     */
    private static void setDomainInUse(String domain, String encoded) {
        AppPrefs.putString(DOMAIN_IN_USE, domain);
        AppPrefs.putString(DOMAIN_IN_USE_ENCODED, encoded);
    }

    /**
     * The entries of the fixed lists are kept encoded and are not decoded here: the entry is
     * returned as it is.
     */
    private static String decode(String encoded) {
        return encoded;
    }
}
