/*
 * Sends the app's HTTP requests to its API and turns the JSON replies into state held in
 * AppData.instance and AppPrefs. Each request function builds a URL from getBaseUrl plus stored
 * values such as the user token, locale and time zone. It picks a client through getHttpClient,
 * which is either the direct client or one routed through the local SOCKS port, and enqueues the
 * call on a callback object that handles the reply. The parse functions clear and refill shared
 * lists and settings. parseServerResponse chains the required sections before the optional ones
 * and selects a default server only when all of them succeed. applyAuthResponse stores the token
 * and tariff and compares them with the previous account to flag a tariff change.
 */
@file:JvmName("ServerApi")

package app.config

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import app.receiver.PrefsHolder
import callbacks.DnsCallback
import challenge.ChallengeResultHandler
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.ButtonConfig
import com.torbetec.vpn.CertCallback
import com.torbetec.vpn.DebugHandler
import com.torbetec.vpn.DomainSelector
import com.torbetec.vpn.HttpClients
import com.torbetec.vpn.Offer
import com.torbetec.vpn.ProxyAuthenticator
import com.torbetec.vpn.R
import com.torbetec.vpn.RoutingItem
import com.torbetec.vpn.ReportCallback
import com.torbetec.vpn.RoutingRulesSaver
import com.torbetec.vpn.ServerInfo
import com.torbetec.vpn.ServerListCallback
import com.torbetec.vpn.SdnCallback
import com.torbetec.vpn.ShareActivity
import com.torbetec.vpn.ShareUiUpdater
import com.torbetec.vpn.Tariff
import com.torbetec.vpn.TariffOffer
import com.torbetec.vpn.TariffTask
import com.torbetec.vpn.VpnLauncher
import com.torbetec.vpn.VpnRequestCallback
import com.torbetec.vpn.util.JsonUtil
import io.appmetrica.analytics.AppMetrica
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ui.UiTask

/**
 * The proxied client is built once and cached in HttpClients.proxyClient, so a later change to the
 * SOCKS port or to proxy_request_timeout has no effect on it. The direct client comes from
 * HttpClients.directClient() on every call.
 */
fun getHttpClient(withProxy: Boolean): OkHttpClient {
    return if (withProxy) {
        // The outer null check skips the lock once the client exists. The inner check, inside
        // synchronized, stops two threads that both saw null from each building a client.
        if (HttpClients.proxyClient == null) {
            synchronized(HttpClients::class.java) {
                if (HttpClients.proxyClient == null) {
                    val prefs = PrefsHolder.settingsStorage()
                    val portStr = prefs.decodeString("pref_socks_port")
                    // A stored "10809" gives port 10809, while a missing or non-numeric value such
                    // as "abc" falls back to 10808.
                    val port = portStr?.toIntOrNull() ?: 10808
                    // Authenticator.setDefault replaces the process-wide default authenticator, so
                    // it applies to every java.net connection and not only to this client.
                    Authenticator.setDefault(ProxyAuthenticator(port))
                    val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
                    // This stays 8000 ms unless parseConfig has already stored a
                    // proxy_request_timeout value from the server.
                    val timeout = AppPrefs.getIntValueOrDefault("proxy_request_timeout", 8000)
                    val builder = HttpClients.newBuilder(timeout)
                    builder.proxy(proxy)
                    HttpClients.proxyClient = builder.build()
                }
            }
        }
        HttpClients.proxyClient!!
    } else {
        HttpClients.directClient()
    }
}
/**
 * Returns a new array of newLength that holds the leading elements of source, with any extra slots
 * left at 0f. For source [1,2,3], newLength 5 gives [1,2,3,0,0] and newLength 2 gives [1,2]. A
 * negative length throws IllegalArgumentException before anything is allocated.
 */
fun copyFloats(source: FloatArray, newLength: Int): FloatArray {
    if (newLength < 0) {
        throw IllegalArgumentException()
    }
    val sourceSize = source.size
    if (sourceSize < 0) {
        throw ArrayIndexOutOfBoundsException()
    }
    // The copy count is the smaller of the two sizes, so arraycopy never reads past source or
    // writes past copy.
    val count = java.lang.Math.min(newLength, sourceSize)
    val copy = FloatArray(newLength)
    System.arraycopy(source, 0, copy, 0, count)
    return copy
}

fun encodeDuration(delta: Long): Long {
    // Doubling and adding one makes the low bit always set, so the result is odd. For delta 5, 5
    // shl 1 = 10 and 10 + 1 = 11. The top bit of delta is lost in the shift.
    return (delta shl 1) + 1L
}
fun isConnected(): Boolean {
    return AppData.instance.connectionStatus == AppData.VPN_CONNECTED
}
/**
 * The previous mail and tariff are saved under last_user_* before the new values overwrite them,
 * which is what the change detection after the try block compares against. A JSONException at any
 * point resets the account fields to the literal string "null" and the tariff to "free", then
 * returns before the change detection and typeauth steps.
 */
