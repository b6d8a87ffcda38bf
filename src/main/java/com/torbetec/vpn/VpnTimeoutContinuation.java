/*
 * Continuation frame for CoreRecoveryTasks.waitUntil. It holds start, deadline and end times and a
 * callback for that call, and h resumes it with the delivered result.
 */
package com.torbetec.vpn;

import app.vpn.core.CoreRecoveryTasks;

public final class VpnTimeoutContinuation extends P3.c {
    public long startTime;
    public long deadline;
    public X3.a_2 callback;
    public long endTime;
    public final CoreRecoveryTasks owner;

    public VpnTimeoutContinuation(CoreRecoveryTasks owner, P3.c continuation) {
        super(continuation);
        this.owner = owner;
    }

    public Object result;
    public int flags;

    // Stores the delivered result and re-enters the suspended call.
    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit of flags marks the frame as resumed before waitUntil is entered again with
        // this frame.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.waitUntil(0L, 0L, null, this);
    }
}
