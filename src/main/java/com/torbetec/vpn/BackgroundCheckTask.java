/*
 * Lets SettingsHandler's background-data and battery-optimization checks be handed around as a
 * Runnable. The constructor fixes the activity, the follow-up action and the check kind, and run
 * passes the activity and action on.
 */
package com.torbetec.vpn;

import android.app.Activity;

/**
 * The background part of SettingsHandler's checks, selected by kind: 0 runs the background-data
 * check, 1 the battery-optimization check; each then runs action.
 */
public final class BackgroundCheckTask implements Runnable {
    private final Activity activity;
    private final Runnable action;
    private final int kind;

    public BackgroundCheckTask(Activity activity, Runnable action, int kind) {
        this.activity = activity;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every kind other than 0, not only 1, takes the battery-optimization branch.
        if (kind == 0) {
            SettingsHandler.runAfterBackgroundCheck(activity, action);
        } else {
            SettingsHandler.runAfterDozeCheck(activity, action);
        }
    }
}