fun applyAuthResponse(context: Context, raw: String) {
    var userIsNew = false
    // This snapshot must come before the try block, because the try block overwrites userMail and
    // userTariffName.
    AppPrefs.putString("last_user_mail", AppPrefs.getStringValue("userMail"))
    AppPrefs.putString("last_user_tariff", AppPrefs.getStringValue("userTariffName"))
    try {
        val json = JSONObject(raw)
        AppPrefs.putString("data_userToken", json.getString("token"))
        val tariffJson = JSONObject(json.getString("tariff"))
        AppPrefs.putString("userTariffName", tariffJson.getString("name"))
        AppData.instance.userTariffSpeed = tariffJson.getString("speed")
        AppData.instance.userTariffExpired = tariffJson.getString("expired")
        val userJson = JSONObject(json.getString("user"))
        AppPrefs.putString("userMail", userJson.getString("email"))
        AppData.instance.userType = if (json.isNull("metrica_type")) "" else json.getString("metrica_type")
        AppData.instance.userIsApproved = userJson.getBoolean("approved")
        AppData.instance.referrerCode = if (userJson.isNull("referrer_code")) "" else userJson.getString("referrer_code")
        userIsNew = userJson.getBoolean("is_new")
        // A null server_type is stored as -1, the same value the error branch writes.
        val serverType = if (userJson.isNull("server_type")) -1 else userJson.getInt("server_type")
        AppPrefs.primaryStore().encode("server_type", serverType)
        Analytics.updateUserProfile(context)
    } catch (ex: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC ParseAuth Error", "response", raw)
        AppData.instance.isAuthComplete = false
        AppPrefs.putString("userTariffName", "free")
        AppData.instance.userTariffSpeed = "null"
        AppData.instance.userTariffExpired = "null"
        AppPrefs.putString("userMail", "null")
        AppData.instance.userIsApproved = false
        AppData.instance.referrerCode = "null"
        AppPrefs.putString("data_userToken", "null")
        AppPrefs.primaryStore().encode("server_type", -1)
        return
    }
    AppData.instance.googleToken = ""
    // Authentication counts as complete only when the stored mail is not the literal "null" that
    // the error path writes.
    AppData.instance.isAuthComplete = !AppPrefs.getStringValue("userMail").equals("null")
    val lastMail = AppPrefs.getString(context, "last_user_mail")
    val lastTariff = AppPrefs.getString(context, "last_user_tariff")
    // The first case covers the same account with a different tariff. For example, a last mail of
    // a@x with tariff free and a current mail of a@x with tariff gold sets isUserTariffNew and
    // lastUserTariff "free". The second case covers no earlier record, a server-flagged new user
    // and any tariff other than free, and it sets an empty lastUserTariff.
    if (!AppUtils.isEmpty(lastMail) && !AppUtils.isEmpty(lastTariff) && lastMail.equals(AppPrefs.getString(context, "userMail")) && !lastTariff.equals(AppPrefs.getString(context, "userTariffName"))) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = lastTariff
    } else if (AppUtils.isEmpty(lastMail) && AppUtils.isEmpty(lastTariff) && userIsNew && !AppPrefs.getString(context, "userTariffName").equals("free")) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = ""
    }
    // Once typeauth is 54 it is never rewritten here. Otherwise it becomes 54 for gold or pro and
    // 654 for any other tariff. So start gives 654, a later gold gives 54, and a later free leaves
    // 54 in place.
    if (AppPrefs.getIntValue("typeauth") != 54) {
        AppPrefs.primaryStore().encode("typeauth", if (!AppPrefs.getStringValue("userTariffName").equals("gold") && !AppPrefs.getStringValue("userTariffName").equals("pro")) 654 else 54)
    }
    if (AppData.instance.isAuthComplete) {
        // A completed sign-in clears the signed-out flag.
        AppPrefs.removeValue(context, "is_signed_out")
    }
}

/**
 * Returns true when the cert is stored. A missing cert field, or any other exception, is caught,
 * logged and reported as false. The country code is stored as "null" when absent, and the download
 * time is recorded with every stored cert.
 */
