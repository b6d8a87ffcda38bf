/*
 * Runs steps of the server-list refresh and VPN reconnection against ServerActivity. Each instance
 * holds one step, and steps chain by creating new instances. Step 0 refreshes a stale server list;
 * steps 5 and 6 stop a running VPN and post a follow-up 3000 ms later. Step 7 requests a server
 * config and then runs step 1, which starts the connection or hides the overlay.
 */
package com.torbetec.vpn;

import android.os.Handler;

import app.config.ServerApi;

/**
 * step selects the branch. Any value outside 0 to 7, such as the 8 posted by step 5,
 * starts the VPN connection.
 */
public final class ServerStepRunnable implements Runnable {
    public final int step;
    public final ServerActivity activity;

    public ServerStepRunnable(final ServerActivity activity, final int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (step) {
            case 0: {
                // Age is in whole minutes by integer division: a download 125,000 ms ago gives
                // 125000/1000/60 = 2, which is compared with servers_expire_minutes. A missing
                // preference defaults to now, which gives an age of 0.
                final long now = AppUtils.now();
                if (((now - AppPrefs.getLongValue("data_serversDownloadTime",
                                now)) / 1000 / 60) > AppData.instance.servers_expire_minutes)
                {
                    // The first and third callbacks are step 3, which does nothing; the middle
                    // callback is step 4, which calls setupUi.
                    ServerApi.requestServersDefault(activity,
                            new ServerStepRunnable(activity, 3),
                            new ServerStepRunnable(activity, 4),
                            new ServerStepRunnable(activity, 3));
                }

                break;
            }
            case 1: {
                // A reconnect happens only when connectionState is 30 or 20; any other state hides
                // the overlay and closes.
                if (activity.connectionState == 30 || activity.connectionState == 20) {
                    activity.startVpnConnection();
                    break;
                }

                activity.hideOverlayAndClose();

                break;
            }
            case 2:
                activity.hideOverlayAndClose();
                break;
            case 3:
                break;
            case 4:
                activity.setupUi();
                break;
            case 5: {
                if (activity.connectionState == 30 || activity.connectionState == 20) {
                    final ServerStepRunnable reconnectStep = new ServerStepRunnable(activity, 8);

                    VpnLauncher.stopVpnService(activity);

                    // new Handler() binds to the calling thread's looper, and the follow-up step
                    // runs on it after 3000 ms.
                    new Handler().postDelayed(reconnectStep, 3000);
                    break;
                }

                activity.hideOverlayAndClose();
            }
            break;
            case 6: {
                if (activity.connectionState == 30 || activity.connectionState == 20) {
                    final ServerStepRunnable configStep = new ServerStepRunnable(activity, 7);

                    VpnLauncher.stopVpnService(activity);

                    new Handler().postDelayed(configStep, 3000);
                    break;
                }

                activity.hideOverlayAndClose();
            }
            break;
            case 7: {
                // The same step-1 runnable is passed as both callbacks, so step 1 runs however the
                // config request ends.
                final ServerStepRunnable reconnect = new ServerStepRunnable(activity, 1);
                boolean withProxy = ServerApi.isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked");
                ServerApi.requestServerConfig(activity, 0, withProxy, reconnect, reconnect);
            }
            break;
            default: {
                activity.startVpnConnection();
                break;
            }
        }
    }
}
