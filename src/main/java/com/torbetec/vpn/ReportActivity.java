/*
 * Runs the report form: an email field and a message field, with a submit button that is enabled
 * only when both are filled and the email matches the address pattern. onCreate restores AppData,
 * sends the user to WelcomeActivity when no data exists, and otherwise builds the views and sets
 * the button state. onResume repeats the data check, builds the views if the email field is
 * missing and recomputes the button. Text watchers, touch listeners and click listeners with
 * numeric codes are created in setupViews and hold a reference back to this activity.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.regex.Pattern;

import com.torbetec.vpn.ActionTouchListener;

public class ReportActivity extends Activity
{
	/**
	 * Only ever makes the error view visible: an empty field gets the empty message, a mismatch
	 * gets the wrong-format message, and a valid address leaves the view as it is.
	 */
	public final void validateEmail() {
		final EditText eEmailEditText = findViewById(R.id.email);
		final TextView eEmailError = findViewById(R.id.email_error);

		if (eEmailEditText.getText().length() == 0) {
			eEmailError.setText(R.string.report_enter_email_empty);
			eEmailError.setVisibility(View.VISIBLE);
		} else if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
				.matcher(eEmailEditText.getText().toString()).matches()) {
			eEmailError.setText(R.string.report_enter_email_wrong);
			eEmailError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clickable, focusable and enabled are switched together, so a disabled button also cannot
	 * take D-pad focus.
	 */
	public final void updateSubmitButton() {
		final EditText eEmailEditText = findViewById(R.id.email);
		final EditText eMessageEditText = findViewById(R.id.report);
		final Button eSubmitButton = findViewById(R.id.submit);

		final boolean isEmailEmpty = eEmailEditText.getText().length() == 0;
		final boolean isEmailValid = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
				.matcher(eEmailEditText.getText().toString()).matches();
		final boolean isMessageEmpty = eMessageEditText.getText().length() == 0;

		final boolean isSubmitEnabled = !isEmailEmpty && !isMessageEmpty && isEmailValid;

		eSubmitButton.setClickable(isSubmitEnabled);
		eSubmitButton.setFocusable(isSubmitEnabled);
		eSubmitButton.setEnabled(isSubmitEnabled);
	}

	public final void closeScreen() {
		finish();
		// The fade_in/hold pair sets the animation used when this screen closes.
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	/**
	 * Both branches inflate report_screen, so TV and phone share one layout.
	 */
	public final void setupViews( ) {

		// Определяем флаг об ориентации
		if ( AppUtils.isTv(this) ) {
			// Рисуем макет
			setContentView(R.layout.report_screen);
		} else {
			setContentView(R.layout.report_screen);
		}

		final EditText eEmailEditText = findViewById(R.id.email);
		final TextView eEmailLabel = findViewById(R.id.email_finished);
		final TextView eEmailErrorView = findViewById(R.id.email_error);

		// After sign-in, the stored "userMail" is prefilled and marked with a green check.
		// Otherwise the field is left empty and shows a hint.
		if(AppData.instance.isAuthComplete) {
			eEmailLabel.setVisibility(View.VISIBLE);
			eEmailEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.ic_check_green), null);
			eEmailEditText.setText(AppPrefs.getStringValue("userMail"));
		} else {
			eEmailLabel.setVisibility(View.GONE);
			eEmailEditText.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, null);
			eEmailEditText.setHint(getString(R.string.report_enter_email));
		}

		final ReportEmailWatcher eReportEmailWatcher = new ReportEmailWatcher(this, eEmailLabel,
				eEmailEditText, eEmailErrorView);
		// The watcher is attached after the prefill, so setText above does not trigger it.
		eEmailEditText.addTextChangedListener(eReportEmailWatcher);
		eEmailEditText.setOnTouchListener(new ReportTouchListener(this, eEmailEditText));

		final EditText eReportMessageEditText = findViewById(R.id.report);
		final TextView eReportMessageLabel = findViewById(R.id.reportError);

		final ReportTextWatcher eReportTextWatcher = new ReportTextWatcher(this, eReportMessageLabel);
		// The message error label starts hidden.
		eReportMessageLabel.setVisibility(View.GONE);
		eReportMessageEditText.addTextChangedListener(eReportTextWatcher);

		// A touch listener with code 1 is placed on the root content view.
		findViewById(android.R.id.content).setOnTouchListener(new ActionTouchListener(1, this));

		// Вешаем обработчики
		((ImageButton)findViewById(R.id.closeBtn)).setOnClickListener(new ReportClickListener(this, 0));

		((Button)findViewById(R.id.submit)).setOnClickListener(new ReportClickListener(this, 1));

		((ConstraintLayout)findViewById(R.id.layoutEmailHelp)).setOnClickListener(new ReportClickListener(this, 2));

		((Button)findViewById(R.id.supportEmailBtn)).setOnClickListener(new ReportClickListener(this, 3));
		((ImageButton)findViewById(R.id.closeSentFormBtn)).setOnClickListener(new ReportClickListener(this, 4));

		final ConstraintLayout eSendReportSuccess = findViewById(R.id.sendReportSucess);
		// The success panel starts hidden.
		eSendReportSuccess.setVisibility(View.GONE);

		AppUtils.finishLayout(this);
	}

	@Override
	public final void onBackPressed() {
		closeScreen();
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		// Определяем флаг об ориентации
		if ( AppUtils.isTv(this) ) {
			// Обеспечиваем работу только в горизонтальном режиме
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			// Обеспечиваем работу только в вертикальном режиме
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Если сведенья не доступны - пропускаем на WelcomeActivity
		AppData.instance.RestoreFromBundle(bundle);
		if ( !AppData.instance.IsAppDataExist() )
		{
			Intent i = new Intent(this, WelcomeActivity.class);
			// The flags are distinct single bits, so adding them gives the same value as OR-ing
			// them.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);

			return;
		}

		setupViews();
		// updateSubmitButton looks up views that exist only after setContentView in setupViews, so
		// it must run second.
		updateSubmitButton();
	}

	@Override
	public final void onRestoreInstanceState(Bundle bundle)
	{
		// Стандартный вызов
		super.onRestoreInstanceState(bundle);

		// Восстанавливаем данные
		AppData.instance.RestoreFromBundle(bundle);
	}

	@Override
	public final void onResume() {
		// Стандартный вызов
		super.onResume();

		// Если сведенья не доступны - пропускаем на WelcomeActivity
		if( !AppData.instance.IsAppDataExist() )
		{
			Intent i = new Intent(this, WelcomeActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(i);

			return;
		}

		// Если макет еще не построен - строим
		EditText eEmailEditText = findViewById(R.id.email);
		// A null email field means onCreate returned before building the views.
		if (eEmailEditText == null)
		{
			setupViews();
		}

		// The button state is recomputed on every resume.
		updateSubmitButton();
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		// Стандартный вызов
		super.onSaveInstanceState(bundle);

		// Сохраняем данные
		AppData.instance.SaveToBundle(bundle);
	}
}
