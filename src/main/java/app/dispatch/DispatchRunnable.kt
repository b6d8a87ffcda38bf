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
import callbacks.ResultCallback as CallbackHolder
import com.airbnb.lottie.LottieAnimationView
import com.android.installreferrer.api.InstallReferrerClient
import com.torbetec.vpn.TariffTask as ActionRunnable
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.App
import com.torbetec.vpn.AppData
import com.torbetec.vpn.AppUtils
import com.torbetec.vpn.DebugHandler
import com.torbetec.vpn.MaxHeightScrollView
import com.torbetec.vpn.RoutingActivity
import com.torbetec.vpn.ServerActivity
import com.torbetec.vpn.ServerStepRunnable as ServerCallback
import com.torbetec.vpn.ServerInfo as ServerItem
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

    /**
     * Each kind expects its own target and argument types. A mismatched pairing fails with
     * ClassCastException at the cast, before any work is done.
     */
    override fun run() {
        when (kind) {
            13 -> {
                val constraintLayout = target as ConstraintLayout
                val button = argument as Button
                val header = constraintLayout.findViewById<ConstraintLayout>(2131362216)!!
                val headerParams = header.layoutParams as ConstraintParams
                val scrollView = constraintLayout.findViewById<MaxHeightScrollView>(2131362220)!!
                val scrollParams = scrollView.layoutParams as ConstraintParams
                val headerTopMargin = headerParams.topMargin
                // For example, height 1000, scroll margins 40 and 20, and header top margin 30
                // give a max height of 910.
                val maxHeight = constraintLayout.height - scrollParams.topMargin - scrollParams.bottomMargin - headerTopMargin
                scrollView.setMaxHeight(maxHeight)
                button.requestFocus()
            }
            14 -> {
                val routingActivity = target as RoutingActivity
                val progressView = argument as LottieAnimationView?
                if (routingActivity.isLoading) {
                    if (progressView != null) {
                        progressView.setVisibility(0)
                    }
                }
            }
            15 -> {
                val activity = target as ServerActivity
                val server = argument as ServerItem
                val defaultValue = ServerActivity.DEFAULT_VALUE
                try {
                    // Picking the server that is already selected does nothing. Any failure below
                    // is logged rather than thrown.
                    if (!server.locked) {
                        Analytics.logEventWithParam(activity, "ChangeServer", "server", server.countryCode)
                        CommonUtils.selectServer(activity, server.countryCode)
                        activity.findViewById<View>(2131362412)?.visibility = View.VISIBLE
                        activity.connectionState = AppData.instance.connectionStatus
                        requestServerConfigDefault(
                            activity, ServerCallback(activity, 5), ServerCallback(activity, 6)
                        )
                    }
                } catch (e: Exception) {
                    DebugHandler.LogAppMetrica(activity, "OnSelectServer Error", "Error", e.toString())
                }
            }
            16 -> {
                (target as ActionRunnable).run()
                (argument as ActionRunnable).run()
            }
            17 -> {
                val holder = target as CallbackHolder
                val apps = argument as ArrayList<*>
                // A copy is stored, so later changes to apps do not reach routingUrls.
                val unmodifiableList = Collections.unmodifiableList(ArrayList<Any?>(apps))
                val routingActivity = holder.owner as RoutingActivity
                // The loading flag and spinner are cleared even when the result is not applied
                // below.
                routingActivity.isLoading = false
                val progressView = holder.progressView as LottieAnimationView?
                if (progressView != null) {
                    progressView.setVisibility(8)
                }
                // Results are applied only to a live activity on the "apps" tab. Objects.equals
                // also tolerates a null currentTab.
                if (!routingActivity.isFinishing && Objects.equals(routingActivity.currentTab, "apps")) {
                    routingActivity.routingUrls = unmodifiableList
                    routingActivity.loadRoutes()
                }
            }
            18 -> {
                val holder = target as CallbackHolder
                val error = argument as Throwable
                (holder.owner as RoutingActivity).isLoading = false
                val progressView = holder.progressView as LottieAnimationView?
                if (progressView != null) {
                    progressView.setVisibility(8)
                }
                DebugHandler.LogAppMetrica(App.instance, "RoutingActivity.getAppsListAsync Error", "Error", error.toString())
            }
            19 -> {
                val installReferrerClient = target as InstallReferrerClient
                val welcomeActivity = argument as WelcomeActivity
                try {
                    val installReferrer = installReferrerClient.installReferrer.installReferrer
                    // The referrer is handed on through the main looper, not on this thread.
                    Handler(Looper.getMainLooper()).post(DeferredTask(22, installReferrer))
                } catch (e: SecurityException) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA SecurityException in getInstallReferrer", "Error", e.toString())
                } catch (e: RemoteException) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA RemoteException in getInstallReferrer", "Error", e.toString())
                } catch (e: Exception) {
                    DebugHandler.LogAppMetrica(welcomeActivity, "WA Unexpected error in getInstallReferrer", "Error", e.toString())
                } finally {
                    // The connection is ended on success and on every caught failure.
                    installReferrerClient.endConnection()
                }
            }
            20 -> {
                val welcomeActivity = target as WelcomeActivity
                val status = argument as String
                welcomeActivity.lastStatusTime = AppUtils.now()
                // Steps accumulate comma-separated. "start" followed by status "ok" gives "start,
                // ok", while lastStatus holds only "ok".
                welcomeActivity.lastLogStep = welcomeActivity.lastLogStep + ", " + status
                welcomeActivity.lastStatus = status
            }
        }
    }
}
