/*
 * Checks and requests Android battery-optimization and background-data settings for the app. The
 * Check methods hand their work to the AppUtils.getIO() executor through BackgroundCheckTask. The
 * Request methods open a system screen or a dialog on the calling thread. The public
 * runAfterDozeCheck and runAfterBackgroundCheck expose the private checks to other classes. Both
 * checks and both Request methods catch exceptions and log them through DebugHandler.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

public class SettingsHandler {
    /**
     * Runs on the AppUtils.getIO() executor, so action runs off the calling thread.
     */
    public static void CheckDozeMode(Activity activity, Runnable action) {
        AppUtils.getIO().execute(new BackgroundCheckTask(activity, action, 1));
    }

    /**
     * The action runs whether or not a PowerManager is available. It is skipped only if an earlier
     * step throws, and an exception from the action itself is logged as well.
     */
    private static void runDozeModeCheck(Activity activity, Runnable action) {
        try {
            String packName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

            if (pm != null) {
                pm.isIgnoringBatteryOptimizations(packName);
            }

            action.run();
        } catch (Exception ex) {
            DebugHandler.LogAppMetrica(activity, "CheckDozeMode Error", "Error", ex.toString());
        }
    }

    public static void CheckBackgroundStatus(Activity activity, Runnable action) {
        // getRestrictBackgroundStatus exists only from API 24, so on older devices nothing is
        // scheduled and the action never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppUtils.getIO().execute(new BackgroundCheckTask(activity, action, 0));
        }
    }

    private static void runBackgroundStatusCheck(Activity activity, Runnable action) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A missing ConnectivityManager still runs the action.
            if (connectivityManager == null) {
                action.run();
                return;
            }

            connectivityManager.getRestrictBackgroundStatus();
            action.run();
        } catch (Exception ex) {
            DebugHandler.LogAppMetrica(activity, "CheckBackgroundStatus Error", "Error", ex.toString());
        }
    }

    public static void RequestDozeMode(Activity activity) {
        try {
            Intent intent = new Intent();
            String packName = activity.getPackageName();
            intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The "package:" URI names this app as the one to exempt; an exception, such as no
            // activity handling the intent, is logged instead of crashing.
            intent.setData(Uri.parse("package:" + packName));
            activity.startActivity(intent);
        } catch (Exception ex) {
            DebugHandler.LogAppMetrica(activity, "RequestDozeMode Error", "Error", ex.toString());
        }
    }

    public static void RequestBackgroundStatus(Activity activity) {
        try {
            // The dialog cannot be dismissed by back or by touching outside it, so one of its two
            // buttons must be pressed; each button gets a BackgroundStatusDialogListener that
            // differs only by its int argument.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.global_request_background_status_title)
                    .setMessage(R.string.global_request_background_status_description)
                    .setPositiveButton(R.string.global_request_background_status_ok, new BackgroundStatusDialogListener(activity, 0))
                    .setNegativeButton(R.string.global_request_background_status_discard, new BackgroundStatusDialogListener(activity, 1))
                    .setCancelable(false)
                    .show();
        } catch (Exception ex) {
            DebugHandler.LogAppMetrica(activity, "RequestBackgroundStatus Error", "Error", ex.toString());
        }
    }

    public static void onBackgroundStatusAccepted(Activity a, DialogInterface dialog, int which) {
        openBackgroundStatusSettings(a, dialog, which);
    }

    public static void onBackgroundStatusDiscarded(Activity a, DialogInterface dialog, int which) {
        showBackgroundStatusToast(a, dialog, which);
    }

    public static void runAfterBackgroundCheck(Activity a, Runnable action) {
        runBackgroundStatusCheck(a, action);
    }

    public static void runAfterDozeCheck(Activity a, Runnable action) {
        runDozeModeCheck(a, action);
    }

    /**
     * dialog and which are not used. There is no try/catch here, unlike RequestDozeMode, so a
     * failing startActivity propagates to the caller.
     */
    private static void openBackgroundStatusSettings(Activity a, DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        // Uri.fromParts builds the same "package:" form as RequestDozeMode, with the scheme and
        // the package name passed separately.
        Uri uri = Uri.fromParts("package", a.getPackageName(), null);
        intent.setData(uri);
        a.startActivity(intent);
    }

    private static void showBackgroundStatusToast(Activity a, DialogInterface dialog, int which) {
        Toast.makeText(a, R.string.global_request_background_status_message, Toast.LENGTH_SHORT).show();
    }
}
