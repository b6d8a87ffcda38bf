/*
 * A process-wide object whose coreController is created once, on first use of the object, with a
 * callback that only logs. startVService starts V2RayVpnService, whose onStartCommand calls
 * startCore. startCore builds the config from the selected profile and settings, starts the core
 * and then asks the service for its TUN interface; stopCore runs during the service's teardown.
 * serviceControl is a soft reference, so it does not keep a destroyed service alive, and
 * measureDelay reads it to find the running service.
 */
package com.torbetec.vpn.service

import android.content.Context
import android.content.Intent
import app.config.getBaseUrl
import app.receiver.PrefsHolder
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.MeasureDelayCoroutine
import com.torbetec.vpn.dto.V2rayConfig
import com.torbetec.vpn.handler.AngConfigManager
import com.torbetec.vpn.util.Logger
import com.torbetec.vpn.util.MessageUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libv2ray.CoreCallbackHandler
import libv2ray.CoreController
import libv2ray.Libv2ray
import util.Utils
import java.lang.ref.SoftReference

/**
 * The one owner of the core: starts and stops V2RayVpnService, runs the core (libv2ray) with the
 * selected profile and measures the delay through it. serviceControl is the running service;
 * ServiceActionReceiver(0) reaches the service through it.
 */
object V2RayServiceManager {
    /**
     * The fallback handed to Utils.parseIntOr for pref_socks_port; the same port goes into the
     * SOCKS inbound.
     */
    private const val DEFAULT_SOCKS_PORT = 49200

    @JvmField
    var serviceControl: SoftReference<V2RayVpnService>? = null

    @JvmField
    val coreController: CoreController = Libv2ray.newCoreController(CoreCallback())

    private class CoreCallback : CoreCallbackHandler {
        override fun startup(): Long {
            Logger.debug("Core: started")
            return 0
        }

        override fun shutdown(): Long {
            Logger.debug("Core: shut down")
            return 0
        }

        override fun onEmitStatus(code: Long, message: String?): Long {
            Logger.debug("Core: status $code $message")
            return 0
        }
    }

    /** Starts the VPN service; it starts the core with the selected profile. */
    @JvmStatic
    fun startVService(context: Context) {
        // The reconnect counter starts from zero for each start requested here.
        AppPrefs.primaryStore().encode("serviceReconnectCount", 0)
        val intent = Intent(context.applicationContext, V2RayVpnService::class.java)
        context.startService(intent)
    }

    /** Asks the running service to stop (message 4). */
    @JvmStatic
    fun stopVService(context: Context) {
        // The service handles this on its receiver, so the stop happens after this call returns.
        MessageUtil.sendMsg2Service(context, 4, "")
    }

    /**
     * Starts the core with the selected profile and then the TUN side of the service. Tells the
     * screens 31 on success and 32 on failure.
     */
    @JvmStatic
    fun startCore(service: V2RayVpnService): Boolean {
        // A second call while running returns true without rebuilding the config or touching the
        // TUN.
        if (coreController.isRunning) {
            Logger.debug("Core: already running")
            return true
        }
        val profile = AngConfigManager.getSelectedProfile()
        if (profile == null) {
            Logger.debug("Core: no profile selected")
            MessageUtil.sendMessage(service, 32, "")
            return false
        }
        val settings = PrefsHolder.settingsStorage()
        val socksPort = Utils.parseIntOr(settings.decodeString("pref_socks_port"), DEFAULT_SOCKS_PORT)
        // The log level defaults to "warning" when unset.
        val logLevel = settings.decodeString("pref_core_loglevel") ?: "warning"
        val config = V2rayConfig.build(profile, socksPort, logLevel, PrefsHolder.decodeRoutingRulesets())
        try {
            // Exceptions are only logged; success is judged by isRunning afterwards.
            coreController.startLoop(config)
        } catch (e: Exception) {
            Logger.error("Core: start failed", e)
        }
        // The core must run before the TUN is built. If either step fails, the core is stopped and
        // 32 is sent, so a half-started state is not left behind.
        if (!coreController.isRunning || !service.startService()) {
            stopCore()
            MessageUtil.sendMessage(service, 32, "")
            return false
        }
        // connectTime is written only after both the core and the TUN are up.
        AppPrefs.primaryStore().encode("connectTime", System.currentTimeMillis())
        MessageUtil.sendMessage(service, 31, "")
        return true
    }

    @JvmStatic
    fun stopCore() {
        // Does nothing when the core is not running; errors while stopping are only logged.
        if (coreController.isRunning) {
            try {
                coreController.stopLoop()
            } catch (e: Exception) {
                Logger.error("Core: stop failed", e)
            }
        }
    }

    /**
     * Delay in ms of a request through the running core to the backend this app talks to, or -1
     * when the core is down or the request fails.
     */
    suspend fun measureDelay(): Long {
        // Also -1 when no service has registered or the soft reference was cleared.
        val service = serviceControl?.get() ?: return -1L
        val url = getBaseUrl(service)
        @Suppress("UNCHECKED_CAST")
        val delay = withContext(Dispatchers.IO, MeasureDelayCoroutine(url, null) as (suspend CoroutineScope.() -> Any?)) as Long
        Logger.debug("Core: delay $delay ms to $url")
        return delay
    }
}
