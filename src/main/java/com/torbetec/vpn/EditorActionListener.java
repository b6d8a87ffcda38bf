/*
 * Keyboard action handler shared by two screens, chosen by the action code. With 0 the activity
 * and view are cast to AuthorizeActivity and TextInputEditText; any other value treats them as
 * MainActivity and a plain view. On IME_ACTION_GO both hide the keyboard, and the authorize case
 * also submits the email. Returning true consumes the action, while false for other actions leaves
 * the default handling in place.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;


public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int action;
    public final Activity activity;
    public final View view;

    public EditorActionListener(Activity activity, View view, int i) {
        this.action = i;
        this.activity = activity;
        this.view = view;
    }

    // Only the "go" IME action is handled.
    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.action) {
            case 0: {
                // The casts run before the action check, so a mismatched activity or view type
                // throws even for actions other than go.
                AuthorizeActivity authorizeActivity = (AuthorizeActivity) this.activity;
                TextInputEditText textInputEditText = (TextInputEditText) this.view;
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                AppUtils.hideKeyboard(authorizeActivity, textInputEditText);
                authorizeActivity.submitEmail();
                return true;
            }
            default: {
                MainActivity mainActivity = (MainActivity) this.activity;
                if (actionId != EditorInfo.IME_ACTION_GO) {
                    return false;
                }
                // On MainActivity the keyboard is only hidden; nothing is submitted.
                AppUtils.hideKeyboard(mainActivity, this.view);
                return true;
            }
        }
    }
}
