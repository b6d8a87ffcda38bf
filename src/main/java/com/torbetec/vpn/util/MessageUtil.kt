/*
 * Wraps broadcasts that stay inside the app. Both send helpers go through one method, which builds
 * an intent tied to this package and carrying the code and the text. The register helper picks the
 * receiver-registration call that the running API level accepts. A failed send is logged and never
 * thrown, so callers on either side do not need their own try blocks.
 */
package com.torbetec.vpn.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Broadcasts between the screens and the VPN service. The service listens on
 * "com.torbetec.vpn.action.service" (1 ask state, 4 stop, 5 restart, 6 measure delay); the
 * screens and the widget on "com.torbetec.vpn.action.activity" (11/12 running or not, 31/131
 * started, 32 failed, 41 stopped). The intent carries the code as "key" and a text as "content",
 * and is limited to this package.
 */
object MessageUtil {
    const val ACTION_SERVICE = "com.torbetec.vpn.action.service"
    const val ACTION_ACTIVITY = "com.torbetec.vpn.action.activity"

    @JvmStatic
    fun sendMessage(ctx: Context, action: String, what: Int, content: String) {
        try {
            val intent = Intent(action)
            // Setting the package makes the broadcast explicit, so only receivers in this app get
            // it, whichever action is used.
            intent.setPackage(ctx.packageName)
            intent.putExtra("key", what)
            intent.putExtra("content", content)
            ctx.sendBroadcast(intent)
        } catch (e: Exception) {
            // Any exception from building or sending the intent stops here: the caller goes on,
            // and Logger.lastMessage holds the failed code.
            Logger.error("Core: sendMessage $what failed", e)
        }
    }

    /** From the service to the screens and the widget. */
    @JvmStatic
    fun sendMessage(ctx: Context, what: Int, content: String) {
        // The action is fixed, so only receivers that filter on ACTION_ACTIVITY see these
        // messages; ACTION_SERVICE receivers never do.
        sendMessage(ctx, ACTION_ACTIVITY, what, content)
    }

    @JvmStatic
    fun sendMsg2Service(ctx: Context, what: Int, content: String) {
        sendMessage(ctx, ACTION_SERVICE, what, content)
    }

    /**
     * Registers a receiver for broadcasts of this app only, as ContextCompat.registerReceiver
     * with RECEIVER_NOT_EXPORTED does (the flag exists from API 33).
     */
    @JvmStatic
    fun registerNotExported(ctx: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            ctx.registerReceiver(receiver, filter)
        }
    }
}
