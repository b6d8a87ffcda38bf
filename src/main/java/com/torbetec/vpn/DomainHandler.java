/*
 * Chooses and persists the API base domain. `GetDecodedApi` returns the stored `DomainInUse`, or
 * runs `SelectNextDomainInUse` when it is empty. `TryFallBackDomain` reports the current domain as
 * failed and reselects, while `OnRequestSuccess` reports the current one as working. Selection
 * tries four tiers in order: the CDN list held in `AppData`, the last successful domain, a
 * date-derived generated domain, then a fixed encoded list chosen by tariff. The first three tiers
 * are gated by cooldowns, measured in minutes, whose last-try times live in the prefs store. A
 * chosen domain is stored both as `DomainInUse` and as `DomainInUseEncoded`; the encoded copy is
 * what `DebugHandler` attaches to error events.
 */
package com.torbetec.vpn;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DomainHandler
{
    public static final List<String> CdnList = Arrays.asList(
            "W7oV5Z-YGSXoiaUylIf8RAd0S1PYqpArCWaLU8wRpGTFRq2qzRZGzcBAKdZo4-xP9k-GBKAbmVrzsd3B_Do1p1qPu7KOQTWKVIKK9ZibwQhxKnXpTjt2_x_k",
            "nDiDp95_wuqzeob8OYpTqSzRFUEKOrGbGTNmRtXqjjmyPSF1Z-AEMUxcFqsAk_IAoZu6yjVxIwYdVWqs"
            );

    public static final List<String> GoldCdnList = Arrays.asList(
            "rlJDBuk7kEis0B3eaF7Y3NP0_aL35z_IKcU2WnA56SqyFZrVy6HPJqUbDIjlse91cV0DxSwdD4kCS25kaMKrppDDTa7mZmjgUqX9R4M"
    );

    /**
     * Entries are run through `Utils.decrypt` in the last selection tier before being stored as
     * the domain in use.
     */
    public static final List<String> ApiList = Arrays.asList(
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

    public static final List<String> GoldApiList = Arrays.asList(
            "eina4-dqVfm4FuY1NSnUzsGaU91ioiu5IWrjNL0XreBsLOHXp8DKbCs",
            "cd38zQkaiAWLNYEKMKaHpHLQo_0DWzjKGz4LrqXMQWBqVgoJMkVs8A",
            "lzD_KImztB9_yiYqX-rqJ761O1isHVn98bG9Roi8OVZeEPjgzFjgYw",
            "chLmVCrDClhsL9Z90QM2P1qJajKX-ncAkJ5QAxaeOY2GJ5aOI3Dd2mweDsM9fTHD",
            "4X2IPKLO-w3Fq8oD9tnZAgnuAQDXpngFRLcNDPapMM8nZ-5TotZCBuW0UjT3K0DweCfhyKJcsw",
            "MZKuUnJIOyKDs5lLuWgC3EpTcK9ngQfehTV4dvkrPT8qSlUgn1uJYgnKCb9v1KI"
            );

    public static final List<String> ApiList2 = Arrays.asList(
            "02JYYzV2W0hlfnHbRSxd8owYsG5fCeiKA1UBnA3X0k-3lMWFzg",
            "gtXw4mg6Luu8ludp1s2gTbeLWNGGj4XEo6N2pMQTNtOv",
            "e-dVylAZiTCRSE7HWwYw9zAAneopGk_v_RxqQKhO_Ug",
            "__HPQziziZc_WsmO8wvCrJWrn19DGnF-RlN1Iw",
            "CNw-KpMIzIcOcN-5vNAOZzWn6KB4BWMGfRqoZowo7L2fT-0mBA",
            "ZEinQx5DfDwYgw94jVpZwZ0BIVXUnkog13L6WtoQ-su3",
            "IuSf2rjHiyMfXe03P5jCRVuNutQLgZeVp7pDjPM6LdCYmLfpSrF-",
            "4IiNNL-cqDlkkr903_Idrhl0QjpBHWG5zj_k4XuWUXsDIjg",
            "kxwI760yzlzZl6gqynES6VgUh-XCd4gLID5FH0MWayuu",
            "NNYnBlXJEfz035fevbJq7ISpTbU_m4LEH5L2mA",
            "_xqFw2xa_g6CYAtvM01yK-0PpfWosekkxru58OM",
            "3yLcXPdcp7eO6oo2DcxSHc-a4Qe7yUh8bvSX51DBuVH7mwjvfA",
            "4GFStis0TPFM1ndZfvvkZNxqkGrk1flfGKGZX0qAgCc-",
            "-WmzSEf40UZGI6xr3jxCalTqIUWj4gDYUCQoAMXOEPiqZ82SnY3-",
            "0Btpql-Vd1QNqfId88TYPQWBUByBPpXguAElr4U-qwiXXgm-_gPaygio_w",
            "CaaLOyUKOtX6NKII3WwijJyDEkVKzpIqABD4RVXg5_s",
            "iTsW6AyBpy4ZIatHJVbqvuwTVtQ2p-cF7FvSuBYSu8snWoozOq6g",
            "Rc8axqtMkIFQCAcCA8-J8m491iiXaF_zlMgks2UiwA",
            "bjGCj_4cP6pFmnp0r_rkqysrU03Pa_ku_C8AjNhFb67KPOM"
    );

    public static final String DomainInUseEncoded = "domainInUseEncoded";
    private static final String DomainInUse = "domainInUse";
    /**
     * The key embeds a version string, so a build with a different string starts with no stored
     * CDN try time and the CDN tier is immediately eligible.
     */
    private static final String DomainCdnTimeKey = "domainCdnTimeKey" + "2.8.1172";
    private static final String DomainGeneratedTimeKey = "domainGeneratedTimeKey";
    private static final String DomainCachedTimeKey = "domainCachedTimeKey";
    private static final String DomainGeneratedPreKey = "domainGeneratedPreKey";
    public static final String DomainLastSuccessKey = "lastSuccessDomain";
    /**
     * All three cooldowns are in minutes, matching the minute-based current time in
     * `SelectNextDomainInUse`.
     */
    private static final int CDN_FALLBACK_COOLDOWN = 2;
    private static final int CACHED_FALLBACK_COOLDOWN = 30;
    private static final int GENERATED_FALLBACK_COOLDOWN = 10;

    public static int GetDeviceHash()
    {
        int hash = AppData.instance.deviceName.hashCode();//Use Unique identifier for your application. It must return the same hash every time your application runs on the same device.
        // Negative hashes are sign-flipped before the selectors use them with `%` to index domain
        // lists.
        if(hash < 0)
            hash *= -1;
        return hash;
    }

    public static String GetGeneratedDomain(String date, int index, boolean isGold)
    {
        // The text is date, ".", index, then "true" or "false", then a fixed suffix. For example,
        // `date="D"`, `index=1` and gold gives "D.1true" plus the suffix. Its MD5 hex becomes the
        // host label of an https ".ru" URL, so the same inputs always give the same domain.
        final String text = date + "." + index + (isGold ? "true" : "false") + "IhpiqxjSEg9OK3H0";
        final String md5HashString = XRayHandler.md5Hex(text);
        final String url = "https://" + md5HashString + ".ru";
        return url;
    }

    public static String GetDecodedApi(Context c, boolean tryFallbackDomain)
    {
        String api = AppDataPrefs.GetString(DomainHandler.DomainInUse);
        // With `tryFallbackDomain` true the generated-domain tier is skipped during this
        // selection.
        if (Utils.IsStringNull(api))
            api = SelectNextDomainInUse(api, tryFallbackDomain);
        Log("dom:" + api);
        return api;
    }

    public static boolean TryFallBackDomain(Context context)
    {
        String cachedApi = AppDataPrefs.GetString(DomainHandler.DomainInUse);
        // The failing domain is reported to the store before reselection, so the store's failure
        // handling has run by the time the tiers are checked.
        CustomMmkvManager.INSTANCE.handleFailedDomain(cachedApi);
        // `SelectNextDomainInUse` already persists its choice; comparing the result with the old
        // value tells the caller whether anything changed.
        boolean domainSwitched = !cachedApi.equals(SelectNextDomainInUse(cachedApi, false));
        return domainSwitched;
    }

    private static String SelectNextDomainInUse(String cachedApi, boolean tryFallbackDomain)
    {
        Log("next");
        // Converts milliseconds to minutes so that elapsed times compare directly with the
        // cooldown constants.
        final long currentTime = TimeUnit.MILLISECONDS.toMinutes(Utils.getCurrentTime());
        int hash = DomainHandler.GetDeviceHash();
        if (!AppData.instance.cdnDomainsList.isEmpty())
        {
            // Defaulting to `currentTime - 2` makes the first ever check pass: passed time is 2,
            // which is ≥ 2.
            long lastCdnTryTime = AppDataPrefs.GetLong(DomainHandler.DomainCdnTimeKey, currentTime - DomainHandler.CDN_FALLBACK_COOLDOWN);
            long cdnPassedTime = currentTime - lastCdnTryTime;
            // `hash % size` pins each device to one entry; for example, hash 7 with 3 entries
            // gives index 1.
            String api = AppData.instance.cdnDomainsList.get(hash % AppData.instance.cdnDomainsList.size());
            String decodedApi = Utils.decrypt(api);
            if (!cachedApi.equals(decodedApi) && cdnPassedTime >= DomainHandler.CDN_FALLBACK_COOLDOWN)
            {
                Log("first");
                AppDataPrefs.SetString(DomainHandler.DomainInUse, decodedApi);
                AppDataPrefs.SetString(DomainHandler.DomainInUseEncoded, api);
                // Stamping the time means a second failure within 2 minutes falls through to the
                // later tiers instead of retrying the same CDN entry.
                AppDataPrefs.SetLong(DomainHandler.DomainCdnTimeKey, currentTime);
                return decodedApi;
            }
        }

        long lastCachedTryTime = AppDataPrefs.GetLong(DomainHandler.DomainCachedTimeKey, currentTime - DomainHandler.CACHED_FALLBACK_COOLDOWN);
        long cachedPassedTime = currentTime - lastCachedTryTime;
        if (cachedPassedTime >= DomainHandler.CACHED_FALLBACK_COOLDOWN)
        {
            String lastSuccess = AppDataPrefs.GetString(DomainHandler.DomainLastSuccessKey);
            if (!lastSuccess.equals(cachedApi) && !Utils.IsStringNull(lastSuccess))
            {
                Log("second");
                AppDataPrefs.SetString(DomainHandler.DomainInUse, lastSuccess);
                // The last successful domain is kept in plain form, so the same value is written
                // to both keys.
                AppDataPrefs.SetString(DomainHandler.DomainInUseEncoded, lastSuccess);
                AppDataPrefs.SetLong(DomainHandler.DomainCachedTimeKey, currentTime);
                return lastSuccess;
            }
        }

        long lastGeneratedTryTime = AppDataPrefs.GetLong(DomainHandler.DomainGeneratedTimeKey, currentTime - DomainHandler.GENERATED_FALLBACK_COOLDOWN);
        long generatedPassedTime = currentTime - lastGeneratedTryTime;
        // Skipped when tryFallbackDomain is true. TryFallBackDomain passes false, so this tier is
        // available there.
        if (!tryFallbackDomain && generatedPassedTime >= DomainHandler.GENERATED_FALLBACK_COOLDOWN)
        {
            String todayUtc = Utils.getTodayUtc();
            // `TryGetGeneratedDomain` writes `DomainInUse` itself, which is why the stored value
            // is read back below.
            if (DomainHandler.TryGetGeneratedDomain(cachedApi, todayUtc))
            {
                Log("third");
                // The cooldown is stamped only when a different domain was produced; on a miss the
                // fixed-list tier below overwrites what was written.
                AppDataPrefs.SetLong(DomainHandler.DomainGeneratedTimeKey, currentTime);
                return AppDataPrefs.GetString(DomainHandler.DomainInUse);
            }
        }

        // This tier has no cooldown and always stores and returns a value, so selection never ends
        // without a domain.
        String api;
        // auth type 54 uses the same domain list as gold users
        if (Utils.GetUserTariff().IsGold() || AppDataPrefs.GetInt("typeauth") == 54)
        {
            List<String> custom = DomainHandler.GoldApiList;
            api = custom.get(hash % custom.size());
        }
        else
        {
            List<String> simples = DomainHandler.ApiList;
            api = simples.get(hash % simples.size());
        }

        Log("forth");
        String decodedApi = Utils.decrypt(api);
        // No try time is recorded here, so the fixed entry is picked again whenever every earlier
        // tier is cooling down or yields nothing new.
        AppDataPrefs.SetString(DomainHandler.DomainInUse, decodedApi);
        AppDataPrefs.SetString(DomainHandler.DomainInUseEncoded, api);
        return decodedApi;
    }

    public static void OnRequestSuccess(Context c)
    {
        // Reads the domain currently in use and passes it to `CustomMmkvManager.addSuccessDomain`.
        String domainInUse = AppDataPrefs.GetString(DomainHandler.DomainInUse);
        CustomMmkvManager.INSTANCE.addSuccessDomain(domainInUse);
    }

    private static boolean TryGetGeneratedDomain(String cachedApi, String todayUtc)
    {
        // The key is per UTC day, so a new day finds no cached value and derives a fresh domain.
        final String domainKey = DomainHandler.DomainGeneratedPreKey + todayUtc;
        String cachedDomain = AppDataPrefs.GetString(domainKey);
        // Reuses today's cached generated domain unless it is the one that just failed.
        if (!Utils.IsStringNull(cachedDomain) && !cachedApi.equals(cachedDomain))
        {
            AppDataPrefs.SetString(DomainHandler.DomainInUse, cachedDomain);
            AppDataPrefs.SetString(DomainHandler.DomainInUseEncoded, cachedDomain);
            return true;
        }

        int deviceHash = DomainHandler.GetDeviceHash();
        // `deviceHash % 2` gives index 0 or 1, splitting devices between two domains per day. Gold
        // status comes only from the tariff here, not from the "typeauth" value the fixed-list
        // tier also checks.
        String domain = GetGeneratedDomain(todayUtc, deviceHash % 2, Utils.GetUserTariff().IsGold());
        AppDataPrefs.SetString(DomainHandler.DomainInUse, domain);
        AppDataPrefs.SetString(DomainHandler.DomainInUseEncoded, domain);
        // Cached under today's key so later calls the same day skip the hash computation.
        AppDataPrefs.SetString(domainKey, domain);
        // Today's domain is the one that failed: the fixed-list tier picks another.
        return !cachedApi.equals(domain);
    }

    private static void Log(String msg)
    {
        // Prints only when the constant flag in `DebugHandler` is enabled.
        if (DebugHandler.IsLogsDomainsHandlerEnabled)
            DebugHandler.Log(msg);
    }
}
