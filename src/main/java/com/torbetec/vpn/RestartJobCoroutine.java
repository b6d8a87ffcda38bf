package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;

/**
 * Only one service job is kept.
 */
public final class RestartJobCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final V2RayVpnService service;

    public RestartJobCoroutine(V2RayVpnService service, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new RestartJobCoroutine(this.service, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RestartJobCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    // Cancels the previous service job and launches a new one in the shared scope.
    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        kotlinx.coroutines.Job previousJob = VpnState.serviceJob;
        if (previousJob != null) {
            // The previous job is cancelled before its replacement is stored. Without this, two
            // connection checks could run side by side.
            previousJob.cancel(null);
        }
        // A new job is launched even when there was no previous one.
        VpnState.serviceJob = kotlinx.coroutines.BuildersKt.launch(VpnState.coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new ConnectionCheckTask(this.service).run(cont));
        return kotlin.Unit.INSTANCE;
    }
}
