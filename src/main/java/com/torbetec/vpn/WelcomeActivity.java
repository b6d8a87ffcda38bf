/*
 * Launch screen that drives app start-up. onCreate resets the launch counters and timing fields,
 * shows the layout and, on devices that are not TVs, starts the install-referrer connection.
 * onResume schedules a WelcomeStepTask one second later while lastStatus is still on_create or
 * privacy_request. startLaunchFlow counts the attempt and shows the privacy dialog until it has
 * been accepted, and otherwise moves to the DNS step through loadSdn. Later steps are
 * WelcomeStepTask instances with different codes, passed to ServerApi as callbacks. onStop reports
 * one LaunchStop_v2 event while statsReported is false.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.config.ServerApi;
import app.dispatch.DispatchRunnable;
import referrer.ReferrerListener;

import com.android.installreferrer.api.InstallReferrerClient;

import java.util.HashMap;

public class WelcomeActivity extends Activity {

    public static final int initialMode = 0;

    /**
     * While this is false, onStop logs the launch statistics. onCreate resets it for each new
     * instance.
     */
    public boolean statsReported = false;
    /**
     * onStop subtracts this from the current time to get launch_status_duration.
     */
    public long lastStatusTime = 0;
    public long launchStartTime = 0;
    public String lastLogStep = "";
    /**
     * onResume compares this value to decide whether to schedule the launch step again.
     */
    public String lastStatus = "";

    public Dialog privacyDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The install referrer is queried only on devices that are not TVs.
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new ReferrerListener(referrerClient, 16, this));
        }
        // Restore saved data
        AppData.instance.RestoreFromBundle(savedInstanceState);
        // The count is reset after the bundle restore, so a restored value never carries over.
        // Cached auth and server fallbacks compare this count with a threshold from prefs.
        AppData.instance.launchTries = 0;
        lastStatus = "on_create";
        lastLogStep = "on_create";
        launchStartTime = AppUtils.now();
        statsReported = false;
        setupContent();
        // Log statistics
        Analytics.logEvent(this, "LaunchStart");
    }

    /**
     * Sets the welcome layout and prepares the screen.
     */
    public final void setupContent() {
        setContentView(R.layout.activity_welcome);
        AppUtils.finishLayout(this);
        try {
            // A failure to register the receiver is logged and the screen still loads.
            VpnLauncher.registerReceiver(getApplicationContext());
        } catch (Exception ex) {
            DebugHandler.LogAppMetrica(this, "MA9.1 Error", "Error", ex.toString());
        }
    }

    @Override
    public final void onBackPressed() {
        // Prevent back navigation from welcome screen
    }

    @Override
    public final void onResume() {
        super.onResume();
        // If the status view is missing, the layout is not in place, so it is set up again before
        // the step is scheduled.
        if (findViewById(R.id.welcome_status) == null) {
            // Layout is missing, set it up again
            setupContent();
        }
        // startLaunchFlow sets lastStatus to start_connections, so a resume after it does not
        // schedule the step again unless lastStatus changes back to one of these two values.
        boolean canRetry = (lastStatus.equals("on_create") || lastStatus.equals("privacy_request"));
        if (!canRetry)
            return;
        logStatus("on_resume");
        // The step runs on the looper of the calling thread, which is the main thread in onResume,
        // after 1000 ms.
        new Handler().postDelayed(new WelcomeStepTask(this, 14), 1000);
    }

    public static void startLaunchFlow(WelcomeActivity activity) {
        // Each attempt raises the count. For example, with a threshold of 2, the first failed
        // attempt reports failure and the second may fall back to cached auth or servers.
        AppData.instance.launchTries++;
        activity.lastLogStep = "start_connections";
        activity.lastStatus = "start_connections";
        String accepted = AppPrefs.getString(activity, "privacy_accepted");
        // The dialog is shown only while privacy is not yet accepted and the activity is still
        // alive. If showing it throws, the launch carries on to loadSdn.
        if (AppUtils.isEmpty(accepted) && !activity.isFinishing() && !activity.isDestroyed()) {
            // Privacy terms not accepted yet
            try {
                activity.showPrivacyDialog();
                return;
            } catch (Exception ex) {
                DebugHandler.LogAppMetrica(activity, "ShowPrivacyScreen Error", "Error", ex.toString());
                activity.loadSdn();
                return;
            }
        }
        activity.loadSdn();
    }

    public final void loadSdn() {
        // The auth flag is cleared before the DNS step, so a repeated launch starts
        // unauthenticated.
        AppData.instance.isAuthComplete = false;
        logStatus("get_sdn");
        WelcomeStepTask sdnTask = new WelcomeStepTask(this, 4);
        // The same task is given as both callbacks, so step 4 runs whether the DNS check succeeds
        // or fails.
        ServerApi.checkDnsChallenge(WelcomeActivity.this, sdnTask, sdnTask);
    }

    public final void authenticateServer() {
        logStatus("server_auth");
        Runnable showStatus = new WelcomeStepTask(this, 0);
        Runnable onSuccess = new WelcomeStepTask(this, 15);
        Runnable onFailure = new WelcomeStepTask(this, 16);
        // Status updates, success and failure each come back as a separate WelcomeStepTask code.
        ServerApi.requestAuthWithCurrentMail(WelcomeActivity.this, showStatus, onSuccess, onFailure);
    }

    public final void onLaunchDone() {
        new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(this, 17));
    }

    public final void logStatus(String status) {
        // The update is always posted to the main looper, so logStatus can be called from network
        // callback threads.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 20, status));
    }

    public final void showPrivacyDialog() {
        logStatus("privacy_request");
        Analytics.logEvent(WelcomeActivity.this, "PrivacyShown");
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_privacy, null);
        Button acceptButton = dialogView.findViewById(R.id.button_accept);
        acceptButton.setOnClickListener(new ActionClickListener(8, this));
        acceptButton.requestFocus();
        TextView privacyTV = dialogView.findViewById(R.id.textview_privacy);
        HashMap<String, String> links = new HashMap<>();
        // Both links are built from the website string resource, with the same page suffixes that
        // AboutClickListener uses.
        links.put(getString(R.string.privacy_privacy), getString(R.string.website) + "/confidence");
        links.put(getString(R.string.privacy_agreement), getString(R.string.website) + "/agreement");
        AppUtils.setLinks(
                privacyTV,
                WelcomeActivity.this,
                getString(R.string.privacy_pdn), links);
        privacyDialog = new Dialog(WelcomeActivity.this);
        privacyDialog.setContentView(dialogView);
        // The window size is set after setContentView, so the dialog fills the screen.
        privacyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        privacyDialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11111 schedules step 2. GoogleConnection receives every result whatever the
        // code.
        if (requestCode == 11111) {
            new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(this, 2));
        }
        GoogleConnection.OnActivityResult(this, requestCode, data, new WelcomeStepTask(this, 12));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logStatus("onRequestPermissionsResult" + requestCode);
        // Only request code 8001 starts loading the default server list, with status, done and
        // failure steps.
        if (requestCode == 8001) {
            logStatus("app_data_loading");
            ServerApi.requestServersDefault(this, new WelcomeStepTask(this, 0), new WelcomeStepTask(this, 10), new WelcomeStepTask(this, 11));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Save data
        AppData.instance.SaveToBundle(state);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore saved data
        AppData.instance.RestoreFromBundle(savedInstanceState);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // onStop and onDestroy both post step 13, so it may run twice when the activity is torn
        // down.
        new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(this, 13));

        if (!statsReported) {
            // Log statistics
            final long now = AppUtils.now();
            final long statusTime = now - lastStatusTime;
            final long totalTime = now - launchStartTime;
            HashMap<String, Object> params = new HashMap<>();
            params.put("launch_tries", AppData.instance.launchTries);
            params.put("launch_last_status", lastStatus);
            // Times in milliseconds are turned into whole seconds by integer division before
            // formatting, so 4500 ms becomes 4.
            params.put("launch_status_duration", AppUtils.formatDuration(statusTime / 1000));
            params.put("launch_duration", AppUtils.formatDuration(totalTime / 1000));
            params.put("launch_logs", lastLogStep);
            Analytics.logEventWithParams(this, "LaunchStop_v2", params);
        }
    }

    @Override
    public final void onDestroy() {
        new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(this, 13));
        super.onDestroy();
    }

}
