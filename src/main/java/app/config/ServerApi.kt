package app.config

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Path
import androidx.datastore.preferences.protobuf.k_2
import apiutil.ApiExceptions
import app.receiver.PrefsHolder
import auth.SignInResult
import base.DefaultThreadFactory
import base.Logger
import blocking.BlockingCall
import callbacks.DnsCallback
import challenge.ChallengeResultHandler
import com.bumptech.glide.manager.q_2
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.ButtonConfig
import com.torbetec.vpn.CertCallback
import com.torbetec.vpn.DomainSelector
import com.torbetec.vpn.HttpClients
import com.torbetec.vpn.Offer
import com.torbetec.vpn.ProxyAuthenticator
import com.torbetec.vpn.RoutingItem
import com.torbetec.vpn.RoutingRulesSaver
import com.torbetec.vpn.ServerInfo
import com.torbetec.vpn.ServerListCallback
import com.torbetec.vpn.SdnCallback
import com.torbetec.vpn.ShareActivity
import com.torbetec.vpn.ShareUiUpdater
import com.torbetec.vpn.Tariff
import com.torbetec.vpn.TariffTask
import com.torbetec.vpn.VpnLauncher
import com.torbetec.vpn.VpnRequestCallback
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.A1_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.f2_2
import contexts.EmptyContext
import coroutines.AsyncJob
import coroutines.CoroutineScopes
import font.FontMetadata
import futures.ListenableResult
import geometry.PathNode
import http.HttpBody
import http.HttpClient
import io.appmetrica.analytics.AppMetrica
import java.io.IOException
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URLEncoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import lambdas.SuspendBlock
import net.RequestBuilder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import parsing.JsonConverter
import parsing.NumberParser
import resolvers.FutureResolver
import tasks.TaskResult
import text.StringFormatter
import time.DurationUnitKind
import ui.UiTask

fun createExecutor(isDaemon: Boolean): ExecutorService {
    val factory = DefaultThreadFactory(isDaemon)
    val cores = Runtime.getRuntime().availableProcessors()
    // Uses one fewer thread than cores, clamped to 2..4. For example, 8 cores give 4 threads and 2
    // cores give 2.
    val threads = Math.max(2, Math.min(cores - 1, 4))
    return Executors.newFixedThreadPool(threads, factory)
}
fun wrapTask(task: AsyncJob): ListenableResult {
    return A1_2.g(FutureResolver(8, task))
}
/**
 * Compares structure only: node count, command type and parameter count. Parameter values are
 * ignored. Null on either side, including both, gives false.
 */
fun sameShape(pa: Array<PathNode>?, pb: Array<PathNode>?): Boolean {
    if (pa == null || pb == null) return false
    if (pa.size != pb.size) return false
    for (i in pa.indices) {
        if (pa[i].type != pb[i].type || pa[i].params.size != pb[i].params.size) return false
    }
    return true
}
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
                    val prefs = PrefsHolder.getInstance()
                    val portStr = prefs.getString("pref_socks_port")
                    // A missing or unreadable port falls back to the default passed here, 10808.
                    val port = NumberParser.parseIntOrDefault(portStr, Integer.parseInt("10808"))
                    // Authenticator.setDefault replaces the default for the whole process, not
                    // just this client.
                    Authenticator.setDefault(ProxyAuthenticator(port))
                    val proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
                    val timeout = AppPrefs.getIntValueOrDefault("proxy_request_timeout", 8000)
                    val builder = HttpClients.newBuilder(timeout)
                    // The cached routes are dropped whenever the builder's proxy differs from the
                    // new one, before the new proxy is set.
                    if (proxy != builder.proxy) {
                        builder.routeCache = null
                    }
                    builder.proxy = proxy
                    HttpClients.proxyClient = HttpClient(builder)
                }
            }
        }
        HttpClients.proxyClient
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
 * Splits path data into one node per command letter, each node holding that command's numbers.
 * Scanning starts at index 1 because the first character is taken as the first segment's command.
 * An empty string gives an empty array.
 */
