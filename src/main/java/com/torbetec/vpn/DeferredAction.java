package com.torbetec.vpn;

import helpers.PopupHelper;

/**
 * Dispatches on id: 0 refreshes PopupHelper, 1 does nothing, and every other value, including
 * negatives, calls q0_2.e().
 */
public final class DeferredAction implements Runnable {
    public final int id;

    public DeferredAction(int i) {
        this.id = i;
    }

    private final void cleanup() {
        switch (this.id) {
            default:
                return;
        }
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0:
                PopupHelper.refresh();
                return;
            case 1:
                return;
            default:
                io.appmetrica.analytics.impl.q0_2.e();
                return;
        }
    }
}
