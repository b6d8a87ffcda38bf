/*
 * Runs UI and bookkeeping steps that callers post as Runnables, with each kind casting target and
 * argument to the types it expects. Kinds 13 and 14 adjust layout and progress views, and 15
 * handles a server pick. Kind 16 runs two tariff tasks in sequence, while 17 and 18 finish an
 * app-list load with a result or an error. Kind 19 reads the install referrer and posts it to the
 * main looper, and 20 records a status step on the welcome screen. Any other kind does nothing,
 * and a kind paired with the wrong objects throws on the cast.
 */
package app.dispatch

import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.config.CommonUtils
import app.config.requestServerConfigDefault
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams as ConstraintParams
import app.tasks.DeferredTask
import callbacks.ResultCallback
import com.airbnb.lottie.LottieAnimationView
import com.android.installreferrer.api.InstallReferrerClient
import com.torbetec.vpn.TariffTask
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.App
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.DebugHandler
import com.torbetec.vpn.MaxHeightScrollView
import com.torbetec.vpn.R
import com.torbetec.vpn.RoutingActivity
import com.torbetec.vpn.ServerActivity
import com.torbetec.vpn.ServerStepRunnable
import com.torbetec.vpn.ServerInfo
import com.torbetec.vpn.WelcomeActivity
import java.util.ArrayList
import java.util.Collections
import java.util.Objects

// Runs one of several small tasks, chosen by kind, on target with argument.
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            13 -> {
                val constraintLayout = target as ConstraintLayout
                val button = argument as Button
                // The !! makes a missing view fail here instead of later, when its layout params
                // are read.
                val header = constraintLayout.findViewById<ConstraintLayout>(R.id.new_tariff_layout_inner)!!
                val headerParams = header.layoutParams as ConstraintParams
                val scrollView = constraintLayout.findViewById<MaxHeightScrollView>(R.id.new_tariff_scrollView)!!
                val scrollParams = scrollView.layoutParams as ConstraintParams
                val headerTopMargin = headerParams.topMargin
                // Caps the scroll view so that it, its own margins and the header's top margin
                // together fit the layout height. For example, a height of 1000, scroll margins of
                // 40 and 60 and a header margin of 100 give a max height of 800.
                val maxHeight = constraintLayout.height - scrollParams.topMargin - scrollParams.bottomMargin - headerTopMargin
                scrollView.setMaxHeight(maxHeight)
                // Focus moves to the button only after the new height is set.
                button.requestFocus()
            }
            14 -> {
                val routingActivity = target as RoutingActivity
                val progressView = argument as LottieAnimationView?
                if (routingActivity.isLoading) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE)
                    }
                }
            }
            15 -> {
                val activity = target as ServerActivity
                val server = argument as ServerInfo
                try {
                    // Picking a locked server does nothing. Any failure below
                    // is logged rather than thrown.
                    if (!server.locked) {
                        // Steps run in this order: log the choice, select the server, show the
                        // status view, copy the current connection status, then request the
                        // config. ServerStepRunnable kinds 5 and 6 are handed to the request.
                        Analytics.logEventWithParam(activity, "ChangeServer", "server", server.countryCode)
                        CommonUtils.selectServer(activity, server.countryCode)
                        activity.findViewById<View>(R.id.server_status)?.visibility = View.VISIBLE
                        activity.connectionState = AppData.instance.connectionStatus
                        requestServerConfigDefault(
                            activity, ServerStepRunnable(activity, 5), ServerStepRunnable(activity, 6)
                        )
                    }
                } catch (e: Exception) {
                    DebugHandler.LogAppMetrica(activity, "OnSelectServer Error", "Error", e.toString())
                }
            }
            // Both tasks run on the calling thread, and the target task finishes before the
            // argument task starts.
            16 -> {
                (target as TariffTask).run()
                (argument as TariffTask).run()
            }
            17 -> {
                val holder = target as ResultCallback
                val apps = argument as ArrayList<*>
                // The list is copied before wrapping, so later changes to the caller's list do not
                // reach routingUrls.
                val unmodifiableList = Collections.unmodifiableList(ArrayList<Any?>(apps))
                val routingActivity = holder.owner
                // Loading is cleared and the progress view hidden even when the result is dropped
                // below.
                routingActivity.isLoading = false
                val progressView = holder.progressView
                if (progressView != null) {
                    progressView.setVisibility(View.GONE)
                }
                // The result is applied only if the activity is not finishing and the apps tab is
                // still selected; otherwise it is discarded. Objects.equals also accepts a null
                // currentTab.
                if (!routingActivity.isFinishing && Objects.equals(routingActivity.currentTab, "apps")) {
                    routingActivity.routingUrls = unmodifiableList
                    routingActivity.loadRoutes()
                }
            }
            18 -> {
                val holder = target as ResultCallback
                val error = argument as Throwable
                // Mirrors the cleanup in kind 17, but routes nothing and logs under App.instance
                // instead of the activity.
                holder.owner.isLoading = false
                val progressView = holder.progressView
                if (progressView != null) {
                    progressView.setVisibility(View.GONE)
                }
                DebugHandler.LogAppMetrica(App.instance, "RoutingActivity.getAppsListAsync Error", "Error", error.toString())
            }
            19 -> {
                val installReferrerClient = target as InstallReferrerClient
                val welcomeActivity = argument as WelcomeActivity
                try {
                    // The referrer is read on the thread this runs on, and the string is then
                    // posted to the main looper as DeferredTask kind 22.
                    val installReferrer = installReferrerClient.installReferrer.installReferrer
                    Handler(Looper.getMainLooper()).post(DeferredTask(22, installReferrer))
                } catch (e: SecurityException) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA SecurityException in getInstallReferrer", "Error", e.toString())
                } catch (e: RemoteException) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA RemoteException in getInstallReferrer", "Error", e.toString())
                } catch (e: Exception) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA Unexpected error in getInstallReferrer", "Error", e.toString())
                } finally {
                    // The connection is ended whether or not reading succeeded, so the client is
                    // released on every path.
                    installReferrerClient.endConnection()
                }
            }
            20 -> {
                val welcomeActivity = target as WelcomeActivity
                val status = argument as String
                // Stamps the arrival time, appends the status to the comma-joined step log and
                // keeps it as the latest status. For example, a log of "start" and a status of
                // "ok" become "start, ok".
                welcomeActivity.lastStatusTime = AppUtils.now()
                welcomeActivity.lastLogStep = welcomeActivity.lastLogStep + ", " + status
                welcomeActivity.lastStatus = status
            }
        }
    }
}
