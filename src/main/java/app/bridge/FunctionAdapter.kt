/*
 * Adapts one class to many callback interfaces, with the integer kind choosing which delegate each
 * method forwards to. The companion object holds shared instances for kinds 0 to 4, and other
 * kinds are built on demand. create returns executors or an installations component, apply casts
 * its input to a system service or an activity before forwarding it, and the JSON and E0_2
 * overloads each split on a single kind. Methods that never read kind, such as the insets
 * listener, behave the same for every instance.
 */
package app.bridge

import android.app.Activity
import android.app.ActivityManager
import android.app.UiModeManager
import android.database.sqlite.SQLiteDatabase
import android.telephony.SubscriptionManager
import android.view.View
import app.components.ComponentFactory
import app.di.Container
import app.events.TaskObserver
import app.graphics.IconSource
import app.hooks.OnTaskComplete
import app.insets.InsetsListener
import app.insets.WindowInsetsState
import app.threads.MainThreadExecutor
import com.google.android.gms.tasks.Task
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.impl.Bo
import io.appmetrica.analytics.impl.C2
import io.appmetrica.analytics.impl.E0_2
import io.appmetrica.analytics.impl.Pd
import io.appmetrica.analytics.impl.T7
import io.appmetrica.analytics.impl.Yd
import io.appmetrica.analytics.impl.el
import io.appmetrica.analytics.impl.jn
import io.appmetrica.analytics.impl.mn
import io.appmetrica.analytics.impl.o2
import io.appmetrica.analytics.impl.p6
import io.appmetrica.analytics.impl.sl
import io.appmetrica.analytics.impl.xk
import io.appmetrica.analytics.impl.yo
import io.appmetrica.analytics.impl.zo
import java.util.concurrent.ScheduledExecutorService
import org.json.JSONObject

/**
 * kind is fixed at construction, so an instance always takes the same branch in every method that
 * reads it.
 */
class FunctionAdapter(@JvmField val kind: Int) :
    OnTaskComplete, ComponentFactory, InsetsListener, TaskObserver,
    FunctionWithThrowable<Any?, Any?>, Yd, p6, mn, Bo {
    /**
     * The icon is not stored; this constructor only fixes kind at 18.
     */
    constructor(icon: IconSource) : this(18)

    /**
     * Shared instances for kinds 0 to 4, so callers needing those kinds reuse one object instead
     * of allocating a new one.
     */
    companion object {
        @JvmField
        val ADAPTER_0 = FunctionAdapter(0)
        @JvmField
        val ADAPTER_1 = FunctionAdapter(1)
        @JvmField
        val ADAPTER_2 = FunctionAdapter(2)
        @JvmField
        val ADAPTER_3 = FunctionAdapter(3)
        @JvmField
        val ADAPTER_4 = FunctionAdapter(4)
    }

    /**
     * Reads two inset sets with masks 519 and 8. The top padding comes from the first set, and the
     * bottom padding is the larger of the two bottoms. For example, bottoms of 48 and 300 give a
     * bottom padding of 300. Left and right padding are set to 0, and the insets are returned
     * unchanged.
     */
    override fun onApplyInsets(view: View, windowInsets: WindowInsetsState): WindowInsetsState {
        val systemBars = windowInsets.impl.getInsets(519)
        val ime = windowInsets.impl.getInsets(8)
        val bottom = Math.max(systemBars.bottom, ime.bottom)
        view.setPadding(0, systemBars.top, 0, bottom)
        return windowInsets
    }

    override fun onComplete(task: Task<Any?>) {}

    /**
     * Kinds 13, 14 and 15 return the executors held in ExecutorsRegistrar fields a, c and b, in
     * that order, fetched through get() on each call. Kind 16 returns MainThreadExecutor.INSTANCE.
     * Every other kind, including 0 to 4, falls through to FirebaseInstallationsRegistrar.a with
     * the container.
     */
    override fun create(container: Container): Any? {
        return if (kind == 13) {
            ExecutorsRegistrar.a.get() as ScheduledExecutorService?
        } else if (kind == 14) {
            ExecutorsRegistrar.c.get() as ScheduledExecutorService?
        } else if (kind == 15) {
            ExecutorsRegistrar.b.get() as ScheduledExecutorService?
        } else if (kind == 16) {
            val scheduledExecutor = ExecutorsRegistrar.a
            MainThreadExecutor.INSTANCE
        } else {
            return FirebaseInstallationsRegistrar.a(container)
        }
    }

    /**
     * Kind 28 forwards to yo.a and every other kind to zo.a, with both objects passed in the same
     * order.
     */
    override fun a(compoundName: JSONObject, currentValue: JSONObject): JSONObject {
        if (kind == 28) {
            return yo.a(compoundName, currentValue)
        }
        return zo.a(compoundName, currentValue)
    }

    /**
     * This overload and the Throwable one ignore kind and forward straight to their delegate.
     */
    override fun a(database: SQLiteDatabase): Boolean {
        return xk.a(database)
    }

    override fun a(throwable: Throwable): Boolean {
        return o2.a(throwable)
    }

    /**
     * Kind 21 maps through Pd.a and any other kind through Pd.b.
     */
    override fun a(input: E0_2): el {
        return if (kind == 21) Pd.a(input) else Pd.b(input)
    }

    /**
     * The input's type must match the kind: 20 expects an ActivityManager, 23 a UiModeManager, 24
     * an Activity, and every other kind a SubscriptionManager. A null or mismatched input throws
     * on the cast.
     */
    override fun apply(input: Any?): Any? {
        return if (kind == 20) C2.b(input as ActivityManager)
        else if (kind == 23) T7.a(input as UiModeManager)
        else if (kind == 24) jn.b(input as Activity)
        else sl.b(input as SubscriptionManager)
    }
}
