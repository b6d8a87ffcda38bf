package com.torbetec.vpn.dto

/**
 * One core profile, as read from a share link (vless://id@host:port?params#remarks) or a custom
 * JSON config. Stored as JSON by AngConfigManager.
 */
data class ProfileItem(
    var configType: EConfigType = EConfigType.VLESS,
    var subscriptionId: String = "",
    var remarks: String = "",
    var server: String = "",
    var serverPort: Int = 443,
    var password: String = "",
    var flow: String = "",
    var encryption: String = "none",
    var network: String = "tcp",
    var headerType: String = "",
    var host: String = "",
    var path: String = "",
    var serviceName: String = "",
    var security: String = "",
    var sni: String = "",
    var fingerPrint: String = "",
    var alpn: String = "",
    var publicKey: String = "",
    var shortId: String = "",
    var spiderX: String = "",
    var rawConfig: String = ""
)
