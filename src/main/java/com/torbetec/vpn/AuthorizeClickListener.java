/*
 * One click listener shared by several AuthorizeActivity buttons, with the action code set at
 * construction choosing what a click does. 0 finishes authorization, 1 submits the typed email,
 * and any other value starts Google sign-in, guarded by the activity's isSubmitting flag.
 */
package com.torbetec.vpn;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public final class AuthorizeClickListener implements View.OnClickListener {
    public final int action;
    public final AuthorizeActivity activity;

    public AuthorizeClickListener(AuthorizeActivity authorizeActivity, int action) {
        this.action = action;
        this.activity = authorizeActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.finishAuthorization();
                return;
            case 1:
                this.activity.submitEmail();
                return;
            default:
                AuthorizeActivity authorizeActivity = this.activity;
                // Guards against starting a second Google sign-in while one is running.
                if (!authorizeActivity.isSubmitting) {
                    authorizeActivity.isSubmitting = true;
                    // The trimmed email field text is saved under "lastEnteredText" before control
                    // passes to Google sign-in.
                    AppPrefs.putString(
                            "lastEnteredText",
                            ((TextInputEditText) authorizeActivity.findViewById(R.id.textEditEmail)).getText().toString().trim()
                    );
                    Analytics.logEvent(this.activity, "AuthByGoogleFromAuthorize");
                    // The runnable handed to ConnectToGoogle is AuthorizeRunnable action 0. It
                    // queries the server with the Google mail, and its final step clears
                    // isSubmitting again.
                    GoogleConnection.ConnectToGoogle(
                            this.activity,
                            new AuthorizeRunnable(this.activity, 0)
                    );
                    return;
                }
                return;
        }
    }
}
