package com.torbetec.vpn;

import android.content.Intent;
import android.view.View;

import app.config.ServerApi;
import ui.PopupHelper;

/**
 * Click listener that dismisses the popup (actions 0 and 1) or acts on its target: 3 asks the mail
 * confirmation screen for the mail status, 4 and 5 run a Runnable, 7 buys the tariff selected on
 * the tariffs screen, 8 accepts the privacy terms on the welcome screen.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int action;
	public final Object target;
	public ActionClickListener(int action) {
		this(action, null);
	}

	public ActionClickListener(int action, Object target) {
		this.action = action;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0:
				// Both actions only dismiss the popup.
				PopupHelper.dismiss();
				break;
			case 3:
				((MailConfirmActivity) target).requestMailStatus();
				break;
			case 4:
			case 5:
				((Runnable) target).run();
				break;
			case 7: {
				TariffsActivity activity = (TariffsActivity) target;
				if (activity.tariff == null) {
					break;
				}
				// A payment is made for the signed-in mail: without one the user signs in first,
				// and AuthorizeActivity comes back to the tariffs screen (pendingNavigation 2).
				if (!AppData.instance.isAuthComplete) {
					AuthorizeActivity.pendingNavigation = 2;
					Intent intent = new Intent(activity, AuthorizeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtras(AppData.instance.ToBundle());
					activity.startActivity(intent);
					break;
				}
				// The loader shows until the pay link opens (TariffTask 3, then 5), the request
				// fails (4) or the 5 s timeout hides it.
				new TariffTask(activity, 6).run();
				boolean withProxy = ServerApi.isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked");
				ServerApi.requestPaymentCreate(activity, 0, withProxy, activity.tariff,
						new TariffTask(activity, 2), new TariffTask(activity, 3), new TariffTask(activity, 4));
				break;
			}
			case 8: {
				WelcomeActivity activity = (WelcomeActivity) target;
				// Stored once; startLaunchFlow then never asks again.
				AppPrefs.putString("privacy_accepted", "true");
				if (activity.privacyDialog != null) {
					activity.privacyDialog.dismiss();
				}
				activity.loadSdn();
				break;
			}
			default:
				PopupHelper.dismiss();
				break;
		}
	}
}
