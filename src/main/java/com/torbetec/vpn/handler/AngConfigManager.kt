/*
 * Keeps all profiles as one JSON array in a multi-process MMKV store. Every change is a
 * read-modify-write: loadAll decodes the whole list, store edits it and saveAll writes it back.
 * Imports funnel through store, which tags profiles with the subscription id, gives each a new
 * guid and selects the first through PrefsHolder, where getSelectedProfile later looks it up.
 * updateSubscription downloads a subscription with the direct client, decodes it with ShareUrls
 * and feeds the text to importBatchConfig.
 */
package com.torbetec.vpn.handler

import android.net.Uri
import app.receiver.PrefsHolder
import com.tencent.mmkv.MMKV
import com.torbetec.vpn.HttpClients
import com.torbetec.vpn.dto.EConfigType
import com.torbetec.vpn.dto.ProfileItem
import com.torbetec.vpn.util.JsonUtil
import com.torbetec.vpn.util.Logger
import config.Subscription
import core.SubscriptionStore
import okhttp3.Request
import org.json.JSONObject
import share.ShareUrls
import java.util.UUID

/**
 * Imports core profiles from share texts into the profile store and selects the first one
 * imported. importBatchConfig reads share links (one a line), importCustomConfig a whole core
 * JSON config, importSubscriptions subscription URLs, and updateSubscription refreshes the
 * profiles of one subscription from its URL.
 */
object AngConfigManager {
    /**
     * The single key under which the whole list is stored.
     */
    private const val KEY_PROFILES = "PROFILES"

    /**
     * guid is the id that PrefsHolder's selected-server value points to.
     */
    private class StoredProfile(val guid: String, val profile: ProfileItem)

    private val profileStorage by lazy {
        /**
         * Opened on first use; MULTI_PROCESS_MODE lets the app's other processes read and write
         * the same store.
         */
        MMKV.mmkvWithID("PROFILE_FULL_CONFIG", MMKV.MULTI_PROCESS_MODE)
    }

    private fun loadAll(): MutableList<StoredProfile> {
        val json = profileStorage.decodeString(KEY_PROFILES)
        // A missing or empty key means no profiles yet.
        if (json.isNullOrEmpty()) return ArrayList()
        return try {
            JsonUtil.fromJson(json, Array<StoredProfile>::class.java).toMutableList()
        } catch (e: Exception) {
            Logger.error("Core: profile store unreadable", e)
            ArrayList()
        }
    }

    private fun saveAll(list: List<StoredProfile>) {
        profileStorage.encode(KEY_PROFILES, JsonUtil.toJson(list))
    }

    /** The selected profile, or null when none is selected or it is gone. */
    @JvmStatic
    fun getSelectedProfile(): ProfileItem? {
        // Each call decodes the full list and scans it for the guid.
        val guid = PrefsHolder.getSelectedServer() ?: return null
        return loadAll().firstOrNull { it.guid == guid }?.profile
    }

    /**
     * Stores the profiles; without append those of the same subId go first. The first one stored
     * becomes the selected profile. Returns how many were stored.
     */
    private fun store(profiles: List<ProfileItem>, subId: String, append: Boolean): Int {
        // Empty input leaves both the store and the selection unchanged.
        if (profiles.isEmpty()) return 0
        val all = loadAll()
        if (!append) {
            // Replaces rather than merges: a subscription that had 5 profiles and now yields 3
            // keeps only the 3 new ones.
            all.removeAll { it.profile.subscriptionId == subId }
        }
        var firstGuid: String? = null
        for (profile in profiles) {
            // The caller's items are changed in place.
            profile.subscriptionId = subId
            // A random UUID without dashes, 32 hex characters.
            val guid = UUID.randomUUID().toString().replace("-", "")
            if (firstGuid == null) firstGuid = guid
            all.add(StoredProfile(guid, profile))
        }
        saveAll(all)
        // Not null here, because the list was checked to be non-empty.
        PrefsHolder.setSelectedServer(firstGuid!!)
        return profiles.size
    }

    @JvmStatic
    @JvmOverloads
    fun importBatchConfig(server: String?, subId: String, append: Boolean = false): Int {
        if (server.isNullOrBlank()) return 0
        // Each line is trimmed and unparsable lines are skipped; three lines with one broken link
        // store 2 profiles.
        val profiles = server.lines().mapNotNull { parseShareLink(it.trim()) }
        return store(profiles, subId, append)
    }

