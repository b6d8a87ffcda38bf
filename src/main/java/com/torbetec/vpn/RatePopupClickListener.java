/*
 * Handles clicks inside the rating popup, where one class serves several buttons of the same popup
 * view. The action number given at construction picks what a click does. Action 0 logs a bad
 * rating, swaps in the feedback layout and opens the keyboard on the feedback field. Every other
 * number passes the activity and the popup view to PopupHelper.onPopupClick. All lookups go
 * through the stored popup view rather than the clicked view, so the ids must exist in that view.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;

import ui.PopupHelper;

/**
 * Click listeners for the rating popup, selected by action number.
 */
public final class RatePopupClickListener implements View.OnClickListener {

	/**
	 * Fixed for the life of the listener; 0 is the only value with its own branch.
	 */
	public final int action;
	public final MainActivity activity;
	public final View view;
	public RatePopupClickListener(MainActivity activity, View view, int action) {
		this.action = action;
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0:
				// Negative rating button - show additional feedback section
				Analytics.logEvent(activity, "RateBad");
				// A bad rating swaps the rating layout for the feedback layout inside the popup
				// view.
				ConstraintLayout rateLayout = view.findViewById(R.id.rate_home_layout);
				rateLayout.setVisibility(View.GONE);
				ConstraintLayout additionalLayout = view.findViewById(R.id.rate_feedback_layout);
				additionalLayout.setVisibility(View.VISIBLE);
				// Focus and show keyboard for extra field
				TextInputEditText extraField = view.findViewById(R.id.rate_feedback_edit);
				extraField.requestFocus();
				boolean focused = extraField.requestFocus();
				// The keyboard is requested only when focus was granted.
				if (focused) {
					InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager != null) {
						// SHOW_IMPLICIT marks the request as not user-initiated, so the system may
						// choose not to show the keyboard.
						inputMethodManager.showSoftInput(extraField, InputMethodManager.SHOW_IMPLICIT);
					}
				}
				break;
			default:
				// Every other action hands the popup view to PopupHelper.
				PopupHelper.onPopupClick(activity, view);
				break;
		}
	}
}
