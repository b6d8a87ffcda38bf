package com.torbetec.vpn;

import android.view.View;

/**
 * kind 0 closes the screen with a fade. kind 1 opens the agreement page and any other value the
 * confidence page, both under website_url.
 */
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
                AboutActivity aboutActivity = this.activity;
                int closeMode = AboutActivity.INITIAL_MODE;
                aboutActivity.finish();
                // Called right after finish so the fade replaces the default exit animation.
                aboutActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                return;
            case 1:
                AboutActivity aboutActivity2 = this.activity;
                int agreementMode = AboutActivity.INITIAL_MODE;
                aboutActivity2.getClass();
                AppUtils.openLink(aboutActivity2, AppData.instance.website_url + "/agreement", null);
                return;
            default:
                AboutActivity aboutActivity3 = this.activity;
                int privacyMode = AboutActivity.INITIAL_MODE;
                aboutActivity3.getClass();
                AppUtils.openLink(aboutActivity3, AppData.instance.website_url + "/confidence", null);
                return;
        }
    }
}
