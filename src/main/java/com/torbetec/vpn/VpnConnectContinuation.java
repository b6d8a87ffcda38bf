/*
 * Continuation frame for CoreRecoveryTasks.measureDelay. It holds a stage, a service, a start time
 * and a retry count for that call, and h resumes the call with the delivered result.
 */
package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;

import app.vpn.core.CoreRecoveryTasks;

public final class VpnConnectContinuation extends P3.c {
    public int stage;
    public V2RayVpnService service;
    public long startTime;
    public int retries;
    public final CoreRecoveryTasks owner;

    public VpnConnectContinuation(CoreRecoveryTasks owner, P3.c continuation) {
        super(continuation);
        this.owner = owner;
    }

    public Object result;
    public int flags;

    // Stores the delivered result and re-enters the suspended call.
    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit of flags is set before re-entry, which is how Kotlin continuation frames
        // mark a resumed call as opposed to a fresh one.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.measureDelay(null, this);
    }
}
