package com.torbetec.vpn;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.Objects;

/**
 * Editor action listeners for RoutingActivity input fields.
 */
public final class RoutingEditorActionListener implements TextView.OnEditorActionListener {
    public final int action;
    public final RoutingActivity activity;

    public RoutingEditorActionListener(RoutingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
	public boolean onEditorAction(TextView view, int actionId,
			KeyEvent keyEvent) {
        boolean handled = false;
        switch (action) {
            case 0:
                // Search reloads the tab that is showing: urls refreshes, and any other tab loads
                // routes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (Objects.equals(activity.currentTab, "urls")) {
                        activity.refreshRoutes();
                    } else {
                        activity.loadRoutes();
                    }
                    handled = true;
                }
                return handled;
            default:
                // Go adds the typed link. Returning false leaves
                // other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    activity.addLink();
                    handled = true;
                }
                return handled;
        }
    }
}
