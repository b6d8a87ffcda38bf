package com.torbetec.vpn;

/**
 * Failure and no-op steps of the background DNS challenge run by ServiceActionReceiver. kind 1,
 * the only one created, does nothing: the data stays as it was.
 */
public final class DnsCheckErrorHandler implements Runnable {
    public final int kind;

    public DnsCheckErrorHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                return;
        }
    }
}
