/*
 * The bridge is started after the TUN exists and stopped before its descriptor is closed, as
 * V2RayVpnService does.
 */
package com.torbetec.vpn.service

/**
 * The packet side of the VPN: moves traffic between the TUN descriptor and the core's SOCKS
 * inbound (TProxyService does it through hev-socks5-tunnel).
 */
interface Tun2Socks {
    fun startTun2Socks()

    fun stopTun2Socks()
}
