package com.torbetec.vpn;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.config.ServerApi;
import com.torbetec.vpn.receiver.WidgetProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

/**
 * Runnable steps of the WelcomeActivity launch flow, selected by step number.
 */
public final class WelcomeStepTask implements Runnable {

	public final int step;
	public final WelcomeActivity activity;

	public WelcomeStepTask(WelcomeActivity activity, int step) {
		this.step = step;
		this.activity = activity;
	}

	@Override
	public void run() {
		// Steps 0, 4, 11, 15 and 16 only repost another step to the main looper, so the step that
		// follows can touch views, dialogs and activities.
		switch (step) {
			case 0: {
				// Forward to the main thread to show the loading status
				// This step is passed to ServerApi as a callback, and the callback's thread is not
				// fixed here; step 1 sets a TextView, so it is posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 1));
				return;
			}
			case 1: {
				// Show the current loading status
				String statusMsg = AppData.instance.status;
				((TextView) activity.findViewById(R.id.txtError)).setText(statusMsg);
				return;
			}
			case 2: {
				// Google sign-in when no user mail is stored, then server authentication
				// Google sign-in is tried only when no mail is stored, no connection error is
				// recorded in memory or prefs, and the user has not signed out. Otherwise the flow
				// goes straight to server auth.
				boolean needsGoogleAuth = AppUtils.isEmpty(AppPrefs.getString(activity, "userMail"))
						&& !AppData.instance.isGoogleConnectionError
						&& !AppPrefs.getBoolean(activity, "googleConnectionError")
						&& !AppPrefs.getBoolean(activity, "is_signed_out");
				if (!needsGoogleAuth) {
					activity.authenticateServer();
					return;
				}
				activity.logStatus("google_auth");
				if (AppUtils.hasGoogleServices(activity)) {
					// Reuse the saved Google account while its token is still valid
					// through step 12, which runs authenticateServer with or without it.
					GoogleConnection.ConnectToGoogleSoft(activity, new WelcomeStepTask(activity, 12));
				} else {
					// Without Google services, step 12 is the callback that reaches
					// authenticateServer.
					GoogleConnection.ConnectToGoogle(activity,
							new WelcomeStepTask(activity, 12));
				}
				return;
			}
			case 3: {
				// App data could not be loaded: continue with stored data or retry later
				activity.logStatus("app_data_loading_failed");
				// If app data is already stored, the launch goes on despite the failure and no
				// retry is scheduled.
				if (AppData.instance.IsAppDataExist()) {
					activity.onLaunchDone();
					return;
				}
				try {
					VpnLauncher.stopVpnService(activity);
				} catch (Exception e) {
					DebugHandler.LogAppMetrica(activity, "WA2 Error", "Error", e.toString());
				}
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 9));
				// The delay grows by 10 s per earlier try. With launchTries 1 it is 10000 ms, with
				// 3 it is 30000 ms, and with 0 or less it stays at 10000 ms.
				int delayMs = 10000 + Math.max(0, AppData.instance.launchTries - 1) * 10000;
				// new Handler() binds to this thread's looper. This step reaches the main looper
				// through step 11.
				new Handler().postDelayed(new WelcomeStepTask(activity, 14), delayMs);
				return;
			}
			case 4: {
				// Forward to the main thread to check the VPN permission
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 6));
				return;
			}
			case 5: {
				// openMainMenu
				activity.statsReported = true;
				activity.logStatus("open_main_menu");
				// Ask the widget to refresh
				Intent requestRefresh = new Intent("com.torbetec.vpn.action.widget.refresh");
				requestRefresh.setClass(activity, WidgetProvider.class);
				activity.sendBroadcast(requestRefresh);
				long launchDuration = AppUtils.now() - activity.launchStartTime;
				HashMap<String, Object> stats = new HashMap<>();
				stats.put("installerName",
						AppData.instance.installerName + " " + activity.getPackageName());
				stats.put("launchTries", AppData.instance.launchTries);
				stats.put("ie", VpnLauncher.isEmulator());
				stats.put("domain", AppPrefs.getStringValue("domainInUseEncoded"));
				stats.put("isAnyDataSkipped", AppData.instance.IsAnyDataSkipped());
				stats.put("launchDuration", AppUtils.formatDuration(launchDuration / 1000));
				Analytics.logEventWithParams(activity, "LaunchComplete", stats);
				Intent mainIntent = new Intent(activity, MainActivity.class);
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task, so
				// a second copy is not stacked on top.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// The current AppData is handed over as extras.
				mainIntent.putExtras(AppData.instance.ToBundle());
				activity.startActivity(mainIntent);
				return;
			}
			case 6: {
				// Ask for the VPN permission when requested, else continue with sign-in
				boolean requestVpnPermission = activity.getIntent().getBooleanExtra("vpnRequest", false);
				if (requestVpnPermission) {
					boolean requested = false;
					try {
						// prepare() returns null when consent is already held. In that case, or if
						// it throws, the flow falls through to step 2.
						Intent vpnIntent = VpnService.prepare(activity);
						if (vpnIntent != null) {
							// 11111 is the request code the consent result comes back with. This
							// step stops here and does not post step 2.
							activity.startActivityForResult(vpnIntent, 11111);
							requested = true;
						}
					} catch (ActivityNotFoundException e) {
						DebugHandler.LogAppMetrica(activity, "XRH requestVpnPermission Error", "Error ActivityNotFoundException",
								e.toString());
					} catch (NullPointerException e) {
						DebugHandler.LogAppMetrica(activity, "XRH requestVpnPermission Error", "Error NullPointerException", e.toString());
					}
					if (requested) {
						activity.logStatus("request_vpn");
						return;
					}
				}
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 2));
				return;
			}
			case 7: {
				// Server authentication failed: continue with stored data or retry later
				activity.logStatus("server_auth_failed");
				if (AppData.instance.IsAppDataExist()) {
					activity.onLaunchDone();
					return;
				}
				try {
					VpnLauncher.stopVpnService(activity);
				} catch (Exception e) {
					DebugHandler.LogAppMetrica(activity, "WA2 Error", "Error", e.toString());
				}
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 9));
				int delayMs = 10000 + Math.max(0, AppData.instance.launchTries - 1) * 10000;
				new Handler().postDelayed(new WelcomeStepTask(activity, 14), delayMs);
				return;
			}
			case 8: {
				// loadServerApp
				// Notification permission (Android 13+)
				try {
					if (Build.VERSION.SDK_INT >= 33) {
						int notifAccess = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
						boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
						if (notifAccess != PackageManager.PERMISSION_GRANTED && !denied) {
							activity.logStatus("ask_notification");
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 8001);
							// This returns before app data is requested. 8001 is the request code
							// the permission result arrives with.
							return;
						}
					}
				} catch (Exception e) {
					DebugHandler.LogAppMetrica(activity, "WA1 Error", "Error", e.toString());
				}
				activity.logStatus("app_data_loading");
				// The three callbacks run in order as step 0 (status), step 10 (continue) and step
				// 11 (failure).
				ServerApi.requestServersDefault(activity,
						new WelcomeStepTask(activity, 0),
						new WelcomeStepTask(activity, 10),
						new WelcomeStepTask(activity, 11));
				return;
			}
			case 9: {
				// Show the version label
				TextView version = activity.findViewById(R.id.versionName);
				version.setVisibility(View.VISIBLE);
				version.setText(activity.getString(R.string.version) + "2.8.1204");
				return;
			}
			case 10: {
				// Continue the launch
				activity.onLaunchDone();
				return;
			}
			case 11: {
				// Forward the load failure to the main thread
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 3));
				return;
			}
			case 12: {
				// authenticateServer after the Google sign-in fallback
				activity.authenticateServer();
				return;
			}
			case 13: {
				// Dismiss the privacy dialog if it is showing
				Dialog dialog = activity.privacyDialog;
				// privacyDialog is cleared only when the dialog was showing. A dialog that is not
				// showing stays referenced.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					activity.privacyDialog = null;
				}
				return;
			}
			case 14: {
				// Delayed retry of the launch flow
				WelcomeActivity.startLaunchFlow(activity);
				return;
			}
			case 15: {
				// Forward to the main thread to load app data
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 8));
				return;
			}
			case 16: {
				// Forward the server authentication failure to the main thread
				new Handler(Looper.getMainLooper()).post(new WelcomeStepTask(activity, 7));
				return;
			}
			default: {
				// routeAfterLaunch
				// This can be null, which the check below tolerates. The value is stored before
				// the check, so the stats in step 5 carry it.
				String installerPackageName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
				AppData.instance.installerName = installerPackageName;
				// GBox detection: reject launch when installed through GBox unless allowed
				if (installerPackageName != null
						&& installerPackageName.matches(".*gbox.*")
						&& !AppData.instance.isRunningInGBoxEnabled) {
					Analytics.logEvent(activity, "LaunchRejectByGBox");
					activity.logStatus("reject_by_gbox");
					try {
						new AlertDialog.Builder(activity)
								.setTitle(R.string.gbox_cant_be_launched_title)
								.setMessage(R.string.gbox_cant_be_launched_message)
								.setPositiveButton(R.string.gbox_cant_be_launched_accept,
										new RejectDialogListener(activity))
								.setNegativeButton(R.string.gbox_cant_be_launched_exit,
										new ExitOrDismissListener(0))
								.show();
					} catch (Exception e) {
						DebugHandler.LogAppMetrica(activity, "showGBoxAlert Error", "Error", e.toString());
					}
					return;
				}
				activity.logStatus("wait_open_main_menu");
				// new Handler() uses the calling thread's looper. Step 5 runs 100 ms later on it.
				new Handler().postDelayed(new WelcomeStepTask(activity, 5), 100);
				return;
			}
		}
	}
}
