/*
 * Maps share-link prefixes to profile kinds. fromShareLink matches without regard to case and
 * never returns CUSTOM, because its scheme is empty.
 */
package com.torbetec.vpn.dto

/**
 * Kinds of core profile the importer knows, with the share-link scheme of each. CUSTOM is a whole
 * core JSON config pasted as is.
 */
enum class EConfigType(val protocolScheme: String) {
    VLESS("vless://"),
    TROJAN("trojan://"),
    CUSTOM("");

    companion object {
        fun fromShareLink(link: String): EConfigType? {
            return entries.firstOrNull { it.protocolScheme.isNotEmpty() && link.startsWith(it.protocolScheme, true) }
        }
    }
}