fun parsePathData(pathData: String): Array<PathNode> {
    var l = 0
    val floatList: MutableList<PathNode> = ArrayList()
    var end = 1
    while (end < pathData.length) {
        // advance to the next command letter; exponent markers are not commands
        while (end < pathData.length) {
            val c = pathData[end]
            // The product (c - 'Z') * (c - 'A') is zero or negative only when c lies between 'A'
            // and 'Z' inclusive, and the same holds for the lowercase test. 'e' and 'E' are
            // excluded, so exponents such as "1e-5" never split a segment.
            if (((c - 'Z') * (c - 'A') <= 0 || (c - 'z') * (c - 'a') <= 0) && c != 'e' && c != 'E') {
                break
            }
            end++
        }
        val str = pathData.substring(l, end).trim { it <= ' ' }
        if (str.isNotEmpty()) {
            // 'z' and 'Z' take no numbers, so they get an empty array.
            val toFloatArray: FloatArray = if (str[0] != 'z' && str[0] != 'Z') {
                try {
                    // No segment can hold more numbers than characters, so the string length is a
                    // safe upper bound for the buffer.
                    val bufferOfFloats = FloatArray(str.length)
                    val strLength = str.length
                    var p = 0
                    // Index 0 holds the command letter, so number scanning starts at 1.
                    var count = 1
                    while (count < strLength) {
                        var prevWasExponent = false
                        var seenDot = false
                        var endPosition = false
                        // the separator char itself starts the next number ('-' or a second '.')
                        var startsNextNumber = false
                        var j = count
                        while (j < str.length) {
                            val c = str[j]
                            if (c == ' ') {
                                prevWasExponent = false
                                endPosition = true
                            } else if (c == 'E' || c == 'e') {
                                prevWasExponent = true
                            } else {
                                when (c) {
                                    ',' -> endPosition = true
                                    '-' -> if (j != count && !prevWasExponent) {
                                        endPosition = true
                                        startsNextNumber = true
                                    }
                                    '.' -> if (!seenDot) {
                                        seenDot = true
                                    } else {
                                        endPosition = true
                                        startsNextNumber = true
                                    }
                                }
                                prevWasExponent = false
                            }
                            if (endPosition) {
                                break
                            }
                            j++
                        }
                        // Consecutive separators make an empty token, and an empty token adds no
                        // value.
                        if (count < j) {
                            val substring = str.substring(count, j)
                            bufferOfFloats[p++] = substring.toFloat()
                        }
                        // When the separator itself begins the next number, scanning resumes on it
                        // instead of skipping it.
                        count = if (startsNextNumber) {
                            j
                        } else {
                            j + 1
                        }
                    }
                    // Trims the buffer to the p values actually parsed.
                    copyFloats(bufferOfFloats, p)
                } catch (e: NumberFormatException) {
                    throw RuntimeException(StringBuilder("error in parsing \"").append(str).append("\"").toString(), e)
                }
            } else {
                FloatArray(0)
            }
            floatList.add(PathNode(str[0], toFloatArray))
        }
        l = end
        end++
    }
    // A lone command letter at the very end, such as the 'z' in "M1 2z", is left unconsumed by the
    // loop and added here with no numbers. A trailing segment that has numbers leaves l at the
    // string length, so nothing is added twice.
    if (end - l == 1 && l < pathData.length) {
        floatList.add(PathNode(pathData[l], FloatArray(0)))
    }
    return floatList.toTypedArray()
}
fun createPath(pathData: String): Path {
    val path = Path()
    // Number errors from parsing escape uncaught here, already wrapped with the failing segment's
    // text. Only errors from building the path are wrapped with the whole string.
    val parsePathData = parsePathData(pathData)
    try {
        PathNode.nodesToPath(parsePathData, path)
        return path
    } catch (e: RuntimeException) {
        throw RuntimeException("Error in parsing ".concat(pathData), e)
    }
}
fun copyPathSegments(nodes: Array<PathNode>): Array<PathNode> {
    val copy = Array(nodes.size) { PathNode(nodes[it]) }
    return copy
}
/**
 * Shifts the value left one bit and sets the low bit, so 5 encodes as 11. toDurationValue stores
 * its other form with the low bit clear, and that bit tells the two apart.
 */
