/*
 * Click handler for ShareActivity whose action picks the response. Action 0 logs an event and
 * starts the app share, 1 reveals the QR code and partners cards and posts a LayoutSlideTask on
 * the QR container, and every other value calls animateShareCard.
 */
package com.torbetec.vpn;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ShareClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final int action;

    public ShareClickListener(ShareActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShareActivity shareActivity = this.activity;
        switch (this.action) {
            case 0:
                Analytics.logEvent(shareActivity, "ShowShareFromActivity");
                AppUtils.shareApp(shareActivity);
                return;
            case 1:
                ConstraintLayout qrCodeLayout = (ConstraintLayout) shareActivity.findViewById(R.id.qrCodeLayout);
                ConstraintLayout qrCodeContainerLayout = (ConstraintLayout) shareActivity.findViewById(R.id.qrCodeContainerLayout);
                ConstraintLayout partnersLayout = (ConstraintLayout) shareActivity.findViewById(R.id.cardSharePartnersLayout);
                // Both layouts are set to VISIBLE before the slide is posted, so the slide
                // works on views that are already shown.
                qrCodeLayout.setVisibility(View.VISIBLE);
                partnersLayout.setVisibility(View.VISIBLE);
                // Posting onto the container queues the slide for the UI thread after this click
                // returns.
                qrCodeContainerLayout.post(new LayoutSlideTask(qrCodeContainerLayout, qrCodeLayout, 1));
                return;
            // Action 2 and every unlisted value end in the same animateShareCard call.
            case 2:
                shareActivity.animateShareCard();
                return;
            default:
                shareActivity.animateShareCard();
                return;
        }
    }
}
