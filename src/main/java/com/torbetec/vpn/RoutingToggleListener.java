/*
 * Checked-change listener with two modes chosen by the action code. 0 enables or disables a pair
 * of buttons along with the switch, and any other value toggles one routing item in
 * RoutingActivity. The target and data fields are typed loosely and cast per mode, so the
 * constructor arguments must match the chosen action.
 */
package com.torbetec.vpn;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CompoundButton;

import java.util.HashMap;

public final class RoutingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final KeyEvent.Callback target;
    public final Object data;

    public RoutingToggleListener(KeyEvent.Callback target, Object data, int action) {
        this.action = action;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        KeyEvent.Callback callback = target;
        switch (action) {
            case 0:
                Button firstButton = (Button) callback;
                Button secondButton = (Button) data;
                firstButton.setEnabled(isChecked);
                secondButton.setEnabled(isChecked);
                return;
            default:
                RoutingActivity activity = (RoutingActivity) callback;
                RoutingItem item = (RoutingItem) data;
                // Acting only on a real change avoids a duplicate event and a duplicate preference
                // write when the switch is set to the value the item already has.
                if (item.enabled != isChecked) {
                    item.enabled = isChecked;
                    // The parameter key names the new state and its value is the item's status.
                    // For example, switching on status "video" logs routing_active=video and
                    // writes true under "routing_video".
                    Analytics.logEventWithParam(activity, "SwitchRouting", isChecked ? "routing_active" : "routing_inactive", item.status);
                    AppPrefs.putBoolean("routing_" + item.status, isChecked);
                }
                return;
        }
    }
}
