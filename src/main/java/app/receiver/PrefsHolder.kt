/*
 * Keeps one multi-process MMKV store with the ID "SETTING", opened on first use, and hands it out
 * as it is. It also decodes the routing ruleset JSON kept in that store, and reads and writes the
 * selected profile id under KEY_SELECTED_SERVER.
 */
package app.receiver

import com.tencent.mmkv.MMKV
import com.torbetec.vpn.dto.RulesetItem
import com.torbetec.vpn.util.JsonUtil

/**
 * The core's settings store (the "pref_*" keys: socks port, routing ruleset, log level, UI mode)
 * and the id of the selected core profile. MMKV.initialize must have run first (App.onCreate).
 */
object PrefsHolder {
    private const val KEY_SELECTED_SERVER = "SELECTED_SERVER"

    private val settingsStorage by lazy {
        // MULTI_PROCESS_MODE lets other processes of the app share this file. The instance is
        // opened on first access, not when the object loads.
        MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
    }

    /**
     * Gives Java callers the same lazy instance that the Kotlin members use.
     */
    @JvmStatic
    fun settingsStorage(): MMKV {
        return settingsStorage
    }

    /**
     * The stored routing rules, or null when "pref_routing_ruleset" is unset or "".
     */
    @JvmStatic
    fun decodeRoutingRulesets(): MutableList<RulesetItem>? {
        val ruleset = settingsStorage.decodeString("pref_routing_ruleset")
        if (ruleset.isNullOrEmpty()) {
            return null
        }
        // The JSON must be an array of RulesetItem objects. The array becomes a new mutable list
        // that the caller may edit.
        return JsonUtil.fromJson(ruleset, Array<RulesetItem>::class.java).toMutableList()
    }

    /**
     * Id of the selected core profile; null when none is selected.
     */
    @JvmStatic
    fun getSelectedServer(): String? {
        return settingsStorage.decodeString(KEY_SELECTED_SERVER)
    }

    @JvmStatic
    fun setSelectedServer(guid: String) {
        settingsStorage.encode(KEY_SELECTED_SERVER, guid)
    }
}
