package com.torbetec.vpn.dto

/**
 * One routing rule of the core: the domains it matches and the outbound ("direct", "proxy"...)
 * they go to. Stored as a JSON array under "pref_routing_ruleset".
 */
data class RulesetItem(
    var remarks: String? = "",
    var domain: List<String>? = null,
    var outboundTag: String = "",
    var enabled: Boolean = true
)