fun encodeDuration(delta: Long): Long {
    return (delta shl 1) + 1L
}
fun getSignInResult(intent: Intent?): TaskResult<GoogleSignInAccount> {
    val result: SignInResult = if (intent == null) {
        SignInResult(null, Status.g)
    } else {
        val status = intent.getParcelableExtra<Status>("googleSignInStatus")
        val account = intent.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
        if (account == null) {
            SignInResult(null, status ?: Status.g)
        } else {
            SignInResult(account, Status.e)
        }
    }
    val resultStatus = result.status
    // A completed task comes only from a non-positive status code with an account present.
    // Everything else, including a null intent, becomes a failed task built from the status.
    if (resultStatus.a <= 0 && (result.account != null)) {
        return f2_2.j(result.account)
    }
    val exception = ApiExceptions.fromStatus(resultStatus)
    val task = TaskResult<GoogleSignInAccount>()
    task.setException(exception)
    return task
}
fun isConnected(): Boolean {
    return AppData.instance.connectionStatus == 30
}
/**
 * Works on a duplicate, so position and byte-order changes here leave the caller's buffer
 * untouched. The tables are read big-endian, and any missing table, missing entry or table count
 * over 100 ends in IOException.
 */
fun readFontMetadata(mappedByteBuffer: MappedByteBuffer): FontMetadata {
    var metadata: FontMetadata? = null
    val duplicate = mappedByteBuffer.duplicate()
    duplicate.order(ByteOrder.BIG_ENDIAN)
    duplicate.position(duplicate.position() + 4)
    // The table count is read as an unsigned 16-bit value.
    val shortValue = duplicate.short.toInt() and 0xffff
    if (shortValue > 100) {
        throw IOException("Cannot read metadata.")
    }
    // Skips the rest of the header to reach the first 16-byte table record, laid out as tag, 4
    // skipped bytes, offset, 4 skipped bytes.
    duplicate.position(duplicate.position() + 6)
    var metaOffset: Long = -1
    var l = 0
    while (true) {
        if (l >= shortValue) {
            break
        } else {
            val tag = duplicate.int
            duplicate.position(duplicate.position() + 4)
            // Offsets are unsigned 32-bit, so they are masked into a Long to avoid negative
            // values.
            val offset = duplicate.int.toLong() and 4294967295L
            duplicate.position(duplicate.position() + 4)
            // Stops at the first record carrying this tag; any later record is ignored.
            if (1835365473 == tag) {
                metaOffset = offset
                break
            }
            l++
        }
    }
    if (metaOffset != -1L) {
        // Seeks to the table start, given as an absolute offset, by moving relative to the current
        // position.
        duplicate.position(duplicate.position() + (metaOffset - duplicate.position()).toInt())
        // Skips 12 bytes of the table header to reach the entry count. Each entry is 12 bytes:
        // tag, data offset and a length that is read and dropped.
        duplicate.position(duplicate.position() + 12)
        val entryCount = duplicate.int
        var index: Long = 0
        while (index < (entryCount.toLong() and 4294967295L)) {
            val entryTag = duplicate.int
            val dataOffset = duplicate.int.toLong() and 4294967295L
            duplicate.int
            if (1164798569 == entryTag || 1701669481 == entryTag) {
                // An entry's data offset is relative to the table start, not to the file.
                duplicate.position((dataOffset + metaOffset).toInt())
                metadata = FontMetadata()
                // Data from here on is little-endian, and the buffer stored in the metadata keeps
                // that order.
                duplicate.order(ByteOrder.LITTLE_ENDIAN)
                val iArr = intArrayOf(duplicate.getInt(duplicate.position()))
                val position = duplicate.position() + iArr[0]
                metadata!!.buffer = duplicate
                metadata!!.position = position
                // vtableStart is the root position minus the signed int stored there. For example,
                // root 200 holding 8 gives vtableStart 192.
                metadata!!.vtableStart = position - (metadata!!.buffer as ByteBuffer).getInt(position)
                metadata!!.vtableSize = (metadata!!.buffer as ByteBuffer).getShort(metadata!!.vtableStart)
                break
            }
            index++
        }
    }
    return metadata ?: throw IOException("Cannot read metadata.")
}
fun runBlockingWithInterrupt(block: SuspendBlock<Any?>): Any? {
    // Clears the calling thread's interrupt flag before blocking. The flag's previous value is
    // discarded.
    Thread.interrupted()
    return CoroutineScopes.runBlocking(EmptyContext.instance, BlockingCall(block, null))
}
fun toDurationValue(rawValue: Long, unit: DurationUnitKind): Long {
    val max = DurationUnitKind.NANOSECONDS
    // The limit stays below 2^62, so shifting a nanosecond value left by one cannot overflow a
    // Long. Values outside ±limit, measured in the given unit, are stored as milliseconds instead.
    val durationInNanos = Logger.convertDurationUnit(4611686018426999999L, max, unit)
    val long2 = -durationInNanos
    return if (long2 <= rawValue && rawValue <= durationInNanos) {
        Logger.convertDurationUnit(rawValue, unit, max) shl 1
    } else {
        encodeDuration(com.bumptech.glide.f.g(DurationUnitKind.MILLISECONDS.timeUnit.convert(rawValue, unit.timeUnit)))
    }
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
        AppPrefs.primaryStore().putInt(serverType, "server_type")
        Analytics.updateUserProfile(context)
    } catch (ex: JSONException) {
        K1_2.c(context, "SC ParseAuth Error", "response", raw)
        AppData.instance.isAuthComplete = false
        AppPrefs.putString("userTariffName", "free")
        AppData.instance.userTariffSpeed = "null"
        AppData.instance.userTariffExpired = "null"
        AppPrefs.putString("userMail", "null")
        AppData.instance.userIsApproved = false
        AppData.instance.referrerCode = "null"
        AppPrefs.putString("data_userToken", "null")
        AppPrefs.primaryStore().putInt(-1, "server_type")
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
    if (!AppUtils.isEmptyOrNull(lastMail) && !AppUtils.isEmptyOrNull(lastTariff) && lastMail.equals(AppPrefs.getString2(context, "userMail")) && !lastTariff.equals(AppPrefs.getString2(context, "userTariffName"))) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = lastTariff
    } else if (AppUtils.isEmptyOrNull(lastMail) && AppUtils.isEmptyOrNull(lastTariff) && userIsNew && !AppPrefs.getString2(context, "userTariffName").equals("free")) {
        AppData.instance.isUserTariffNew = true
        AppData.instance.lastUserTariff = ""
    }
    // A stored 54 is never rewritten here. Otherwise "gold" or "pro" store 54 and every other
    // tariff stores 654.
    if (AppPrefs.getIntValue("typeauth") != 54) {
        AppPrefs.primaryStore().putInt(if (!AppPrefs.getStringValue("userTariffName").equals("gold") && !AppPrefs.getStringValue("userTariffName").equals("pro")) 654 else 54, "typeauth")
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
        val currentTime = AppUtils.currentTime()
        AppPrefs.primaryStore().putLong(currentTime, "data_certDownloadTime")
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
        K1_2.c(context, "SC TryParseCert Error", "response", response)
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
            val currentTime = AppUtils.currentTime()
            AppPrefs.putString("data_certCountryAlphaCode", if (json3.isNull("current_country_alpha_code")) "null" else json3.getString("current_country_alpha_code"))
            AppPrefs.primaryStore().putLong(currentTime, "data_certDownloadTime")
            AppPrefs.saveCertFromCache(cert, false)
        }
        AppData.instance.cert_expire_hours = json3.getInt("current_country_cert_expire_hours")
        AppData.instance.dataLoadedTime = AppUtils.currentTime()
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
                    K1_2.a(context, "SC TryParseRoutingPackages Error")
                }
            }
            parseRoutingPackages(context, routingPackagesForce)
            parseRouting(context, routing)
            true
        }
        // A default server is chosen only after every required part parsed.
        if (result) {
            ServerSelection.selectDefaultServer(context)
        }
        result
    } catch (e: JSONException) {
        K1_2.c(context, "SC TryParseServers Error", "response", raw)
        false
    }
}
/**
 * beforeStartTask runs synchronously, before the request is enqueued.
 */
