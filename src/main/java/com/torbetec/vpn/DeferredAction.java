/*
 * A Runnable carrying an integer id; its run method and its private cleanup method both return
 * without doing anything, whatever the id.
 */
package com.torbetec.vpn;

/**
 * Dispatches on id: 1, the only id created, does nothing.
 */
public final class DeferredAction implements Runnable {
    public final int id;

    public DeferredAction(int id) {
        this.id = id;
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
            case 1:
                return;
            default:
                return;
        }
    }
}
