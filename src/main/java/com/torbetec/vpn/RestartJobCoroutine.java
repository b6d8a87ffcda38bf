package com.torbetec.vpn;

import com.torbetec.vpn.service.V2RayVpnService;
import com.google.android.gms.internal.measurement.A1_2;

/**
 * Only one service job is kept.
 */
public final class RestartJobCoroutine extends P3.h_2 implements X3.p_2 {
    public final V2RayVpnService service;

    public RestartJobCoroutine(V2RayVpnService service, N3.d_2 completion) {
        super(2, completion);
        this.service = service;
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        return new RestartJobCoroutine(this.service, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RestartJobCoroutine) e((N3.d_2) obj2, (f4.u_2) obj)).h(J3.l_2.a);
    }

    // Cancels the previous service job and launches a new one in the shared scope.
    @Override
    public final Object h(Object obj) {
        A1_2.n(obj);
        f4.d0_2 previousJob = VpnState.serviceJob;
        if (previousJob != null) {
            // The previous job is cancelled before its replacement is stored. Without this, two
            // stop tasks could run side by side.
            previousJob.e(null);
        }
        // A new job is launched even when there was no previous one.
        VpnState.serviceJob = f4.w_2.q(VpnState.coroutineScope, null, null, new VpnServiceStopTask(this.service, null), 3);
        return J3.l_2.a;
    }
}
