package app.vpn

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Looper
import android.text.TextUtils

import androidx.fragment.app.G_2
import androidx.preference.EditTextPreference
import androidx.preference.Preference

import callbacks.ItemCallback
import com.bumptech.glide.manager.l_2
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPreferences
import com.google.android.gms.internal.measurement.D3_2
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.l3
import com.google.android.gms.internal.measurement.n4_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar

import components.ComponentFactory
import config.Subscription
import core.CoreController2
import core.SubscriptionStore
import di.DependencyContainer
import flags.FlagSupplier
import importer.ConfigImporter
import lists.ListFactory
import logging.Logger
import migration.MigrationCallback
import modules.VersionLookup
import modules.VersionPolicy
import modules.VersionSource
import referrer.ReferrerListener
import scroll.ScrollFeedback
import selection.SelectionResult
import share.ShareUrls
import sqlite.SqlDatabase
import summary.SummarySource

/**
 * One class serves many callback interfaces. getValueFromSource picks its result by type; the
 * other members ignore it.
 */
class VpnController : ValueSupplier, SummarySource, MigrationCallback, ScrollFeedback, ItemCallback, l_2,
    VersionSource, VersionPolicy, ComponentFactory, ListFactory, FlagSupplier {

    @JvmField
    val type: Int

    constructor(type: Int) {
        this.type = type
    }

    /**
     * Both arguments are ignored; instances built this way always have type 14.
     */
    constructor(listener: ReferrerListener, host: G_2) {
        type = 14
    }

    override fun getValueFromSource(): Any? {
        // Types 25 to 28 read their own values. Every other type, including 9, 14 and 29, returns
        // the Long narrowed to Int, which keeps only the low 32 bits.
        return when (type) {
            25 -> l3.b.b() as Boolean
            26 -> D3_2.a.b() as Boolean
            27 -> n4_2.a.b() as Boolean
            28 -> {
                d3_2.b.get()
                f3_2.l.b() as String?
            }
            else -> {
                d3_2.b.get()
                (f3_2.o0.b() as Long).toInt()
            }
        }
    }

    override fun getLocalVersion(context: Context, moduleId: String): Int {
        return VersionLookup.localVersion(context, moduleId)
    }

    override fun create(container: DependencyContainer): Any? {
        return AnalyticsConnectorRegistrar.zza(container)
    }

    /**
     * selection is 0 when both versions are 0, -1 when local is at least remote, and 1 when remote
     * is newer. For example, local 3 and remote 5 give 1, and 5 and 5 give -1 because ties keep
     * local.
     */
    override fun selectModule(context: Context, moduleId: String, versions: VersionSource): SelectionResult {
        val result = SelectionResult()
        val local = versions.getLocalVersion(context, moduleId)
        result.localVersion = local
        // Without a local version the remote lookup is told so
        val remote = if (local != 0) {
            versions.getRemoteVersion(context, moduleId, false)
        } else {
            versions.getRemoteVersion(context, moduleId, true)
        }
        result.remoteVersion = remote
        val localVersion = result.localVersion
        if (localVersion == 0 && remote == 0) {
            result.selection = 0
            return result
        }
        result.selection = if (localVersion >= remote) -1 else 1
        return result
    }

    override fun getRemoteVersion(context: Context, moduleId: String, noLocalVersion: Boolean): Int {
        return VersionLookup.remoteVersion(context, moduleId, noLocalVersion)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // 64 is PackageManager.GET_SIGNATURES. An uninstalled package throws
        // NameNotFoundException.
        return manager.getPackageInfo(packageName, 64).signatures
    }

    override fun migrate(db: SqlDatabase) {
        // Only rows holding 0 change, so running this again finds nothing left to update.
        db.execute("UPDATE WorkSpec SET `last_enqueue_time` = -1 WHERE `last_enqueue_time` = 0")
    }

    /**
     * Returns false for every input, including null.
     */
    fun isLocaleEmpty(text: CharSequence?): Boolean {
        return false
    }

    override fun resetItemVisiblityStates() {
    }

    override fun createListDrawables(): Any {
        return ArrayList<Any?>()
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // Throws ClassCastException for any other preference type.
        val editTextPreference: Preference = preference as EditTextPreference
        // The check is on null, so the string resource is returned for every preference.
        if (TextUtils.isEmpty(null)) {
            return editTextPreference.a.getString(2131886376)
        }
        return null
    }

    override fun dispatch(id: Int, payload: Any?) {
    }

    override fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean) {
    }

    override fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {
    }

    companion object {
        /**
         * Only sInstance is volatile; writes to sFallback and sDefault carry no cross-thread
         * visibility guarantee.
         */
        @Volatile
        @JvmField
        var sInstance: VpnController? = null
        @JvmField
        var sFallback: VpnController? = null
        @JvmField
        var sDefault: VpnController? = null
        @JvmField
        val TYPE_9: VpnController = VpnController(9)
        @JvmField
        val TYPE_25: VpnController = VpnController(25)
        @JvmField
        val TYPE_26: VpnController = VpnController(26)
        @JvmField
        val TYPE_27: VpnController = VpnController(27)
        @JvmField
        val TYPE_28: VpnController = VpnController(28)
        @JvmField
        val TYPE_29: VpnController = VpnController(29)

        /**
         * Configs are tried as decoded batch, raw batch, then custom, each only when the previous
         * imported nothing. For subscriptions, || skips the decoded attempt once the raw one finds
         * any.
         */
        @JvmStatic
        fun importCertificate(shareUrl: String) {
            Logger.debug("Core: Import cert:$shareUrl")
            val certUrl = ShareUrls.decode(shareUrl)
            val imported = ConfigImporter.importBatchConfig(certUrl, "")
            if (imported <= 0) {
                val importedRaw = ConfigImporter.importBatchConfig(shareUrl, "")
                if (importedRaw <= 0) {
                    ConfigImporter.importCustomConfig(shareUrl, "")
                }
            }
            val subscriptionCount = ConfigImporter.importSubscriptions(shareUrl)
            if (subscriptionCount > 0 || ConfigImporter.importSubscriptions(ShareUrls.decode(shareUrl)) > 0) {
                try {
                    // The try wraps the whole loop, so one failing update or a list of another
                    // type stops the refresh for the rest. The error is logged and not rethrown.
                    val dataList = SubscriptionStore.getAll() as ArrayList<Subscription>
                    for (item in dataList) {
                        ConfigImporter.updateSubscription(item)
                    }
                } catch (e: Exception) {
                    Logger.error("Failed to update config via all subscriptions", e)
                }
            }
        }

        /**
         * Logs the StartVPN event before starting the core, so the event is sent even if the start
         * fails.
         */
        @JvmStatic
        fun reportVpnStart(context: Context, source: String) {
            Logger.lastMessage = ""

            val params = HashMap<String, Any?>()

            val selectedServerCountryAlphaCode: String? =
                AppPreferences.getString("data_selectedServerCountryAlphaCode")
            params["server"] = selectedServerCountryAlphaCode

            // country of cert
            val certCountryAlphaCode: String? =
                AppPreferences.getString("data_certCountryAlphaCode")
            params["cert_server"] = certCountryAlphaCode

            params["source"] = source

            // Any network with the VPN transport counts as an active VPN
            var isVpnActive = false
            try {
                // "connectivity" is Context.CONNECTIVITY_SERVICE and transport 4 is
                // NetworkCapabilities.TRANSPORT_VPN.
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
                if (connectivityManager != null) {
                    val allNetworks = connectivityManager.allNetworks
                    for (network in allNetworks) {
                        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                        if (networkCapabilities != null && networkCapabilities.hasTransport(4)) {
                            isVpnActive = true
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // On any error isVpnActive stays false and the event is still logged.
                K1_2.c(context, "isVpnActive Error", "Error", e.toString())
            }
            params["is_vpn_active"] = isVpnActive

            // Detect If any data skipped
            params["is_any_data_skipped"] = AppData.instance.IsAnyDataSkipped()

            Analytics.logEvent(context, "StartVPN", params)

            // remove marker
            AppPreferences.putBoolean("isConnectionStartAndChecked", false)

            val applicationContext = context.applicationContext
            CoreController2.start(applicationContext)
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // A thread without a Looper gets null here, so it counts as not main.
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }

}
