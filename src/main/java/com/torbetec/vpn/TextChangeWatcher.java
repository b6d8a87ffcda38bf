/*
 * Text watcher that works only in onTextChanged, on every edit, with the action code choosing the
 * reaction and the target cast to match. 0 clears the error state of a TextInputLayout, 1 runs a
 * PayLinkLoader, 2 updates the RoutingActivity list for its current tab, and any other code runs
 * the target as a Runnable.
 */
package com.torbetec.vpn;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import payment.PayLinkLoader;

public final class TextChangeWatcher implements TextWatcher {
    public final int action;
    public final Object target;

    public TextChangeWatcher(int i, Object target) {
        this.action = i;
        this.target = target;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (action) {
            case 0: {
                ((TextInputLayout) this.target).setErrorEnabled(false);
                return;
            }
            case 1: {
                ((PayLinkLoader) this.target).run();
                return;
            }
            case 2: {
                RoutingActivity activity = (RoutingActivity) this.target;
                // On the "urls" tab the routes are refreshed. Any other tab, including a null
                // currentTab, reloads them instead.
                if (Objects.equals(activity.currentTab, "urls")) {
                    activity.refreshRoutes();
                } else {
                    activity.loadRoutes();
                }
                return;
            }
            // Any action other than 0 to 2 runs a Runnable.
            default: {
                ((Runnable) this.target).run();
            }
        }
    }
}
