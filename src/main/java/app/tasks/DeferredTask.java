/*
 * A Runnable whose kind picks its action when run. Kind 22 casts argument to String and saves it,
 * and every other kind does nothing.
 */
package app.tasks;

import com.torbetec.vpn.AppPrefs;

/**
 * Small work posted to the main thread. kind 22, the only one created, stores the install
 * referrer under "referrer"; /auth sends it as invited_referrer_code.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object argument;

    public DeferredTask(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 22:
                // For kind 22, argument must be a String or null, or this cast throws.
                AppPrefs.putString("referrer", (String) this.argument);
                return;
            default:
                return;
        }
    }
}
