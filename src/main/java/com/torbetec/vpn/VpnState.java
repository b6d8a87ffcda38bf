package com.torbetec.vpn;

import app.config.CommonUtils;
import app.vpn.core.CoreRecoveryTasks;

public abstract class VpnState {
    public static final CoreRecoveryTasks sharedChannel = new CoreRecoveryTasks(
            15
    );
    /**
     * Set by RestartJobCoroutine, which cancels the previous job first. It is null until first
     * assigned.
     */
    public static f4.z_2 serviceJob;
    public static k4.c coroutineScope;

    // Shared coroutine scope for the VPN service jobs.
    static {
        f4.j0_2 job = new f4.j0_2(null);
        m4.e_2 dispatcher = f4.E_2.a;
        coroutineScope = f4.w_2.b(CommonUtils.createContext(job, k4.n_2.a.e));
    }
}
