/*
 * Runnable for ShareActivity. Action 0 fills the referral card with whatever AppData.instance
 * holds when it runs, 1 calls scheduleLayoutUpdate, and every other value hides the QR code
 * layout.
 */
package com.torbetec.vpn;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ui.LayoutHelper;

public final class ShareUiUpdater implements Runnable {
    public final ShareActivity activity;
    public final int action;

    public ShareUiUpdater(ShareActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShareActivity shareActivity = this.activity;
        switch (this.action) {
            case 0:
                ((TextView) shareActivity.findViewById(R.id.shareCardDescription1TextView)).setText(AppData.instance.referrerDescription);
                ((TextView) shareActivity.findViewById(R.id.shareCardReferalsCountTextView)).setText(String.valueOf(AppData.instance.referrerCount));
                // Referral count and gold days are shown as plain numbers through String.valueOf,
                // and each has a delta badge handled the same way.
                TextView referralsDeltaView = (TextView) shareActivity.findViewById(R.id.shareCardReferalsDeltaTextView);
                // A zero delta hides its badge. Otherwise the badge shows a "+"
                // prefix, for example "+3".
                referralsDeltaView.setVisibility(AppData.instance.referrerCountDelta == 0 ? View.GONE : View.VISIBLE);
                referralsDeltaView.setText("+" + AppData.instance.referrerCountDelta);
                ((TextView) shareActivity.findViewById(R.id.shareCardDaysCountTextView)).setText(String.valueOf(AppData.instance.referrerGoldDays));
                TextView daysDeltaView = (TextView) shareActivity.findViewById(R.id.shareCardDaysDeltaTextView);
                // Same rule as the referral badge: a gold-days delta of 0 hides it, and 5 shows
                // "+5".
                daysDeltaView.setVisibility(AppData.instance.referrerGoldDaysDelta == 0 ? View.GONE : View.VISIBLE);
                daysDeltaView.setText("+" + AppData.instance.referrerGoldDaysDelta);
                ((ConstraintLayout) shareActivity.findViewById(R.id.cardConnectionsLayout)).setVisibility(!AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);
                // Runs after every text and visibility above is set, so it sees the final content;
                // the connections card it includes shows only while isAuthComplete is false.
                LayoutHelper.adjustLayout(shareActivity.findViewById(R.id.shareMainLayout));
                return;
            case 1:
                shareActivity.scheduleLayoutUpdate();
                return;
            default:
                ((ConstraintLayout) shareActivity.findViewById(R.id.qrCodeLayout)).setVisibility(View.GONE);
                return;
        }
    }
}
