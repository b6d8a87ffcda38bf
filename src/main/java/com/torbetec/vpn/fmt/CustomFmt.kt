/*
 * Parses a JSON config string into a CUSTOM profile. It copies the remarks and the proxy
 * outbound's address and port.
 */
package com.torbetec.vpn.fmt

import com.torbetec.vpn.dto.EConfigType
import com.torbetec.vpn.dto.ProfileItem
import com.torbetec.vpn.dto.V2rayConfig
import com.torbetec.vpn.util.JsonUtil

object CustomFmt : FmtBase() {
    fun parse(str: String): ProfileItem {
        val config = JsonUtil.fromJson(str, V2rayConfig::class.java)
        val outbound = config.getProxyOutbound()

        val profileItem = ProfileItem.create(EConfigType.CUSTOM).apply {
            // Missing remarks fall back to the current epoch milliseconds as text.
            remarks = config.remarks ?: System.currentTimeMillis().toString()
            server = outbound?.getServerAddress()
            // Without a proxy outbound, server stays null while serverPort becomes the text
            // "null".
            serverPort = outbound?.getServerPort().toString()
        }

        return profileItem
    }
}
