/*
 * Static entry points that connect screens to the VPN service: importing a share URL as config,
 * starting and stopping the service, and tracking its state from broadcasts. Broadcasts arrive on
 * MessageUtil.ACTION_ACTIVITY, and the receiver turns them into AppData.instance.connectionStatus
 * and a stored connect time. Starting needs VPN consent first: tryStartVpn either starts at once
 * or opens the system consent screen, and the host activity must pass its result to
 * onActivityResult, which then calls startV2Ray. The same object also runs the Play in-app review
 * with a store-page fallback on TV, checks for emulators and computes MD5 hex digests.
 */
package com.torbetec.vpn

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.SystemClock
import com.torbetec.vpn.handler.AngConfigManager
import com.torbetec.vpn.service.V2RayServiceManager
import com.torbetec.vpn.util.MessageUtil
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.security.MessageDigest
import java.util.Calendar
import java.util.Locale

class XRayHandler {

    companion object {

        /**
         * Ties the consent screen opened by tryStartVpn to the check in onActivityResult, so other
         * activity results are ignored.
         */
        private const val REQUEST_VPN_CODE: Int = 11111

        @JvmStatic
        fun setConfig(shareUrl: String) {
            AngConfigManager.importBatchConfig(shareUrl, "", false)
        }

        /**
         * The receiver is registered before the message to the service is sent, so broadcasts on
         * that action that follow the send are caught. setListener and removeListener share the
         * single msgReceiver instance, so they should be called in pairs with the same context.
         */
        @JvmStatic
        fun setListener(context: Context) {
            val filter = IntentFilter(MessageUtil.ACTION_ACTIVITY)
            MessageUtil.registerNotExported(
                context, msgReceiver, filter
            )
            MessageUtil.sendMsg2Service(context, 1, "")
        }

        @JvmStatic
        fun removeListener(context: Context) {
            // Throws IllegalArgumentException if msgReceiver is not registered with this context.
            context.unregisterReceiver(msgReceiver)
        }

        @JvmStatic
        fun sendMsg2Service(context: Context) {
            MessageUtil.sendMsg2Service(context, 6, "")
        }

        // 30 marks the connected state
        private fun onConnect(context: Context) {
            val needConnect = AppData.instance.connectionStatus != 30
            if (needConnect) {
                AppData.instance.connectionStatus = 30
                AppData.instance.connectTime = try {
                    Calendar.getInstance().timeInMillis
                } catch (_: Exception) {
                    SystemClock.elapsedRealtime()
                }
                AppPrefs.primaryStore().encode("connectTime", AppData.instance.connectTime)
            }
        }

        /**
         * Reads the int extra "key"; a null intent yields null and a missing extra yields 0, both
         * falling to the no-op branch. Codes 131 and 31 are split by the "isConnectAfterCheck"
         * flag, so only one of them calls onConnect, depending on its value. Code 11 sets 30
         * directly without recording a connect time, while 12, 32 and 41 all set status 1.
         */
        private val msgReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Message codes sent by the VPN service
                when (intent?.getIntExtra("key", 0)) {
                    11 ->
                        AppData.instance.connectionStatus = 30

                    12 ->
                        AppData.instance.connectionStatus = 1

                    131 ->
                        if (AppPrefs.getBooleanFromStore("isConnectAfterCheck")) onConnect(context)

                    31 ->
                        if (!AppPrefs.getBooleanFromStore("isConnectAfterCheck")) onConnect(context)

                    32 ->
                        AppData.instance.connectionStatus = 1

                    41 ->
                        AppData.instance.connectionStatus = 1

                    else -> {}
                }
            }
        }

        @JvmStatic
        fun onActivityResult(context: Context, requestCode: Int) {
            if (requestCode == REQUEST_VPN_CODE) {
                startV2Ray(context)
            }
        }

        /**
         * VpnService.prepare returns null when consent was already given, so the service starts at
         * once; otherwise the returned consent intent is launched and the start waits for
         * onActivityResult. The two caught exceptions are only logged, leaving the service
         * unstarted.
         */
        @JvmStatic
        fun tryStartVpn(activity: Activity) {
            try {
                val intent = VpnService.prepare(activity)
                if (intent == null) {
                    startV2Ray(activity)
                } else {
                    activity.startActivityForResult(intent, REQUEST_VPN_CODE)
                }
            } catch (e: ActivityNotFoundException) {
                DebugHandler.LogAppMetrica(activity, "XRH tryStartVpn Error", "Error ActivityNotFoundException", e.toString())
            } catch (e: NullPointerException) {
                DebugHandler.LogAppMetrica(activity, "XRH tryStartVpn Error", "Error NullPointerException", e.toString())
            }
        }

        /**
         * Resets the "serviceReconnectCount" pref to 0 before each manual start. The application
         * context is passed so the service start is not tied to the calling activity.
         */
        @JvmStatic
        fun startV2Ray(context: Context) {
            AppDataPrefs.SetInt("serviceReconnectCount", 0)
            V2RayServiceManager.startVService(context.applicationContext)
        }

        @JvmStatic
        fun stopVpn(context: Context) {
            V2RayServiceManager.stopVService(context.applicationContext)
        }

        /**
         * On TV the store page opens instead and successCallback is never called. Elsewhere the
         * callback runs once the launched review flow completes, whatever its outcome, because
         * notifyReviewSuccess ignores the task. If requesting the flow fails, only an error is
         * logged and the callback does not run.
         */
        @JvmStatic
        fun rateUs(activity: Activity, successCallback: () -> Unit) {
            if (AppUtils.isTv(activity)) {
                rateUsOnTv(activity)
                return
            }

            val reviewManager = ReviewManagerFactory.create(activity.applicationContext ?: activity)

            reviewManager.requestReviewFlow()
                .addOnCompleteListener { reviewRequestTask ->
                    onReviewFlowComplete(
                        reviewManager = reviewManager,
                        activity = activity,
                        successCallback = successCallback,
                        task = reviewRequestTask
                    )
                }
        }

        /**
         * Opens the app's Play listing built from its package name, restricted to the Play Store
         * package. Any failure to start it, such as the store being absent, is only logged.
         */
        @JvmStatic
        fun rateUsOnTv(activity: Activity) {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")
                    setPackage("com.android.vending")
                }
                activity.startActivity(intent)
            } catch (e: Exception) {
                DebugHandler.LogAppMetrica(activity, "RateUsOnTv Error", "stack_trace", e.stackTraceToString())
            }
        }

        private fun onReviewFlowComplete(
            reviewManager: ReviewManager,
            activity: Activity,
            successCallback: () -> Unit,
            task: Task<*>
        ) {
            if (task.isSuccessful) {
                val reviewInfo = task.result as ReviewInfo
                val reviewFlow = reviewManager.launchReviewFlow(activity, reviewInfo)
                reviewFlow.addOnCompleteListener { notifyReviewSuccess(successCallback, it) }
            } else {
                DebugHandler.LogAppMetrica(activity, "RateUs Error")
            }
        }

        private fun notifyReviewSuccess(successCallback: () -> Unit, task: Task<*>) {
            successCallback()
        }

        /**
         * Lowercased fields are matched against lowercase markers, while fingerprint, brand and
         * device are compared case-sensitively. If reading Build fields throws, it returns false
         * without trying the property check. Next it reads the hidden SystemProperties
         * "ro.kernel.qemu" by reflection and returns true only for "1"; any reflection failure is
         * swallowed and gives false.
         */
        @JvmStatic
        fun isProbablyEmulator(): Boolean {
            try {
                val fp = Build.FINGERPRINT
                val model = Build.MODEL.lowercase(Locale.ROOT)
                val manufacturer = Build.MANUFACTURER.lowercase(Locale.ROOT)
                val brand = Build.BRAND
                val device = Build.DEVICE
                val product = Build.PRODUCT.lowercase(Locale.ROOT)
                val hardware = Build.HARDWARE.lowercase(Locale.ROOT)

                when {
                    // generic fingerprint / unknown
                    fp.startsWith("generic") || fp.startsWith("unknown") -> return true

                    // common emulators
                    brand.startsWith("generic") && device.startsWith("generic") -> return true

                    // typical emulator props
                    product.contains("sdk")
                            || product.contains("emulator")
                            || product.contains("simulator")
                            || model.contains("google_sdk")
                            || model.contains("emulator")
                            || model.contains("android sdk built for x86")
                            || model.contains("sdk_gphone")
                            || manufacturer.contains("genymotion")
                            || hardware.contains("goldfish")
                            || hardware.contains("ranchu")
                            || hardware.contains("qemu")
                            || hardware.contains("vbox")
                            -> return true
                }
            } catch (e: Exception) {
                DebugHandler.LogAppMetrica(App.instance, "ie Error", "Error", e.toString())
                return false
            }
            try {
                val c = Class.forName("android.os.SystemProperties")
                val m = c.getMethod("get", String::class.java)
                val value = m.invoke(null, "ro.kernel.qemu") as String
                if (value == "1") return true
            } catch (_: Exception) {
            }

            return false
        }

        /**
         * Hashes the UTF-8 bytes and formats each byte as two lowercase hex digits (negative bytes
         * come out unsigned), so the 16-byte digest always gives a 32-character string.
         */
        @JvmStatic
        fun md5Hex(data: String): String {
            val md = MessageDigest.getInstance("MD5")
            val bytes = md.digest(data.toByteArray(Charsets.UTF_8))
            return bytes.joinToString("") { "%02x".format(it) }
        }
    }
}
