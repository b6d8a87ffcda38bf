package com.torbetec.vpn;

import android.content.Context;

import app.config.ServerApi;

/**
 * Follow-ups of the DNS challenge that ServiceActionReceiver runs once the VPN is up while some
 * start-up data was skipped. kind 0 (challenge and domain list done) asks /auth again; kind 1
 * (auth done) asks the server list again, as MainActivityTask 5 and 2 do on the main screen.
 */
public final class DnsCheckResultHandler implements Runnable {
    public final Context context;
    public final int kind;

    public DnsCheckResultHandler(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ServerApi.requestAuthWithCurrentMail(this.context, new DnsCheckErrorHandler(1), new DnsCheckResultHandler(this.context, 1), new DnsCheckErrorHandler(1));
                return;
            default:
                ServerApi.requestServersDefault(this.context, new DnsCheckErrorHandler(1), new DnsCheckErrorHandler(1), new DnsCheckErrorHandler(1));
                return;
        }
    }
}
