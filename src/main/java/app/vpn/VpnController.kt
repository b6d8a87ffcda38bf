/*
 * Imports configuration from a share string and starts the VPN service after logging an analytics
 * event. importCertificate tries the decoded string as a batch, then the raw string as a batch,
 * then as a custom config, and separately registers subscriptions, refreshing every stored one
 * when any was added. reportVpnStart gathers the chosen server and cert country codes, the
 * caller's source, whether a VPN network is already up and whether data was skipped. It logs
 * these, clears a preference marker and then starts the service.
 */
package app.vpn

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper

import com.torbetec.vpn.Analytics
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.DebugHandler
import com.torbetec.vpn.handler.AngConfigManager
import com.torbetec.vpn.service.V2RayServiceManager
import com.torbetec.vpn.util.Logger

import config.Subscription
import core.SubscriptionStore
import share.ShareUrls

/**
 * The companion imports the cert and starts the VPN. Instances carry only a type; their members
 * are left from callback roles nothing uses any more.
 */
class VpnController {

    @JvmField
    val type: Int

    constructor(type: Int) {
        this.type = type
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // An uninstalled package throws NameNotFoundException.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Returns false for any input, null included.
     */
    fun isLocaleEmpty(text: CharSequence?): Boolean {
        return false
    }

    fun resetItemVisibilityStates() {
    }

    /**
     * Returns a new empty list on each call.
     */
    fun createListDrawables(): Any {
        return ArrayList<Any?>()
    }

    fun dispatch(id: Int, payload: Any?) {
    }

    fun onScrollLimit(deviceId: Int, source: Int, axis: Int, isStart: Boolean) {
    }

    fun onScrollProgress(deviceId: Int, source: Int, axis: Int, delta: Int) {
    }

    companion object {
        /**
         * Volatile, so a write from one thread is seen by reads on others; sFallback and sDefault
         * lack this.
         */
        @Volatile
        @JvmField
        var sInstance: VpnController? = null
        @JvmField
        var sFallback: VpnController? = null
        @JvmField
        var sDefault: VpnController? = null
        /**
         * Built once when the companion is initialized and shared by every caller.
         */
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

        @JvmStatic
        fun importCertificate(shareUrl: String) {
            Logger.debug("Core: Import cert:$shareUrl")
            // Attempts run in order: decoded batch, then raw batch, then raw custom, and a later
            // step runs only when the earlier import returned 0 or less. For example, if the
            // decoded batch imports 2 entries, the raw string is never tried.
            val certUrl = ShareUrls.decode(shareUrl)
            val imported = AngConfigManager.importBatchConfig(certUrl, "")
            if (imported <= 0) {
                val importedRaw = AngConfigManager.importBatchConfig(shareUrl, "")
                if (importedRaw <= 0) {
                    AngConfigManager.importCustomConfig(shareUrl, "")
                }
            }
            val subscriptionCount = AngConfigManager.importSubscriptions(shareUrl)
            // The decoded string is tried only when the raw one adds no subscription, since ||
            // stops at the first positive count.
            if (subscriptionCount > 0 || AngConfigManager.importSubscriptions(ShareUrls.decode(shareUrl)) > 0) {
                try {
                    // Any failure while updating, including a failed cast of the stored list, is
                    // caught and logged, so one bad subscription ends the loop but not the import.
                    val dataList = SubscriptionStore.getAll() as ArrayList<Subscription>
                    for (item in dataList) {
                        AngConfigManager.updateSubscription(item)
                    }
                } catch (e: Exception) {
                    Logger.error("Failed to update config via all subscriptions", e)
                }
            }
        }

        @JvmStatic
        fun reportVpnStart(context: Context, source: String) {
            Logger.lastMessage = ""

            val params = HashMap<String, Any?>()

            val selectedServerCountryAlphaCode: String? =
                AppPrefs.getStringValue("data_selectedServerCountryAlphaCode")
            params["server"] = selectedServerCountryAlphaCode

            // country of cert
            val certCountryAlphaCode: String? =
                AppPrefs.getStringValue("data_certCountryAlphaCode")
            params["cert_server"] = certCountryAlphaCode

            params["source"] = source

            // Any network with the VPN transport counts as an active VPN
            var isVpnActive = false
            try {
                // A null manager leaves isVpnActive false. The loop stops at the first network
                // with the VPN transport, and a caught error is reported while the value found so
                // far is kept.
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val allNetworks = connectivityManager.allNetworks
                    for (network in allNetworks) {
                        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
                        if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            isVpnActive = true
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                DebugHandler.LogAppMetrica(context, "isVpnActive Error", "Error", e.toString())
            }
            params["is_vpn_active"] = isVpnActive

            // Detect If any data skipped
            params["is_any_data_skipped"] = AppData.instance.IsAnyDataSkipped()

            Analytics.logEventWithParams(context, "StartVPN", params)

            // remove marker
            AppPrefs.putBoolean("isConnectionStartAndChecked", false)

            V2RayServiceManager.startVService(context.applicationContext)
        }

        /**
         * True only on the thread whose Looper is the main one; a thread without a Looper gets
         * null from myLooper and so false.
         */
        @JvmStatic
        fun isMainThread(): Boolean {
            return Looper.myLooper() == Looper.getMainLooper()
        }
    }

}
