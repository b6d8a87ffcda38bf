/*
 * Packs the outcomes of a certificate request for V2RayVpnService as Runnables, so each can be
 * passed as a callback. The kind chosen at construction picks one of two outcomes:
 * CoreRecoveryTasks.onNewCert on the service, or a "StartVPN Failed" analytics event whose
 * parameters come from buildFailParams with a failure reason.
 */
package com.torbetec.vpn;

import app.vpn.core.CoreRecoveryTasks;

import com.torbetec.vpn.service.V2RayVpnService;

/**
 * kinds 0 and 2 call onNewCert. kind 1 logs a StartVPN failure as later_get_cert_failed, and any
 * other value logs it as get_cert_failed.
 */
public final class CertRequestRunnable implements Runnable {
    /**
     * Final, so the branch a runnable takes is fixed when it is built.
     */
    public final int kind;
    public final V2RayVpnService service;

    public CertRequestRunnable(V2RayVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CoreRecoveryTasks.onNewCert(this.service);
                return;
            case 1:
                Analytics.logEventWithParams(this.service, "StartVPN Failed", CoreRecoveryTasks.buildFailParams("later_get_cert_failed"));
                return;
            case 2:
                CoreRecoveryTasks.onNewCert(this.service);
                return;
            default:
                Analytics.logEventWithParams(this.service, "StartVPN Failed", CoreRecoveryTasks.buildFailParams("get_cert_failed"));
                return;
        }
    }
}
