/*
 * Drives a home-screen VPN widget: it redraws every placed instance from the stored server choice
 * and a connection state, and turns widget taps and app status broadcasts into new states. Taps
 * come back as explicit broadcasts to this same class, carrying the two custom actions that
 * updateViews attaches as PendingIntents. onReceive maps those actions, a refresh action and
 * MessageUtil.ACTION_ACTIVITY messages to a state, and calls updateWidgets, which collects all
 * widget ids and hands them to updateViews. The last drawn state lives in the companion object,
 * because each broadcast gets a fresh provider instance, and it decides whether a later tap is
 * ignored.
 */
package com.torbetec.vpn.receiver

import android.app.ActivityManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.widget.RemoteViews
import com.torbetec.vpn.AppPrefs
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.MainActivity
import com.torbetec.vpn.R
import com.torbetec.vpn.WelcomeActivity
import com.torbetec.vpn.VpnLauncher
import app.receiver.PrefsHolder
import com.torbetec.vpn.service.V2RayServiceManager
import com.torbetec.vpn.util.MessageUtil

class WidgetProvider : AppWidgetProvider() {

    // state, kept for the process: the system makes a new provider for every broadcast
    companion object {
        /**
         * Only updateViews writes it, and the click branch of onReceive reads it to drop taps
         * while connecting or in error.
         */
        private var state = 0
    }
    /**
     * Only the values 1 to 4 have a drawing branch in updateViews, so any other value leaves the
     * layout's default images and text, unless the selected server is empty.
     */
    private val STATE_NONE = 0
    private val STATE_DISCONNECTED = 1
    private val STATE_CONNECTED = 2
    private val STATE_CONNECTING = 3
    private val STATE_ERROR = 4

