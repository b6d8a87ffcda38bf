/*
 * Reads and writes app values across up to three tiers: a primary MMKV store, a fallback MMKV
 * store and, for some getters, a SharedPreferences file. Every write here goes to the primary
 * store, and removeValue deletes from all three tiers. Readers check the primary store first and
 * move to the next tier only when the key is absent there. Two-tier getters return the fallback's
 * value or default even when the fallback lacks the key too, while three-tier getters end with
 * SharedPreferences. Cert and domain lists are kept as JSON string arrays, with blank entries
 * dropped on save and on load.
 */
package com.torbetec.vpn

import android.content.Context
import com.tencent.mmkv.MMKV
import app.vpn.VpnController
import app.receiver.PrefsHolder
import com.torbetec.vpn.util.JsonUtil

object AppPrefs {

    /**
     * Both stores are opened lazily under the same ID in MULTI_PROCESS_MODE and differ only in
     * their crypt key.
     */
    private val primaryStore by lazy {
        MMKV.mmkvWithID("app_values", MMKV.MULTI_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER_1")
    }

    private val fallbackStore by lazy {
        MMKV.mmkvWithID("app_values", MMKV.MULTI_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER_2")
    }
    @JvmStatic
    fun getStringValue(key: String): String {
        // When primaryStore.containsKey(key) is false, the fallback answers even if it has no value either,
        // and "" comes back. SharedPreferences is not consulted, unlike getStringFromPrefs.
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeString(key, "")!!
        } else {
            fallbackStore.decodeString(key, "")!!
        }
    }

    @JvmStatic
    fun putString(key: String, value: String?) {
        primaryStore.encode(key, value)
    }

    /**
     * Returns 0 when neither store has the key, so rotateCert sees 0 for an unset
     * "certs_cache_max_size" and does nothing.
     */
    @JvmStatic
    fun getIntValue(key: String): Int {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeInt(key, 0)
        } else {
            fallbackStore.decodeInt(key, 0)
        }
    }