fun requestAuth(activity: Context, email: String, attempt: Int, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    beforeStartTask.run()
    val emailValue = if (AppUtils.isEmptyOrNull(email)) "" else email
    var referrer = AppPrefs.getString2(activity, "referrer")
    // The stored referrer wins; the inviter code is used only when none is stored.
    if (AppUtils.isEmptyOrNull(referrer) && !AppUtils.isEmptyOrNull(AppData.instance.referrerInviter)) {
        referrer = AppData.instance.referrerInviter
    }
    var googleToken = ""
    // The Google token is sent only for the mail it belongs to, and is empty otherwise.
    if (!AppUtils.isEmptyOrNull(AppData.instance.googleToken) && Objects.equals(emailValue, AppData.instance.googleMail)) {
        googleToken = AppData.instance.googleToken
    }
    val url = "${getBaseUrl(activity)}/auth?email=%s&device_id=%s&app_key=%s&google_token=%s&invited_referrer_code=%s&locale=%s&device_secure_id=%s&app_name=android_vpn&ie=%s".format(
        emailValue, AppData.instance.deviceName, "base64:APP_KEY_PLACEHOLDER", googleToken, referrer, Locale.getDefault().language, AppData.instance.deviceSecureId, VpnLauncher.isEmulator()
    )
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(VpnRequestCallback(activity, withProxy, attempt, email, beforeStartTask, fallback, retryTask, 0))
}

