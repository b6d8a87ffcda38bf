/*
 * Builds an HTTP outbound from a profile. The first server entry gets the address and port, and a
 * user entry is added when a username is set.
 */
package com.torbetec.vpn.fmt

import com.torbetec.vpn.dto.EConfigType
import com.torbetec.vpn.dto.ProfileItem
import com.torbetec.vpn.dto.V2rayConfig
import com.torbetec.vpn.extension.isNotNullEmpty
import g4.d_2

object HttpFmt : FmtBase() {
    fun toOutbound(profileItem: ProfileItem): V2rayConfig.OutboundBean? {
        // If create returns null, the method returns null.
        val outboundBean = V2rayConfig.OutboundBean.create(EConfigType.HTTP)

        outboundBean?.settings?.servers?.let {
            // With no server entries the block exits, and the outbound is returned unfilled.
            val server = it.firstOrNull() ?: return@let
            server.address = profileItem.server.orEmpty()
            // The port must parse as an integer. An empty or missing port throws
            // NumberFormatException.
            server.port = profileItem.serverPort.orEmpty().toInt()
            // The password is copied only alongside a username; a password on its own is dropped.
            if (profileItem.username.isNotNullEmpty()) {
                val socksUsersBean = V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean()
                socksUsersBean.user = profileItem.username.orEmpty()
                socksUsersBean.pass = profileItem.password.orEmpty()
                server.users = d_2.k<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean.SocksUsersBean>(socksUsersBean)
            }
        }
        return outboundBean
    }
}
