/*
 * Tab bar click handler that logs an analytics event with LayoutHelper.tabName(tab) as its from
 * parameter, then opens a screen chosen by action with AppData.instance.ToBundle() as extras and a
 * fade. Action 0 opens ShareActivity when referrals are enabled and otherwise the plain app share,
 * 1 opens ProfileActivity, and every other value opens TariffsActivity.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ui.LayoutHelper;

public final class TabBarClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;
    public final int tab;

    public TabBarClickListener(Activity activity, int tab, int action) {
        this.action = action;
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                String tabName = LayoutHelper.tabName(this.tab);
                Analytics.logEventWithParam(activity, "ShowShareFromTapBar", "from", tabName);
                if (AppData.instance.isReferrerEnabled) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    // No animation and no history, so this screen is not kept on the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtras(AppData.instance.ToBundle());
                    activity.startActivity(intent);
                    // The same fade resource is used for both the entering and the exiting screen.
                    activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_in);
                    return;
                }
                // With referrals off, no screen opens and no bundle is built; only the share flow
                // starts.
                AppUtils.shareApp(activity);
                return;
            }
            case 1: {
                String tabName = LayoutHelper.tabName(this.tab);
                Analytics.logEventWithParam(activity, "ShowProfileFromTapBar", "from", tabName);
                Intent intent = new Intent(activity, ProfileActivity.class);
                // CLEAR_TOP reuses a ProfileActivity already on the stack and finishes the screens
                // above it. Unlike share and tariffs, profile has no NO_HISTORY, so it stays on
                // the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtras(AppData.instance.ToBundle());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_in);
                return;
            }
            default: {
                String tabName = LayoutHelper.tabName(this.tab);
                Analytics.logEventWithParam(activity, "ShowTariffFromTapBar", "from", tabName);
                Intent intent = new Intent(activity, TariffsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtras(AppData.instance.ToBundle());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_in);
                return;
            }
        }
    }
}