fun requestAuthWithMailStatus(context: Context, email: String, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    // The proxy is used only when connected and the connection has been checked. Otherwise the
    // direct client is used.
    val withProxy = isConnected() && AppPrefs.getBooleanValue("isConnectionStartAndChecked")
    AppData.instance.status = context.getString(2131886505)
    requestAuth(context, email, 0, withProxy, beforeStartTask, fallback, retryTask)
}
fun requestAuthWithCurrentMail(context: Context, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanValue("isConnectionStartAndChecked")
    requestAuthWithMail(context, withProxy, beforeStartTask, fallback, retryTask)
}
fun requestAuthWithMail(context: Context, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    var email = AppPrefs.getString2(context, "userMail")
    // Falls back to the Google mail when no mail is stored. If both are empty, an empty mail is
    // sent.
    if (AppUtils.isEmptyOrNull(email) && !AppUtils.isEmptyOrNull(AppData.instance.googleMail)) {
        email = AppData.instance.googleMail
    }
    val emailValue = if (AppUtils.isEmptyOrNull(email)) "" else email
    AppData.instance.status = context.getString(2131886505)
    requestAuth(context, emailValue, 0, withProxy, beforeStartTask, fallback, retryTask)
}
fun getBaseUrl(context: Context): String {
    val primaryListUrls = DomainSelector.primaryListUrls
    var domainFromPrefs = AppPrefs.getStringValue("domainInUse")
    if (AppUtils.isEmptyOrNull(domainFromPrefs)) {
        domainFromPrefs = DomainSelector.resolveDomain(context, domainFromPrefs, false)
    }
    var cleanedDomain = domainFromPrefs.trim()
    if (!cleanedDomain.startsWith("http://") && !cleanedDomain.startsWith("https://")) {
        cleanedDomain = "https://".concat(cleanedDomain)
    }
    val formatter = StringFormatter.concat(cleanedDomain, "/api/v2")
    return formatter
}
fun requestServerConfig(context: Context, attempt: Int, withProxy: Boolean, beforeStartTask: Runnable, fallback: Runnable) {
    // With no selected country the fallback runs and no request is sent.
    if (AppUtils.isEmptyOrNull(AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"))) {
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
    val withProxy = isConnected() && AppPrefs.getBooleanValue("isConnectionStartAndChecked")
    requestServerConfig(context, 0, withProxy, beforeStartTask, fallback)
}

fun requestPaymentCreate(activity: Context, attempt: Int, withProxy: Boolean, tariff: Tariff, beforeStartTask: TariffTask, fallback: TariffTask, retryTask: TariffTask) {
    AppData.instance.status = activity.getString(2131886517)
    beforeStartTask.run()
    val offer = tariff.offer
    // A tariff without an offer sends the literal "null" as offer_name.
    val offerName = if (offer == null) "null" else offer.d as String

    val url = String.format(
        "${getBaseUrl(activity)}/user/payment/create?email=%s&tariff=%s&offer_name=%s&appmetrica_profile_id=%s&app_version=%s&app_name=android_vpn",
        AppPrefs.getStringValue("userMail"), tariff.name, offerName, AppMetrica.getUuid(activity), "2.8.1204"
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
    val isTvOrAuth = AppUtils.deviceInfo().isTv() || AppPrefs.getIntValue("typeauth") == 54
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

    val url = String.format("${getBaseUrl(activity)}/server?token=%s&current_country_alpha_code=%s&vpn_type=xray_reality&app_version=%s&form_factor=%s&tz=%s&locale=%s&app_name=android_vpn", AppPrefs.getStringValue("data_userToken"), fromAppValues, "2.8.1204", if (AppUtils.isTvDevice(activity)) "tv" else "phone", TimeZone.getDefault().rawOffset / 3600000, Locale.getDefault().language)
    val requestBuilder = RequestBuilder()
    requestBuilder.url(url)
    requestBuilder.get()
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(ServerListCallback(attempt, activity, beforeStartTask, fallback, retryTask, withProxy))
}

fun requestServersDefault(activity: Context, beforeStartTask: Runnable, fallback: Runnable, retryTask: Runnable) {
    val withProxy = isConnected() && AppPrefs.getBooleanValue("isConnectionStartAndChecked")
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
    requestBuilder.method("POST", HttpBody.create(ByteArray(0)))
    getHttpClient(withProxy).newCall(requestBuilder.build()).enqueue(q_2(activity, email, problem, withProxy))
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
                _buttonConfig.imageUrl = if (json.isNull("image_url")) null else json.getString("image_url")
                _buttonConfig.text = if (json.isNull("button_text")) null else json.getString("button_text")
                _buttonConfig.url = if (json.isNull("button_url")) null else json.getString("button_url")
                _buttonConfig.fallbackUrl = if (json.isNull("button_fallback_url")) null else json.getString("button_fallback_url")
                // A missing type defaults to "link".
                _buttonConfig.type = if (json.isNull("button_type")) "link" else json.getString("button_type")
                _buttonConfig.value = if (json.isNull("button_value")) null else json.getString("button_value")
                _buttonConfig.tariffName = if (json.isNull("tariff_name")) null else json.getString("tariff_name")
                AppData.instance.buttonsList.add(_buttonConfig)
            }
        }
    } catch (e: JSONException) {
        K1_2.c(context, "SC TryParseButtons Error", "buttons", _buttonsStr)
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
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("hidden_reconnects_count")) 0 else jObjectParsed.getInt("hidden_reconnects_count"), "data_hiddenReconnectsCount")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("max_fallback_count")) 1 else jObjectParsed.getInt("max_fallback_count"), "iterationFallBackable")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("hidden_reconnects_cache_cert_period")) 3 else jObjectParsed.getInt("hidden_reconnects_cache_cert_period"), "hidden_reconnects_cache_cert_period")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("certs_cache_max_size")) 4 else jObjectParsed.getInt("certs_cache_max_size"), "certs_cache_max_size")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("domains_cache_max_size")) 4 else jObjectParsed.getInt("domains_cache_max_size"), "domains_cache_max_size")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("base_request_timeout")) 4000 else jObjectParsed.getInt("base_request_timeout"), "base_request_timeout")
            // The stored timeout is read by getHttpClient only when the proxy client is first
            // built.
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("proxy_request_timeout")) 8000 else jObjectParsed.getInt("proxy_request_timeout"), "proxy_request_timeout")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("service_ping_timeout")) 4000 else jObjectParsed.getInt("service_ping_timeout"), "service_ping_timeout")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("tries_for_cached_data")) 1 else jObjectParsed.getInt("tries_for_cached_data"), "tries_for_cached_data")
            AppPrefs.primaryStore().putInt(if (jObjectParsed.isNull("generated_list_count")) 1 else jObjectParsed.getInt("generated_list_count"), "generated_list_count")
        } catch (ex: JSONException) {
            K1_2.c(context, "SC TryParseConfig Error", "configStr", string)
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
            serverInfo.label = liserv.getString("country_label_ru")
            serverInfo.countryCode = liserv.getString("country_alpha_code")
            serverInfo.quality = if (liserv.isNull("quality")) -1 else liserv.getInt("quality")
            serverInfo.isLocked = if (liserv.isNull("is_locked")) false else liserv.getBoolean("is_locked")
            AppData.instance.serverList.add(serverInfo)
        }
        true
    } catch (e: JSONException) {
        K1_2.c(context, "SC TryParseCountries Error", "response", response)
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
            val primaryStoreLazy = AppPrefs.primaryStoreLazy
            if (arrayList.isEmpty()) {
                AppPrefs.putString("force_apps_routing", "")
            } else {
                AppPrefs.putString("force_apps_routing", JsonConverter.serializeList(arrayList))
            }
        }
    } catch (e: JSONException) {
        K1_2.a(context, "SC TryParseRoutingPackages Error")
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
                offers.imageUrl = jObjectOffers.getString("image_url")
                offers.name = jObjectOffers.getString("name")
                offers.title = jObjectOffers.getString("title")
                offers.description = jObjectOffers.getString("description")
                offers.buttonLabel = jObjectOffers.getString("button_label")
                offers.buttonValue = jObjectOffers.getString("button_value")
                offers.buttonType = jObjectOffers.getString("button_type")
                offers.tariffName = jObjectOffers.getString("tariff_name")
                offers.discount = if (jObjectOffers.isNull("discount")) 0 else jObjectOffers.getInt("discount")
                // Read as Long, then narrowed to Int.
                offers.expireInSeconds = if (jObjectOffers.isNull("expire_in_seconds")) 0 else jObjectOffers.getLong("expire_in_seconds").toInt()
                offers.closeIconColor = if (jObjectOffers.isNull("close_icon_color")) "#000000" else jObjectOffers.getString("close_icon_color")
                AppData.instance.offersList.add(offers)
            }
        }
        true
    } catch (e: JSONException) {
        K1_2.c(context, "SC TryParseOffers Error", "offers", response)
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
            K1_2.c(context, "SC TryParseReferrerInfo Error", "referrerStr", _referrerStr)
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
                _routingItem.label = null
                _routingItem.packageName = packageName
                _routingItem.enabled = AppUtils.isRoutingPackageEnabled(context, packageName, AppData.instance.isRoutingEnabled)
                AppData.instance.routingList.add(_routingItem)
            }
        }
        val _routingCache = AppUtils.routingCache
        val applicationContext = context.applicationContext
        // A single-thread executor is created on first use, so saves run one at a time in
        // submission order.
        if (AppUtils.executor == null) {
            AppUtils.executor = Executors.newSingleThreadExecutor()
        }
        AppUtils.executor.execute(RoutingRulesSaver(applicationContext, 0))
    } catch (e: JSONException) {
        K1_2.a(context, "SC TryParseRouting Error")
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
            tariff.speedLimit = jObjectTariffs.getInt("speed_limit")
            // A missing expire_hours is stored as -1.
            tariff.expireHours = if (jObjectTariffs.isNull("expire_hours")) -1 else jObjectTariffs.getInt("expire_hours")
            tariff.price = jObjectTariffs.getInt("price")
            tariff.isDefault = jObjectTariffs.getBoolean("is_default")
            tariff.labelRu = jObjectTariffs.getString("label_ru")
            tariff.isVisible = jObjectTariffs.getBoolean("is_visible")
            // When servers_info or price_info is missing, the default depends on the tariff name:
            // "start", then "gold" or "pro", then the default tariff, and "" otherwise.
            tariff.serversInfo = if (jObjectTariffs.isNull("servers_info")) if (tariff.name == "start") "dedicated_start" else if (tariff.name == "gold" || tariff.name == "pro") "dedicated" else if (tariff.isDefault) "common" else "" else jObjectTariffs.getString("servers_info")
            tariff.priceInfo = if (jObjectTariffs.isNull("price_info")) if (tariff.name == "start") "no_payment" else if (tariff.name == "gold" || tariff.name == "pro") "single_payment" else if (tariff.isDefault) "device_info" else "" else jObjectTariffs.getString("price_info")
            parseTariffOffer(context, tariff, if (jObjectTariffs.isNull("offer")) null else jObjectTariffs.getString("offer"))
            AppData.instance.tariffsList.add(tariff)
        }
        true
    } catch (ex: JSONException) {
        K1_2.c(context, "SC TryParseTariff Error", "response", response)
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
            tariff.offer = null
            return
        }
        val json2 = JSONObject(raw)
        val discountOffer = k_2()
        // The offer is attached before its fields are read, which is why the catch resets it to
        // null.
        tariff.offer = discountOffer
        discountOffer.d = json2.getString("name")
        json2.getString("title")
        json2.getString("description")
        discountOffer.a = json2.getInt("new_price")
        discountOffer.c = if (json2.isNull("discount")) 0 else json2.getInt("discount")
        // A missing discount or expire_in_seconds becomes 0.
        discountOffer.b = if (json2.isNull("expire_in_seconds")) 0 else json2.getInt("expire_in_seconds")
    } catch (e: JSONException) {
        tariff.offer = null
        K1_2.c(context, "SC TryParseTariffOffer Error", "offerStr", raw)
    }
}