fun parseCertResponse(context: Context, response: String): Boolean {
    return try {
        val json = JSONObject(response)
        val cert = json.getString("cert")
        val certCountryAlphaCode =
            if (json.isNull("country_alpha_code")) "null" else json.getString("country_alpha_code")
        AppPrefs.putString("data_certCountryAlphaCode", certCountryAlphaCode)
        val currentTime = AppUtils.now()
        AppPrefs.primaryStore().encode("data_certDownloadTime", currentTime)
        AppPrefs.saveCert(cert, false)
        val quality = if (json.isNull("quality")) -1 else json.getInt("quality")
        // Quality is copied only when both values are present. For example, country "DE" with
        // quality 3 sets quality 3 on each ServerInfo whose countryCode is "DE".
        if (certCountryAlphaCode != "null" && quality != -1) {
            for (info in AppData.instance.serverList) {
                if (Objects.equals(info.countryCode, certCountryAlphaCode)) {
                    info.quality = quality
                }
            }
        }
        true
    } catch (e: Exception) {
        DebugHandler.LogAppMetrica(context, "SC TryParseCert Error", "response", response)
        false
    }
}

/**
 * The countries, tariffs and current_country_cert_expire_hours fields are required, and a missing
 * one throws before any list is parsed. The other sections may be null. isAppDataLoaded and
 * dataLoadedTime are set before the sections are parsed, so they stay set even when the result is
 * false.
 */
fun parseServerResponse(context: Context, raw: String): Boolean {
    return try {
        val json = JSONObject(raw)
        val countries = json.getString("countries")
        val tariffs = json.getString("tariffs")
        val offers = if (json.isNull("offers")) null else json.getString("offers")
        val buttons = if (json.isNull("buttons")) null else json.getString("buttons")
        val appConfig = if (json.isNull("app_config")) null else json.getString("app_config")
        val referrersInfo = if (json.isNull("referrers_info")) null else json.getString("referrers_info")
        val routing = if (json.isNull("routing")) null else json.getJSONArray("routing")
        val routingPackages = if (json.isNull("routing_packages")) null else json.getJSONArray("routing_packages")
        val routingPackagesForce = if (json.isNull("routing_packages_force")) null else json.getJSONArray("routing_packages_force")
        // A bundled cert is stored the same way parseCertResponse stores one, but without updating
        // server quality.
        if (!json.isNull("current_country_cert")) {
            val cert = json.getString("current_country_cert")
            val currentTime = AppUtils.now()
            AppPrefs.putString("data_certCountryAlphaCode", if (json.isNull("current_country_alpha_code")) "null" else json.getString("current_country_alpha_code"))
            AppPrefs.primaryStore().encode("data_certDownloadTime", currentTime)
            AppPrefs.saveCert(cert, false)
        }
        AppData.instance.cert_expire_hours = json.getInt("current_country_cert_expire_hours")
        AppData.instance.dataLoadedTime = AppUtils.now()
        AppData.instance.isAppDataLoaded = true
        // The && short-circuits in order. If countries fail, tariffs and offers are not parsed and
        // keep their previous contents, while serverList holds only the entries parsed before the
        // error.
        val parsed = parseCountries(context, countries) && parseTariffs(context, tariffs) && parseOffers(context, offers)
        val result = if (!parsed) {
            false
        } else {
            // These four steps return nothing and log their own errors, so a failure in them does
            // not change the result.
            parseConfig(context, appConfig)
            parseButtons(context, buttons)
            parseReferrerInfo(context, referrersInfo)
            // Each listed package gets a routing_<name> boolean that keeps its current enabled
            // state and defaults to true. For example, com.example.app is stored under
            // routing_com.example.app.
            if (routingPackages != null) {
                try {
                    var i = 0
                    while (i < routingPackages.length()) {
                        val packageName = routingPackages.getString(i)
                        AppPrefs.putBoolean("routing_$packageName", AppUtils.isRoutingPackageEnabled(context, packageName, true))
                        i++
                    }
                } catch (e: JSONException) {
                    DebugHandler.LogAppMetrica(context, "SC TryParseRoutingPackages Error")
                }
            }
            parseRoutingPackages(context, routingPackagesForce)
            parseRouting(context, routing)
            true
        }
        if (result) {
            // A default server is chosen only after every required section has parsed.
            CommonUtils.selectDefaultServer(context)
        }
        result
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseServers Error", "response", raw)
        false
    }
}
/**
 * onStatusChange runs synchronously, before the request is enqueued, and again first with each
 * outcome: then onDone follows once the data is in (answered or cached), onFailure otherwise.
 */
