/*
 * Lists the routing presets by the asset file of each; fromIndex turns a stored number into a
 * preset.
 */
package com.torbetec.vpn.dto

/**
 * Built-in routing presets; fileName names the asset holding the preset's ruleset.
 */
enum class RoutingType(val fileName: String) {
    DEFAULT("routing_default.json");

    companion object {
        /**
         * An index outside the presets gives the first one.
         */
        @JvmStatic
        fun fromIndex(index: Int): RoutingType {
            return entries.getOrElse(index) { DEFAULT }
        }
    }
}
