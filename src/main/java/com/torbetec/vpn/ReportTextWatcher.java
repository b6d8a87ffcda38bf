package com.torbetec.vpn;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * TextWatcher for ReportActivity email input.
 * Shows/hides clear icon, validates email, enables/disables submit button.
 */
public final class ReportTextWatcher implements TextWatcher {

	public final ReportActivity activity;
	public final TextView errorView;

	public ReportTextWatcher(ReportActivity activity, TextView errorView) {
		this.activity = activity;
		this.errorView = errorView;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorView.setVisibility(View.GONE);
		}
		// The email is validated on every change, including an empty field, before the submit
		// state is updated.
		activity.validateEmail();
		activity.updateSubmitButton();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
}
