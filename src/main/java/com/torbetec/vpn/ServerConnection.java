/*
 * Calls the VPN backend's HTTP endpoints and turns their JSON replies into fields of the shared
 * AppData.instance and AppDataPrefs stores. Each URL is a query-string template on the current API
 * domain, filled with String.format and put on the queue from GetRequestQueue. Most senders share
 * one pattern: set a status text, send, and on error switch to a fallback domain and retry, then
 * replay the last good reply cached in preferences. ParseAuth stores the token that GetServers,
 * GetReferrer, GetCert and SendProblem send, so authentication has to come before those calls.
 * TryParseServers passes each section of its reply to a parser that replaces one list or group of
 * settings, and GetSdn separately loads a CDN domain list from addresses run through
 * Utils.decrypt.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbetec.vpn.customdns.Net;

import io.appmetrica.analytics.AppMetrica;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection
{
    /**
     * A compile-time constant; while it is true, GetApiKey returns AppKeyProd and the stage key is
     * never used.
     */
    public static final boolean IsProd = true;

    /**
     * Appended to the domain decoded by DomainHandler, so every endpoint has the form domain +
     * "/api/v2" + endpoint path, and AppName is appended as literal text to each template.
     */
    private static final String ApiPath = "/api/v2";
    private static final String AppName = "android_vpn";
    public static final String AppKeyProd = "base64:YOUR_PROD_APP_KEY";
    private static final String AppKeyStage = "base64:YOUR_STAGE_APP_KEY";

    private static String GetApiKey()
    {
        return IsProd ? AppKeyProd : AppKeyStage;
    }

    /**
     * Built again on every call, so once DomainHandler.TryFallBackDomain switches domains, the
     * next URL that is formatted points at the new host.
     */
    private static String GetApiPath(Context context)
    {
        return DomainHandler.GetDecodedApi(context, false) + ApiPath;
    }

    private static String GetAuthURL(Context context)
    {
        // Eight %s slots, filled in order by AuthUser: email, device name, API key, Google token,
        // referrer code, language, secure device id, and the emulator boolean for ie, which %s
        // renders as "true" or "false". Too few arguments makes String.format throw, and a wrong
        // order silently moves values into other parameters.
        return GetApiPath(context) + "/auth?email=%s&device_id=%s&app_key=%s&google_token=%s&invited_referrer_code=%s&locale=%s&device_secure_id=%s&app_name=" + AppName + "&ie=%s";
    }

    private static String GetServersURL(Context context)
    {
        // Six slots: token, saved country code, app version, form factor, timezone offset and
        // language; vpn_type is fixed in the template.
        return GetApiPath(context) + "/server?token=%s&current_country_alpha_code=%s&vpn_type=xray_reality&app_version=%s&form_factor=%s&tz=%s&locale=%s&app_name=" + AppName;
    }

    private static String GetReferrerURL(Context context)
    {
        // Two slots, filled by GetReferrer: token and language.
        return GetApiPath(context) + "/user/referrers_info?token=%s&locale=%s&app_name=" + AppName;
    }

    private static String GetPayURL(Context context)
    {
        // Five slots, filled by GetPayLink: encoded email, tariff name, offer name (or the text
        // "null"), AppMetrica profile id and app version.
        return GetApiPath(context) + "/user/payment/create?email=%s&tariff=%s&offer_name=%s&appmetrica_profile_id=%s&app_version=%s&app_name=" + AppName;
    }

    private static String SendServerURL(Context context)
    {
        // Three slots, filled by SendProblem: token, then the URL-encoded email and problem text.
        return GetApiPath(context) + "/user/report?token=%s&email=%s&text=%s&app_name=" + AppName;
    }

    private static String GetCertURL(Context context)
    {
        // Four slots, filled by GetCert: stored token, selected country code, timezone offset and
        // language.
        return GetApiPath(context) + "/server/config?token=%s&country_alpha_code=%s&vpn_type=xray_reality&tz=%s&locale=%s&app_name=" + AppName;
    }

    /**
     * Default for the least AppData.instance.launchTries value at which a cached auth or server
     * reply may stand in for a failed request; TryParseConfig can replace it through the
     * tries_for_cached_data preference. Example: with 1, a launch where launchTries is 0 ends in
     * failure even when a cached reply exists.
     */
    private static final int TRIES_FOR_CACHED_DATA = 1;
    /**
     * Picks the email in this order: the stored user_mail_key, then the Google account mail if the
     * stored one is null-like, otherwise an empty string, which AuthUser sends as is.
     */
    public static void AuthUserFromPrefs(Context context, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        String user_email = Utils.PrefsGetString(context, "user_mail_key");
        if (Utils.IsStringNull(user_email) && !Utils.IsStringNull(GoogleConnection.GetMail()))
            user_email = GoogleConnection.GetMail();
        user_email = Utils.IsStringNull(user_email) ? "" : user_email;
        AuthUser(context, user_email, onSuccess, onFail, onDomainFail);
    }

    public static void AuthUser(Context context, String user_email, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        AuthUser(context, user_email, 0, onSuccess, onFail, onDomainFail);
    }

    /**
     * onSuccess runs after every status change as a progress signal, even when the call then
     * returns early. The completed path ends with onFail, and failure paths end with onDomainFail.
     * iteration counts the domain fallbacks already made.
     */
    public static void AuthUser(Context context, String user_email, int iteration, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        AppData.instance.status = context.getString(R.string.welcome_activity_status_auth);
        onSuccess.run();
        // While another request holds isInConnectionNow, the method returns after the status
        // update without sending anything. Both handlers clear the flag before any recursive
        // retry, so the retry gets past this check.
        if(AppData.instance.isInConnectionNow)
            return;
        AppData.instance.isInConnectionNow = true;

        String email = Utils.IsStringNull(user_email) ? "" : user_email;
        String referrer_key = Utils.PrefsGetString(context, "referrer");
        // The stored referrer preference wins over the inviter value in AppData.instance. Only the
        // email and the referrer code are URL-encoded; the other values go into the query
        // unchanged.
        if(Utils.IsStringNull(referrer_key) && !Utils.IsStringNull(AppData.instance.referrerInviter))
        {
            referrer_key = AppData.instance.referrerInviter;
        }
        String url = String.format(GetAuthURL(context), EncodeQueryValue(email), AppData.instance.deviceName, GetApiKey(), GoogleConnection.GetTokenForMail(email), EncodeQueryValue(referrer_key), Locale.getDefault().getLanguage(), AppData.instance.deviceSecureId, XRayHandler.isProbablyEmulator());
        Log("ServerConnection request:" + url);
        b1.j_2 stringRequest = new b1.j_2(0, url,
            (response) -> {
                Log("ServerConnection response:" + response);
                // Cleared here because an earlier failed attempt may have set it when it fell back
                // to cached data.
                AppData.instance.isSkippedAuth = false;
                AppData.instance.isInConnectionNow = false;
                DomainHandler.OnRequestSuccess(context);
                AppData.instance.status = context.getString(R.string.welcome_activity_status_auth_complete);

                // The raw reply is cached before it is parsed, so a later failure path replays
                // exactly this text through ParseAuth.
                Utils.PrefsPutString(context, "RequestAuth", response);
                ParseAuth(context, response);

                onSuccess.run();
                onFail.run();
            },
            (error) -> {
                Log("ServerConnection error:" + error.getMessage());
                AppData.instance.isInConnectionNow = false;
                DebugHandler.LogAppMetrica(context, "SC AuthUser Error", error);


                // With the default of 2, attempts run with iteration 0, 1 and 2: at most two
                // domain switches and three requests before the cached reply is tried.
                // TryFallBackDomain returning false stops the retries sooner.
                int maxDomainChanges = AppDataPrefs.GetInt("iterationFallBackable", 2);
                if(iteration < maxDomainChanges && DomainHandler.TryFallBackDomain(context))
                {
                    AuthUser(context, user_email, iteration + 1, onSuccess, onFail,onDomainFail);
                    return;
                }
                String data = Utils.PrefsGetString(context, "RequestAuth");
                int triesForCachedDatas = Utils.PrefsGetInt(context, "tries_for_cached_data", TRIES_FOR_CACHED_DATA);
                // The cache is used only when an earlier reply exists and launchTries has reached
                // the threshold. Example: threshold 1 and launchTries 1 replays the cache and sets
                // isSkippedAuth; launchTries 0 takes the failed branch.
                if (!Utils.IsStringNull(data) && AppData.instance.launchTries >= triesForCachedDatas)
                {
                    AppData.instance.isSkippedAuth = true;
                    Analytics.Send(context, "GetServersSkipped");
                    ParseAuth(context, data);
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_auth_skipped);
                    onSuccess.run();
                    onFail.run();
                }
                else
                {
                    // Reached when no fallback domain is left and the cache is empty or not yet
                    // allowed; the caller is told through onDomainFail.
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_auth_failed);
                    onSuccess.run();
                    onDomainFail.run();
                }
            });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(context, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    /**
     * Uses the same busy guard and callback order as AuthUser. On success the link is left in
     * AppData.instance.payLink before onFail runs, so the caller reads it there.
     */
    public static void GetPayLink(Context context, Tariff tariff, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        AppData.instance.status = context.getString(R.string.welcome_activity_status_payment);
        onSuccess.run();
        if(AppData.instance.isInConnectionNow)
            return;
        AppData.instance.isInConnectionNow = true;

        // A tariff without an offer sends the literal text "null" as offer_name; tariff.name is
        // put into the URL without encoding.
        String offer_name = tariff.tariffOffer == null ? "null" : tariff.tariffOffer.name;
        String url = String.format(GetPayURL(context), EncodeQueryValue(AppData.instance.userMail), tariff.name, offer_name, AppMetrica.getUuid(context), "2.8.1172");
        Log("ServerConnection request:" + url);
        b1.j_2 stringRequest = new b1.j_2(0, url,
            (response) -> {
                // Only the 302 branch of the error handler yields a link, so a normal reply is
                // logged as an error and ends with onDomainFail.
                AppData.instance.isInConnectionNow = false;
                try {
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_payment_failed);
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", "response", response);

                    onSuccess.run();
                    onDomainFail.run();
                } catch (Exception e) {
                    var h = new HashMap<String, Object>();
                    h.put("response", response);
                    h.put("exception on Success", e);
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", h);

                    onSuccess.run();
                    onDomainFail.run();
                }
            },
            (error) -> {
                AppData.instance.isInConnectionNow = false;
                try {
                    // the payment link arrives as a redirect
                    if (error.a != null && error.a.a == 302){
                        // This case counts the domain as working and takes the value stored under
                        // "location" as the payment link.
                        DomainHandler.OnRequestSuccess(context);
                        AppData.instance.payLink = error.a.c.get("location");
                        AppData.instance.status = context.getString(R.string.welcome_activity_status_payment_complete);
                        onSuccess.run();
                        onFail.run();
                        return;
                    }
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", error);
                } catch (Exception e) {
                    var h = new HashMap<String, Object>();
                    h.put("exception on Fail", e);
                    DebugHandler.LogAppMetrica(context, "SC GetPayLink Error", h);
                }

                // No iteration count is passed, so the retry repeats for as long as
                // TryFallBackDomain returns true. Unlike the other senders, there is no cached
                // reply to fall back on afterwards.
                if(DomainHandler.TryFallBackDomain(context))
                {
                    GetPayLink(context, tariff, onSuccess, onFail,onDomainFail);
                    return;
                }
                AppData.instance.status = context.getString(R.string.welcome_activity_status_payment_failed);
                onSuccess.run();
                onDomainFail.run();
            });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(context, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    public static void GetServers(Context context, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        GetServers(context, 0, onSuccess, onFail, onDomainFail);
    }
    /**
     * Same busy guard and callback order as AuthUser. The token set by ParseAuth and the saved
     * country code are sent without encoding.
     */
    public static void GetServers(Context context, int iteration, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers);
        onSuccess.run();
        if(AppData.instance.isInConnectionNow)
            return;
        AppData.instance.isInConnectionNow = true;

        String country_alpha_code = SelectServerHelper.GetSavedServerCountryCode(context);
        String url = String.format(GetServersURL(context), AppData.instance.userToken, country_alpha_code, "2.8.1172", Utils.GetFormFactor(context), Utils.GetUserTimeZoneOffsetInHours(), Locale.getDefault().getLanguage());
        Log("ServerConnection request:" + url);

        b1.j_2 stringRequest = new b1.j_2(0, url,
            (response) -> {
                Log("ServerConnection response:" + response);
                AppData.instance.isInConnectionNow = false;

                // Any reply counts the domain as working, even one whose body then fails to parse.
                DomainHandler.OnRequestSuccess(context);
                if(TryParseServers(context, response))
                {
                    AppData.instance.isSkippedServers = false;
                    // Cached only after TryParseServers accepts it, unlike AuthUser, which caches
                    // before parsing; the cache therefore holds a reply that parsed.
                    Utils.PrefsPutString(context, "RequestGetServers", response);
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers_complete);
                    onSuccess.run();
                    onFail.run();
                }
                else
                {
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers_failed);

                    onSuccess.run();
                    onDomainFail.run();
                }
            },
            (error) -> {
                Log("ServerConnection error:" + error.getMessage());

                AppData.instance.isInConnectionNow = false;
                DebugHandler.LogAppMetrica(context, "SC GetServers Error", error);


                // The 426 case marks the app version as blocked and returns before domain fallback
                // or the cache is tried.
                if (error.a != null && error.a.a == 426)
                {//версия не подходит
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_unsupported_version);
                    AppData.instance.isVersionBlocked = true;

                    onSuccess.run();
                    onDomainFail.run();
                    return;
                }


                // Same cap as in AuthUser: the default of 2 allows iterations 0 to 2.
                int maxDomainChanges = AppDataPrefs.GetInt("iterationFallBackable", 2);
                if(iteration < maxDomainChanges && DomainHandler.TryFallBackDomain(context))
                {
                    GetServers(context, iteration + 1, onSuccess, onFail, onDomainFail);
                    return;
                }

                String data = Utils.PrefsGetString(context, "RequestGetServers");
                int triesForCachedDatas = Utils.PrefsGetInt(context, "tries_for_cached_data", TRIES_FOR_CACHED_DATA);
                // A cached reply must also parse again. Replaying it rewrites the lists and resets
                // dataLoadedTime to the current time, and a cache that no longer parses ends on
                // the failed status.
                if (!Utils.IsStringNull(data) && AppData.instance.launchTries >= triesForCachedDatas && TryParseServers(context, data))
                {
                    Analytics.Send(context, "GetServersSkipped");
                    AppData.instance.isSkippedServers = true;
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers_skipped);
                    onSuccess.run();
                    onFail.run();
                }
                else
                {
                    AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers_failed);
                    onSuccess.run();
                    onDomainFail.run();
                }
            });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(context, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    /**
     * Has no busy guard and no status text, and its domain fallback has no iteration cap. After
     * the last failure, a previously cached reply is parsed instead.
     */
    public static void GetReferrer(Activity activity, Runnable onSuccess, Runnable onFail)
    {
        String url = String.format(GetReferrerURL(activity), AppData.instance.userToken, Locale.getDefault().getLanguage());
        b1.j_2 stringRequest = new b1.j_2(0, url,
            (response) -> {
                DomainHandler.OnRequestSuccess(activity);

                // TryParseReferrers accepts an empty body, so an empty reply counts as success and
                // is written over the cached one.
                if(TryParseReferrers(activity, response))
                {
                    Utils.PrefsPutString(activity, "RequestGetReferrer", response);
                    onSuccess.run();
                }
                else
                    onFail.run();
            },
            (error) -> {

                DebugHandler.LogAppMetrica(activity, "SC GetReferrer Error", error);

                if(DomainHandler.TryFallBackDomain(activity))
                {
                    GetReferrer(activity, onSuccess, onFail);
                    return;
                }

                String data = Utils.PrefsGetString(activity, "RequestGetReferrer");
                if (!Utils.IsStringNull(data) && TryParseReferrers(activity, data))
                {
                    Analytics.Send(activity, "GetReferrerSkipped");
                    onSuccess.run();
                }
                else
                {
                    onFail.run();
                }
            });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(activity, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    /**
     * The analytics event records the raw entries before the request is sent. The reply is ignored
     * and an error is only logged, with no guard, fallback or retry.
     */
    public static void SendProblem(Activity activity, String email, String text)
    {
        HashMap<String, Object> map = new HashMap<>();
        map.put("entered_email", email);
        map.put("entered_problem", text);
        Analytics.Send(activity, "ReportProblem", map);

        // Email and text are free user input, so they are encoded. Example: "a b&c" becomes
        // "a+b%26c", which stops the & from starting a new parameter.
        String url = String.format(SendServerURL(activity), AppData.instance.userToken, EncodeQueryValue(email), EncodeQueryValue(text));
        b1.j_2 stringRequest = new b1.j_2(1, url,
            (response) -> {

            },
            (error) -> {
                DebugHandler.LogAppMetrica(activity, "SC SendProblem Error", error);
            });
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(activity, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    // user-entered values go into the query string, so they are URL-encoded
    private static String EncodeQueryValue(String value)
    {
        // A null value stays null, and String.format then writes it into the URL as the text
        // "null".
        if (value == null)
            return null;
        // Every Java platform must support UTF-8, so the catch branch that returns the raw value
        // is not expected to run.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean IsAnyUserInPrefs(Activity activity)
    {
        // True when some email is stored; SignOutUser removes the key and ParseAuth writes it
        // back.
        return !Utils.IsStringNull(Utils.PrefsGetString(activity, "user_mail_key"));
    }
    public static boolean IsUserSignedOut(Activity activity)
    {
        return Utils.PrefsGetBoolean(activity, "is_signed_out");
    }
    /**
     * Signs out of Google, drops the stored email and sets is_signed_out, then authenticates again
     * with an empty email. apply() updates the in-memory preferences at once, so reads made during
     * the new auth already see the change. ParseAuth clears is_signed_out only when the reply has
     * an email other than "null".
     */
    public static void SignOutUser(Activity activity, Runnable onSuccess, Runnable onFail, Runnable onDomainFail)
    {
        GoogleConnection.SignOut();

        SharedPreferences pref = activity.getSharedPreferences("app_values", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.remove("user_mail_key");
        ed.putBoolean("is_signed_out", true);
        ed.apply();

        AuthUser(activity, "", onSuccess, onFail, onDomainFail);
    }


    public static void GetCert(Context context, Runnable onSuccess, Runnable onFail)
    {
        GetCert(context, 0, onSuccess, onFail);
    }

    public static void GetCert(Context context, int iteration, Runnable onSuccess, Runnable onFail)
    {
        // Needs a selected country code; without one the call fails at once and no request is
        // made.
        if(Utils.IsStringNull(AppDataPrefs.GetSelectedServerCountryAlphaCode()))
        {
            AppData.instance.status = context.getString(R.string.main_activity_preparing_failed);
            onFail.run();
            return;
        }
        AppData.instance.status = context.getString(R.string.main_activity_preparing);
        // The token is read from AppDataPrefs, where ParseAuth stores it, rather than from
        // AppData.instance. There is no busy guard here.
        String url = String.format(GetCertURL(context), AppDataPrefs.GetUserToken(), AppDataPrefs.GetSelectedServerCountryAlphaCode(), Utils.GetUserTimeZoneOffsetInHours(), Locale.getDefault().getLanguage());
        b1.j_2 stringRequest = new b1.j_2(0, url,
                (response) -> {
                    DomainHandler.OnRequestSuccess(context);
                    if(TryParseCert(context, response))
                    {
                        // Cached only after TryParseCert accepts the reply.
                        Utils.PrefsPutString(context, "RequestGetCert", response);//сохранить в ответ сервера
                        AppData.instance.status = context.getString(R.string.main_activity_preparing_complete);
                        onSuccess.run();
                    }
                    else
                    {
                        AppData.instance.status = context.getString(R.string.main_activity_preparing_failed);
                        onFail.run();
                    }

                },
                (error) -> {

                    // Same fallback cap as GetServers: the default of 2 allows iterations 0 to 2.
                    int maxDomainChanges = AppDataPrefs.GetInt("iterationFallBackable", 2);
                    if(iteration < maxDomainChanges && DomainHandler.TryFallBackDomain(context))
                    {
                        GetCert(context, iteration + 1, onSuccess, onFail);
                        return;
                    }

                    String data = Utils.PrefsGetString(context, "RequestGetCert");
                    // Replaying the cache runs TryParseCert again, which stamps the cert with the
                    // current time as its download time.
                    if (!Utils.IsStringNull(data) && TryParseCert(context, data))
                    {
                        AppData.instance.status = context.getString(R.string.main_activity_preparing_skipped);
                        onSuccess.run();
                    }
                    else
                    {
                        AppData.instance.status = context.getString(R.string.main_activity_preparing_failed);
                        onFail.run();
                    }
                });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(context, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    /**
     * Only "cert" is required; a missing country code is stored as the text "null". Any exception,
     * not just a JSON one, is logged and reported as false.
     */
    private static boolean TryParseCert(Context context, String serversStr)
    {
        try {
            JSONObject json = new JSONObject(serversStr);
            String cert_config = json.getString("cert");
            long cert_download_time = Utils.getCurrentTime();
            String country_alpha_code = json.isNull("country_alpha_code") ? "null" : json.getString("country_alpha_code");

            AppDataPrefs.SetCert(cert_config);
            AppDataPrefs.SetCertDownloadTime(cert_download_time);
            AppDataPrefs.SetCertCountryAlphaCode(country_alpha_code);

            // -1 means no quality was sent. Example:
            // {"cert":"x","country_alpha_code":"de","quality":2} calls SetServerQuality("de", 2),
            // while a null country or quality leaves stored qualities untouched.
            int serverQuality = json.isNull("quality") ? -1 : json.getInt("quality");
            if(!country_alpha_code.equals("null") && serverQuality != -1)
                SelectServerHelper.SetServerQuality(country_alpha_code, serverQuality);

            return true;
        } catch (Exception e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseCert Error", "response", serversStr);
            return false;
        }
    }

    private static boolean TryParseOffers(Context context, String offersStr)
    {
        // The list is cleared first, so a null or empty section leaves no offers and still returns
        // true. A malformed entry leaves the entries read so far in the list and returns false.
        AppData.instance.offersList.clear();
        if(offersStr == null || offersStr.isEmpty())
            return true;
        try {
            JSONArray jsonArray = new JSONArray(offersStr);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Offer offer = new Offer();
                offer.imgUrl = jsonObject.getString("image_url");
                offer.name = jsonObject.getString("name");
                offer.title = jsonObject.getString("title");
                offer.text = jsonObject.getString("description");
                offer.buttonText = jsonObject.getString("button_label");
                offer.buttonValue = jsonObject.getString("button_value");
                offer.buttonType = jsonObject.getString("button_type");
                offer.tariffName = jsonObject.getString("tariff_name");
                offer.discountValue = jsonObject.isNull("discount") ? 0 : jsonObject.getInt("discount");
                // Read as long and cast to int, so values above Integer.MAX_VALUE wrap; for
                // example 2147483648 becomes -2147483648.
                offer.expireInSeconds = jsonObject.isNull("expire_in_seconds") ? 0 : (int)jsonObject.getLong("expire_in_seconds");
                offer.closeIconColor = jsonObject.isNull("close_icon_color") ? "#000000" : jsonObject.getString("close_icon_color");
                AppData.instance.offersList.add(offer);
            }
            return true;
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseOffers Error", "offers", offersStr);
            return false;
        }
    }

    private static boolean TryParseCountries(Context context, String countriesStr)
    {
        // Every entry needs city, country, country_label_ru and country_alpha_code, and a null
        // quality becomes -1. After a bad entry the list keeps the earlier entries, and the false
        // result stops the chain in TryParseServers.
        AppData.instance.serverList.clear();
        try {
            JSONArray jsonArray = new JSONArray(countriesStr);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Server server = new Server();
                server.city = jsonObject.getString("city");
                server.country = jsonObject.getString("country");
                server.country_label_ru = jsonObject.getString("country_label_ru");
                server.country_alpha_code = jsonObject.getString("country_alpha_code");
                server.quality = jsonObject.isNull("quality") ? -1 : jsonObject.getInt("quality");
                AppData.instance.serverList.add(server);
            }
            return true;
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseCountries Error", "response", countriesStr);
            return false;
        }
    }

    private static boolean TryParseReferrers(Context context, String referrerStr)
    {
        // Null or empty text returns true and changes nothing. Fields are written in order, so a
        // missing later key leaves the earlier fields updated and returns false.
        if(referrerStr == null || referrerStr.isEmpty())
            return true;
        try {
            JSONObject obj = new JSONObject(referrerStr);
            AppData.instance.referrerDescription = obj.getString("description");
            AppData.instance.referrerCount = obj.getInt("referrers_count");
            AppData.instance.referrerCountDelta = obj.getInt("referrers_count_delta");
            AppData.instance.referrerGoldDays = obj.getInt("gold_days");
            AppData.instance.referrerGoldDaysDelta = obj.getInt("gold_days_delta");
            return true;
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseReferrerInfo Error", "referrerStr", referrerStr);
            return false;
        }
    }

    private static boolean TryParseConfig(Context context, String configStr)
    {
        // Returns true even after a JSON error, so config can never fail TryParseServers. Fields
        // set before the failing key keep their new values and later ones keep their old values.
        // rate_us_enabled is required: when it is missing the first read throws and nothing
        // changes.
        if(configStr == null || configStr.isEmpty())
            return true;
        try {
            JSONObject obj = new JSONObject(configStr);
            AppData.instance.rateUsEnabled = obj.getBoolean("rate_us_enabled");
            AppData.instance.premiumLocalizedRu = obj.isNull("premium_localized_ru") ? context.getString(R.string.global_premium_name) : obj.getString("premium_localized_ru");
            // When absent, show_new_referrer, referrer_enabled and is_running_in_GBox_enabled
            // become false, and is_auto_server_enabled becomes true.
            AppData.instance.showNewReferrer = !obj.isNull("show_new_referrer") && obj.getBoolean("show_new_referrer");
            AppData.instance.isReferrerEnabled = !obj.isNull("referrer_enabled") && obj.getBoolean("referrer_enabled");
            AppData.instance.isAutoServerEnabled = obj.isNull("is_auto_server_enabled") || obj.getBoolean("is_auto_server_enabled");
            AppData.instance.isRunningInGBoxEnabled = !obj.isNull("is_running_in_GBox_enabled") && obj.getBoolean("is_running_in_GBox_enabled");
            AppData.instance.supportLink = obj.isNull("support_link") ? "null" : obj.getString("support_link");
            // Hour counts default to 96 and 336 when absent, and support_link defaults to the text
            // "null".
            AppData.instance.hours_to_first_rate_us = obj.isNull("hours_to_first_rate_us") ? 96 : obj.getInt("hours_to_first_rate_us");
            AppData.instance.hours_between_rate_us = obj.isNull("hours_between_rate_us") ? 336 : obj.getInt("hours_between_rate_us");
            AppData.instance.website_url = obj.isNull("website_url") ? "" : obj.getString("website_url");
            AppData.instance.isConnectAfterCheck = obj.isNull("is_connect_after_check") ? false: obj.getBoolean("is_connect_after_check");
            AppData.instance.isRoutingOnMainScreen = obj.isNull("is_routing_on_main_screen") ? true: obj.getBoolean("is_routing_on_main_screen");
            AppDataPrefs.SetHiddenReconnectsCount(obj.isNull("hidden_reconnects_count") ? 0: obj.getInt("hidden_reconnects_count"));
            AppDataPrefs.SetIsStopSelfService(obj.isNull("isStopSelfService") ? false : obj.getBoolean("isStopSelfService"));
            // Saves the cached-data threshold that AuthUser and GetServers read on their next
            // failure; when the key is absent it is reset to TRIES_FOR_CACHED_DATA.
            Utils.PrefsPutInt(context, "tries_for_cached_data", obj.isNull("tries_for_cached_data") ? TRIES_FOR_CACHED_DATA : obj.getInt("tries_for_cached_data"));
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseConfig Error", "configStr", configStr);
        }
        return true;
    }

    private static void TryParseTariffOffer(Context context, Tariff tariff, String offerStr)
    {
        // Never passes an error on to TryParseTariff: null text or a parse error leaves
        // tariffOffer null, so a bad offer drops only the offer and keeps its tariff.
        try {
            if(offerStr == null)
            {
                tariff.tariffOffer = null;
                return;
            }
            JSONObject obj = new JSONObject(offerStr);
            tariff.tariffOffer = new TariffOffer();
            tariff.tariffOffer.name = obj.getString("name");
            tariff.tariffOffer.title = obj.getString("title");
            tariff.tariffOffer.description = obj.getString("description");
            tariff.tariffOffer.newPrice = obj.getInt("new_price");
            tariff.tariffOffer.discountValue = obj.isNull("discount") ? 0 : obj.getInt("discount");
            tariff.tariffOffer.expireInSeconds = obj.isNull("expire_in_seconds") ? 0 : obj.getInt("expire_in_seconds");
        } catch (JSONException e) {
            tariff.tariffOffer = null;
            DebugHandler.LogAppMetrica(context, "SC TryParseTariffOffer Error", "offerStr", offerStr);
        }
    }

    private static boolean TryParseTariff(Context context, String tariffStr)
    {
        // Clears the list, then needs name, speed_limit, price, is_default, label_ru and
        // is_visible on each entry. A null expire_hours becomes -1, and null info strings use the
        // Tariff defaults. The nested offer is passed on as JSON text.
        AppData.instance.tariffsList.clear();
        try {
            JSONArray jsonArray = new JSONArray(tariffStr);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Tariff tariff = new Tariff();
                tariff.name = jsonObject.getString("name");
                tariff.speed_limit = jsonObject.getInt("speed_limit");
                tariff.expire_hours = jsonObject.isNull("expire_hours") ? -1 : jsonObject.getInt("expire_hours");
                tariff.price = jsonObject.getInt("price");
                tariff.is_default = jsonObject.getBoolean("is_default");
                tariff.label_ru = jsonObject.getString("label_ru");
                tariff.is_visible = jsonObject.getBoolean("is_visible");
                tariff.servers_info = jsonObject.isNull("servers_info") ? tariff.getServersInfoByDefault() : jsonObject.getString("servers_info");
                tariff.price_info = jsonObject.isNull("price_info") ? tariff.getPriceInfoByDefault() : jsonObject.getString("price_info");
                TryParseTariffOffer(context, tariff, jsonObject.isNull("offer") ? null : jsonObject.getString("offer"));
                AppData.instance.tariffsList.add(tariff);
            }
            return true;
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseTariff Error", "response", tariffStr);
            return false;
        }
    }
    private static boolean TryParseRouting(Context context, JSONArray json) {
        // routing_enabled is read on every call, with true as default, even when json is null. A
        // null array keeps the previous routingList, and the method returns true in every case.
        SharedPreferences sp = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
        AppData.instance.isRoutingEnabled = sp.getBoolean("routing_enabled", true);
        if (json!=null) {
            try {
                AppData.instance.routingList.clear();
                for (int i = 0; i < json.length(); i++) {
                    String link = json.getString(i);
                    Routing newRouting = new Routing();
                    newRouting.icon = null;
                    newRouting.link = link;
                    // Each link's active state comes from Utils.GetRoutingActive with the global
                    // flag. The list is saved only after the whole loop, so a parse error leaves a
                    // partial list that is not saved.
                    newRouting.isActive = Utils.GetRoutingActive(context, link, AppData.instance.isRoutingEnabled);
                    AppData.instance.routingList.add(newRouting);
                }
                Utils.SaveRoutingRulesets(context);
            } catch (JSONException ignored) {
                DebugHandler.LogAppMetrica(context, "SC TryParseRouting Error");
            }
        }
        return true;
    }
    private static boolean TryParseServers(Context context, String serversStr)
    {
        try {
            // countries, tariffs and current_country_cert_expire_hours are required, and the other
            // sections become null when absent. Countries and tariffs are read as text and parsed
            // again by their own parsers.
            JSONObject json = new JSONObject(serversStr);
            String countries = json.getString("countries");
            String tariff = json.getString("tariffs");
            String offers = json.isNull("offers") ? null : json.getString("offers");
            String config = json.isNull("app_config") ? null : json.getString("app_config");
            String referrerInfo = json.isNull("referrers_info") ? null : json.getString("referrers_info");
            JSONArray routing = json.isNull("routing") ? null : json.getJSONArray("routing");


            // When present, this cert replaces the stored cert as TryParseCert would, but no
            // server quality is written.
            if(!json.isNull("current_country_cert"))
            {
                String cert_config = json.getString("current_country_cert");
                long cert_download_time = Utils.getCurrentTime();
                String country_alpha_code = json.isNull("current_country_alpha_code") ? "null" : json.getString("current_country_alpha_code");
                AppDataPrefs.SetCert(cert_config);
                AppDataPrefs.SetCertDownloadTime(cert_download_time);
                AppDataPrefs.SetCertCountryAlphaCode(country_alpha_code);
            }
            AppData.instance.cert_expire_hours = json.getInt("current_country_cert_expire_hours");
            // These load flags are set before the section parsers run, so they stay set even if a
            // section below fails.
            AppData.instance.dataLoadedTime = Utils.getCurrentTime();
            AppData.instance.isAppDataLoaded = true;
            boolean success = true;

            // The && chain stops at the first false, so later parsers do not run and their data
            // stays as before. Only countries, tariffs, offers and referrers can fail. Example: a
            // bad tariff entry skips offers, config, referrers and routing, and
            // CheckSelectedServer is not called.
            success = success && TryParseCountries(context, countries);
            success = success && TryParseTariff(context, tariff);
            success = success && TryParseOffers(context, offers);
            success = success && TryParseConfig(context, config);
            success = success && TryParseReferrers(context, referrerInfo);
            success = success && TryParseRouting(context, routing);

            // Checks the selected server against the new serverList only after every section has
            // succeeded.
            if(success)
                SelectServerHelper.CheckSelectedServer(context);
            return success;
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC TryParseServers Error", "response", serversStr);
            return false;
        }
    }


    private static void ParseAuth(Context context, String authString)
    {
        boolean is_new = false;
        try {
            // token, tariff (nested JSON text with name, speed and expired) and user (with email,
            // approved and is_new) are required, while metrica_type is read from the top level.
            JSONObject json = new JSONObject(authString);
            AppData.instance.userToken = json.getString("token");
            AppDataPrefs.SetUserToken(AppData.instance.userToken);

            String userTariff = json.getString("tariff");
            JSONObject jsonTariff = new JSONObject(userTariff);
            AppData.instance.userTariffName = jsonTariff.getString("name");
            AppData.instance.userTariffSpeed = jsonTariff.getString("speed");
            AppData.instance.userTariffExpired = jsonTariff.getString("expired");


            String userObj = json.getString("user");
            JSONObject jsonUserObj = new JSONObject(userObj);
            AppData.instance.userMail = jsonUserObj.getString("email");
            AppData.instance.userType = json.isNull("metrica_type") ? "" : json.getString("metrica_type");
            AppData.instance.userIsApproved = jsonUserObj.getBoolean("approved");
            AppData.instance.referrerCode = jsonUserObj.isNull("referrer_code") ? "" : jsonUserObj.getString("referrer_code");
            is_new = jsonUserObj.getBoolean("is_new");
            Analytics.UpdateUser(context);
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC ParseAuth Error", "response", authString);
            AppData.instance.isAuthComplete = false;
            AppData.instance.userToken = "null";
            AppData.instance.userTariffName = "free";
            AppData.instance.userTariffSpeed = "null";
            AppData.instance.userTariffExpired = "null";
            AppData.instance.userMail = "null";
            AppData.instance.referrerCode = "null";
            AppData.instance.userIsApproved = false;
            AppDataPrefs.SetUserToken(AppData.instance.userToken);
            return;
        }



        AppData.instance.googleToken ="";
        // False when the server returned the literal email "null".
        AppData.instance.isAuthComplete = !Objects.equals(AppData.instance.userMail, "null");
        SharedPreferences pref = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
        // SetupDataOnAuth gets the preferences and is_new before the edits below are applied.
        NewTariffView.SetupDataOnAuth(pref, is_new);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("user_mail_key", AppData.instance.userMail);
        ed.putString("last_user_tariff", AppData.instance.userTariffName);
        // Once typeauth holds 54 it is never rewritten here. Otherwise each auth stores 54 for a
        // "gold" or "pro" tariff name and 654 for any other; GetSdn treats 54 as gold membership.
        if(AppDataPrefs.GetInt("typeauth")!=54)
            AppDataPrefs.SetInt("typeauth", AppData.instance.userTariffName.equals("gold") || AppData.instance.userTariffName.equals("pro") ? 54 : 654);
        // The is_signed_out flag set by SignOutUser is cleared only when auth returned a real
        // email.
        if(AppData.instance.isAuthComplete)
            ed.remove("is_signed_out");
        ed.apply();

    }


    /**
     * Milliseconds, used in the request setup of every sender except SendProblem.
     */
    public static final int TIMEOUT_MS = 3000;

    private static void ParseSdn(Context context, String response) {
        // Saves the reply's hashCode under SdnHash when it changed; this class does not otherwise
        // read it.
        int storedHash = Utils.PrefsGetInt(context, "SdnHash", 0);
        int currentHash = response.hashCode();
        if (storedHash != currentHash) {
            Utils.PrefsPutInt(context, "SdnHash", currentHash);
        }

        try {
            // Replaces cdnDomainsList; toString keeps non-string entries as text, and a parse
            // error leaves the domains read so far.
            AppData.instance.cdnDomainsList.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                String domain = jsonArray.get(i).toString();
                AppData.instance.cdnDomainsList.add(domain);
            }
        } catch (JSONException e) {
            DebugHandler.LogAppMetrica(context, "SC ParseAuth Error", "response", response);
        }
    }

    /**
     * onSuccess is the only callback, and each path reaches it, at most after one retry; failures
     * are only logged.
     */
    public static void GetSdn(Context context, boolean skippedGoldCdn, Runnable onSuccess) {
        AppData.instance.status = context.getString(R.string.welcome_activity_status_prepare);
        int domainIndex = DomainHandler.GetDeviceHash();
        // Counts as gold through the current tariff or through the typeauth value 54 that
        // ParseAuth saves.
        boolean isGoldMember = Utils.GetUserTariff().IsGold() || AppDataPrefs.GetInt("typeauth") == 54;

        String url;
        // The entry is the device hash modulo the list size; for example, hash 7 with 3 entries
        // picks entry 1. Emulators use the regular list even for gold members.
        if (XRayHandler.isProbablyEmulator()) {
            url = Utils.decrypt(DomainHandler.CdnList.get(domainIndex % DomainHandler.CdnList.size()));
        } else if (isGoldMember && !skippedGoldCdn) {
            url = Utils.decrypt(DomainHandler.GoldCdnList.get(domainIndex % DomainHandler.GoldCdnList.size()));
        } else {
            url = Utils.decrypt(DomainHandler.CdnList.get(domainIndex % DomainHandler.CdnList.size()));
        }

        Log("ServerConnection request:" + url);

        b1.j_2 stringRequest = new b1.j_2(0, url,
                (response) -> {
                    Log("ServerConnection response:" + response);
                    AppDataPrefs.SetString("GetSdn", response);
                    ParseSdn(context, response);
                    onSuccess.run();
                },
                (error) -> {
                    Log("ServerConnection error:" + error.getMessage());
                    DebugHandler.LogAppMetrica(context, "SC GetSdn Error", error);

                    String data = AppDataPrefs.GetString("GetSdn");

                    // A failed gold request retries once on the regular list with skippedGoldCdn
                    // set to true. Only a failure on that list falls back to the cached reply, or
                    // to an empty result.
                    if (isGoldMember && !skippedGoldCdn) {
                        GetSdn(context, true, onSuccess);
                    } else if (!Utils.IsStringNull(data)) {
                        ParseSdn(context, data);
                        onSuccess.run();
                    } else {
                        onSuccess.run();
                    }
                });
        stringRequest.k = new U1.d_2(TIMEOUT_MS, 0);
        stringRequest.i = false;
        a1.k_2 requestQueue = GetRequestQueue(context, false);
        requestQueue.e.a();
        requestQueue.a(stringRequest);
    }

    /**
     * The test flag is not used; every sender shares the queue from Net.queue.
     */
    private static a1.k_2 GetRequestQueue(Context context, boolean test){
        return Net.queue(context);
    }

    /**
     * The body is empty, so request and response logging prints nothing, although callers still
     * build the strings.
     */
    private static void Log(String str){
    }
}
