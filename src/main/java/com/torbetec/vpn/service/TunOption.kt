/*
 * V2RayVpnService adds these with /30 and /126 prefixes and falls back to OPTION_1 for an
 * out-of-range index.
 */
package com.torbetec.vpn.service

/**
 * Address pairs for the TUN interface, chosen by "pref_vpn_interface_address_config_index"
 * (OPTION_1 by default). V2RayVpnService puts them on the interface and TProxyService writes the
 * same ones into the tunnel config.
 */
enum class TunOption(val ipv4: String, val ipv6: String) {
    OPTION_1("10.10.14.1", "fc00::10:10:14:1"),
    OPTION_2("172.19.0.1", "fdfe:dcba:9876::1"),
    OPTION_3("192.168.100.1", "fd00::100:1")
}
