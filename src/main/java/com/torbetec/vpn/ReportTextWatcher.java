/*
 * Reacts to each edit of the report message field by toggling its label and rechecking the email
 * and the submit button on the activity.
 */
package com.torbetec.vpn;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * TextWatcher for the ReportActivity message field.
 * Shows/hides its label, validates email, enables/disables submit button.
 */
public final class ReportTextWatcher implements TextWatcher {

	public final ReportActivity activity;
	public final TextView messageLabel;

	public ReportTextWatcher(ReportActivity activity, TextView messageLabel) {
		this.activity = activity;
		this.messageLabel = messageLabel;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The label shows only while the field holds at least one character.
		if (s.length() > 0) {
			messageLabel.setVisibility(View.VISIBLE);
		} else {
			messageLabel.setVisibility(View.GONE);
		}
		activity.validateEmail();
		activity.updateSubmitButton();
	}

	/**
	 * Only onTextChanged does work, and the other two callbacks are empty.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
