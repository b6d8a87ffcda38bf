/*
 * On any button press of its dialog, logs an analytics event and opens the contact URL made by
 * formatting AppData.instance.website_url into the url_contact string.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.DialogInterface;

public final class RejectDialogListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RejectDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Analytics.logEvent(activity, "LaunchRejectByGBoxSuccess");
        AppUtils.openLink(activity, String.format(activity.getString(R.string.url_contact), AppData.instance.website_url), null);
    }
}
