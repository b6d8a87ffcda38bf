/*
 * Sends debug and error lines to logcat under one tag, and records each one as lastMessage before
 * it is logged.
 */
package com.torbetec.vpn.util

import android.util.Log

/**
 * The app's one log: debug lines and errors go to logcat under "TorbetecVpn". lastMessage keeps
 * the latest line (VpnController.reportVpnStart clears it at each start).
 */
object Logger {
    private const val TAG = "TorbetecVpn"

    @JvmStatic
    var lastMessage: String = ""

    @JvmStatic
    fun debug(msg: String) {
        lastMessage = msg
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String, t: Throwable?) {
        lastMessage = msg
        Log.e(TAG, msg, t)
    }
}
