/*
 * Two helpers that never throw: one reads an asset as text, the other parses a number, and each
 * returns a fallback value on failure.
 */
package util

import android.content.Context

/**
 * Small file helpers.
 */
object Utils {
    /**
     * Reads the whole asset as UTF-8 text; a missing or unreadable asset gives "".
     */
    @JvmStatic
    fun readAssetText(context: Context, fileName: String): String {
        return try {
            // use closes the reader, and the asset stream with it, even when reading fails.
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * The trimmed text as an Int, or default when it is null or not a number.
     */
    @JvmStatic
    fun parseIntOr(text: String?, default: Int): Int {
        // " 42 " gives 42, while "4.2", "", null and values beyond Int's range all give default.
        return text?.trim()?.toIntOrNull() ?: default
    }
}
