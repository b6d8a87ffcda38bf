/*
 * A Kotlin suspend lambda, in class form, that measures the delay to one URL through the shared
 * V2Ray core controller. create copies the URL into a new instance bound to the given
 * continuation. invoke builds such an instance and runs its body at once, and invokeSuspend does
 * the work without suspending.
 */
package com.torbetec.vpn;


import libv2ray.CoreController;
import com.torbetec.vpn.service.V2RayServiceManager;
import com.torbetec.vpn.util.Logger;

public final class MeasureDelayCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final String url;

    public MeasureDelayCoroutine(String url, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.url = url;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new MeasureDelayCoroutine(this.url, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MeasureDelayCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    // Returns the measured delay, or -1 when the core is not running or the measurement fails.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure instead of a value.
        kotlin.ResultKt.throwOnFailure(obj);
        // coreController is used without a null check, so V2RayServiceManager must have set it
        // before this runs.
        CoreController coreController = V2RayServiceManager.coreController;
        long delay = -1;
        if (coreController.getIsRunning()) {
            try {
                delay = coreController.measureDelay(this.url);
            } catch (Exception e) {
                Logger.debug("measureV2rayDelayFast failed e:" + e);
            }
        }
        return Long.valueOf(delay);
    }
}
