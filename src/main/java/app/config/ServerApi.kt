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
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request.Builder as RequestBuilder
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import ui.UiTask

/**
 * The proxy client is built only once, under a class lock with a second null check. Later changes
 * to pref_socks_port or proxy_request_timeout do not reach the cached client. The direct client is
 * not cached here.
 */
fun getHttpClient(withProxy: Boolean): HttpClient {
    return if (withProxy) {
        if (HttpClients.proxyClient == null) {
            synchronized(HttpClients::class.java) {
                if (HttpClients.proxyClient == null) {
                    val prefs = PrefsHolder.settingsStorage()
                    val portStr = prefs.decodeString("pref_socks_port")
                    // A missing or unreadable port falls back to the default passed here, 10808.
                    val port = portStr?.toIntOrNull() ?: Integer.parseInt("10808")
                    // Authenticator.setDefault replaces the default for the whole process, not
                    // just this client.
                    Authenticator.setDefault(ProxyAuthenticator(port))
                    val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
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
 * Copies like Arrays.copyOf. With 5 source values, a length of 3 keeps the first 3, and a length
 * of 7 keeps all 5 plus two zeros. A negative length throws.
 */
fun copyFloats(source: FloatArray, newLength: Int): FloatArray {
    if (newLength < 0) {
        throw IllegalArgumentException()
    }
    val from = source.size
    if (from < 0) {
        throw ArrayIndexOutOfBoundsException()
    }
    val copyOf = java.lang.Math.min(newLength, from)
    val newName = FloatArray(newLength)
    System.arraycopy(source, 0, newName, 0, copyOf)
    return newName
}

/**
 * Shifts the value left one bit and sets the low bit, so 5 encodes as 11. toDurationValue stores
 * its other form with the low bit clear, and that bit tells the two apart.
 */
fun encodeDuration(delta: Long): Long {
    return (delta shl 1) + 1L
}
fun isConnected(): Boolean {
    return AppData.instance.connectionStatus == 30
}
/**
 * The previous mail and tariff are saved before the response overwrites them, so a tariff change
 * can be detected afterwards. On any JSON error every user field is reset to "free", "null" or -1
 * and the method returns early. In that case the auth flag stays false and the later steps are
 * skipped.
 */
fun applyAuthResponse(context: Context, raw: String) {
    var userIsNew = false
    AppPrefs.putString("last_user_mail", AppPrefs.getStringValue("userMail"))
    AppPrefs.putString("last_user_tariff", AppPrefs.getStringValue("userTariffName"))
    try {
        val json = JSONObject(raw)
        AppPrefs.putString("data_userToken", json.getString("token"))
        val jObjectTariff = JSONObject(json.getString("tariff"))
        AppPrefs.putString("userTariffName", jObjectTariff.getString("name"))
        AppData.instance.userTariffSpeed = jObjectTariff.getString("speed")
        AppData.instance.userTariffExpired = jObjectTariff.getString("expired")
        val jSONObjectUser = JSONObject(json.getString("user"))
        AppPrefs.putString("userMail", jSONObjectUser.getString("email"))
        // A null metrica_type or referrer_code becomes "", and a missing server_type is stored as
        // -1.
        AppData.instance.userType = if (json.isNull("metrica_type")) "" else json.getString("metrica_type")
        AppData.instance.userIsApproved = jSONObjectUser.getBoolean("approved")
        AppData.instance.referrerCode = if (jSONObjectUser.isNull("referrer_code")) "" else jSONObjectUser.getString("referrer_code")
        userIsNew = jSONObjectUser.getBoolean("is_new")
        val serverType = if (jSONObjectUser.isNull("server_type")) -1 else jSONObjectUser.getInt("server_type")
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
    // The Google token is cleared after a successful parse, so requestAuth sends it at most until
    // the next good response.
    AppData.instance.googleToken = ""
    // Auth counts as complete exactly when the stored mail is not the literal string "null".
    AppData.instance.isAuthComplete = !AppPrefs.getStringValue("userMail").equals("null")
    val lastMail = AppPrefs.getString2(context, "last_user_mail")
    val lastTariff = AppPrefs.getString2(context, "last_user_tariff")
    // Same account but a different tariff marks the tariff as new and keeps the old one.
    if (!AppUtils.isEmpty(lastMail) && !AppUtils.isEmpty(lastTariff) && lastMail.equals(AppPrefs.getString2(context, "userMail")) && !lastTariff.equals(AppPrefs.getString2(context, "userTariffName"))) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = lastTariff
    } else if (AppUtils.isEmpty(lastMail) && AppUtils.isEmpty(lastTariff) && userIsNew && !AppPrefs.getString2(context, "userTariffName").equals("free")) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = ""
    }
    // A stored 54 is never rewritten here. Otherwise "gold" or "pro" store 54 and every other
    // tariff stores 654.
    if (AppPrefs.getIntValue("typeauth") != 54) {
        AppPrefs.primaryStore().encode("typeauth", if (!AppPrefs.getStringValue("userTariffName").equals("gold") && !AppPrefs.getStringValue("userTariffName").equals("pro")) 654 else 54)
    }
    if (AppData.instance.isAuthComplete) {
        AppPrefs.removeValue(context, "is_signed_out")
    }
}

/**
 * Catches every Exception, not only JSON errors, and reports failure by returning false. A missing
 * country is stored as the literal "null".
 */
fun parseCertResponse(context: Context, response: String): Boolean {
    return try {
        val json2 = JSONObject(response)
        val cert2 = json2.getString("cert")
        val certCountryAlphaCode =
            if (json2.isNull("country_alpha_code")) "null" else json2.getString("country_alpha_code")
        AppPrefs.putString("data_certCountryAlphaCode", certCountryAlphaCode)
        val currentTime = AppUtils.now()
        AppPrefs.primaryStore().encode("data_certDownloadTime", currentTime)
        AppPrefs.saveCertFromCache(cert2, false)
        val quality = if (json2.isNull("quality")) -1 else json2.getInt("quality")
        // Quality is copied to every server with this country code, but only when both country and
        // quality are present.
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
 * countries, tariffs and current_country_cert_expire_hours are required, and a missing one returns
 * false. The other sections may be null.
 */
fun parseServerResponse(context: Context, raw: String): Boolean {
    return try {
        val json3 = JSONObject(raw)
        val countries = json3.getString("countries")
        val tariffs = json3.getString("tariffs")
        val offers = if (json3.isNull("offers")) null else json3.getString("offers")
        val buttons = if (json3.isNull("buttons")) null else json3.getString("buttons")
        val appConfig = if (json3.isNull("app_config")) null else json3.getString("app_config")
        val referrers_info = if (json3.isNull("referrers_info")) null else json3.getString("referrers_info")
        val routing = if (json3.isNull("routing")) null else json3.getJSONArray("routing")
        val routingPackages = if (json3.isNull("routing_packages")) null else json3.getJSONArray("routing_packages")
        val routingPackagesForce = if (json3.isNull("routing_packages_force")) null else json3.getJSONArray("routing_packages_force")
        // The certificate and its country are replaced only when the response carries one.
        if (!json3.isNull("current_country_cert")) {
            val cert = json3.getString("current_country_cert")
            val currentTime = AppUtils.now()
            AppPrefs.putString("data_certCountryAlphaCode", if (json3.isNull("current_country_alpha_code")) "null" else json3.getString("current_country_alpha_code"))
            AppPrefs.primaryStore().encode("data_certDownloadTime", currentTime)
            AppPrefs.saveCertFromCache(cert, false)
        }
        AppData.instance.cert_expire_hours = json3.getInt("current_country_cert_expire_hours")
        AppData.instance.dataLoadedTime = AppUtils.now()
        AppData.instance.isAppDataLoaded = true
        // && short-circuits: tariffs are parsed only if countries succeed, and offers only if both
        // succeed.
        val parsed = parseCountries(context, countries) && parseTariffs(context, tariffs) && parseOffers(context, offers)
        val result = if (!parsed) {
            false
        } else {
            parseConfig(context, appConfig)
            parseButtons(context, buttons)
            parseReferrerInfo(context, referrers_info)
            // Each package is stored as a "routing_<package>" boolean. A bad entry only logs, and
            // the remaining steps still run.
            if (routingPackages != null) {
                try {
                    var i = 0
                    while (i < routingPackages.length()) {
                        val str = routingPackages.getString(i)
                        AppPrefs.putBoolean("routing_$str", AppUtils.isRoutingPackageEnabled(context, str, true))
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
        // A default server is chosen only after every required part parsed.
        if (result) {
            CommonUtils.selectDefaultServer(context)
        }
        result
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseServers Error", "response", raw)
        false
    }
}
/**
 * beforeStartTask runs synchronously, before the request is enqueued.
 */
fun requestAuth(activity: Context, email: String, attempt: Int, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    beforeStartTask.run()
    val emailValue = if (AppUtils.isEmpty(email)) "" else email
    var referrer = AppPrefs.getString2(activity, "referrer")
    // The stored referrer wins; the inviter code is used only when none is stored.
    if (AppUtils.isEmpty(referrer) && !AppUtils.isEmpty(AppData.instance.referrerInviter)) {
        referrer = AppData.instance.referrerInviter
    }
    var googleToken = ""
    // The Google token is sent only for the mail it belongs to, and is empty otherwise.
    if (!AppUtils.isEmpty(AppData.instance.googleToken) && Objects.equals(emailValue, AppData.instance.googleMail)) {
        googleToken = AppData.instance.googleToken
    }
    val url = "${getBaseUrl(activity)}/auth?email=%s&device_id=%s&app_key=%s&google_token=%s&invited_referrer_code=%s&locale=%s&device_secure_id=%s&app_name=android_vpn&ie=%s".format(
        URLEncoder.encode(emailValue, "UTF-8"), AppData.instance.deviceName, "base64:APP_KEY_PLACEHOLDER", googleToken, URLEncoder.encode(referrer, "UTF-8"), Locale.getDefault().language, AppData.instance.deviceSecureId, VpnLauncher.isEmulator()
    )
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(VpnRequestCallback(activity, withProxy, attempt, email, beforeStartTask, fallback, retryTask, 0))
}

fun requestAuthWithMailStatus(context: Context, email: String, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    // The proxy is used only when connected and the connection has been checked. Otherwise the
    // direct client is used.
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    AppData.instance.status = context.getString(2131886505)
    requestAuth(context, email, 0, withProxy, beforeStartTask, fallback, retryTask)
}
fun requestAuthWithCurrentMail(context: Context, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestAuthWithMail(context, withProxy, beforeStartTask, fallback, retryTask)
}
fun requestAuthWithMail(context: Context, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    var email = AppPrefs.getString2(context, "userMail")
    // Falls back to the Google mail when no mail is stored. If both are empty, an empty mail is
    // sent.
    if (AppUtils.isEmpty(email) && !AppUtils.isEmpty(AppData.instance.googleMail)) {
        email = AppData.instance.googleMail
    }
    val emailValue = if (AppUtils.isEmpty(email)) "" else email
    AppData.instance.status = context.getString(2131886505)
    requestAuth(context, emailValue, 0, withProxy, beforeStartTask, fallback, retryTask)
}
fun getBaseUrl(context: Context): String {
    val primaryListUrls = DomainSelector.primaryListUrls
    var domainFromPrefs = AppPrefs.getStringValue("domainInUse")
    if (AppUtils.isEmpty(domainFromPrefs)) {
        domainFromPrefs = DomainSelector.resolveDomain(context, domainFromPrefs, false)
    }
    var cleanedDomain = domainFromPrefs.trim()
    if (!cleanedDomain.startsWith("http://") && !cleanedDomain.startsWith("https://")) {
        cleanedDomain = "https://$cleanedDomain"
    }
    val formatter = "$cleanedDomain/api/v2"
    return formatter
}
fun requestServerConfig(context: Context, attempt: Int, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable) {
    // With no selected country the fallback runs and no request is sent.
    if (AppUtils.isEmpty(AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"))) {
        AppData.instance.status = context.getString(2131886259)
        fallback.run()
        return
    }
    AppData.instance.status = context.getString(2131886257)
    // tz is the raw offset in whole hours, truncated toward zero and ignoring daylight saving.
    // UTC+5:30 gives 19800000 / 3600000 = 5, and UTC-3:30 gives -3.
    val url = String.format("${getBaseUrl(context)}/server/config?token=%s&country_alpha_code=%s&vpn_type=xray_reality&tz=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"), TimeZone.getDefault().rawOffset / 3600000, Locale.getDefault().language)
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(CertCallback(context, withProxy, attempt, beforeStartTask, fallback, 0))
}
fun requestServerConfigDefault(context: Context, beforeStartTask: Runnable, fallback: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestServerConfig(context, 0, withProxy, beforeStartTask, fallback)
}

fun requestPaymentCreate(activity: Context, attempt: Int, withProxy: Boolean, tariff: Tariff, beforeStartTask: TariffTask, fallback: TariffTask, retryTask: TariffTask) {
    AppData.instance.status = activity.getString(2131886517)
    beforeStartTask.run()
    val offer = tariff.discount
    // A tariff without an offer sends the literal "null" as offer_name.
    val offerName = if (offer == null) "null" else offer.name

    val url = String.format(
        "${getBaseUrl(activity)}/user/payment/create?email=%s&tariff=%s&offer_name=%s&appmetrica_profile_id=%s&app_version=%s&app_name=android_vpn",
        URLEncoder.encode(AppPrefs.getStringValue("userMail"), "UTF-8"), tariff.name, offerName, AppMetrica.getUuid(activity), "2.8.1204"
    )

    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(VpnRequestCallback(activity, withProxy, attempt, tariff, beforeStartTask, fallback, retryTask, 1))
}
fun requestReferrersInfo(activity: ShareActivity, attempt: Int, withProxy: Boolean, onSuccess: ShareUiUpdater, fallback: ShareUiUpdater) {
    val url = String.format("${getBaseUrl(activity)}/user/referrers_info?token=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), Locale.getDefault().language)
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(CertCallback(activity, withProxy, attempt, onSuccess, fallback, 1))
}
fun requestServerList(activity: Context, startUrl: String, allowRetry: Boolean, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable) {
    AppData.instance.status = activity.getString(2131886520)
    val deviceHashCode = DomainSelector.getDeviceHashCode(activity)
    val isTvOrAuth = AppUtils.isTv(activity) || AppPrefs.getIntValue("typeauth") == 54
    // TV devices and typeauth 54 use the other list, unless a retry is allowed.
    val primaryListUrls = if (isTvOrAuth && !allowRetry) DomainSelector.gitlabListUrls else DomainSelector.primaryListUrls
    // The URL is picked by the device hash, so a device keeps the same entry. Hash 7 with 3 URLs
    // picks index 1.
    val urlToUse = primaryListUrls[deviceHashCode % primaryListUrls.size] as String
    val requestBuilder = RequestBuilder()
    requestBuilder.url(urlToUse)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(SdnCallback(activity, withProxy, isTvOrAuth, allowRetry, startUrl, beforeStartTask, fallback))
}
fun requestServers(attempt: Int, activity: Context, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable, withProxy: Boolean) {
    AppData.instance.status = activity.getString(2131886513)
    beforeStartTask.run()
    // With no selected country, "auto" is sent.
    val fromAppValues = AppPrefs.getStringFromAppValues(activity, "data_selectedServerCountryAlphaCode", "auto")

    val url = String.format("${getBaseUrl(activity)}/server?token=%s&current_country_alpha_code=%s&vpn_type=xray_reality&app_version=%s&form_factor=%s&tz=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), fromAppValues, "2.8.1204", if (AppUtils.isTv(activity)) "tv" else "phone", TimeZone.getDefault().rawOffset / 3600000, Locale.getDefault().language)
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(ServerListCallback(attempt, activity, beforeStartTask, fallback, retryTask, withProxy))
}

fun requestServersDefault(activity: Context, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked")
    requestServers(0, activity, beforeStartTask, fallback, retryTask, withProxy)
}

fun checkDnsChallenge(context: ContextWrapper, onSuccess: Runnable, onFailure: Runnable) {
    val handler = ChallengeResultHandler(context, onSuccess, onFailure)
    val failureTask = UiTask(21, onFailure)
    val requestBuilder = RequestBuilder()
    requestBuilder.url("https://dns.google/resolve?name=_acme-challenge.vpn-service.example&type=TXT")
    requestBuilder.get()
    // Always sent through the direct client, whatever the proxy state.
    HttpClients.directClient().newCall(requestBuilder.build()).enqueue(DnsCallback(context, failureTask, handler, 11))
}
fun reportProblem(activity: Activity, email: String, problem: String, withProxy: Boolean) {
    val hashMap = HashMap<String, Any?>()
    hashMap.put("entered_email", email)
    hashMap.put("entered_problem", problem)
    hashMap.put("isProxyAlive", withProxy)
    // The event is logged before the request is sent, so it is recorded whatever the outcome.
    Analytics.logEventWithParams(activity, "ReportProblem", hashMap)
    // Mail and text are URL-encoded as UTF-8 and sent in the query; the POST body is empty.
    val format = String.format("${getBaseUrl(activity)}/user/report?token=%s&email=%s&text=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), URLEncoder.encode(email, "UTF-8"), URLEncoder.encode(problem, "UTF-8"))
    val requestBuilder = RequestBuilder()
    requestBuilder.url(format)
    requestBuilder.method("POST", ByteArray(0).toRequestBody())
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(ReportCallback(activity, email, problem, withProxy))
}
fun parseButtons(context: Context, _buttonsStr: String?) {
    try {
        // The list is cleared first, so null or empty input removes all buttons. After a parse
        // error it holds only the buttons read before the error.
        AppData.instance.buttonsList.clear()
        if (!_buttonsStr.isNullOrEmpty()) {
            val array = JSONArray(_buttonsStr)
            for (i in 0 until array.length()) {
                val json = array.getJSONObject(i)
                val _buttonConfig = ButtonConfig()
                _buttonConfig.iconUrl = if (json.isNull("image_url")) null else json.getString("image_url")
                _buttonConfig.title = if (json.isNull("button_text")) null else json.getString("button_text")
                _buttonConfig.link = if (json.isNull("button_url")) null else json.getString("button_url")
                _buttonConfig.fallback = if (json.isNull("button_fallback_url")) null else json.getString("button_fallback_url")
                // A missing type defaults to "link".
                _buttonConfig.type = if (json.isNull("button_type")) "link" else json.getString("button_type")
                _buttonConfig.url = if (json.isNull("button_value")) null else json.getString("button_value")
                _buttonConfig.name = if (json.isNull("tariff_name")) null else json.getString("tariff_name")
                AppData.instance.buttonsList.add(_buttonConfig)
            }
        }
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseButtons Error", "buttons", _buttonsStr)
    }
}
fun parseConfig(context: Context, string: String?) {
    var configStr: String? = null
    // Null or empty input leaves every setting unchanged. rate_us_enabled is required, and a
    // missing key stops the parse with the earlier fields already applied.
    if (string != null && string.isNotEmpty()) {
        configStr = string
        try {
            val jObjectParsed = JSONObject(configStr)
            AppData.instance.rateUsEnabled = jObjectParsed.getBoolean("rate_us_enabled")
            AppData.instance.premiumLocalizedRu = if (jObjectParsed.isNull("premium_localized_ru")) context.getString(2131886198) else jObjectParsed.getString("premium_localized_ru")
            AppData.instance.showNewReferrer = !jObjectParsed.isNull("show_new_referrer") && jObjectParsed.getBoolean("show_new_referrer")
            AppData.instance.isReferrerEnabled = !jObjectParsed.isNull("referrer_enabled") && jObjectParsed.getBoolean("referrer_enabled")
            // A missing key enables auto server, unlike show_new_referrer and referrer_enabled,
            // which default to off.
            AppData.instance.isAutoServerEnabled = jObjectParsed.isNull("is_auto_server_enabled") || jObjectParsed.getBoolean("is_auto_server_enabled")
            AppData.instance.isRunningInGBoxEnabled = if (jObjectParsed.isNull("is_running_in_GBox_enabled")) true else jObjectParsed.getBoolean("is_running_in_GBox_enabled")
            AppData.instance.supportLink = if (jObjectParsed.isNull("support_link")) "null" else jObjectParsed.getString("support_link")
            AppData.instance.hours_to_first_rate_us = if (jObjectParsed.isNull("hours_to_first_rate_us")) 96 else jObjectParsed.getInt("hours_to_first_rate_us")
            AppData.instance.hours_between_rate_us = if (jObjectParsed.isNull("hours_between_rate_us")) 336 else jObjectParsed.getInt("hours_between_rate_us")
            AppData.instance.website_url = if (jObjectParsed.isNull("website_url")) "" else jObjectParsed.getString("website_url")
            AppData.instance.isRoutingOnMainScreen = if (jObjectParsed.isNull("is_routing_on_main_screen")) true else jObjectParsed.getBoolean("is_routing_on_main_screen")
            AppData.instance.servers_expire_minutes = if (jObjectParsed.isNull("servers_data_expire_minutes")) 10 else jObjectParsed.getInt("servers_data_expire_minutes")
            AppPrefs.putBoolean("isConnectAfterCheck", if (jObjectParsed.isNull("is_connect_after_check")) false else jObjectParsed.getBoolean("is_connect_after_check"))
            AppPrefs.putBoolean("isReconnectSystemActive", if (jObjectParsed.isNull("is_reconnect_system_active")) true else jObjectParsed.getBoolean("is_reconnect_system_active"))
            AppPrefs.primaryStore().encode("data_hiddenReconnectsCount", if (jObjectParsed.isNull("hidden_reconnects_count")) 0 else jObjectParsed.getInt("hidden_reconnects_count"))
            AppPrefs.primaryStore().encode("iterationFallBackable", if (jObjectParsed.isNull("max_fallback_count")) 1 else jObjectParsed.getInt("max_fallback_count"))
            AppPrefs.primaryStore().encode("hidden_reconnects_cache_cert_period", if (jObjectParsed.isNull("hidden_reconnects_cache_cert_period")) 3 else jObjectParsed.getInt("hidden_reconnects_cache_cert_period"))
            AppPrefs.primaryStore().encode("certs_cache_max_size", if (jObjectParsed.isNull("certs_cache_max_size")) 4 else jObjectParsed.getInt("certs_cache_max_size"))
            AppPrefs.primaryStore().encode("domains_cache_max_size", if (jObjectParsed.isNull("domains_cache_max_size")) 4 else jObjectParsed.getInt("domains_cache_max_size"))
            AppPrefs.primaryStore().encode("base_request_timeout", if (jObjectParsed.isNull("base_request_timeout")) 4000 else jObjectParsed.getInt("base_request_timeout"))
            // The stored timeout is read by getHttpClient only when the proxy client is first
            // built.
            AppPrefs.primaryStore().encode("proxy_request_timeout", if (jObjectParsed.isNull("proxy_request_timeout")) 8000 else jObjectParsed.getInt("proxy_request_timeout"))
            AppPrefs.primaryStore().encode("service_ping_timeout", if (jObjectParsed.isNull("service_ping_timeout")) 4000 else jObjectParsed.getInt("service_ping_timeout"))
            AppPrefs.primaryStore().encode("tries_for_cached_data", if (jObjectParsed.isNull("tries_for_cached_data")) 1 else jObjectParsed.getInt("tries_for_cached_data"))
            AppPrefs.primaryStore().encode("generated_list_count", if (jObjectParsed.isNull("generated_list_count")) 1 else jObjectParsed.getInt("generated_list_count"))
        } catch (ex: JSONException) {
            DebugHandler.LogAppMetrica(context, "SC TryParseConfig Error", "configStr", string)
        }
    }
}
fun parseCountries(context: Context, response: String): Boolean {
    return try {
        // The list is cleared before parsing, so a failure leaves only the entries read before it.
        // city, country, country_label_ru and country_alpha_code are all required.
        AppData.instance.serverList.clear()
        val jCountryArray = JSONArray(response)
        for (i in 0 until jCountryArray.length()) {
            val liserv = jCountryArray.getJSONObject(i)
            val serverInfo = ServerInfo()
            val city = liserv.getString("city")
            val country = liserv.getString("country")
            serverInfo.name = liserv.getString("country_label_ru")
            serverInfo.countryCode = liserv.getString("country_alpha_code")
            serverInfo.quality = if (liserv.isNull("quality")) -1 else liserv.getInt("quality")
            serverInfo.locked = if (liserv.isNull("is_locked")) false else liserv.getBoolean("is_locked")
            AppData.instance.serverList.add(serverInfo)
        }
        true
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseCountries Error", "response", response)
        false
    }
}
fun parseRoutingPackages(context: Context, jArr: JSONArray?) {
    try {
        // A null array leaves the stored value unchanged. An empty array stores "" rather than a
        // serialized empty list.
        if (jArr != null) {
            val arrayList = ArrayList<String>(jArr.length())
            for (i in 0 until jArr.length()) {
                arrayList.add(jArr.getString(i))
            }
            if (arrayList.isEmpty()) {
                AppPrefs.putString("force_apps_routing", "")
            } else {
                AppPrefs.putString("force_apps_routing", JsonUtil.toJson(arrayList))
            }
        }
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseRoutingPackages Error")
    }
}
fun parseOffers(context: Context, response: String?): Boolean {
    return try {
        // Null or empty input clears the offers and still returns true.
        AppData.instance.offersList.clear()
        if (!response.isNullOrEmpty()) {
            val jOffersArray = JSONArray(response)
            for (i in 0 until jOffersArray.length()) {
                val jObjectOffers = jOffersArray.getJSONObject(i)
                val offers = Offer()
                offers.imgUrl = jObjectOffers.getString("image_url")
                offers.name = jObjectOffers.getString("name")
                offers.title = jObjectOffers.getString("title")
                offers.text = jObjectOffers.getString("description")
                offers.buttonText = jObjectOffers.getString("button_label")
                offers.url = jObjectOffers.getString("button_value")
                offers.buttonType = jObjectOffers.getString("button_type")
                offers.tariffName = jObjectOffers.getString("tariff_name")
                offers.discontValue = if (jObjectOffers.isNull("discount")) 0 else jObjectOffers.getInt("discount")
                // Read as Long, then narrowed to Int.
                offers.expireInSeconds = if (jObjectOffers.isNull("expire_in_seconds")) 0 else jObjectOffers.getLong("expire_in_seconds").toInt()
                offers.closeIconColor = if (jObjectOffers.isNull("close_icon_color")) "#000000" else jObjectOffers.getString("close_icon_color")
                AppData.instance.offersList.add(offers)
            }
        }
        true
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseOffers Error", "offers", response)
        false
    }
}

fun parseReferrerInfo(context: Context, _referrerStr: String?) {
    // All five keys are required. A missing key stops the parse with the earlier fields already
    // set.
    if (!_referrerStr.isNullOrEmpty()) {
        try {
            val json = JSONObject(_referrerStr)
            AppData.instance.referrerDescription = json.getString("description")
            AppData.instance.referrerCount = json.getInt("referrers_count")
            AppData.instance.referrerCountDelta = json.getInt("referrers_count_delta")
            AppData.instance.referrerGoldDays = json.getInt("gold_days")
            AppData.instance.referrerGoldDaysDelta = json.getInt("gold_days_delta")
        } catch (e: JSONException) {
            DebugHandler.LogAppMetrica(context, "SC TryParseReferrerInfo Error", "referrerStr", _referrerStr)
        }
    }
}

fun parseRouting(context: Context, _routingArr: JSONArray?) {
    // Routing defaults to enabled when no preference is stored.
    AppData.instance.isRoutingEnabled = AppPrefs.getBooleanOrDefault(context, "routing_enabled", true)
    try {
        // The routing list is replaced only when an array is given. The rules are saved in either
        // case.
        if (_routingArr != null) {
            AppData.instance.routingList.clear()
            for (i in 0 until _routingArr.length()) {
                val packageName = _routingArr.getString(i)
                val _routingItem = RoutingItem()
                _routingItem.icon = null
                _routingItem.domain = packageName
                _routingItem.enabled = AppUtils.isRoutingPackageEnabled(context, packageName, AppData.instance.isRoutingEnabled)
                AppData.instance.routingList.add(_routingItem)
            }
        }
        val applicationContext = context.applicationContext
        // A single-thread executor is created on first use, so saves run one at a time in
        // submission order.
        if (AppUtils.executor == null) {
            AppUtils.executor = Executors.newSingleThreadExecutor()
        }
        AppUtils.executor.execute(RoutingRulesSaver(applicationContext, 0))
    } catch (e: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseRouting Error")
    }
}
fun parseTariffs(context: Context, response: String): Boolean {
    return try {
        AppData.instance.tariffsList.clear()
        val array = JSONArray(response)
        for (i in 0 until array.length()) {
            val jObjectTariffs = array.getJSONObject(i)
            val tariff = Tariff()
            tariff.name = jObjectTariffs.getString("name")
            tariff.months = jObjectTariffs.getInt("speed_limit")
            // A missing expire_hours is stored as -1.
            tariff.durationHours = if (jObjectTariffs.isNull("expire_hours")) -1 else jObjectTariffs.getInt("expire_hours")
            tariff.price = jObjectTariffs.getInt("price")
            tariff.disabled = jObjectTariffs.getBoolean("is_default")
            tariff.promoCode = jObjectTariffs.getString("label_ru")
            tariff.flagged = jObjectTariffs.getBoolean("is_visible")
            // When servers_info or price_info is missing, the default depends on the tariff name:
            // "start", then "gold" or "pro", then the default tariff, and "" otherwise.
            tariff.title = if (jObjectTariffs.isNull("servers_info")) if (tariff.name == "start") "dedicated_start" else if (tariff.name == "gold" || tariff.name == "pro") "dedicated" else if (tariff.disabled) "common" else "" else jObjectTariffs.getString("servers_info")
            tariff.subtitle = if (jObjectTariffs.isNull("price_info")) if (tariff.name == "start") "no_payment" else if (tariff.name == "gold" || tariff.name == "pro") "single_payment" else if (tariff.disabled) "device_info" else "" else jObjectTariffs.getString("price_info")
            parseTariffOffer(context, tariff, if (jObjectTariffs.isNull("offer")) null else jObjectTariffs.getString("offer"))
            AppData.instance.tariffsList.add(tariff)
        }
        true
    } catch (ex: JSONException) {
        DebugHandler.LogAppMetrica(context, "SC TryParseTariff Error", "response", response)
        false
    }
}
/**
 * Null input clears the offer. The offer is rejected unless name, title, description and new_price
 * are present, even though title and description are not kept.
 */
fun parseTariffOffer(context: Context, tariff: Tariff, raw: String?) {
    try {
        if (raw == null) {
            tariff.discount = null
            return
        }
        val json2 = JSONObject(raw)
        val discountOffer = TariffOffer()
        // The offer is attached before its fields are read, which is why the catch resets it to
        // null.
        tariff.discount = discountOffer
        discountOffer.name = json2.getString("name")
        json2.getString("title")
        json2.getString("description")
        discountOffer.newPrice = json2.getInt("new_price")
        discountOffer.discontValue = if (json2.isNull("discount")) 0 else json2.getInt("discount")
        // A missing discount or expire_in_seconds becomes 0.
        discountOffer.expireInSeconds = if (json2.isNull("expire_in_seconds")) 0 else json2.getInt("expire_in_seconds")
    } catch (e: JSONException) {
        tariff.discount = null
        DebugHandler.LogAppMetrica(context, "SC TryParseTariffOffer Error", "offerStr", raw)
    }
}
