package com.torbetec.vpn

import android.content.Context
import com.tencent.mmkv.MMKV
import app.vpn.VpnController
import app.receiver.PrefsHolder
import util.JsonConverter

/**
 * Reads try primaryStore, then fallbackStore; writes go only to primaryStore. Both use the id
 * "app_values" and MULTI_PROCESS_MODE and differ only in the third argument.
 */
object AppPrefs {

    private val primaryStore by lazy {
        MMKV.l("app_values", MMKV.MULTI_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER_1")
    }

    private val fallbackStore by lazy {
        MMKV.l("app_values", MMKV.MULTI_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER_2")
    }
    fun getStringValue(key: String): String {
        // When primaryStore.b(key) is false, the fallback answers even if it has no value either,
        // and "" comes back. SharedPreferences is not consulted, unlike getStringFromPrefs.
        return if (primaryStore.b(key)) {
            primaryStore.i(key, "")!!
        } else {
            fallbackStore.i(key, "")!!
        }
    }

    fun putString(key: String, value: String) {
        primaryStore.o(key, value)
    }

    fun getIntValue(key: String): Int {
        return if (primaryStore.b(key)) {
            primaryStore.e(0, key)
        } else {
            fallbackStore.e(0, key)
        }
    }

    fun getIntValueOrDefault(key: String, default: Int): Int {
        return if (primaryStore.b(key)) {
            primaryStore.e(default, key)
        } else {
            fallbackStore.e(default, key)
        }
    }

    fun getBooleanFromStore(key: String): Boolean {
        return if (primaryStore.b(key)) {
            primaryStore.c(key)
        } else {
            fallbackStore.c(key)
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        primaryStore.n(key, value)
    }

    fun getDomainList(): ArrayList<String>? {
        val jsonOfDomainList = getStringValue("apps_success_domains_v1")
        return if (jsonOfDomainList.isNotEmpty()) {
            val array = JsonConverter.fromJson(jsonOfDomainList, Array<String>::class.java)
            // A null parse result gives null. Blank entries are dropped, and an all-blank list
            // also gives null, so callers never get an empty list.
            val domainList = array?.toMutableList()?.let { ArrayList(it) } ?: return null
            domainList.removeAll { it.isBlank() }
            if (domainList.isEmpty()) null else domainList
        } else null
    }

    fun saveDomainList(domainList: ArrayList<String>) {
        if (domainList.isEmpty()) {
            putString("apps_success_domains_v1", "")
        } else {
            // Removes blank entries from the caller's list in place. An empty result stores "",
            // which getDomainList reads as null.
            domainList.removeAll { it.isBlank() }
            if (domainList.isEmpty()) putString("apps_success_domains_v1", "")
            else {
                val jsonStringOfDomainList = JsonConverter.toJson(domainList)
                putString("apps_success_domains_v1", jsonStringOfDomainList)
            }
        }
    }

    fun saveCertList(certList: ArrayList<String>) {
        if (certList.isEmpty()) {
            // CertListItemsCountKey tracks the number of non-blank certs written; it is 0 whenever
            // "" is stored.
            primaryStore.l(0, "CertListItemsCountKey")
            putString("apps_success_certs", "")
        } else {
            certList.removeAll { it.isBlank() }
            if (certList.isEmpty()) {
                primaryStore.l(0, "CertListItemsCountKey")
                putString("apps_success_certs", "")
            } else {
                primaryStore.l(certList.size, "CertListItemsCountKey")
                val jsonStringOfCertList = JsonConverter.toJson(certList)
                putString("apps_success_certs", jsonStringOfCertList)
            }
        }
    }

    fun getCertList(): ArrayList<String>? {
        val jsonOfCertList = getStringValue("apps_success_certs")
        return if (jsonOfCertList.isNotEmpty()) {
            val array = JsonConverter.fromJson(jsonOfCertList, Array<String>::class.java)
            val certList = array?.toMutableList()?.let { ArrayList(it) } ?: return null
            certList.removeAll { it.isBlank() }
            if (certList.isEmpty()) null else certList
        } else null
    }

    /**
     * Clears the key from both stores and from the "app_values" SharedPreferences file, the last
     * source the context-taking getters read.
     */
    fun removeValue(context: Context, key: String) {
        if (primaryStore.b(key)) {
            primaryStore.remove(key)
        }
        if (fallbackStore.b(key)) {
            fallbackStore.remove(key)
        }
        val sharedPref =
            context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.remove(key)
        editor.apply()
    }

    fun getStringFromAppValues(context: Context, key: String, default: String): String {
        return getStringFromPrefs(context, "app_values", key, default)
    }

    fun getBooleanOrDefault(context: Context, key: String, default: Boolean): Boolean {
        return if (primaryStore.b(key)) {
            primaryStore.d(key, default)
        } else if (fallbackStore.b(key)) {
            fallbackStore.d(key, default)
        } else {
            val sharedPref =
                context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getBoolean(key, default)
        }
    }

    fun getTriesForCachedData(context: Context): Int {
        // Every source defaults to 1.
        return if (primaryStore.b("tries_for_cached_data")) {
            primaryStore.e(1, "tries_for_cached_data")
        } else if (fallbackStore.b("tries_for_cached_data")) {
            fallbackStore.e(1, "tries_for_cached_data")
        } else {
            val sharedPref =
                context.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getInt("tries_for_cached_data", 1)
        }
    }

    fun getLongValue(key: String, default: Long): Long {
        return if (primaryStore.b(key)) {
            primaryStore.g(default, key)
        } else {
            fallbackStore.g(default, key)
        }
    }

    fun getConnectTime(): Long {
        return if (primaryStore.b("connectTime")) {
            primaryStore.f()
        } else {
            fallbackStore.f()
        }
    }

    fun saveCertFromCache(cert: String, overwrite: Boolean) {
        // The flag is stored as 1 or 0, not as a boolean. The cert is imported at once only when
        // no server is selected.
        primaryStore.l(if (overwrite) 1 else 0, "certFromNewCache")
        putString("data_cert", cert)
        if (AppUtils.isEmptyValue(PrefsHolder.getSelectedServer())) {
            VpnController.importCertificate(cert)
        }
    }

    /**
     * Acts only when the list holds at least two certs and cert is at the head. The tail is
     * trimmed to certs_cache_max_size, then the head moves to the end. E.g. [a,b,c,d] with max 3:
     * [a,b,c], then [b,c,a], and b becomes CertLastSuccessKey.
     */
    fun rotateCert(cert: String) {
        val certList = getCertList() ?: return
        if (certList.size <= 1 || certList.first() != cert) {
            return
        }
        val certsCacheMaxSize = getIntValue("certs_cache_max_size")
        // An unset size reads as 0 through getIntValue, so the list is left unchanged.
        if (certsCacheMaxSize == 0) {
            return
        }
        var keepItems = certsCacheMaxSize
        // A negative size keeps a single cert, so rotation saves that same cert again.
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

    fun fallbackStore(): MMKV {
        return fallbackStore
    }

    fun primaryStore(): MMKV {
        return primaryStore
    }

    /**
     * context may be null only when one of the stores holds the key; otherwise the !! throws.
     */
    fun getBoolean2(context: Context?, key: String): Boolean {
        return if (primaryStore.b(key)) {
            primaryStore.c(key)
        } else if (fallbackStore.b(key)) {
            fallbackStore.c(key)
        } else {
            val sharedPref =
                context!!.getSharedPreferences("app_values", Context.MODE_PRIVATE)
            sharedPref.getBoolean(key, false)
        }
    }

    fun getString2(context: Context, key: String): String {
        return getStringFromAppValues(context, key, "")
    }

    /**
     * Lookup order is primary store, fallback store, then the SharedPreferences file named by
     * prefsName.
     */
    fun getStringFromPrefs(context: Context, prefsName: String, key: String, default: String): String {
        return if (primaryStore.b(key)) {
            primaryStore.i(key, default)!!
        } else if (fallbackStore.b(key)) {
            fallbackStore.i(key, default)!!
        } else {
            val sharedPref =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            sharedPref.getString(key, default)!!
        }
    }

}
