/*
 * Handles the report screen buttons. Action 1 sends the typed email and message through ServerApi
 * and then reveals the success panel with a slide, and every other action closes the screen.
 */
package com.torbetec.vpn;

import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ServerApi;

/**
 * Click listeners for ReportActivity buttons, selected by action number.
 */
public final class ReportClickListener implements View.OnClickListener {
	public final int action;
	public final ReportActivity activity;
	public ReportClickListener(ReportActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0:
				activity.closeScreen();
				break;
			case 1: // Send the report and show the success panel
				EditText emailText = activity.findViewById(R.id.email);
				EditText reportText = activity.findViewById(R.id.report);
				// The request carries the connected flag only when ServerApi reports a connection
				// and the stored start check is true.
				boolean connected = ServerApi.isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked");
				ServerApi.reportProblem(activity, emailText.getText().toString(), reportText.getText().toString(), connected);
				ConstraintLayout csSuccessMain = activity.findViewById(R.id.sendReportSucess);
				ConstraintLayout csMainReport = activity.findViewById(R.id.csMainReport);
				ConstraintLayout emailHelp = activity.findViewById(R.id.layoutEmailHelp);
				csSuccessMain.setVisibility(View.VISIBLE);
				emailHelp.setVisibility(View.VISIBLE);
				// Posting to the panel runs the slide after the next layout pass, so
				// LayoutSlideTask reads the panel's measured height.
				csMainReport.post(new LayoutSlideTask(csMainReport, csSuccessMain, 0));
				break;
			case 2:
				activity.closeScreen();
				break;
			case 3:
				activity.closeScreen();
				break;
			default:
				activity.closeScreen();
				break;
		}
	}
}