    @JvmStatic
    fun importCustomConfig(server: String?, subId: String): Int {
        if (server.isNullOrBlank()) return 0
        return try {
            val json = JSONObject(server)
            // Text lacking either key stores nothing and returns 0.
            if (!json.has("inbounds") || !json.has("outbounds")) return 0
            val profile = ProfileItem(configType = EConfigType.CUSTOM, rawConfig = server, remarks = json.optString("remarks", "custom"))
            // Always replaces the profiles of subId; invalid JSON lands in the catch and gives 0.
            store(listOf(profile), subId, false)
        } catch (e: Exception) {
            0
        }
    }

    /** Adds every http(s) URL line as a subscription not stored yet; returns how many. */
    @JvmStatic
    fun importSubscriptions(url: String?): Int {
        if (url.isNullOrBlank()) return 0
        val known = SubscriptionStore.getAll()
        var count = 0
        for (line in url.lines().map { it.trim() }) {
            // Only http and https lines count, with the scheme matched without regard to case.
            if (!(line.startsWith("http://", true) || line.startsWith("https://", true))) continue
            // Exact string match against saved URLs and those added earlier in this call, so a
            // repeated line counts once.
            if (known.any { it.url == line }) continue
            // The URL's host becomes the remarks.
            val sub = Subscription(id = UUID.randomUUID().toString().replace("-", ""), remarks = Uri.parse(line).host ?: "", url = line)
            SubscriptionStore.save(sub)
            known.add(sub)
            count++
        }
        return count
    }

    /** Fetches the subscription and replaces its profiles; a disabled one is skipped. */
    @JvmStatic
    fun updateSubscription(sub: Subscription) {
        // A disabled subscription or one without a URL makes no request.
        if (!sub.enabled || sub.url.isEmpty()) return
        val request = Request.Builder().url(sub.url).get().build()
        // execute blocks the calling thread, so this must run off the main thread. A non-2xx code
        // throws IllegalStateException to the caller and leaves lastUpdated untouched.
        val body = HttpClients.directClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("subscription ${sub.remarks}: HTTP ${response.code}")
            response.body?.string() ?: ""
        }
        val decoded = ShareUrls.decode(body)
        // If decoding yields nothing, the raw body is parsed as is. A non-empty result also moves
        // the selection to the first new profile.
        val count = importBatchConfig(decoded.ifEmpty { body }, sub.id, false)
        Logger.debug("Core: subscription ${sub.remarks} gave $count profiles")
        // Set after every successful fetch, even one that yielded no profiles.
        sub.lastUpdated = System.currentTimeMillis()
        SubscriptionStore.save(sub)
    }

    /** A vless:// or trojan:// link as a profile; null for anything else or a broken link. */
    private fun parseShareLink(link: String): ProfileItem? {
        val type = EConfigType.fromShareLink(link) ?: return null
        return try {
            val uri = Uri.parse(link)
            // A link without a host gives null.
            val host = uri.host ?: return null
            val profile = ProfileItem(configType = type)
            // The percent-decoded user part holds the VLESS id or the trojan password; without it
            // the link gives null.
            profile.password = Uri.decode(uri.userInfo ?: return null)
            // URIs bracket IPv6 hosts, so "[::1]" is stored as "::1".
            profile.server = host.removePrefix("[").removeSuffix("]")
            // uri.port is -1 when the link has no port, which gives 443.
            profile.serverPort = if (uri.port > 0) uri.port else 443
            profile.remarks = Uri.decode(uri.fragment ?: "")
            // A missing parameter reads as an empty string.
            fun query(name: String) = uri.getQueryParameter(name) ?: ""
            profile.flow = query("flow")
            profile.encryption = query("encryption").ifEmpty { "none" }
            profile.network = query("type").ifEmpty { "tcp" }
            profile.headerType = query("headerType")
            profile.host = query("host")
            profile.path = query("path")
            profile.serviceName = query("serviceName")
            // Trojan defaults to tls when the link has no security parameter; VLESS defaults to
            // none.
            profile.security = query("security").ifEmpty { if (type == EConfigType.TROJAN) "tls" else "" }
            profile.sni = query("sni")
            profile.fingerPrint = query("fp")
            profile.alpn = query("alpn")
            profile.publicKey = query("pbk")
            profile.shortId = query("sid")
            profile.spiderX = query("spx")
            profile
        } catch (e: Exception) {
            Logger.error("Core: bad share link", e)
            null
        }
    }
}
