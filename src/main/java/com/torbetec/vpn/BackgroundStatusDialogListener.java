/*
 * Sends a button click on SettingsHandler's background-data dialog to its accept or discard
 * handler, passing the activity, the dialog and the button id on unchanged.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Buttons of SettingsHandler's background-data dialog: kind 0 accepts (opens the system
 * setting), kind 1 discards (shows a toast).
 */
public final class BackgroundStatusDialogListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final int kind;

    public BackgroundStatusDialogListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every kind other than 0 counts as discard, whatever button was pressed.
        if (kind == 0) {
            SettingsHandler.onBackgroundStatusAccepted(activity, dialog, which);
        } else {
            SettingsHandler.onBackgroundStatusDiscarded(activity, dialog, which);
        }
    }
}
