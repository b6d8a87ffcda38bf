package com.torbetec.vpn;

import android.os.Handler;
import android.os.Looper;

import app.vpn.core.CoreRecoveryTasks;

public abstract class VpnState {
    public static final CoreRecoveryTasks recoveryTasks = CoreRecoveryTasks.INSTANCE;
    /**
     * Set by RestartJobCoroutine, which cancels the previous job first. It is null until first
     * assigned.
     */
    public static kotlinx.coroutines.Job serviceJob;
    public static kotlinx.coroutines.CoroutineScope coroutineScope;
    /** Runs on the main looper (kotlinx-coroutines-android's Dispatchers.Main is not used). */
    public static kotlinx.coroutines.CoroutineDispatcher dispatcher;

    // Shared coroutine scope for the VPN service jobs.
    static {
        kotlinx.coroutines.CompletableJob job = kotlinx.coroutines.JobKt.Job(null);
        dispatcher = kotlinx.coroutines.ExecutorsKt.from(new Handler(Looper.getMainLooper())::post);
        coroutineScope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(job.plus(dispatcher));
    }
}
