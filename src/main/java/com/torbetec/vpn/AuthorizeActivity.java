/*
 * Runs the sign-in screen. The user either signs in with Google or submits an email address, which
 * is checked against a pattern and sent to ServerApi; submission is refused until the agreement
 * toggle is checked. Outcomes come back through AuthorizeRunnable callbacks, and isSubmitting
 * blocks a second submission while one is pending. The static pendingNavigation decides where
 * finishAuthorization goes: 2 opens TariffsActivity with an AppData snapshot, and any other value
 * closes this screen. Like the other screens, it restores AppData from saved state and returns to
 * WelcomeActivity when IsAppDataExist is false.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.config.ServerApi;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import listeners.FocusChangeListener;


import java.util.HashMap;
import java.util.regex.Pattern;

public class AuthorizeActivity extends Activity {
    /**
     * Static, so it is shared by all instances and survives recreation within the same process. It
     * is reset to 0 after each finishAuthorization and on every redirect to WelcomeActivity.
     */
    public static int pendingNavigation = 0;
    public boolean isSubmitting;

    /**
     * Saves the typed text so setupViews can refill the field next time. On the TariffsActivity
     * path this screen is not finished.
     */
    public final void finishAuthorization() {
        String mail = ((TextInputEditText) findViewById(R.id.textEditEmail)).getText().toString().trim();
        AppPrefs.putString("lastEnteredText", mail);
        int navigation = pendingNavigation;
        if (navigation == 2) {
            Intent intent = new Intent(this, TariffsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtras(AppData.instance.ToBundle());
            startActivity(intent);
        } else {
            finish();
        }
        pendingNavigation = 0;
        overridePendingTransition(R.anim.alpha_back, R.anim.alpha_back);
    }

    public final void submitEmail() {
        // Ignores repeat taps while a request is in flight. The flag is cleared on invalid input,
        // in setupViews and in onResume.
        if (!this.isSubmitting) {
            ToggleButton agreementToggle = (ToggleButton) findViewById(R.id.toggleButtonAgreement);
            if (!agreementToggle.isChecked()) {
                return;
            }
            Analytics.logEvent(this, "AuthEnterEmail");
            TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.tilEmail);
            TextInputEditText textInputEditText = (TextInputEditText) findViewById(R.id.textEditEmail);
            this.isSubmitting = true;
            String mail = textInputEditText.getText().toString().trim();
            AppPrefs.putString("lastEnteredText", mail);
            // The local part is letters, digits, underscore, hyphen or plus, optionally in
            // dot-separated segments. Then come @, a domain label, any dotted segments and a final
            // segment of at least two letters, so a one-letter or numeric ending fails.
            if (Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(mail).matches()) {
                AppUtils.hideKeyboard(this);
                // The first and third callbacks share AuthorizeRunnable id 1 and the second uses
                // id 2. ServerApi decides which outcome each slot stands for.
                ServerApi.requestAuthWithMailStatus(this, mail, new AuthorizeRunnable(this, 1), new AuthorizeRunnable(this, 2), new AuthorizeRunnable(this, 1));
                return;
            }
            // Clearing the flag lets the user correct the address and submit again.
            this.isSubmitting = false;
            textInputLayout.setError(getString(R.string.auth_wrong_email));
        }
    }

    public final void setupViews() {
        if (AppUtils.isTv(this)) {
            setContentView(R.layout.authorize_view_land);
        } else {
            setContentView(R.layout.authorize_view);
        }
        this.isSubmitting = false;
        TextView policyView = (TextView) findViewById(R.id.textViewPolicy);
        HashMap links = new HashMap();
        // Both link targets are paths under AppData's website_url, so they follow whatever value
        // loading or a Bundle restore set.
        links.put(getString(R.string.link_text_offer), AppData.instance.website_url + "/agreement");
        links.put(getString(R.string.link_text_privacy), AppData.instance.website_url + "/confidence");
        AppUtils.setLinks(policyView, this, getString(R.string.auth_description), links);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new AuthorizeClickListener(this, 0));
        Button skipButton = (Button) findViewById(R.id.buttonAuthSkip);
        skipButton.setOnClickListener(new AuthorizeClickListener(this, 1));
        Button googleButton = (Button) findViewById(R.id.buttonAuthOk);
        String googleLabel = getString(R.string.auth_login_with_google);
        Drawable googleIcon = getDrawable(R.drawable.google_icon);
        if (googleIcon != null) {
            // The leading space is replaced by the icon span
            SpannableString spannableString = new SpannableString("  " + googleLabel);
            // Only character 0 is covered, so the second space remains as a gap before the label.
            spannableString.setSpan(new DrawableSpan(googleIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            googleButton.setText(spannableString);
        } else {
            googleButton.setText(googleLabel);
        }
        googleButton.setOnClickListener(new AuthorizeClickListener(this, 2));
        ToggleButton agreementToggle = (ToggleButton) findViewById(R.id.toggleButtonAgreement);
        agreementToggle.setOnCheckedChangeListener(new RoutingToggleListener(skipButton, googleButton, 0));
        // The listener is attached first, then the toggle is forced off and both buttons disabled.
        // The screen therefore opens with the agreement unticked, even after recreation.
        agreementToggle.setChecked(false);
        skipButton.setEnabled(false);
        googleButton.setEnabled(false);
        TextInputLayout textInputLayout = (TextInputLayout) findViewById(R.id.tilEmail);
        TextInputEditText textInputEditText = (TextInputEditText) findViewById(R.id.textEditEmail);
        // Refills the text last saved by submitEmail or finishAuthorization.
        textInputEditText.setText(AppPrefs.getString(this, "lastEnteredText"));
        textInputEditText.addTextChangedListener(new TextChangeWatcher(0, textInputLayout));
        textInputEditText.setOnEditorActionListener(new EditorActionListener(this, textInputEditText, 0));
        textInputEditText.setOnFocusChangeListener(new FocusChangeListener(2, textInputLayout));
        AppUtils.finishLayout(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result, whatever its request code, goes to GoogleConnection with the flag
        // already set. AuthorizeRunnable id 0 gets the outcome.
        this.isSubmitting = true;
        GoogleConnection.OnActivityResult(this, requestCode, intent, new AuthorizeRunnable(this, 0));
    }

    @Override
    public final void onBackPressed() {
        // Back takes the same path as a finished sign-in, so a pendingNavigation of 2 still opens
        // TariffsActivity.
        finishAuthorization();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        AppData.instance.RestoreFromBundle(bundle);
        if (!AppData.instance.IsAppDataExist()) {
            pendingNavigation = 0;
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return;
        }
        Analytics.logEvent(this, "OpenAuthorizeActivity");
        setupViews();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        AppData.instance.RestoreFromBundle(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AppData.instance.IsAppDataExist()) {
            pendingNavigation = 0;
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return;
        }
        // Reset on every resume, so returning to the screen allows a new submission.
        this.isSubmitting = false;
        if (findViewById(R.id.textViewPolicy) == null) {
            setupViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Writes the shared singleton into this activity's saved state so onCreate or
        // onRestoreInstanceState can rebuild it.
        AppData.instance.SaveToBundle(bundle);
    }
}
