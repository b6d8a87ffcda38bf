/*
 * Runnable whose action value picks one step of MainActivity's work, so ServerApi calls can take
 * instances as callbacks. Action 0 is the startup sequence, 4 starts the VPN with the stored
 * certificate, 8 posts 4 to the main looper, 6 does nothing, and any value above 9 opens the
 * server list.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.config.ServerApi;
import app.vpn.VpnController;
import app.receiver.PrefsHolder;
import ui.LayoutHelper;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int action;

    public MainActivityTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Startup sequence. onCreate/onResume have inflated the views already; inflating them
            // again here would drop the offer and new-tariff cards onResume has just shown.
            case 0:
                activity.updateUi();
                activity.initListeners();
                LayoutHelper.adjustLayout(activity.findViewById(R.id.mainLayout));
                long now = AppUtils.now();
                // The three paths exclude each other. Skipped data runs the DNS check, whose
                // action 5 asks for auth with action 2 (UI refresh and server reload). An
                // unapproved or paying user asks for auth with action 7 (UI refresh). Anyone else
                // gets only the certificate check.
                if (AppData.instance.IsAnyDataSkipped()) {
                    ServerApi.checkDnsChallenge(App.instance, new MainActivityTask(activity, 5), new MainActivityTask(activity, 6));
                } else if (!AppData.instance.userIsApproved || AppData.instance.userIsInPayment) {
                    ServerApi.requestAuthWithCurrentMail(App.instance, new MainActivityTask(activity, 6), new MainActivityTask(activity, 7), new MainActivityTask(activity, 6));
                } else {
                    // Reload the certificate when it is missing or older than allowed.
                    long certAgeHours = (now - AppPrefs.getLongValue("data_certDownloadTime", 0L)) / 1000L / 60L / 60L;
                    // Integer division truncates, so a download 50.9 hours ago gives 50 and is
                    // reloaded only when cert_expire_hours is under 50. With no stored time, the
                    // default 0 gives a huge age, so a certificate that was never downloaded is
                    // fetched.
                    if (AppUtils.isEmpty(AppPrefs.getStringValue("data_cert")) || certAgeHours > AppData.instance.cert_expire_hours) {
                        ServerApi.requestServerConfigDefault(App.instance, new MainActivityTask(activity, 6), new MainActivityTask(activity, 6));
                    }
                }
                // UpdateThread stamps lastUpdateTime every second; a stamp more than five seconds
                // later than now means the device clock now reads earlier than it did.
                if (activity.lastUpdateTime - now > 5000) {
                    activity.handleTimeShift();
                }
                PrefsHolder.settingsStorage().putString("pref_core_loglevel", "none");
                return;
            case 1:
                ServerApi.requestAuthWithCurrentMail(activity, new MainActivityTask(activity, 6), new MainActivityTask(activity, 7), new MainActivityTask(activity, 6));
                return;
            case 2:
                // The UI refresh is skipped for a finishing or destroyed activity, but the server
                // list is still requested.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.updateUi();
                }
                ServerApi.requestServersDefault(App.instance, new MainActivityTask(activity, 6), new MainActivityTask(activity, 6), new MainActivityTask(activity, 6));
                return;
            case 3:
                activity.updateRouting();
                if (AppData.instance.isUserTariffNew) {
                    activity.showNewTariff();
                    return;
                }
                return;
            case 4:
                // Status 20 is set first; ConnectionTimer cancels itself once the status reaches
                // 30.
                AppData.instance.connectionStatus = 20;
                AppPrefs.putString("start_vpn_cert_server", AppPrefs.getStringValue("data_certCountryAlphaCode"));
                String cert = AppPrefs.getStringValue("data_cert");
                VpnController.importCertificate(cert);
                VpnLauncher.tryStartVpn(activity, "main_button");
                return;
            case 5:
                ServerApi.requestAuthWithCurrentMail(App.instance, new MainActivityTask(activity, 6), new MainActivityTask(activity, 2), new MainActivityTask(activity, 6));
                return;
            case 6:
                // No-op callback.
                return;
            case 7:
                activity.updateUi();
                return;
            case 8:
                // Action 4 thus always runs on the main looper, whatever thread action 8 was
                // called on.
                new Handler(Looper.getMainLooper()).post(new MainActivityTask(activity, 4));
                return;
            case 9:
                activity.handleConnectTimeout();
                return;
            default:
                Analytics.logEvent(activity, "ShowServersFromMain");
                activity.startActivity(new Intent(activity, ServerActivity.class));
                activity.overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
                return;
        }
    }
}
