/*
 * Handles clicks on the server screen, with the action code choosing the behavior. Code 0 logs an
 * analytics event and opens TariffsActivity with an AppData bundle, no history and no default
 * animation, then applies the fade_in/hold transition. Every other code closes the server screen.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.view.View;

public final class ServerClickListener implements View.OnClickListener {
    public final int action;
    public final ServerActivity activity;

    public ServerClickListener(final ServerActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {
            case 0: {
                Analytics.logEvent(activity, "ShowTariffFromServers");

                final Intent intent = new Intent(activity, TariffsActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtras(AppData.instance.ToBundle());

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_in, R.anim.hold);
                break;
            }
            default:
                activity.closeScreen();
                break;
        }
    }
}
