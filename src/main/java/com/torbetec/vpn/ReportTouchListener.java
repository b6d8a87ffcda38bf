package com.torbetec.vpn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener for ReportActivity — clears the field when its right edge is tapped.
 */
public final class ReportTouchListener implements View.OnTouchListener {

	public final ReportActivity activity;
	public final EditText editText;
	public ReportTouchListener(ReportActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only an ACTION_UP at or past 50 px left of the field's right edge clears the field, and
		// returning true consumes it.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= editText.getWidth() - 50) {
			editText.setText("");
			activity.validateEmail();
			activity.updateSubmitButton();
			return true;
		}
		// All other events still revalidate and return false, so the field keeps its normal touch
		// handling.
		activity.validateEmail();
		activity.updateSubmitButton();
		return false;
	}
}