fun requestAuth(context: Context, email: String, attempt: Int, withProxy: Boolean, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable) {
    onStatusChange.run()
    val emailValue = if (AppUtils.isEmpty(email)) "" else email
    var referrer = AppPrefs.getString(context, "referrer")
    // The stored referrer pref wins, and the in-memory inviter code is used only when that pref is
    // empty.
    if (AppUtils.isEmpty(referrer) && !AppUtils.isEmpty(AppData.instance.referrerInviter)) {
        referrer = AppData.instance.referrerInviter
    }
    var googleToken = ""
    // The Google token is sent only when the email being used is the Google account's own mail;
    // otherwise the parameter is empty.
    if (!AppUtils.isEmpty(AppData.instance.googleToken) && Objects.equals(emailValue, AppData.instance.googleMail)) {
        googleToken = AppData.instance.googleToken
    }
    // Only the email and referrer are URL-encoded. The device name, token and secure id are
    // inserted as they are.
    val url = "${getBaseUrl(context)}/auth?email=%s&device_id=%s&app_key=%s&google_token=%s&invited_referrer_code=%s&locale=%s&device_secure_id=%s&app_name=android_vpn&ie=%s".format(
        URLEncoder.encode(emailValue, "UTF-8"), AppData.instance.deviceName, "base64:APP_KEY_PLACEHOLDER", googleToken, URLEncoder.encode(referrer, "UTF-8"), Locale.getDefault().language, AppData.instance.deviceSecureId, VpnLauncher.isEmulator()
    )
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.get()
    // VpnRequestCallback receives the attempt counter and all three callbacks. This call passes 0
    // as its last argument, and requestPaymentCreate passes 1.
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(VpnRequestCallback(context, withProxy, attempt, email, onStatusChange, onDone, onFailure, 0))
}

/**
 * The request goes through the local proxy only when the VPN is connected and the
 * isConnectionStartAndChecked flag is set. Every request starts at attempt 0.
 */
fun requestAuthWithMailStatus(context: Context, email: String, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    AppData.instance.status = context.getString(R.string.welcome_activity_status_auth)
    requestAuth(context, email, 0, withProxy, onStatusChange, onDone, onFailure)
}
fun requestAuthWithCurrentMail(context: Context, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestAuthWithMail(context, withProxy, onStatusChange, onDone, onFailure)
}
/**
 * The email comes from the stored userMail, falls back to the Google account mail, and otherwise
 * is sent empty.
 */
fun requestAuthWithMail(context: Context, withProxy: Boolean, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable) {
    var email = AppPrefs.getString(context, "userMail")
    if (AppUtils.isEmpty(email) && !AppUtils.isEmpty(AppData.instance.googleMail)) {
        email = AppData.instance.googleMail
    }
    val emailValue = if (AppUtils.isEmpty(email)) "" else email
    AppData.instance.status = context.getString(R.string.welcome_activity_status_auth)
    requestAuth(context, emailValue, 0, withProxy, onStatusChange, onDone, onFailure)
}
fun getBaseUrl(context: Context): String {
    var domainFromPrefs = AppPrefs.getStringValue("domainInUse")
    if (AppUtils.isEmpty(domainFromPrefs)) {
        domainFromPrefs = DomainSelector.resolveDomain(context, domainFromPrefs, false)
    }
    var cleanedDomain = domainFromPrefs.trim()
    if (!cleanedDomain.startsWith("http://") && !cleanedDomain.startsWith("https://")) {
        cleanedDomain = "https://$cleanedDomain"
    }
    return "$cleanedDomain/api/v2"
}
fun requestServerConfig(context: Context, attempt: Int, withProxy: Boolean, onSuccess: Runnable, onFailure: Runnable) {
    // With no selected country onFailure runs and no request is sent.
    if (AppUtils.isEmpty(AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"))) {
        AppData.instance.status = context.getString(R.string.main_activity_preparing_failed)
        onFailure.run()
        return
    }
    AppData.instance.status = context.getString(R.string.main_activity_preparing)
    // rawOffset is in milliseconds, and dividing by 3600000 truncates to whole hours. UTC+5:30
    // (19800000) gives 5 and UTC−3:30 gives −3. rawOffset does not include daylight saving.
    val url = String.format("${getBaseUrl(context)}/server/config?token=%s&country_alpha_code=%s&vpn_type=xray_reality&tz=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"), TimeZone.getDefault().rawOffset / 3600000, Locale.getDefault().language)
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.get()
    // CertCallback gets 0 as its last argument here, and requestReferrersInfo passes 1.
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(CertCallback(context, withProxy, attempt, onSuccess, onFailure, 0))
}
fun requestServerConfigDefault(context: Context, onSuccess: Runnable, onFailure: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestServerConfig(context, 0, withProxy, onSuccess, onFailure)
}

/**
 * The status text is set before onStatusChange runs, so the callback sees the payment message.
 */
