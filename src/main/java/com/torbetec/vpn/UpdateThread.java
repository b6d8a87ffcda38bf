/*
 * Background thread that, once a second until interrupted, stamps MainActivity.lastUpdateTime with
 * the current time and runs UiTask 17 on the UI thread. MainActivityTask's startup compares that
 * stamp with now to spot a clock that has been set back.
 */
package com.torbetec.vpn;


import ui.UiTask;

public final class UpdateThread extends Thread {
    public final MainActivity activity;

    public UpdateThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        try {
            // Checks this thread's interrupt flag. An interrupt during sleep leaves the loop
            // through the catch.
            while (!isInterrupted()) {
                Thread.sleep(1000L);
                mainActivity.lastUpdateTime = AppUtils.now();
                mainActivity.runOnUiThread(new UiTask(17, this));
            }
        } catch (InterruptedException e) {
            DebugHandler.LogAppMetrica(mainActivity, "MA5 Error", "Error", e.toString());
        }
    }
}
