/*
 * Dispatches the routing screen buttons. Actions 0 and 1 switch tabs, 2 adds a link, and any other
 * action saves the rules in the background and closes the screen.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Executors;

/**
 * Click listeners for RoutingActivity buttons.
 */
public final class RoutingClickListener implements View.OnClickListener {
    public final int action;
    public final RoutingActivity activity;

    public RoutingClickListener(RoutingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.showAppsTab();
                return;
            case 1:
                activity.showUrlsTab();
                return;
            case 2:
                activity.addLink();
                return;
            default:
                Context ct = activity.getApplicationContext();
                // The shared executor is created lazily with one thread, so queued saves run one
                // after another.
                if (AppUtils.executor == null) {
                    AppUtils.executor = Executors.newSingleThreadExecutor();
                }
                // The saver gets the application context, which stays valid after finish.
                AppUtils.executor.execute(new RoutingRulesSaver(ct, 0));
                activity.finish();
                activity.overridePendingTransition(R.anim.smmm, R.anim.out_top);
                return;
        }
    }
}