fun requestPaymentCreate(context: Context, attempt: Int, withProxy: Boolean, tariff: Tariff, onStatusChange: TariffTask, onDone: TariffTask, onFailure: TariffTask) {
    AppData.instance.status = context.getString(R.string.welcome_activity_status_payment)
    onStatusChange.run()
    val offer = tariff.discount
    // With no discount, the literal string "null" is sent as offer_name.
    val offerName = if (offer == null) "null" else offer.name

    // Only the mail is URL-encoded. The tariff name and offer name go in raw, and the app version
    // is the fixed string shown.
    val url = String.format(
        "${getBaseUrl(context)}/user/payment/create?email=%s&tariff=%s&offer_name=%s&appmetrica_profile_id=%s&app_version=%s&app_name=android_vpn",
        URLEncoder.encode(AppPrefs.getStringValue("userMail"), "UTF-8"), tariff.name, offerName, AppMetrica.getUuid(context), "2.8.1204"
    )

    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(VpnRequestCallback(context, withProxy, attempt, tariff, onStatusChange, onDone, onFailure, 1))
}
/**
 * The reply is handled by CertCallback with 1 as its last argument and the two ShareUiUpdater
 * tasks as its callbacks.
 */
fun requestReferrersInfo(activity: ShareActivity, attempt: Int, withProxy: Boolean, onSuccess: ShareUiUpdater, onFailure: ShareUiUpdater) {
    val url = String.format("${getBaseUrl(activity)}/user/referrers_info?token=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), Locale.getDefault().language)
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(CertCallback(activity, withProxy, attempt, onSuccess, onFailure, 1))
}
fun requestServerList(context: Context, sdnHost: String, isRetry: Boolean, withProxy: Boolean, onSuccess: Runnable, onFailure: Runnable) {
    AppData.instance.status = context.getString(R.string.welcome_activity_status_prepare)
    val deviceHashCode = DomainSelector.getDeviceHashCode(context)
    val isTvOrAuth = AppUtils.isTv(context) || AppPrefs.getIntValue("typeauth") == 54
    // TV devices and typeauth 54 use the other list, except on the retry SdnCallback makes.
    val listUrls = if (isTvOrAuth && !isRetry) DomainSelector.gitlabListUrls else DomainSelector.primaryListUrls
    // The device hash picks a stable entry. For example, hash 7 with three URLs selects index 7 %
    // 3 = 1.
    val urlToUse = listUrls[deviceHashCode % listUrls.size]
    val requestBuilder = Request.Builder()
    requestBuilder.url(urlToUse)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(SdnCallback(context, withProxy, isTvOrAuth, isRetry, sdnHost, onSuccess, onFailure))
}
/**
 * Note the parameter order: attempt comes first and withProxy last, unlike the other request
 * functions. With no selected country, "auto" is sent.
 */
fun requestServers(attempt: Int, context: Context, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable, withProxy: Boolean) {
    AppData.instance.status = context.getString(R.string.welcome_activity_status_getting_servers)
    onStatusChange.run()
    val countryCode = AppPrefs.getStringFromAppValues(context, "data_selectedServerCountryAlphaCode", "auto")

    // form_factor is "tv" on TV devices and "phone" on all others. tz uses the same whole-hour
    // truncation as requestServerConfig.
    val url = String.format("${getBaseUrl(context)}/server?token=%s&current_country_alpha_code=%s&vpn_type=xray_reality&app_version=%s&form_factor=%s&tz=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), countryCode, "2.8.1204", if (AppUtils.isTv(context)) "tv" else "phone", TimeZone.getDefault().rawOffset / 3600000, Locale.getDefault().language)
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(ServerListCallback(attempt, context, onStatusChange, onDone, onFailure, withProxy))
}

fun requestServersDefault(context: Context, onStatusChange: Runnable, onDone: Runnable, onFailure: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestServers(0, context, onStatusChange, onDone, onFailure, withProxy)
}

/**
 * The direct client is used whatever the VPN state, and the query asks the public dns.google JSON
 * resolver for a TXT record. DnsCallback receives the failure task and the result handler, and
 * ChallengeResultHandler holds both outcome callbacks.
 */
fun checkDnsChallenge(context: ContextWrapper, onSuccess: Runnable, onFailure: Runnable) {
    val handler = ChallengeResultHandler(context, onSuccess, onFailure)
    val failureTask = UiTask(21, onFailure)
    val requestBuilder = Request.Builder()
    requestBuilder.url("https://dns.google/resolve?name=_acme-challenge.vpn-service.example&type=TXT")
    requestBuilder.get()
    HttpClients.directClient().newCall(requestBuilder.build()).enqueue(DnsCallback(context, failureTask, handler, 11))
}
/**
 * The analytics event is logged before the request is sent, so it is recorded even if the POST
 * fails.
 */
fun reportProblem(activity: Activity, email: String, problem: String, withProxy: Boolean) {
    val params = HashMap<String, Any?>()
    params.put("entered_email", email)
    params.put("entered_problem", problem)
    params.put("isProxyAlive", withProxy)
    Analytics.logEventWithParams(activity, "ReportProblem", params)
    // The email and problem text are URL-encoded into the query string, and the POST body is
    // empty.
    val url = String.format("${getBaseUrl(activity)}/user/report?token=%s&email=%s&text=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(problem, "UTF-8"))
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    requestBuilder.method("POST", ByteArray(0).toRequestBody())
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(ReportCallback(activity, email, problem, withProxy))
}
/**
 * The list is cleared first, so null or empty input leaves no buttons. A parse error partway
 * through keeps the buttons added before it. Every field is optional, and button_type defaults to
 * "link".
 */
fun parseButtons(context: Context, buttonsStr: String?) {
    try {
        AppData.instance.buttonsList.clear()
        if (!buttonsStr.isNullOrEmpty()) {
            val array = JSONArray(buttonsStr)
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                val button = ButtonConfig()
                button.iconUrl = if (json.isNull("image_url")) null else json.getString("image_url")
                button.title = if (json.isNull("button_text")) null else json.getString("button_text")
                button.link = if (json.isNull("button_url")) null else json.getString("button_url")
                button.fallback = if (json.isNull("button_fallback_url")) null else json.getString("button_fallback_url")
                button.type = if (json.isNull("button_type")) "link" else json.getString("button_type")
                button.url = if (json.isNull("button_value")) null else json.getString("button_value")
                button.name = if (json.isNull("tariff_name")) null else json.getString("tariff_name")
                AppData.instance.buttonsList.add(button)
            }
        }
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseButtons Error", "buttons", buttonsStr)
    }
}
/**
 * Null or empty input changes nothing, so earlier values remain. Fields are set in order, so a
 * JSONException keeps every value assigned before it. A missing rate_us_enabled is one such case,
 * and it leaves everything unchanged because it is read first.
 */
fun parseConfig(context: Context, configStr: String?) {
    if (configStr != null && configStr.isNotEmpty()) {
        try {
            val json = JSONObject(configStr)
            AppData.instance.rateUsEnabled = json.getBoolean("rate_us_enabled")
            AppData.instance.premiumLocalizedRu = if (json.isNull("premium_localized_ru")) context.getString(R.string.global_premium_name) else json.getString("premium_localized_ru")
            AppData.instance.showNewReferrer = !json.isNull("show_new_referrer") && json.getBoolean("show_new_referrer")
            AppData.instance.isReferrerEnabled = !json.isNull("referrer_enabled") && json.getBoolean("referrer_enabled")
            // The isNull check is true for both a missing key and JSON null, so auto server stays
            // enabled unless the server sends false.
            AppData.instance.isAutoServerEnabled = json.isNull("is_auto_server_enabled") || json.getBoolean("is_auto_server_enabled")
            AppData.instance.isRunningInGBoxEnabled = if (json.isNull("is_running_in_GBox_enabled")) true else json.getBoolean("is_running_in_GBox_enabled")
            AppData.instance.supportLink = if (json.isNull("support_link")) "null" else json.getString("support_link")
            // When absent, the first rate prompt waits 96 hours and later prompts wait 336 hours
            // between them.
            AppData.instance.hours_to_first_rate_us = if (json.isNull("hours_to_first_rate_us")) 96 else json.getInt("hours_to_first_rate_us")
            AppData.instance.hours_between_rate_us = if (json.isNull("hours_between_rate_us")) 336 else json.getInt("hours_between_rate_us")
            AppData.instance.website_url = if (json.isNull("website_url")) "" else json.getString("website_url")
            AppData.instance.isRoutingOnMainScreen = if (json.isNull("is_routing_on_main_screen")) true else json.getBoolean("is_routing_on_main_screen")
            AppData.instance.servers_expire_minutes = if (json.isNull("servers_data_expire_minutes")) 10 else json.getInt("servers_data_expire_minutes")
            AppPrefs.putBoolean("isConnectAfterCheck", if (json.isNull("is_connect_after_check")) false else json.getBoolean("is_connect_after_check"))
            AppPrefs.putBoolean("isReconnectSystemActive", if (json.isNull("is_reconnect_system_active")) true else json.getBoolean("is_reconnect_system_active"))
            AppPrefs.primaryStore().encode("data_hiddenReconnectsCount", if (json.isNull("hidden_reconnects_count")) 0 else json.getInt("hidden_reconnects_count"))
            AppPrefs.primaryStore().encode("iterationFallBackable", if (json.isNull("max_fallback_count")) 1 else json.getInt("max_fallback_count"))
            AppPrefs.primaryStore().encode("hidden_reconnects_cache_cert_period", if (json.isNull("hidden_reconnects_cache_cert_period")) 3 else json.getInt("hidden_reconnects_cache_cert_period"))
            AppPrefs.primaryStore().encode("certs_cache_max_size", if (json.isNull("certs_cache_max_size")) 4 else json.getInt("certs_cache_max_size"))
            AppPrefs.primaryStore().encode("domains_cache_max_size", if (json.isNull("domains_cache_max_size")) 4 else json.getInt("domains_cache_max_size"))
            AppPrefs.primaryStore().encode("base_request_timeout", if (json.isNull("base_request_timeout")) 4000 else json.getInt("base_request_timeout"))
            // getHttpClient reads this timeout only while building the cached proxied client, so a
            // new value affects only a client built afterwards.
            AppPrefs.primaryStore().encode("proxy_request_timeout", if (json.isNull("proxy_request_timeout")) 8000 else json.getInt("proxy_request_timeout"))
            AppPrefs.primaryStore().encode("service_ping_timeout", if (json.isNull("service_ping_timeout")) 4000 else json.getInt("service_ping_timeout"))
            AppPrefs.primaryStore().encode("tries_for_cached_data", if (json.isNull("tries_for_cached_data")) 1 else json.getInt("tries_for_cached_data"))
            AppPrefs.primaryStore().encode("generated_list_count", if (json.isNull("generated_list_count")) 1 else json.getInt("generated_list_count"))
        } catch (ex: JSONException) {
            DebugHandler.LogAppMetrica(context, "SC TryParseConfig Error", "configStr", configStr)
        }
    }
}
/**
 * The list is cleared first, and a failure keeps the entries parsed before it. city and country
 * are read but unused, yet getString throws when either is missing, so both remain required.
 */
fun parseCountries(context: Context, response: String): Boolean {
    return try {
        AppData.instance.serverList.clear()
        val array = JSONArray(response)
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val serverInfo = ServerInfo()
            val city = json.getString("city")
            val country = json.getString("country")
            serverInfo.name = json.getString("country_label_ru")
            serverInfo.countryCode = json.getString("country_alpha_code")
            serverInfo.quality = if (json.isNull("quality")) -1 else json.getInt("quality")
            serverInfo.locked = if (json.isNull("is_locked")) false else json.getBoolean("is_locked")
            AppData.instance.serverList.add(serverInfo)
        }
        true
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseCountries Error", "response", response)
        false
    }
}
/**
 * A null array leaves force_apps_routing untouched. An empty array stores "", and any other array
 * stores the package names as JSON text.
 */
fun parseRoutingPackages(context: Context, packageArray: JSONArray?) {
    try {
        if (packageArray != null) {
            val packages = ArrayList<String>(packageArray.length())
            for (i in 0 until packageArray.length()) {
                packages.add(packageArray.getString(i))
            }
            if (packages.isEmpty()) {
                AppPrefs.putString("force_apps_routing", "")
            } else {
                AppPrefs.putString("force_apps_routing", JsonUtil.toJson(packages))
            }
        }
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseRoutingPackages Error")
    }
}
/**
 * The list is cleared first. Null or empty input returns true with no offers. Most fields are
 * required, so one offer missing a field fails the whole call, and the offers added before it stay
 * in the list.
 */
fun parseOffers(context: Context, response: String?): Boolean {
    return try {
        AppData.instance.offersList.clear()
        if (!response.isNullOrEmpty()) {
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                val offer = Offer()
                offer.imgUrl = json.getString("image_url")
                offer.name = json.getString("name")
                offer.title = json.getString("title")
                offer.text = json.getString("description")
                offer.buttonText = json.getString("button_label")
                offer.url = json.getString("button_value")
                offer.buttonType = json.getString("button_type")
                offer.tariffName = json.getString("tariff_name")
                offer.discountValue = if (json.isNull("discount")) 0 else json.getInt("discount")
                // expire_in_seconds is read as a Long and narrowed with toInt().
                offer.expireInSeconds = if (json.isNull("expire_in_seconds")) 0 else json.getLong("expire_in_seconds").toInt()
                offer.closeIconColor = if (json.isNull("close_icon_color")) "#000000" else json.getString("close_icon_color")
                AppData.instance.offersList.add(offer)
            }
        }
        true
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseOffers Error", "offers", response)
        false
    }
}

