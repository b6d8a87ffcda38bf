/*
 * Counts down 35 seconds in one-second ticks and handles the timeout inside onTick. With five
 * seconds or less left it sets the shared AppData.abortConnection flag; with one second or less it
 * cancels the activity's timer and calls handleConnectTimeout, logging any exception.
 */
package com.torbetec.vpn;

import android.os.CountDownTimer;

public final class ConnectionTimer extends CountDownTimer {
    public final MainActivity activity;

    public ConnectionTimer(MainActivity mainActivity) {
        super(35000L, 1000L);
        this.activity = mainActivity;
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        MainActivity mainActivity = this.activity;
        // The cancel calls below act on the activity's connectionTimer field, which need not be this
        // instance.
        CountDownTimer countDownTimer = mainActivity.connectionTimer;
        // Status 30 cancels without returning, so the time checks below still run on this tick.
        if (AppData.instance.connectionStatus == 30) {
            countDownTimer.cancel();
        }
        if (millisUntilFinished <= 5000) {
            AppData.abortConnection = true;
        }
        if (millisUntilFinished <= 1000) {
            countDownTimer.cancel();
            try {
                mainActivity.handleConnectTimeout();
            } catch (Exception e) {
                DebugHandler.LogAppMetrica(mainActivity, "MA8 Error", "Error", e.toString());
            }
        }
    }
}