    @JvmStatic
    fun getIntValueOrDefault(key: String, default: Int): Int {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeInt(key, default)
        } else {
            fallbackStore.decodeInt(key, default)
        }
    }

    /**
     * decodeBool without a default yields false for a missing key, so a key absent from both
     * stores reads as false.
     */
    @JvmStatic
    fun getBooleanFromStore(key: String): Boolean {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeBool(key)
        } else {
            fallbackStore.decodeBool(key)
        }
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        primaryStore.encode(key, value)
    }

    /**
     * Returns null, not an empty list, in three cases: nothing is stored, the JSON parses to null,
     * or every entry is blank.
     */
    @JvmStatic
    fun getDomainList(): ArrayList<String>? {
        val jsonOfDomainList = getStringValue("apps_success_domains_v1")
        return if (jsonOfDomainList.isNotEmpty()) {
            val array = JsonUtil.fromJson(jsonOfDomainList, Array<String>::class.java)
            val domainList = array?.toMutableList()?.let { ArrayList(it) } ?: return null
            domainList.removeAll { it.isBlank() }
            if (domainList.isEmpty()) null else domainList
        } else null
    }

    /**
     * Blank entries are removed from the caller's own list before saving. A list left empty stores
     * an empty string, which getDomainList reads back as null.
     */
    @JvmStatic
    fun saveDomainList(domainList: ArrayList<String>) {
        if (domainList.isEmpty()) {
            putString("apps_success_domains_v1", "")
        } else {
            domainList.removeAll { it.isBlank() }
            if (domainList.isEmpty()) putString("apps_success_domains_v1", "")
            else {
                val jsonStringOfDomainList = JsonUtil.toJson(domainList)
                putString("apps_success_domains_v1", jsonStringOfDomainList)
            }
        }
    }

    /**
     * Keeps CertListItemsCountKey equal to the size saved after blanks are dropped. For example,
     * ["a", " ", "b"] stores a count of 2 and the JSON ["a","b"]. Like saveDomainList, it modifies
     * the list that was passed in.
     */
    @JvmStatic
    fun saveCertList(certList: ArrayList<String>) {
        if (certList.isEmpty()) {
            primaryStore.encode("CertListItemsCountKey", 0)
            putString("apps_success_certs", "")
        } else {
            certList.removeAll { it.isBlank() }
            if (certList.isEmpty()) {
                primaryStore.encode("CertListItemsCountKey", 0)
                putString("apps_success_certs", "")
            } else {
                primaryStore.encode("CertListItemsCountKey", certList.size)
                val jsonStringOfCertList = JsonUtil.toJson(certList)
                putString("apps_success_certs", jsonStringOfCertList)
            }
        }
    }

    @JvmStatic
    fun getCertList(): ArrayList<String>? {
        val jsonOfCertList = getStringValue("apps_success_certs")
        return if (jsonOfCertList.isNotEmpty()) {
            val array = JsonUtil.fromJson(jsonOfCertList, Array<String>::class.java)
            val certList = array?.toMutableList()?.let { ArrayList(it) } ?: return null
            certList.removeAll { it.isBlank() }
            if (certList.isEmpty()) null else certList
        } else null
    }

    /**
     * Deletes the key from both MMKV stores and from the "app_values" SharedPreferences file. The
     * SharedPreferences removal is written asynchronously by apply.
     */
    @JvmStatic
    fun removeValue(context: Context, key: String) {
        if (primaryStore.containsKey(key)) {
            primaryStore.remove(key)
        }
        if (fallbackStore.containsKey(key)) {
            fallbackStore.remove(key)
        }
        val sharedPref =
            context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()
    }

    @JvmStatic
    fun getStringFromAppValues(context: Context, key: String, default: String): String {
        return getStringFromPrefs(context, "app_values", key, default)
    }

    @JvmStatic
    fun getBooleanOrDefault(context: Context, key: String, default: Boolean): Boolean {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeBool(key, default)
        } else if (fallbackStore.containsKey(key)) {
            fallbackStore.decodeBool(key, default)
        } else {
            val sharedPref =
                context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getBoolean(key, default)
        }
    }

    /**
     * Three-tier lookup that uses 1 as the default at every tier, so a key that is set nowhere
     * gives 1.
     */
    @JvmStatic
    fun getTriesForCachedData(context: Context): Int {
        return if (primaryStore.containsKey("tries_for_cached_data")) {
            primaryStore.decodeInt("tries_for_cached_data", 1)
        } else if (fallbackStore.containsKey("tries_for_cached_data")) {
            fallbackStore.decodeInt("tries_for_cached_data", 1)
        } else {
            val sharedPref =
                context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getInt("tries_for_cached_data", 1)
        }
    }

    @JvmStatic
    fun getLongValue(key: String, default: Long): Long {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeLong(key, default)
        } else {
            fallbackStore.decodeLong(key, default)
        }
    }

    @JvmStatic
    fun getConnectTime(): Long {
        return if (primaryStore.containsKey("connectTime")) {
            primaryStore.decodeLong("connectTime", 0L)
        } else {
            fallbackStore.decodeLong("connectTime", 0L)
        }
    }

    /**
     * certFromNewCache is stored as the int 1 or 0, not as a boolean. The cert is passed to
     * VpnController only when AppUtils.isEmpty reports the selected server from PrefsHolder as
     * empty; otherwise it is only saved.
     */
    @JvmStatic
    fun saveCert(cert: String, fromCache: Boolean) {
        primaryStore.encode("certFromNewCache", if (fromCache) 1 else 0)
        putString("data_cert", cert)
        if (AppUtils.isEmpty(PrefsHolder.getSelectedServer())) {
            VpnController.importCertificate(cert)
        }
    }

    /**
     * Acts only when the saved list holds at least two certs, cert is its first entry and
     * certs_cache_max_size is non-zero. The list is cut to that size, with a negative size keeping
     * 1, and then the head moves to the end. Example: ["a","b","c"] with cert "a" and size 2
     * becomes ["a","b"], then ["b","a"]. "b" is saved as CertLastSuccessKey and the list is saved
     * back.
     */
    @JvmStatic
    fun rotateCert(cert: String) {
        val certList = getCertList() ?: return
        if (certList.size <= 1 || certList.first() != cert) {
            return
        }
        val certsCacheMaxSize = getIntValue("certs_cache_max_size")
        if (certsCacheMaxSize == 0) {
            return
        }
        var keepItems = certsCacheMaxSize
        if (keepItems <= 0) {
            keepItems = 1
        }
        while (certList.size > keepItems && certList.isNotEmpty()) {
            certList.removeAt(certList.lastIndex)
        }
        if (certList.isNotEmpty()) {
            val first = certList.removeAt(0)
            certList.add(first)
        }
        putString("CertLastSuccessKey", certList.first())
        saveCertList(certList)
    }

    @JvmStatic
    fun fallbackStore(): MMKV {
        return fallbackStore
    }

    @JvmStatic
    fun primaryStore(): MMKV {
        return primaryStore
    }

    /**
     * context may be null only when one of the MMKV stores has the key. Otherwise the
     * SharedPreferences step dereferences it with !!.
     */
    @JvmStatic
    fun getBoolean(context: Context?, key: String): Boolean {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeBool(key)
        } else if (fallbackStore.containsKey(key)) {
            fallbackStore.decodeBool(key)
        } else {
            val sharedPref =
                context!!.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getBoolean(key, false)
        }
    }

    @JvmStatic
    fun getString(context: Context, key: String): String {
        return getStringFromAppValues(context, key, "")
    }

    /**
     * prefsName selects only the SharedPreferences file for the last tier; both MMKV stores are
     * checked for key whatever prefsName is. App reads device_id this way with "settings_data",
     * and once putString has saved it, the primary store answers.
     */
    @JvmStatic
    fun getStringFromPrefs(context: Context, prefsName: String, key: String, default: String): String {
        return if (primaryStore.containsKey(key)) {
            primaryStore.decodeString(key, default)!!
        } else if (fallbackStore.containsKey(key)) {
            fallbackStore.decodeString(key, default)!!
        } else {
            val sharedPref =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            sharedPref.getString(key, default)!!
        }
    }

}
