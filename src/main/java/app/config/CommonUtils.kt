/*
 * Holds static helpers on a companion object. Most of them pick the VPN server whose country code
 * is saved under the preference key "data_selectedServerCountryAlphaCode" and then send a refresh
 * broadcast to the home screen widget. selectDefaultServer first tries the saved code through
 * selectServer and falls back only if that fails. The lazily built auto pseudo-server is shared
 * state for both. The rest are standalone helpers for string building, drawable colors, a
 * reflective emoji lookup and a one-element list.
 */
package app.config

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.R
import com.torbetec.vpn.ServerInfo
import com.torbetec.vpn.receiver.WidgetProvider
import java.io.IOException
import java.util.Collections

abstract class CommonUtils {

    companion object {
        @JvmField
        var autoServer: ServerInfo? = null

        @JvmStatic
        fun selectDefaultServer(context: Context?) {
            // The default "auto" is used when nothing is saved, and a null context throws here.
            val alphaCode = AppPrefs.getStringFromAppValues(context!!, "data_selectedServerCountryAlphaCode", "auto")
            if (selectServer(context, alphaCode)) {
                return
            }
            val appData = AppData.instance
            // This is reached when the saved code matched no unlocked server. Storing "auto"
            // directly skips selectServer, so no widget broadcast goes out for this choice.
            if (appData.isAutoServerEnabled) {
                AppPrefs.putString(
                    "data_selectedServerCountryAlphaCode",
                    "auto"
                )
                return
            }
            // Servers flagged locked and the "ru" entry are skipped here.
            for (serverInfo in appData.serverList) {
                if (!serverInfo.locked && serverInfo.countryCode.lowercase() != "ru") {
                    AppPrefs.putString(
                        "data_selectedServerCountryAlphaCode",
                        serverInfo.countryCode)
                    return
                }
            }
            // This is reached only when every server is locked or "ru". It stores the first entry
            // even if that one is locked.
            AppPrefs.putString(
                "data_selectedServerCountryAlphaCode",
                AppData.instance.serverList.get(0).countryCode)
        }

        @JvmStatic
        fun getAutoServer(context: Context?): ServerInfo? {
            // The server is built once and cached. Its name comes from the context of the first
            // call, so later calls with another context reuse that text.
            if (autoServer == null) {
                autoServer = ServerInfo()
                autoServer?.name = context!!.getString(R.string.auto_server)
                autoServer?.countryCode = "auto"
                autoServer?.quality = 4
            }
            return autoServer
        }

        @JvmStatic
        fun selectServer(context: Context?, address: String?): Boolean {
            if (AppUtils.isEmpty(address)) {
                return false
            }
            var selected = false
            val autoServer = getAutoServer(context)
            // "auto" counts as valid only while auto mode is enabled. With auto mode off, an
            // "auto" address returns false unless a real server uses that code.
            if (AppData.instance.isAutoServerEnabled && autoServer?.countryCode == address) {
                selected = true
            }
            // There is no break, so matching duplicates or an earlier auto match just leave
            // selected true.
            for (serverInfo in AppData.instance.serverList) {
                if (!serverInfo.locked && serverInfo.countryCode == address) {
                    selected = true
                }
            }
            if (selected) {
                AppPrefs.putString("data_selectedServerCountryAlphaCode", address!!)
                // Ask the home screen widget to redraw with the new selection
                val intent = Intent("com.torbetec.vpn.action.widget.refresh")
                // The explicit class sends the broadcast only to this app's WidgetProvider.
                intent.setClass(context!!, WidgetProvider::class.java)
                context.sendBroadcast(intent)
            }
            return selected
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            // A transform takes priority over every other case. A null element is appended as the
            // text "null" through the CharSequence overload.
            when {
                transform != null -> builder.append(transform(element))
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        @JvmStatic
        fun getColorStateList(drawable: Drawable?): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }
            // ColorStateListDrawable exists only from API 29. The version check comes first, so
            // older devices never touch that class. Any other drawable or null yields null.
            if (Build.VERSION.SDK_INT >= 29 && drawable is ColorStateListDrawable) {
                return drawable.colorStateList
            }
            return null
        }

        // Reads the platform emoji set by reflection; empty when missing or not made of int arrays
        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            try {
                val result = Class.forName("android.text.EmojiConsistency").getMethod("getEmojiConsistencySet")
                    .invoke(null) ?: return Collections.EMPTY_SET
                val set = result as Set<*>
                // A single element that is not an int array makes the whole result empty.
                for (item in set) {
                    if (item !is IntArray) {
                        return Collections.EMPTY_SET
                    }
                }
                return set
            } catch (e: Throwable) {
                return Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun singletonListOf(element: Any?): List<*> {
            // The list is immutable and holds exactly one entry, which may be null.
            return Collections.singletonList(element)
        }
    }
}