    private fun updateWidgets(context: Context, manager: AppWidgetManager, state: Int) {
        // Covers every placed instance of this provider; with none placed the array is empty and
        // only the stored state changes.
        val ids = manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java))
        updateViews(context, manager, ids, state)
    }

    private fun updateViews(context: Context, manager: AppWidgetManager, ids: IntArray, state: Int) {
        // Written before any drawing, so the tracked state changes even when no widget exists.
        WidgetProvider.state = state

        // A fresh RemoteViews replaces the whole previous one on updateAppWidget, so the click
        // handlers below must be attached again on every redraw.
        val views = RemoteViews(context.packageName, R.layout.widget_layout)

        // intent click
        val clickIntent = Intent(context, WidgetProvider::class.java)
        // Must match the first action handled in onReceive.
        clickIntent.setAction(
            "com.torbetec.vpn.action.widget.click")
        // The two PendingIntents use different request codes and actions, so FLAG_UPDATE_CURRENT
        // on one never overwrites the other.
        val clickPendingIntent = PendingIntent.getBroadcast(
            context,
            1846,
            clickIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // intent open
        val openIntent = Intent(context, WidgetProvider::class.java)
        openIntent.setAction(
                "com.torbetec.vpn.action.widget.open")
        val openPendingIntent = PendingIntent.getBroadcast(
            context,
            1847,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // attach handlers
        views.setOnClickPendingIntent(R.id.widget_layout_button, clickPendingIntent)
        // The button toggles the connection, while tapping the text and logo area only opens the
        // app.
        views.setOnClickPendingIntent(R.id.widget_layout_text_and_logo_layout, openPendingIntent)

        // set data
        val server = AppPrefs.getStringValue("data_selectedServerCountryAlphaCode")
        // An empty selected country code overrides every state and shows the disconnected look
        // with the origin flag.
        if (AppUtils.isEmpty(server)) {
            views.setImageViewResource( R.id.widget_layout_top_image, R.drawable.widget_bg_purple_mask)
            views.setImageViewResource(R.id.widget_layout_button_image, R.drawable.widget_bg_connect_button_disconnected)
            views.setTextViewText(R.id.widget_layout_text, context.getString(R.string.disconnected))
            views.setImageViewResource(R.id.widget_layout_logo, R.drawable.origin_flag)
        } else if (state == STATE_DISCONNECTED) {
            views.setImageViewResource( R.id.widget_layout_top_image, R.drawable.widget_bg_purple_mask)
            views.setImageViewResource(R.id.widget_layout_button_image, R.drawable.widget_bg_connect_button_disconnected)
            views.setTextViewText(R.id.widget_layout_text, AppUtils.getCountryName(context, server))
            views.setImageViewResource(R.id.widget_layout_logo, AppUtils.getFlagResource(context, server))
        } else if (state == STATE_CONNECTED) {
            val certServer = AppPrefs.getStringValue("start_vpn_cert_server")
            // The literal "auto" marks automatic server selection.
            val isAutoSelect = server == "auto"
            var shownServer = server
            // show the server actually used when auto selection is on
            if (!AppUtils.isEmpty(certServer) && isAutoSelect) {
                // For example, with server "auto" and cert server "de" the widget shows "de"; with
                // server "us" the cert server is ignored.
                shownServer = certServer
            }
            views.setImageViewResource(R.id.widget_layout_top_image, R.drawable.widget_bg_green_mask)
            views.setImageViewResource(R.id.widget_layout_button_image, R.drawable.widget_bg_connect_button_connected)
            views.setTextViewText(R.id.widget_layout_text, AppUtils.getCountryName(context, shownServer))
            views.setImageViewResource(R.id.widget_layout_logo, AppUtils.getFlagResource(context, shownServer))
        } else if (state == STATE_CONNECTING) {
            views.setImageViewResource( R.id.widget_layout_top_image, R.drawable.widget_bg_purple_mask)
            views.setImageViewResource(R.id.widget_layout_button_image, R.drawable.widget_bg_connect_button_connecting)
            views.setTextViewText(R.id.widget_layout_text, context.getString(R.string.widget_state_connecting))
            // Uses the selected code, not the cert server, so with "auto" selected the flag lookup
            // gets "auto".
            views.setImageViewResource(R.id.widget_layout_logo, AppUtils.getFlagResource(context, server))
        } else if (state == STATE_ERROR) {
            // The error state reuses the green mask and connected button of the connected branch
            // and differs only in its text.
            views.setImageViewResource( R.id.widget_layout_top_image, R.drawable.widget_bg_green_mask)
            views.setImageViewResource(R.id.widget_layout_button_image, R.drawable.widget_bg_connect_button_connected)
            views.setTextViewText(R.id.widget_layout_text, context.getString(R.string.widget_state_error))
            views.setImageViewResource(R.id.widget_layout_logo, AppUtils.getFlagResource(context, server))
        }

        // update
        for (appWidgetId in ids) {
            // The same RemoteViews instance is applied to each id.
            manager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * super.onReceive dispatches the standard widget broadcasts such as onUpdate; those actions
     * match no branch of the when below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        when (intent.action) {
            "com.torbetec.vpn.action.widget.click" -> {
                // get manager
                val manager = AppWidgetManager.getInstance(context) ?: return
                // disconnect
                if (V2RayServiceManager.coreController.isRunning) {
                    // A tap while the core runs draws the error state and asks for a stop, so
                    // further taps are dropped until a status message or refresh sets another
                    // state.
                    updateWidgets(context, manager, STATE_ERROR)
                    //send broadcast
                    VpnLauncher.stopVpnService(context)
                    //return from function
                    return
                }
                // connecting or error state
                if (state == STATE_CONNECTING || state == STATE_ERROR) {
                    // Ignoring taps here keeps a second connect from starting while one is
                    // pending.
                    return
                }
                // check permission
                val hasPermission = VpnService.prepare(context) == null
                // connect or open
                val profile = PrefsHolder.getSelectedServer()
                // VpnService.prepare returns null only when VPN consent is already granted;
                // without it, or without a selected profile, the welcome screen opens instead of
                // connecting.
                if (profile == null || profile.isEmpty() || !hasPermission) {
                    val welcomeIntent = Intent(context, WelcomeActivity::class.java)
                    // Needed because the activity is started from a receiver, not from an
                    // activity.
                    welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // True tells the welcome screen that VPN permission still has to be requested.
                    welcomeIntent.putExtra("vpnRequest", !hasPermission)
                    context.startActivity(welcomeIntent)
                    return
                }
                // update widget
                updateWidgets(context, manager, STATE_CONNECTING)
                // start connect
                VpnLauncher.startVpnConnect(context, "widget")
            }
            "com.torbetec.vpn.action.widget.open" -> {
                // check running activity
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // If a task's base intent belongs to this package, MainActivity is brought forward
                // with SINGLE_TOP and CLEAR_TOP, reusing an existing instance instead of stacking
                // a new one.
                val appTasks = activityManager.appTasks
                var openIntent: Intent? = null
                if (!appTasks.isEmpty()) {
                    loop@ for (task in appTasks) {
                        when (task.taskInfo.baseIntent.component?.packageName) {
                            context.packageName -> {
                                openIntent = Intent(context, MainActivity::class.java)
                                openIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                )
                                break@loop
                            }
                        }
                    }
                }
                // get launch intent
                if (openIntent == null) {
                    // Without a matching task the package's launch intent is used; if there is
                    // none, the tap does nothing.
                    openIntent = context.packageManager
                        .getLaunchIntentForPackage(context.packageName) ?: return
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                // open activity
                context.startActivity(openIntent)
            }
            "com.torbetec.vpn.action.widget.refresh" -> {
                // get manager
                val manager = AppWidgetManager.getInstance(context) ?: return
                // update
                updateWidgets(context, manager, if (V2RayServiceManager.coreController.isRunning) STATE_CONNECTED else STATE_DISCONNECTED)
            }
            // Status messages carry an int under "key"; a missing extra reads as 0, which matches
            // no branch and leaves the widget unchanged.
            MessageUtil.ACTION_ACTIVITY -> {
                // get manager
                val manager = AppWidgetManager.getInstance(context) ?: return

                // states
                when (intent.getIntExtra("key", 0)) {
                    // Key 11 draws the connected state.
                    11 -> {
                        // update on connected
                        updateWidgets(context, manager, STATE_CONNECTED)
                    }
                    // Keys 12 and 32 both draw the disconnected state.
                    12, 32 -> {
                        // update on disconnected
                        updateWidgets(context, manager, STATE_DISCONNECTED)
                    }
                    // For key 131 the widget changes only when isConnectAfterCheck is true,
                    // otherwise nothing is drawn.
                    131 -> if (AppPrefs.getBooleanFromStore("isConnectAfterCheck")) {
                        updateWidgets(context, manager, STATE_CONNECTED)
                    }
                    // Key 31 is the mirror of 131: it draws connected only when
                    // isConnectAfterCheck is false, so for a given flag value just one of the two
                    // keys updates the widget.
                    31 -> {
                        // skip when connecting after check
                        if (AppPrefs.getBooleanFromStore("isConnectAfterCheck")) {
                            return
                        }
                        updateWidgets(context, manager, STATE_CONNECTED)
                    }
                    // Key 41 draws the disconnected state.
                    41 -> {
                        updateWidgets(context, manager, STATE_DISCONNECTED)
                    }
                }
            }
        }
    }

    /**
     * Unlike updateWidgets, this redraws only the ids the system passes in.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        // update widgets
        // The running flag is the only input here, so a connecting or error state is never
        // restored on a system update.
        updateViews(context, appWidgetManager, appWidgetIds, if (V2RayServiceManager.coreController.isRunning) STATE_CONNECTED else STATE_DISCONNECTED)
    }
}
