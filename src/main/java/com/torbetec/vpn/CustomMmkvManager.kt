/*
 * Wraps reads and writes on MmkvManager.mainStorage with fixed defaults (false, 0, empty string).
 * It also keeps two JSON string lists there: a most-recent-first list of working domains under
 * "apps_success_domains", capped at 10, and a list under "apps_routing". addSuccessDomain and
 * handleFailedDomain each decode the domain list, change it, write the whole list back and copy
 * the chosen domain into AppDataPrefs "lastSuccessDomain".
 */
package com.torbetec.vpn

import com.torbetec.vpn.handler.MmkvManager
import com.torbetec.vpn.util.JsonUtil

object CustomMmkvManager {
    fun getBool(key: String): Boolean {
        return MmkvManager.mainStorage.decodeBool(key, false)
    }

    fun setBool(key: String, value: Boolean) {
        MmkvManager.mainStorage.encode(key, value)
    }
    fun getInt(key: String): Int {
        return MmkvManager.mainStorage.decodeInt(key, 0)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return MmkvManager.mainStorage.decodeInt(key, defaultValue)
    }

    fun setInt(key: String, value: Int) {
        MmkvManager.mainStorage.encode(key, value)
    }
    fun getString(key: String): String {
        return MmkvManager.mainStorage.decodeString(key, "")
    }

    fun setString(key: String, value: String) {
        MmkvManager.mainStorage.encode(key, value)
    }

    /**
     * A domain already in the list keeps its place instead of moving to the front, though it still
     * becomes lastSuccessDomain. Example: saved [a, b, c], adding d gives [d, a, b, c], while
     * adding b leaves [a, b, c]. With nothing saved, the new list already holds the domain, so the
     * contains check skips a second insert.
     */
    fun addSuccessDomain(domain: String) {
        val domains = decodeSavedDomains() ?: mutableListOf<String>().also {
            it.add(domain)
        }

        if (!domains.contains(domain)) {
            domains.add(0, domain)
        }

        // Each call adds at most one entry, so dropping one tail entry is enough to hold the cap:
        // 10 entries plus a new one makes 11, then the oldest is removed.
        if (domains.size > 10) {
            domains.removeAt(domains.lastIndex)
        }

        AppDataPrefs.SetString("lastSuccessDomain", domain)
        encodeSavedDomains(domains)
    }

    /**
     * Acts only when the failing domain is the current head, which is rotated to the end so the
     * next one is tried first. Example: [a, b, c] with a failing gives [b, c, a] and
     * lastSuccessDomain b. A one-entry list stays the same.
     */
    fun handleFailedDomain(domain: String) {
        val domains = decodeSavedDomains() ?: return
        if (domains.isEmpty()) return
        if (domains.first() != domain) return

        val failedDomain = domains.removeAt(0)
        domains.add(failedDomain)
        AppDataPrefs.SetString("lastSuccessDomain", domains.first() )

        encodeSavedDomains(domains)
    }

    fun decodeSavedDomains(): MutableList<String>? {
        val value = MmkvManager.mainStorage.decodeString("apps_success_domains")
        return if (!value.isNullOrEmpty()) {
            JsonUtil.fromJson(value, Array<String>::class.java).toMutableList()
        } else null
    }

    /**
     * A null or empty list is stored as an empty string, which decodeSavedDomains reads back as
     * null rather than as an empty list.
     */
    fun encodeSavedDomains(domains: List<String>?) {
        if (domains.isNullOrEmpty()) {
            MmkvManager.mainStorage.encode("apps_success_domains", "")
            return
        }
        MmkvManager.mainStorage.encode("apps_success_domains", JsonUtil.toJson(domains))
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return MmkvManager.mainStorage.decodeLong(key, defaultValue)
    }

    fun setLong(key: String, value: Long) {
        MmkvManager.mainStorage.encode(key, value)
    }

    fun containsKey(key: String): Boolean {
        return MmkvManager.mainStorage.containsKey(key)
    }
    fun decodeAppsRoutingRulesets(): MutableList<String>? {
        val value = MmkvManager.mainStorage.decodeString("apps_routing")
        return if (!value.isNullOrEmpty()) {
            JsonUtil.fromJson(value, Array<String>::class.java).toMutableList()
        } else null
    }
    fun encodeAppsRoutingRulesets(rulesets: List<String>?) {
        if (rulesets.isNullOrEmpty()) {
            MmkvManager.mainStorage.encode("apps_routing", "")
            return
        }
        MmkvManager.mainStorage.encode("apps_routing", JsonUtil.toJson(rulesets))
    }
}
