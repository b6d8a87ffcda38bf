/*
 * Continuation frame for the static CoreRecoveryTasks.runCheckConnection. It holds a service and a
 * done flag, and h resumes the call with the delivered result.
 */
package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;

import app.vpn.core.CoreRecoveryTasks;

public final class VpnStatusContinuation extends P3.c {
    public V2RayVpnService service;
    public boolean done;

    public Object result;
    public int flags;

    // Stores the delivered result and re-enters the suspended call.
    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // The sign bit of flags marks the frame as resumed before runCheckConnection is entered
        // again.
        this.flags |= Integer.MIN_VALUE;
        CoreRecoveryTasks coreRecoveryTasks = VpnState.recoveryTasks;
        return CoreRecoveryTasks.runCheckConnection(null, this);
    }

    public VpnStatusContinuation(N3.d_2 completion) {
        super(completion);
    }
}
