package com.torbetec.vpn;

import com.google.android.gms.internal.measurement.K1_2;

import tasks.UiTask;

/**
 * Once per second, records lastTickTime (MainActivity compares it with the clock at startup) and
 * posts UiTask 17 to the UI thread.
 */
public final class UpdateThread extends Thread {
    public final MainActivity activity;

    public UpdateThread(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        try {
            // Checks the activity's tickThread flag. An interrupt during sleep leaves the loop
            // through the catch.
            while (!mainActivity.tickThread.isInterrupted()) {
                Thread.sleep(1000L);
                mainActivity.lastTickTime = AppUtils.currentTimeMillis();
                mainActivity.runOnUiThread(new UiTask(17, this));
            }
        } catch (InterruptedException e) {
            K1_2.c(mainActivity, "MA5 Error", "Error", e.toString());
        }
    }
}
