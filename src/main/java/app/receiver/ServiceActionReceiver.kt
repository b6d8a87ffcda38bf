/*
 * Handles broadcasts for both the VPN service side and the UI side, choosing the action from an
 * integer "key" extra. An instance built with kind 0 acts on the running service: it reports core
 * state, stops the VPN after logging analytics, restarts the core, or starts a delay measurement.
 * Any other kind only updates the shared connection status in AppData, and for one key may start
 * checkDnsChallenge. Status 30 is set when the core answers that it is running (reply 11), and
 * status 1 when it answers that it is not (reply 12).
 */
package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.App
import com.torbetec.vpn.AppData
import com.torbetec.vpn.DeferredAction
import com.torbetec.vpn.AppStartupTask
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import app.config.checkDnsChallenge
import com.torbetec.vpn.service.V2RayServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torbetec.vpn.util.Logger
import com.torbetec.vpn.util.MessageUtil

/**
 * The kind value is fixed at construction: 0 routes to the service handler, and every other value
 * routes to the UI handler.
 */
class ServiceActionReceiver(val kind: Int) : BroadcastReceiver() {
    override fun onReceive(ctx: Context?, intent: Intent?) {
        when (kind) {
            0 -> onReceiveCore(ctx, intent)
            else -> onReceiveUi(intent)
        }
    }


    /**
     * Without a live service reference, the status is reset to 1 and nothing else is handled,
     * including the screen actions further down.
     */
    private fun onReceiveCore(ctx: Context?, intent: Intent?) {
        val service = V2RayServiceManager.serviceControl?.get()
        if (service == null) {
            AppData.instance.connectionStatus = 1
            return
        }

        // A missing "key" extra defaults to 0, which matches no branch.
        val key = intent?.getIntExtra("key", 0)!!
        Logger.debug("Core: onReceive ${AppUtils.messageName(key)}")
        when (key) {
            1 -> {
                // report the current core state back to the UI
                if (V2RayServiceManager.coreController.isRunning) {
                    MessageUtil.sendMessage(service, 11, "")
                } else {
                    MessageUtil.sendMessage(service, 12, "")
                }
            }

            4 -> {
                Logger.debug("Core: Stop service")

                // Analytics errors are caught and logged, so the status reset and stopVpn below
                // still run.
                try {
                    val connectTime = AppUtils.elapsedSince(AppPrefs.getConnectTime())
                    val duration = connectTime / 1000 // in seconds
                    val durationFormatted = AppUtils.formatDuration(duration)
                    val params = HashMap<String, Any>()
                    params["connect_duration"] = durationFormatted
                    val serverCode = AppPrefs.getStringValue("data_selectedServerCountryAlphaCode")
                    val certCode = AppPrefs.getStringValue("data_certCountryAlphaCode")
                    val reconnectCount = AppPrefs.getIntValue("serviceReconnectCount")
                    params.put("server", serverCode)
                    params.put("cert_server", certCode)
                    params.put("reconnects_count", reconnectCount)
                    Analytics.logEventWithParams(ctx, "StopVPNFromService", params)
                } catch(e: Exception) {
                    Logger.error("Core: Stop service by MSG_STATE_STOP failed", e)
                }


                // The status is set to 1 before stopVpn is called, so the UI shows disconnected
                // even if stopping takes a while.
                AppData.instance.connectionStatus = 1
                service.stopVpn()
            }

            5 -> {
                Logger.debug("Core: Restart service")
                service.stopVpn()
                // Polls every 500 ms up to six times, at most 3 s, on the IO dispatcher so the
                // receiving thread is not blocked. The core is started again whether or not it
                // stopped.
                CoroutineScope(Dispatchers.IO).launch {
                    var isStopped = false
                    // wait up to three seconds for the core to stop
                    for (i in 1..6) {
                        Thread.sleep(500L)
                        if (!V2RayServiceManager.coreController.isRunning) {
                            isStopped = true
                            break
                        }
                        Logger.debug("Core: Wait for restart ${i}")
                    }
                    Logger.debug("Core: Restarting service stopped:${isStopped} coreRunning:${V2RayServiceManager.coreController.isRunning}")
                    // startCore runs even after all six polls time out, so the core can be started
                    // while the old one is still reported running.
                    V2RayServiceManager.startCore(service)
                }
            }

            6 -> {
                // A delay measurement is started only while the core runs, and it runs on the IO
                // dispatcher.
                if (V2RayServiceManager.coreController.isRunning) {
                    CoroutineScope(Dispatchers.IO).launch {
                        V2RayServiceManager.measureDelay()
                    }
                }
            }
        }

        // Screen on and off actions are matched here but have no effect.
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {

            }

            Intent.ACTION_SCREEN_ON -> {
            }
        }
    }

    /**
     * A null intent yields a null key, which matches no branch.
     */
    private fun onReceiveUi(intent: Intent?) {
        when (intent?.getIntExtra("key", 0)) {
            11 -> {
                AppData.instance.connectionStatus = 30
            }

            12 -> {
                AppData.instance.connectionStatus = 1
            }

            // Key 131 mirrors key 31 but applies only when isConnectAfterCheck is true.
            // connectTime is reloaded only when the status was not already 30, so repeated
            // messages keep the first connect time.
            131 -> {
                if (AppPrefs.getBooleanFromStore("isConnectAfterCheck")) {
                    val instance = AppData.instance
                    if (instance.connectionStatus != 30) {
                        instance.connectionStatus = 30
                        instance.connectTime = AppPrefs.getConnectTime()
                    }
                }
                // This check runs whatever the isConnectAfterCheck value is.
                if (AppData.instance.IsAnyDataSkipped()) {
                    val application = App.instance
                    checkDnsChallenge(
                        application,
                        AppStartupTask(application, 0),
                        DeferredAction(1)
                    )
                }
            }

            31 -> {
                // Key 31 marks the connection as up only when isConnectAfterCheck is false, so
                // each value of that preference has its own key.
                if (!AppPrefs.getBooleanFromStore("isConnectAfterCheck")) {
                    val instance = AppData.instance
                    if (instance.connectionStatus != 30) {
                        instance.connectionStatus = 30
                        instance.connectTime = AppPrefs.getConnectTime()
                    }
                }
            }

            32 -> {
                // Keys 32 and 41 both reset the status to 1 in the same way.
                AppData.instance.connectionStatus = 1
            }

            41 -> {
                AppData.instance.connectionStatus = 1
            }
        }
    }
}