/**
 * All five fields are required, and a missing one leaves the fields before it already updated.
 */
fun parseReferrerInfo(context: Context, referrerStr: String?) {
    if (!referrerStr.isNullOrEmpty()) {
        try {
            val json = JSONObject(referrerStr)
            AppData.instance.referrerDescription = json.getString("description")
            AppData.instance.referrerCount = json.getInt("referrers_count")
            AppData.instance.referrerCountDelta = json.getInt("referrers_count_delta")
            AppData.instance.referrerGoldDays = json.getInt("gold_days")
            AppData.instance.referrerGoldDaysDelta = json.getInt("gold_days_delta")
        } catch (e: JSONException) {
            DebugHandler.LogAppMetrica(context, "SC TryParseReferrerInfo Error", "referrerStr", referrerStr)
        }
    }
}

fun parseRouting(context: Context, routingArray: JSONArray?) {
    // The global routing flag is read from prefs and defaults to true. Each item's enabled state
    // uses it as the default.
    AppData.instance.isRoutingEnabled = AppPrefs.getBooleanOrDefault(context, "routing_enabled", true)
    try {
        if (routingArray != null) {
            // A null array keeps the previous routingList, but the rules saver below is still
            // scheduled.
            AppData.instance.routingList.clear()
            for (i in 0 until routingArray.length()) {
                val domain = routingArray.getString(i)
                val routingItem = RoutingItem()
                routingItem.icon = null
                routingItem.domain = domain
                routingItem.enabled = AppUtils.isRoutingPackageEnabled(context, domain, AppData.instance.isRoutingEnabled)
                AppData.instance.routingList.add(routingItem)
            }
        }
        // The task is given the application context rather than the caller's context.
        val applicationContext = context.applicationContext
        if (AppUtils.executor == null) {
            // A single-thread executor is created lazily, so saver tasks run one at a time in the
            // order they are submitted.
            AppUtils.executor = Executors.newSingleThreadExecutor()
        }
        AppUtils.executor.execute(RoutingRulesSaver(applicationContext, 0))
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseRouting Error")
    }
}
/**
 * The list is cleared first, and a failure keeps the tariffs parsed before it. tariff.disabled
 * takes the is_default value. A failed nested offer only drops that tariff's discount and does not
 * fail the tariff.
 */
