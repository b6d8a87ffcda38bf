package app.dispatch

import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.RemoteException
import android.os.StrictMode
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Q_2
import androidx.fragment.app.j_2
import androidx.work.impl.WorkDatabase
import app.callbacks.CallbackHolder
import app.completers.Completer
import app.components.DeferredProvider
import app.components.LazySetProvider
import app.config.CommonUtils
import app.config.PendingProvider
import app.futures.ResultFuture
import app.inject.ValueProvider
import app.layout.ConstraintParams
import app.listeners.StateListener
import app.queries.QueryFunction
import app.runners.CancelRunner
import app.runners.SerialExecutor
import app.scheduler.WorkScheduler
import app.tasks.DeferredTask
import app.threads.PriorityThreadFactory
import app.threads.TaskFuture
import app.tracking.StateTracker
import app.views.ViewStates
import app.work.CompletionListener
import app.work.StopToken
import app.work.WorkProcessor
import app.work.WorkRuntime
import app.workdata.WorkId
import com.airbnb.lottie.LottieAnimationView
import com.android.installreferrer.api.InstallReferrerClient
import com.torbetec.vpn.ActionRunnable
import com.torbetec.vpn.Analytics
import com.torbetec.vpn.App
import com.torbetec.vpn.AppData
import com.torbetec.vpn.MaxHeightScrollView
import com.torbetec.vpn.RoutingActivity
import com.torbetec.vpn.ServerActivity
import com.torbetec.vpn.ServerCallback
import com.torbetec.vpn.ServerItem
import com.torbetec.vpn.TimeUtils
import com.torbetec.vpn.WelcomeActivity
import com.google.android.gms.internal.measurement.K1_2
import io.appmetrica.analytics.billinginterface.internal.ProductInfo
import io.appmetrica.analytics.idsync.impl.p_2
import io.appmetrica.analytics.idsync.impl.y_2
import io.appmetrica.analytics.idsync.internal.model.RequestConfig
import io.appmetrica.analytics.impl.J0_2
import io.appmetrica.analytics.impl.Kb
import io.appmetrica.analytics.impl.V_2
import io.appmetrica.analytics.impl.jd
import io.appmetrica.analytics.impl.mg
import io.appmetrica.analytics.impl.ng
import io.appmetrica.analytics.impl.xg
import io.appmetrica.analytics.plugins.PluginErrorDetails
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable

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
            0 -> (target as ItemClickListener).onFontLoaded(argument as Typeface)
            1 -> io.appmetrica.analytics.billing.impl.j_2.a(
                target as io.appmetrica.analytics.billing.impl.j_2,
                argument as ProductInfo
            )
            2 -> p_2.a(target as p_2, argument as RequestConfig)
            3 -> p_2.a(target as y_2, argument as p_2)
            4 -> {
                val processor = target as WorkProcessor
                val workId = argument as WorkId
                // Listeners are notified while holding processor.lock, so changes to the listener
                // list made under the same lock cannot interleave with this loop.
                synchronized(processor.lock) {
                    for (listener in processor.listeners as ArrayList<CompletionListener>) {
                        listener.onExecuted(workId, false)
                    }
                }
            }
            5 -> {
                val scheduler = target as WorkScheduler
                val token = argument as StopToken
                (scheduler.launcher as CallbackHolder).stop(token, 3)
            }
            6 -> {
                val tracker = argument as StateTracker
                for (listener in target as List<StateListener>) {
                    listener.onStateChanged(tracker.currentState)
                }
            }
            7 -> {
                val workDatabase = target as WorkDatabase
                val workRuntime = argument as WorkRuntime
                val queries = workDatabase.v()
                for (workId in com.bumptech.glide.c.q(
                    queries.database,
                    true,
                    false,
                    QueryFunction(6)
                ) as List<String>) {
                    // Every id returned by the query is cancelled through the same runtime, one at
                    // a time.
                    CancelRunner.cancel(workRuntime, workId)
                }
            }
            8 -> {
                val list = target as ArrayList<Any?>
                val operation = argument as Q_2
                // The contains check makes this run at most once per operation. A second run finds
                // it already removed and applies no state.
                if (list.contains(operation)) {
                    list.remove(operation)
                    val view = operation.c.E
                    ViewStates.applyState(view, operation.a)
                }
            }
            9 -> {
                val provider = target as DeferredProvider
                val valueProvider = argument as ValueProvider
                // A second provide() is rejected before anything is touched, so the first delegate
                // and handler stay in place.
                if (provider.delegate !== DeferredProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Clearing the handler and installing the delegate under one lock means readers
                // that synchronize on the provider never see one change without the other.
                val handler = synchronized(provider) {
                    val current = provider.handler
                    provider.handler = null
                    provider.delegate = valueProvider
                    current
                }
                // The handler must still have been set.
                handler!!
            }
            10 -> {
                val provider = target as LazySetProvider
                val valueProvider = argument as ValueProvider
                // Checking actualSet and adding happen under one lock, so a provider arriving
                // while the set is being filled is never dropped. Before then it is queued;
                // afterwards its value is fetched immediately.
                synchronized(provider) {
                    if (provider.actualSet == null) {
                        provider.pendingProviders.add(valueProvider)
                    } else {
                        provider.actualSet.add(valueProvider.get())
                    }
                }
            }
            11 -> {
                val factory = target as PriorityThreadFactory
                val runnable = argument as Runnable
                // Priority and StrictMode policy are applied to the current thread before the task
                // runs. With a null policy the thread keeps whatever policy it already had.
                Process.setThreadPriority(factory.priority)
                val threadPolicy = factory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                runnable.run()
            }
            12 -> {
                val callable = target as Callable<*>
                val future: ResultFuture = (argument as Completer).future as TaskFuture
                // A result or an Exception from the callable completes the future instead of
                // propagating to the caller. Throwables that are not Exceptions are not caught
                // here.
                try {
                    future.set(callable.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            13 -> {
                val constraintLayout = target as ConstraintLayout
                val button = argument as Button
                val header = constraintLayout.findViewById<ConstraintLayout>(2131362216)
                val headerParams = header.layoutParams as ConstraintParams
                val scrollView = constraintLayout.findViewById<MaxHeightScrollView>(2131362220)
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
                    if (!server.selected) {
                        Analytics.logEvent(activity, "ChangeServer", "server", server.address)
                        CommonUtils.selectServer(activity, server.address)
                        activity.findViewById<View>(2131362412).visibility = View.VISIBLE
                        activity.serverIndex = AppData.instance.connectionStatus
                        PendingProvider.requestServerConfigDefault(
                            activity, ServerCallback(activity, 5), ServerCallback(activity, 6)
                        )
                    }
                } catch (e: Exception) {
                    K1_2.c(activity, "OnSelectServer Error", "Error", e.toString())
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
                K1_2.c(App.instance, "RoutingActivity.getAppsListAsync Error", "Error", error.toString())
            }
            19 -> {
                val installReferrerClient = target as InstallReferrerClient
                val welcomeActivity = argument as WelcomeActivity
                try {
                    val installReferrer = installReferrerClient.installReferrer.installReferrer
                    // The referrer is handed on through the main looper, not on this thread.
                    Handler(Looper.getMainLooper()).post(DeferredTask(22, installReferrer))
                } catch (e: SecurityException) {
                    K1_2.c(welcomeActivity, "WA SecurityException in getInstallReferrer", "Error", e.toString())
                } catch (e: RemoteException) {
                    K1_2.c(welcomeActivity, "WA RemoteException in getInstallReferrer", "Error", e.toString())
                } catch (e: Exception) {
                    K1_2.c(welcomeActivity, "WA Unexpected error in getInstallReferrer", "Error", e.toString())
                } finally {
                    // The connection is ended on success and on every caught failure.
                    installReferrerClient.endConnection()
                }
            }
            20 -> {
                val welcomeActivity = target as WelcomeActivity
                val status = argument as String
                welcomeActivity.lastStatusTime = TimeUtils.currentTime()
                // Steps accumulate comma-separated. "start" followed by status "ok" gives "start,
                // ok", while lastStatus holds only "ok".
                welcomeActivity.lastLogStep = welcomeActivity.lastLogStep + ", " + status
                welcomeActivity.lastStatus = status
            }
            21 -> J0_2.a(target as J0_2, argument as PluginErrorDetails)
            22 -> Kb.a(target as Kb, argument as V_2)
            23 -> jd.a(target as jd, argument as List<*>)
            24 -> mg.a(target as ng, argument as xg)
            25 -> ng.b(target as xg, argument as Throwable)
            else -> {
                val runnable = target as Runnable
                val executor = argument as SerialExecutor
                try {
                    runnable.run()
                } finally {
                    // scheduleNext runs even when the task throws, so the serial queue keeps
                    // advancing.
                    executor.scheduleNext()
                }
            }
        }
    }

    /**
     * Always builds kind 8.
     */
    constructor(list: ArrayList<*>, operation: Q_2, controller: j_2) : this(list, 8, operation)
}
