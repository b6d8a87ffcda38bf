package app.config

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.R
import com.torbetec.vpn.ServerInfo
import com.torbetec.vpn.receiver.WidgetProvider
import java.io.IOException
import java.net.ProtocolException
import java.util.Collections

abstract class CommonUtils {

    open fun createClient(
        context: Context?,
        looper: Looper?,
        configuration: Y1.f?,
        clientSettings: Any?,
        connectionCallbacks: W1.g_2?,
        connectionFailedListener: W1.h_2?
    ): W1.c {
        // Both listeners are cast to X1.n_2; null passes, but an argument of another type throws
        // ClassCastException.
        return this.buildClient(
            context,
            looper,
            configuration,
            clientSettings,
            connectionCallbacks as X1.n_2?,
            connectionFailedListener as X1.n_2?
        )
    }

    open fun buildClient(
        context: Context?,
        looper: Looper?,
        configuration: Y1.f?,
        settings: Any?,
        connectionCallbacks: X1.n_2?,
        connectionFailedListener: X1.n_2?
    ): W1.c {
        // Subclasses that reach this path must override it.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    companion object {
        @JvmField
        var autoServer: ServerInfo? = null

        @JvmStatic
        fun selectDefaultServer(context: Context?) {
            // A stored code is kept only if selectServer still accepts it.
            val alphaCode = AppPrefs.getStringFromAppValues(context, "data_selectedServerCountryAlphaCode", "auto")
            if (selectServer(context, alphaCode)) {
                return
            }
            val appData = AppData.instance
            if (appData.isAutoServerEnabled) {
                AppPrefs.putString(
                    "data_selectedServerCountryAlphaCode",
                    "auto"
                )
                return
            }
            // Servers flagged selected and the "ru" entry are skipped here.
            for (serverInfo in appData.serverList) {
                if (!serverInfo.selected && serverInfo.address.lowercase() != "ru") {
                    AppPrefs.putString(
                        "data_selectedServerCountryAlphaCode",
                        serverInfo.address)
                    return
                }
            }
            // This last fallback ignores both filters, and an empty server list throws here.
            AppPrefs.putString(
                "data_selectedServerCountryAlphaCode",
                AppData.instance.serverList.get(0).address)
        }

        @JvmStatic
        fun getAutoServer(context: Context?): ServerInfo? {
            // Created once; the context is only read on the first call, which fixes the name's
            // language.
            if (autoServer == null) {
                autoServer = ServerInfo()
                autoServer?.name = context!!.getString(R.string.auto_server)
                autoServer?.address = "auto"
                autoServer?.port = 4
            }
            return autoServer
        }

        @JvmStatic
        fun selectServer(context: Context?, address: String?): Boolean {
            // A null or empty address writes nothing and sends no broadcast.
            if (AppUtils.isNullOrEmpty(address)) {
                return false
            }
            var selected = false
            val autoServer = getAutoServer(context)
            // "auto" is accepted only while the auto server is enabled.
            if (AppData.instance.isAutoServerEnabled && autoServer?.address == address) {
                selected = true
            }
            for (serverInfo in AppData.instance.serverList) {
                if (!serverInfo.selected && serverInfo.address == address) {
                    selected = true
                }
            }
            if (selected) {
                AppPrefs.putString("data_selectedServerCountryAlphaCode", address)
                // Ask the home screen widget to redraw with the new selection
                val intent = Intent("com.torbetec.vpn.action.widget.refresh")
                // The context must be non-null once a server is selected.
                intent.setClass(context!!, WidgetProvider::class.java)
                context.sendBroadcast(intent)
            }
            return selected
        }

        @JvmStatic
        suspend fun runMigrations(migrations: List<*>, api: T.k_2) {
            val cleanUps = ArrayList<suspend () -> Unit>()
            // The call fills cleanUps; if it throws, none of them run.
            api.a(T.g_2(migrations, cleanUps, null))
            // Every clean-up runs; the first failure is rethrown with later ones suppressed
            var cleanUpFailure: Throwable? = null
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    val failure = cleanUpFailure
                    if (failure == null) {
                        cleanUpFailure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            cleanUpFailure?.let { throw it }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendElement(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
            when {
                // A transform takes priority even for null, strings and chars.
                transform != null -> builder.append(transform(element))
                // A null element is appended as the text "null".
                element == null || element is CharSequence -> builder.append(element as CharSequence?)
                // A Char is appended as the character, not its numeric code.
                element is Char -> builder.append(element)
                else -> builder.append(element.toString())
            }
        }

        @JvmStatic
        fun build(builder: L3.c): L3.c {
            builder.f()
            builder.c = true
            // When b is not positive, the shared L3.c.d is returned instead of builder.
            if (builder.b > 0) {
                return builder
            }
            return L3.c.d
        }

        @JvmStatic
        fun getElement(element: N3.g_2, key: N3.h_2): N3.g_2? {
            if (element.key == key) {
                return element
            }
            return null
        }

        @JvmStatic
        fun getColorStateList(drawable: Drawable?): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }
            // ColorStateListDrawable exists only from API 29, and other drawables give null.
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
        fun isUserUnlocked(context: Context?): Boolean {
            // Before API 24 there is no locked-user state, so the user always counts as unlocked.
            if (Build.VERSION.SDK_INT >= 24) {
                return C.g_2.h(context)
            }
            return true
        }

        @JvmStatic
        fun singletonListOf(element: Any?): List<*> {
            return Collections.singletonList(element)
        }

        @JvmStatic
        fun minusKey(element: N3.g_2, key: N3.h_2): N3.i_2 {
            return if (element.key == key) N3.j_2.a else element
        }

        // Accepts "HTTP/1.0", "HTTP/1.1" and "ICY" status lines
        @JvmStatic
        @Throws(ProtocolException::class)
        fun parseStatusLine(statusLine: String): E.d_2 {
            var protocol = o4.u_2.HTTP_1_0
            val codeStart: Int
            if (statusLine.startsWith("HTTP/1.")) {
                // The prefix "HTTP/1." is 7 characters, so index 7 holds the minor version and
                // index 8 must be the space before the code; the code starts at 9.
                codeStart = 9
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                // Only '0' and '1' are accepted: "HTTP/1.1 200 OK" gives HTTP_1_1, and "HTTP/1.2
                // 200" is rejected.
                val minorVersion = statusLine[7] - '0'
                if (minorVersion != 0) {
                    if (minorVersion != 1) {
                        throw ProtocolException("Unexpected status line: $statusLine")
                    }
                    protocol = o4.u_2.HTTP_1_1
                }
            } else {
                if (!statusLine.startsWith("ICY ")) {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                // "ICY 200 OK" carries no version, so the protocol stays HTTP_1_0 and the code
                // starts after "ICY ".
                codeStart = 4
            }
            val codeEnd = codeStart + 3
            // The status code is exactly three characters, from codeStart up to codeEnd.
            if (statusLine.length < codeEnd) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code: Int
            try {
                code = statusLine.substring(codeStart, codeEnd).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val message: String
            if (statusLine.length > codeEnd) {
                // Anything after the code must begin with a space, so "HTTP/1.1 2000" is rejected
                // rather than read as 200.
                if (statusLine[codeEnd] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                // This skips the code and its space: "HTTP/1.1 200 OK" gives "OK", and "HTTP/1.1
                // 200 " gives an empty message.
                message = statusLine.substring(codeStart + 4)
            } else {
                message = ""
            }
            return E.d_2(protocol, code, message)
        }

        @JvmStatic
        fun plusContext(element: N3.g_2, context: N3.i_2): N3.i_2 {
            // Adding to the empty context gives the element itself.
            if (context === N3.j_2.a) {
                return element
            }
            return context.S(element, N3.b(1)) as N3.i_2
        }
    }
}
