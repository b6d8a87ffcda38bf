/*
 * Continuation frame for the static CoreRecoveryTasks.reloadCore, holding a service and the result
 * delivered on resumption.
 */
package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;

import app.vpn.core.CoreRecoveryTasks;

public final class VpnLookupContinuation extends P3.c {
    public int state;
    public V2RayVpnService service;

    public Object result;

    // Stores the delivered result and re-enters the suspended call.
    @Override
    public final Object h(Object obj) {
        this.result = obj;
        // In this frame the resume marker is set on state, its only int field.
        this.state |= Integer.MIN_VALUE;
        CoreRecoveryTasks coreRecoveryTasks = VpnState.recoveryTasks;
        return CoreRecoveryTasks.reloadCore(null, this);
    }

    public VpnLookupContinuation(N3.d_2 completion) {
        super(completion);
    }
}
