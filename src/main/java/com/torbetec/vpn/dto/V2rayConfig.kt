/*
 * build assembles the JSON with org.json in one pass: log level, one password-protected SOCKS
 * inbound, three outbounds, then the routing rules filtered from the caller's list. proxyOutbound
 * turns the profile fields into protocol settings and stream settings. Nothing is kept between
 * calls, so the output depends only on the arguments.
 */
package com.torbetec.vpn.dto

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the core's JSON config for a profile: a SOCKS inbound on 127.0.0.1 that the tun2socks
 * side (TProxyService) connects to with the same port and credentials, the profile's outbound
 * tagged "proxy", "direct" and "block" outbounds, and the routing rules of the routing screen.
 * A CUSTOM profile is its own config and is used unchanged.
 */
object V2rayConfig {
    // The same placeholders TProxyService sends; the inbound accepts only them.
    const val SOCKS_USERNAME = "YOUR_SOCKS_USERNAME"
    const val SOCKS_PASSWORD = "YOUR_SOCKS_PASSWORD"

    @JvmStatic
    fun build(profile: ProfileItem, socksPort: Int, logLevel: String, rules: List<RulesetItem>?): String {
        // socksPort, logLevel and rules have no effect on a CUSTOM profile.
        if (profile.configType == EConfigType.CUSTOM) {
            return profile.rawConfig
        }
        val config = JSONObject()
        config.put("log", JSONObject().put("loglevel", logLevel))
        val account = JSONObject().put("user", SOCKS_USERNAME).put("pass", SOCKS_PASSWORD)
        // The inbound listens on loopback only. Sniffing http and tls lets the domain rules match
        // names read from the traffic, not just IPs.
        val inbound = JSONObject()
            .put("tag", "socks")
            .put("listen", "127.0.0.1")
            .put("port", socksPort)
            .put("protocol", "socks")
            .put("settings", JSONObject().put("auth", "password").put("udp", true).put("accounts", JSONArray().put(account)))
            .put("sniffing", JSONObject().put("enabled", true).put("destOverride", JSONArray().put("http").put("tls")))
        config.put("inbounds", JSONArray().put(inbound))
        // The core treats the first outbound as the default for traffic no rule matches, so
        // "proxy" has to stay first.
        config.put(
            "outbounds", JSONArray()
                .put(proxyOutbound(profile))
                .put(JSONObject().put("tag", "direct").put("protocol", "freedom"))
                .put(JSONObject().put("tag", "block").put("protocol", "blackhole"))
        )
        val ruleArray = JSONArray()
        // A rule is kept only if it is enabled, has at least one domain and has a target tag. A
        // null list gives an empty rules array, so everything goes to proxy.
        rules?.filter { it.enabled && !it.domain.isNullOrEmpty() && it.outboundTag.isNotEmpty() }?.forEach { rule ->
            ruleArray.put(
                JSONObject().put("type", "field").put("domain", JSONArray(rule.domain)).put("outboundTag", rule.outboundTag)
            )
        }
        // AsIs matches rules on the domain name only, without resolving it to an IP.
        config.put("routing", JSONObject().put("domainStrategy", "AsIs").put("rules", ruleArray))
        return config.toString()
    }

    private fun proxyOutbound(profile: ProfileItem): JSONObject {
        val server = JSONObject().put("address", profile.server).put("port", profile.serverPort)
        val settings = JSONObject()
        val protocol: String
        // Trojan puts its password and flow on the server entry under "servers". VLESS nests a
        // user under "vnext" and uses the password field as the user id, which is where
        // parseShareLink stores it.
        if (profile.configType == EConfigType.TROJAN) {
            protocol = "trojan"
            server.put("password", profile.password)
            if (profile.flow.isNotEmpty()) server.put("flow", profile.flow)
            settings.put("servers", JSONArray().put(server))
        } else {
            protocol = "vless"
            val user = JSONObject().put("id", profile.password).put("encryption", profile.encryption.ifEmpty { "none" })
            if (profile.flow.isNotEmpty()) user.put("flow", profile.flow)
            server.put("users", JSONArray().put(user))
            settings.put("vnext", JSONArray().put(server))
        }
        // An empty network is written as "tcp", and the when below also treats "" as tcp; other
        // networks such as "h2" get no extra settings.
        val stream = JSONObject().put("network", profile.network.ifEmpty { "tcp" })
        when (profile.network) {
            "ws" -> stream.put("wsSettings", JSONObject().put("path", profile.path).put("headers", JSONObject().put("Host", profile.host)))
            "grpc" -> stream.put("grpcSettings", JSONObject().put("serviceName", profile.serviceName))
            "tcp", "" -> if (profile.headerType == "http") {
                stream.put("tcpSettings", JSONObject().put("header", JSONObject().put("type", "http")))
            }
        }
        val security = profile.security
        // An empty security or "none" leaves the stream without TLS or REALITY.
        if (security.isNotEmpty() && security != "none") {
            stream.put("security", security)
            // serverName falls back to the host parameter when sni is empty.
            val tls = JSONObject().put("serverName", profile.sni.ifEmpty { profile.host }).put("fingerprint", profile.fingerPrint)
            if (security == "reality") {
                tls.put("publicKey", profile.publicKey).put("shortId", profile.shortId).put("spiderX", profile.spiderX)
                stream.put("realitySettings", tls)
            } else {
                // "h2,http/1.1" becomes the array ["h2","http/1.1"]; the parts are not trimmed of
                // spaces.
                if (profile.alpn.isNotEmpty()) tls.put("alpn", JSONArray(profile.alpn.split(",")))
                stream.put("tlsSettings", tls)
            }
        }
        return JSONObject().put("tag", "proxy").put("protocol", protocol).put("settings", settings).put("streamSettings", stream)
    }
}
