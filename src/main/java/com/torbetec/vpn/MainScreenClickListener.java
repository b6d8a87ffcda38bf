/*
 * Handles taps on the main screen; the kind chosen at construction decides the action. Kinds 0 and
 * 1 share openRouting, which logs ShowRouting and slides RoutingActivity in with AppData's bundle.
 * Kind 2 toggles the connection using AppData.instance.connectionStatus, the activity's connection
 * timer and the stored certificate prefs. Kind 3 hides the offer card, and every other kind
 * dismisses the current popup.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.view.View;

import app.config.ServerApi;
import guard.OfferCard;
import ui.PopupHelper;

/**
 * Main-screen clicks, selected by kind: 0 the routing row (the tariff screen while the tariff is
 * disabled, as the row then shows the tariff label), 1 the routing button, 2 the connect button,
 * 3 the offer card's close button, 4 the rate dialog's second close button.
 */
public final class MainScreenClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainScreenClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The tariff screen opens with the same slide animation, but no ShowRouting event
                // is logged.
                if (AppUtils.getUserTariff().disabled) {
                    Intent intent = new Intent(activity, TariffsActivity.class);
                    intent.putExtras(AppData.instance.ToBundle());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
                    return;
                }
                openRouting(activity);
                return;
            case 1:
                openRouting(activity);
                return;
            case 2:
                // Disconnected: start a connect attempt, guarded by the 35 s ConnectionTimer. A
                // stored certificate that is still fresh is applied at once (MainActivityTask 4),
                // otherwise it is fetched first (8 on success, 9 gives up). Any other status stops
                // the VPN.
                if (AppData.instance.connectionStatus == 1) {
                    // Set before anything starts. updateConnectionStatus at the end runs for both
                    // branches, after the status has changed.
                    AppData.instance.connectionStatus = 10;
                    // Reset for each new attempt.
                    AppData.abortConnection = false;
                    activity.connectionTimer.start();
                    // Integer division gives whole hours: a certificate downloaded 90 minutes ago
                    // has age 1. A missing time defaults to 0, which makes the age the hours since
                    // the epoch.
                    long certAgeHours = (AppUtils.now() - AppPrefs.getLongValue("data_certDownloadTime", 0L)) / 1000L / 60L / 60L;
                    // The test is strict: with cert_expire_hours 24, an age of 24 still counts as
                    // fresh and 25 forces a fetch.
                    if (AppUtils.isEmpty(AppPrefs.getStringValue("data_cert")) || certAgeHours > AppData.instance.cert_expire_hours) {
                        // App.instance, not the activity, is passed as the request context.
                        ServerApi.requestServerConfigDefault(App.instance, new MainActivityTask(activity, 8), new MainActivityTask(activity, 9));
                    } else {
                        new MainActivityTask(activity, 4).run();
                    }
                } else {
                    // Every status other than 1, including 10 during an attempt, takes this
                    // branch, so a second tap while connecting also stops the VPN.
                    activity.connectionTimer.cancel();
                    activity.stopVpn();
                }
                activity.updateConnectionStatus();
                return;
            case 3:
                OfferCard.hide(activity);
                return;
            default:
                PopupHelper.dismiss();
                return;
        }
    }

    private static void openRouting(MainActivity activity) {
        Analytics.logEvent(activity, "ShowRouting");
        Intent intent = new Intent(activity, RoutingActivity.class);
        intent.putExtras(AppData.instance.ToBundle());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
    }
}
