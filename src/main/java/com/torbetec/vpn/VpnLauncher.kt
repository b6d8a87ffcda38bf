/*
 * Gathers the VPN start and stop entry points used by screens and the widget. registerReceiver
 * registers the shared receiver once and then messages the service. tryStartVpn asks the system
 * for VPN consent before calling VpnController.reportVpnStart, and stopVpnService sends a stop
 * message to the service. isEmulator checks build properties for signs of an emulator.
 */
package com.torbetec.vpn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import app.receiver.ServiceActionReceiver
import app.vpn.VpnController
import com.torbetec.vpn.util.MessageUtil

object VpnLauncher {

    /**
     * Guards registerReceiver so the receiver is registered, and the service messaged, only on the
     * first call in this process.
     */
    private var receiverRegistered = false

    val receiver = ServiceActionReceiver(1)

    /**
     * Returns true on the first matching build property. An exception while reading the fields is
     * passed to DebugHandler.LogAppMetrica and the result is false.
     */
    @JvmStatic
    fun isEmulator(): Boolean {
        try {
            val fingerprint = Build.FINGERPRINT
            val model = Build.MODEL.lowercase()
            val manufacturer = Build.MANUFACTURER.lowercase()
            val brand = Build.BRAND
            val hardware = Build.HARDWARE.lowercase()
            val product = Build.PRODUCT.lowercase()
            val device = Build.DEVICE

            if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")) return true
            if (brand.startsWith("generic") && device.startsWith("generic")) return true
            if (product.contains("sdk") || product.contains("emulator") || product.contains("simulator"))
                return true
            if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for x86") || model.contains("sdk_gphone"))
                return true
            if (manufacturer.contains("genymotion")) return true
            if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("qemu"))
                return true
            if (hardware.contains("vbox")) return true
            // The reflective read of ro.kernel.qemu has its own catch. If SystemProperties or its
            // get method cannot be reached, this check is skipped without logging and the result
            // stays false.
            try {
                val sysProps = Class.forName("android.os.SystemProperties")
                val getMethod = sysProps.getMethod("get", String::class.java)
                val qemu = getMethod.invoke(null, "ro.kernel.qemu") as String
                if (qemu == "1") return true
            } catch (ignored: Exception) {
            }

        } catch (e: Exception) {
            DebugHandler.LogAppMetrica(App.instance, "ie Error", "Error", e.toString())
        }

        return false
    }

    @JvmStatic
    fun registerReceiver(context: Context) {
        if (receiverRegistered) return
        val filter = IntentFilter(MessageUtil.ACTION_ACTIVITY)
        MessageUtil.registerNotExported(
            context,
            receiver,
            filter
        )
        // The message goes to ACTION_SERVICE with code 1 only after the receiver is registered for
        // ACTION_ACTIVITY.
        MessageUtil.sendMessage(
            context, MessageUtil.ACTION_SERVICE, 1, ""
        )
        receiverRegistered = true
    }
    @JvmStatic
    fun tryStartVpn(activity: Activity, config: String) {
        try {
            // VpnService.prepare returns null when the user has already granted VPN consent, and
            // the start then proceeds at once. Otherwise the consent screen is launched and its
            // result comes back to the activity under request code 11111. Only
            // ActivityNotFoundException and NullPointerException are caught and logged; other
            // exceptions propagate.
            val intent = VpnService.prepare(activity)
            if (intent == null) {
                VpnController.reportVpnStart(activity, config)
            } else {
                activity.startActivityForResult(intent, 11111)
            }

        } catch (e: ActivityNotFoundException) {
            DebugHandler.LogAppMetrica(activity, "XRH tryStartVpn Error", "Error ActivityNotFoundException", e.toString())
        } catch (e: NullPointerException) {
            DebugHandler.LogAppMetrica(activity, "XRH tryStartVpn Error", "Error NullPointerException", e.toString())
        }
    }

    @JvmStatic
    fun stopVpnService(context: Context) {
        // Sends code 4 through the application context, so the caller's own context is not passed
        // to MessageUtil.
        MessageUtil.sendMessage(context.applicationContext, MessageUtil.ACTION_SERVICE, 4, "")
    }

    /**
     * Connects without a screen (the widget): the caller has checked consent and profile. Does
     * what the main screen's connect step does: status 20, remembers the cert's server, imports
     * the cert and starts the core.
     */
    @JvmStatic
    fun startVpnConnect(context: Context, source: String) {
        AppData.instance.connectionStatus = 20
        // Both reads use the AppPrefs primary-then-fallback lookup, so a key stored in neither
        // store gives an empty string.
        AppPrefs.putString("start_vpn_cert_server", AppPrefs.getStringValue("data_certCountryAlphaCode"))
        VpnController.importCertificate(AppPrefs.getStringValue("data_cert"))
        VpnController.reportVpnStart(context.applicationContext, source)
    }
}
