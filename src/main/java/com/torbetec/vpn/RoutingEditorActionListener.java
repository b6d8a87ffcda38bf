package com.torbetec.vpn;

import android.view.KeyEvent;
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
                // 3 is EditorInfo.IME_ACTION_SEARCH. Search reloads the tab that is showing: urls
                // refreshes, and any other tab loads routes.
                if (actionId == 3) {
                    if (Objects.equals(activity.currentTab, "urls")) {
                        activity.refreshRoutes();
                    } else {
                        activity.loadRoutes();
                    }
                    handled = true;
                }
                return handled;
            default:
                // 2 is EditorInfo.IME_ACTION_GO, which adds the typed link. Returning false leaves
                // other actions to default handling.
                if (actionId == 2) {
                    activity.addLink();
                    handled = true;
                }
                return handled;
        }
    }
}
