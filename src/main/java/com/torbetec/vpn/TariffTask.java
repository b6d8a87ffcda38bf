/*
 * Runnable whose action value picks one step of TariffsActivity's purchase and refresh flow.
 * Action 6 shows the refresh indicator and schedules refreshTask five seconds out, 1 hides it and
 * cancels that task, and 0 posts a refresh only while isRefreshing is still set. Action 3 posts 5
 * to the main looper. Action 5 starts the purchase by opening the pay link, or on TV by showing it
 * as a QR code, loading it on a background executor first except on some device names.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;

import payment.PayLinkLoader;

public final class TariffTask implements Runnable {
    public final TariffsActivity activity;
    public final int action;

    public TariffTask(TariffsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        String qrLabel;
        TariffsActivity tariffsActivity = this.activity;
        switch (this.action) {
            case 0:
                if (tariffsActivity.isRefreshing) {
                    tariffsActivity.postRefresh();
                    Analytics.logEvent(tariffsActivity, "GoPurchaseTimeout");
                    return;
                }
                return;
            case 1:
                tariffsActivity.isRefreshing = false;
                View refreshView = tariffsActivity.findViewById(R.id.iRefreshTariffs);
                // handler and refreshTask may be null here, so the pending task is removed only
                // when both exist.
                if (refreshView != null) {
                    refreshView.setVisibility(View.GONE);
                }
                if (tariffsActivity.handler != null && tariffsActivity.refreshTask != null) {
                    tariffsActivity.handler.removeCallbacks(tariffsActivity.refreshTask);
                    return;
                }
                return;
            case 2:
                // No-op callback.
                return;
            case 3:
                new Handler(Looper.getMainLooper()).post(new TariffTask(tariffsActivity, 5));
                return;
            case 4:
                tariffsActivity.postRefresh();
                return;
            case 5:
                // Without completed auth no purchase starts and only a refresh is posted; a
                // finishing activity gets nothing at all.
                if (!AppData.instance.isAuthComplete) {
                    tariffsActivity.postRefresh();
                    return;
                } else if (tariffsActivity.isFinishing()) {
                    return;
                } else {
                    // Set before the link opens; MainActivityTask's startup asks for auth again
                    // while this flag is true.
                    AppData.instance.userIsInPayment = true;
                    Tariff tariff = tariffsActivity.tariff;
                    // A null tariff is logged with an empty name.
                    Analytics.logEventWithParam(tariffsActivity, "GoPurchase", "tariff", tariff != null ? tariff.name : "");
                    if (!AppUtils.isTv(tariffsActivity)) {
                        tariffsActivity.postRefresh();
                        AppUtils.openLink(tariffsActivity, AppData.instance.payLink, null);
                        return;
                    } else if (!AppData.instance.deviceName.contains("Beyond") && !AppData.instance.deviceName.contains("TCL")) {
                        try {
                            String payLink = AppData.instance.payLink;
                            // A null tariff throws here, and the catch below then shows the QR
                            // code with an empty label.
                            String tariffLabel = tariffsActivity.tariff.label;
                            TariffTask tariffTask = new TariffTask(tariffsActivity, 7);
                            // Creates the shared single-thread executor on first use; tasks given
                            // to it run one at a time, in order.
                            if (AppUtils.executor == null) {
                                AppUtils.executor = Executors.newSingleThreadExecutor();
                            }
                            // The loader is handed action 7, which falls to the default branch and
                            // calls postRefresh.
                            AppUtils.executor.execute(new PayLinkLoader(payLink, tariffsActivity, tariffTask, tariffLabel, 2));
                            return;
                        } catch (Exception e) {
                            DebugHandler.LogAppMetrica(tariffsActivity, "TA PayLinkLoadComplete Error", "Error", e.toString());
                            tariffsActivity.postRefresh();
                            Tariff selectedTariff = tariffsActivity.tariff;
                            String fallbackLabel = "";
                            if (selectedTariff != null) {
                                fallbackLabel = selectedTariff.label;
                            }
                            String payLink = AppData.instance.payLink;
                            Context applicationContext = tariffsActivity.getApplicationContext();
                            // createQrCode may return null, and then no QR code is shown.
                            Bitmap qrCode = AppUtils.createQrCode(payLink);
                            if (qrCode != null) {
                                AppUtils.showQrCode(applicationContext, qrCode, payLink, fallbackLabel);
                                return;
                            }
                            return;
                        }
                    } else {
                        tariffsActivity.postRefresh();
                        Tariff selectedTariff = tariffsActivity.tariff;
                        if (selectedTariff == null) {
                            qrLabel = "";
                        } else {
                            qrLabel = selectedTariff.label;
                        }
                        String payLink = AppData.instance.payLink;
                        Context applicationContext = tariffsActivity.getApplicationContext();
                        Bitmap qrCode = AppUtils.createQrCode(payLink);
                        if (qrCode != null) {
                            AppUtils.showQrCode(applicationContext, qrCode, payLink, qrLabel);
                            return;
                        }
                        return;
                    }
                }
            case 6:
                tariffsActivity.isRefreshing = true;
                tariffsActivity.findViewById(R.id.iRefreshTariffs).setVisibility(View.VISIBLE);
                tariffsActivity.handler.removeCallbacks(tariffsActivity.refreshTask);
                // Removing first keeps at most one pending refreshTask, so each call restarts the
                // five-second wait instead of stacking another.
                tariffsActivity.handler.postDelayed(tariffsActivity.refreshTask, 5000L);
                return;
            // Action 7 and any unlisted value just call postRefresh.
            default:
                tariffsActivity.postRefresh();
                return;
        }
    }
}