fun parseTariffs(context: Context, response: String): Boolean {
    return try {
        AppData.instance.tariffsList.clear()
        val array = JSONArray(response)
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            val tariff = Tariff()
            tariff.name = json.getString("name")
            tariff.speedLimit = json.getInt("speed_limit")
            tariff.durationHours = if (json.isNull("expire_hours")) -1 else json.getInt("expire_hours")
            tariff.price = json.getInt("price")
            tariff.disabled = json.getBoolean("is_default")
            tariff.label = json.getString("label_ru")
            tariff.visible = json.getBoolean("is_visible")
            // When servers_info is null, "start" gives "dedicated_start", "gold" or "pro" gives
            // "dedicated", any other default tariff gives "common", and the rest get "". The
            // subtitle follows the same order with "no_payment", "single_payment" and
            // "device_info".
            tariff.title = if (json.isNull("servers_info")) if (tariff.name == "start") "dedicated_start" else if (tariff.name == "gold" || tariff.name == "pro") "dedicated" else if (tariff.disabled) "common" else "" else json.getString("servers_info")
            tariff.subtitle = if (json.isNull("price_info")) if (tariff.name == "start") "no_payment" else if (tariff.name == "gold" || tariff.name == "pro") "single_payment" else if (tariff.disabled) "device_info" else "" else json.getString("price_info")
            parseTariffOffer(context, tariff, if (json.isNull("offer")) null else json.getString("offer"))
            AppData.instance.tariffsList.add(tariff)
        }
        true
    } catch (ex: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseTariff Error", "response", response)
        false
    }
}
/**
 * Null input means no discount. The discount is attached before its fields are filled, so the
 * catch block resets it to null to avoid leaving a half-built offer.
 */
fun parseTariffOffer(context: Context, tariff: Tariff, raw: String?) {
    try {
        if (raw == null) {
            tariff.discount = null
            return
        }
        val json = JSONObject(raw)
        val discountOffer = TariffOffer()
        tariff.discount = discountOffer
        discountOffer.name = json.getString("name")
        // getString throws when title or description is absent, so an offer lacking either ends
        // with no discount, even though neither value is stored.
        json.getString("title")
        json.getString("description")
        discountOffer.newPrice = json.getInt("new_price")
        discountOffer.discountValue = if (json.isNull("discount")) 0 else json.getInt("discount")
        discountOffer.expireInSeconds = if (json.isNull("expire_in_seconds")) 0 else json.getInt("expire_in_seconds")
    } catch (e: JSONException) {
        tariff.discount = null
        DebugHandler.LogAppMetrica(context, "SC TryParseTariffOffer Error", "offerStr", raw)
    }
}
