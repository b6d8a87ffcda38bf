/*
 * Acts on the install-referrer client's setup result. On OK the client is handed, together with
 * the welcome screen, to a background task that reads the referrer. Any other code is logged with
 * its value and the connection is closed here. Either way, exactly one side ends the client's
 * connection.
 */
package referrer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.torbetec.vpn.DebugHandler;
import com.torbetec.vpn.WelcomeActivity;

import app.dispatch.DispatchRunnable;

/**
 * Install-referrer connection of the welcome screen (kind 16, the only one created). Once the
 * Play Store service is connected the referrer is read on a background thread (DispatchRunnable
 * kind 19, which stores it and ends the connection); any other answer ends the connection.
 */
public final class ReferrerListener implements InstallReferrerStateListener {
    public final InstallReferrerClient client;
    public final int kind;
    public final WelcomeActivity activity;

    public ReferrerListener(InstallReferrerClient client, int kind, WelcomeActivity activity) {
        this.client = client;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            // The referrer read is a blocking call into the store service, so it runs on a new
            // thread instead of the thread that delivers this callback.
            new Thread(new DispatchRunnable(this.client, 19, this.activity)).start();
            return;
        }
        DebugHandler.LogAppMetrica(this.activity, "WA InstallReferrer setup failed", "responseCode", String.valueOf(responseCode));
        this.client.endConnection();
    }

    @Override
    public final void onInstallReferrerServiceDisconnected() {
    }
}
