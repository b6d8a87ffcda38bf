/*
 * Handles clicks on the about screen, with kind choosing the action: 0 closes the activity with a
 * fade transition, 1 opens the agreement page, and any other value opens the confidence page. Both
 * pages are built on the website URL held in AppData.
 */
package com.torbetec.vpn;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
    public final int kind;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                // This runs after finish so that the closing uses the fade animations instead of
                // the default transition.
                this.activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return;
            case 1:
                AppUtils.openLink(this.activity, AppData.instance.website_url + "/agreement", null);
                return;
            default:
                AppUtils.openLink(this.activity, AppData.instance.website_url + "/confidence", null);
                return;
        }
    }
}
