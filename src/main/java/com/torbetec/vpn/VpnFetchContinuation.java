/*
 * Continuation frame for CoreRecoveryTasks.checkSuccessConnectionLater. It holds that call's
 * timing values, stage, position and count, as well as the service, a text value and a done flag.
 * h resumes the call with the delivered result.
 */
package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;

import app.vpn.core.CoreRecoveryTasks;

public final class VpnFetchContinuation extends P3.c {
    public long startTime;
    public long timeout;
    public long deadline;
    public int stage;
    public int position;
    public int count;
    public V2RayVpnService service;
    public String text;
    public boolean done;
    public final CoreRecoveryTasks owner;

    public VpnFetchContinuation(CoreRecoveryTasks owner, P3.c continuation) {
        super(continuation);
        this.owner = owner;
    }

    public Object result;
    public int flags;

    // Stores the delivered result and re-enters the suspended call.
    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit marks the frame as resumed before the call is entered again.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.checkSuccessConnectionLater(null, this);
    }
}
