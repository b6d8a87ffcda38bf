/*
 * Turns a share text that may be Base64 into plain text. It tries the standard alphabet first and
 * then the URL-safe one, and returns the first result that is valid UTF-8 with no stray control
 * characters.
 */
package share

import android.util.Base64

/**
 * Share texts (certs, subscriptions) may come Base64-encoded, plain or URL-safe, with or without
 * padding.
 */
object ShareUrls {
    /** The decoded text, or "" when text is not Base64 of readable text. */
    @JvmStatic
    fun decode(text: String?): String {
        // Line breaks are removed before decoding, so Base64 that was wrapped across several lines
        // decodes as one block; null input returns "" at once.
        val trimmed = text?.trim()?.replace("\n", "")?.replace("\r", "") ?: return ""
        if (trimmed.isEmpty()) return ""
        for (flags in intArrayOf(Base64.NO_WRAP, Base64.NO_WRAP or Base64.URL_SAFE)) {
            try {
                // NO_WRAP on decode accepts input with or without padding; a character outside the
                // alphabet throws IllegalArgumentException, which moves on to the next flags.
                val bytes = Base64.decode(trimmed, flags)
                val decoded = String(bytes, Charsets.UTF_8)
                if (decoded.isNotEmpty() && !decoded.contains('\uFFFD') && decoded.none { it.isISOControl() && it != '\n' && it != '\r' && it != '\t' }) {
                    return decoded
                }
            } catch (e: IllegalArgumentException) {
                // not this alphabet
            }
        }
        return ""
    }
}
