/*
 * Keeps the email field's decoration in step with its content. On every change, onTextChanged
 * shows the label and a right-hand drawable while the text is non-empty, hides both when it is
 * empty, and then asks ReportActivity to recompute the submit button. Android calls onTextChanged
 * before afterTextChanged for each edit, so the error line is hidden after the submit state has
 * been updated.
 */
package com.torbetec.vpn;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * TextWatcher for the ReportActivity email field — label, clear icon and error reset.
 */
@SuppressLint("UseCompatLoadingForDrawables")
public final class ReportEmailWatcher implements TextWatcher {

	public final ReportActivity activity;
	public final TextView emailLabel;
	public final EditText inputField;
	public final TextView errorView;
	public ReportEmailWatcher(ReportActivity activity, TextView emailLabel, EditText inputField, TextView errorView) {
		this.activity = activity;
		this.emailLabel = emailLabel;
		this.inputField = inputField;
		this.errorView = errorView;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit hides the error, including one that empties the field.
		errorView.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Deleting the last character gives length 0 and takes the else branch.
		boolean hasText = s.length() > 0;
		if (hasText) {
			emailLabel.setVisibility(View.VISIBLE);
			// The right compound drawable is shown only while there is text. Passing null for all
			// four positions removes it.
			inputField.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(R.drawable.text_b), null);
		} else {
			emailLabel.setVisibility(View.GONE);
			inputField.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// The submit state is recomputed on every change, whether the text is empty or not.
		activity.updateSubmitButton();
	}
}
