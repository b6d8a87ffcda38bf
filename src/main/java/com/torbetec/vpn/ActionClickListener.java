package com.torbetec.vpn;

import android.view.View;

import ui.PopupHelper;

/**
 * Click listener that dismisses the popup.
 */
public final class ActionClickListener implements View.OnClickListener {
	public final int action;
	public ActionClickListener(int action) {
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0:
				// Both actions only dismiss the popup.
				PopupHelper.dismiss();
				break;
			default:
				PopupHelper.dismiss();
				break;
		}
	}
}
