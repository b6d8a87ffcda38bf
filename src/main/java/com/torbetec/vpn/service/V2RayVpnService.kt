/*
 * onCreate records the service in V2RayServiceManager.serviceControl and registers its
 * non-exported receiver. Each onStartCommand starts the core, which calls back into startService
 * to build the TUN and the TProxyService bridge. stopVpnForReload tears down in reverse order
 * (tun2socks, core, descriptor), and stopVpn adds cancelling the check, message 41 and stopSelf.
 * vpnInterface doubles as the running flag: startService returns early while it is set, and
 * onDestroy calls stopVpn only when it is.
 */
package com.torbetec.vpn.service

import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.receiver.PrefsHolder
import app.receiver.ServiceActionReceiver
import com.torbetec.vpn.RestartJobCoroutine
import com.torbetec.vpn.VpnState
import com.torbetec.vpn.util.Logger
import com.torbetec.vpn.util.MessageUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import util.Utils
import java.lang.ref.SoftReference
import java.net.InetAddress

/**
 * The VPN itself. It listens on "com.torbetec.vpn.action.service" (ServiceActionReceiver kind 0),
 * starts the core through V2RayServiceManager, builds the TUN interface and hands it to
 * tun2socks (TProxyService), then checks the connection in the background (RestartJobCoroutine).
 * stopVpn takes it all down and tells the screens 41.
 */
class V2RayVpnService : VpnService() {
    /**
     * Registered in onCreate and unregistered in onDestroy; receiverRegistered prevents a second
     * unregister.
     */
    private val receiver = ServiceActionReceiver(0)
    private var receiverRegistered = false
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Set only after the TUN has been established.
     */
    private var tun2Socks: Tun2Socks? = null

    override fun onCreate() {
        super.onCreate()
        V2RayServiceManager.serviceControl = SoftReference(this)
        MessageUtil.registerNotExported(this, receiver, IntentFilter(MessageUtil.ACTION_SERVICE))
        receiverRegistered = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Refreshed on every start in case the soft reference was cleared.
        V2RayServiceManager.serviceControl = SoftReference(this)
        if (V2RayServiceManager.startCore(this)) {
            // Only one connection check runs at a time; it replaces an older one.
            @Suppress("UNCHECKED_CAST")
            VpnState.coroutineScope.launch(
                block = RestartJobCoroutine(this, null) as (suspend CoroutineScope.() -> Unit)
            )
        } else {
            // startCore has already sent 32 on this path.
            stopSelf()
        }
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Builds the TUN interface (addresses from TunOption, MTU from the settings, all traffic
     * routed except this app's own, which the core sends out) and starts tun2socks on it.
     */
    fun startService(): Boolean {
        // A later call while the interface exists reuses it and does not start a second tunnel.
        if (vpnInterface != null) {
            return true
        }
        val settings = PrefsHolder.settingsStorage()
        // A stored "2" picks OPTION_3; a missing or out-of-range index picks OPTION_1.
        val index = Utils.parseIntOr(settings.decodeString("pref_vpn_interface_address_config_index"), 0)
        val option = TunOption.entries.getOrElse(index) { TunOption.OPTION_1 }
        val established = try {
            val builder = Builder()
            builder.setSession(applicationInfo.loadLabel(packageManager).toString())
            builder.setMtu(Utils.parseIntOr(settings.decodeString("pref_vpn_mtu"), 1500))
            // Numeric literals: InetAddress.getByName parses them without a lookup.
            builder.addAddress(InetAddress.getByName(option.ipv4), 30)
            // A /0 route sends all IPv4 traffic into the tunnel.
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
            if (settings.decodeBool("pref_prefer_ipv6", false)) {
                // IPv6 is added and routed only when the preference is on; otherwise IPv6 traffic
                // does not enter the tunnel.
                builder.addAddress(InetAddress.getByName(option.ipv6), 126)
                builder.addRoute(InetAddress.getByName("::"), 0)
            }
            try {
                // The core's own connections leave outside the tunnel.
                builder.addDisallowedApplication(packageName)
            } catch (e: Exception) {
                Logger.error("Core: cannot exclude own package", e)
            }
            builder.establish()
        } catch (e: Exception) {
            Logger.error("Core: establish failed", e)
            null
        }
        if (established == null) {
            Logger.debug("Core: no VPN interface (not prepared or establish failed)")
            return false
        }
        vpnInterface = established
        // The first lambda lets the tunnel ask whether the core is running; the second sends
        // message 5 to this service.
        val tunnel = TProxyService(
            this, established,
            { V2RayServiceManager.coreController.isRunning },
            { MessageUtil.sendMsg2Service(this, 5, "") }
        )
        tun2Socks = tunnel
        try {
            tunnel.startTun2Socks()
        } catch (e: Exception) {
            Logger.error("Core: tun2socks start failed", e)
            // Also stops the core, so startCore sees false, sends 32 and returns.
            stopVpnForReload()
            return false
        }
        return true
    }

    /** Stops tun2socks, the core and the connection check, closes the TUN and ends the service. */
    fun stopVpn() {
        // Cancelled first, so the background check stops before the tunnel goes away.
        VpnState.serviceJob?.cancel()
        stopVpnForReload()
        MessageUtil.sendMessage(this, 41, "")
        stopSelf()
    }

    /** Stops tun2socks and the core and closes the TUN; the service stays for a new start. */
    fun stopVpnForReload() {
        // tun2socks stops before the descriptor it reads is closed.
        tun2Socks?.stopTun2Socks()
        tun2Socks = null
        V2RayServiceManager.stopCore()
        try {
            vpnInterface?.close()
        } catch (e: Exception) {
            Logger.error("Core: closing the interface failed", e)
        }
        // Cleared even when close fails, so the next startService builds a new interface.
        vpnInterface = null
    }

    override fun onRevoke() {
        // Called when the system revokes the VPN; it gets the same full stop as a user request.
        stopVpn()
    }

    override fun onDestroy() {
        // Only a service that still has a TUN runs the full stop.
        if (vpnInterface != null) {
            stopVpn()
        }
        if (receiverRegistered) {
            unregisterReceiver(receiver)
            receiverRegistered = false
        }
        // The identity check keeps a newer instance's reference from being cleared.
        if (V2RayServiceManager.serviceControl?.get() === this) {
            V2RayServiceManager.serviceControl = null
        }
        super.onDestroy()
    }
}
