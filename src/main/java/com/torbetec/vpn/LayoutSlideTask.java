/*
 * Makes a hidden panel visible, shifts it up by its own height inside its ConstraintLayout parent,
 * and after 100 ms hands that constraint set, the parent and a 250 ms accelerate-decelerate
 * transition to TransitionStepRunnable. Action 0 moves the report panel inside the success layout
 * with step 1, and any other action moves the QR code container with step 2.
 */
package com.torbetec.vpn;

import android.os.Handler;
import android.transition.AutoTransition;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Shows a panel and animates it into place.
 * action=0: report screen. Other values: share screen.
 */
public final class LayoutSlideTask implements Runnable {

	public final int action;
	public final ConstraintLayout slideView;
	public final ConstraintLayout container;
	public LayoutSlideTask(ConstraintLayout slideView, ConstraintLayout container, int action) {
		this.action = action;
		this.slideView = slideView;
		this.container = container;
	}

	@Override
	public void run() {
		switch (action) {
			case 0: {
				View csMainReport = slideView;
				ConstraintLayout csSuccessMain = container;
				csMainReport.setVisibility(View.VISIBLE);
				ConstraintSet cs = new ConstraintSet();
				cs.clone(csSuccessMain);
				// Offsetting by minus the height puts the panel one full height above its resting
				// place, so a 400 px panel gets translation -400. The height is only nonzero once
				// the view has been laid out.
				cs.setTranslationY(R.id.csMainReport, -csMainReport.getHeight());
				cs.applyTo(csSuccessMain);
				AutoTransition transition = new AutoTransition();
				transition.setDuration(250);
				transition.setInterpolator(new AccelerateDecelerateInterpolator());
				new Handler().postDelayed(new TransitionStepRunnable(cs, csSuccessMain, transition, 1), 100);
				return;
			}
			default: {
				View qrCodeContainer = slideView;
				ConstraintLayout qrCodeLayout = container;
				qrCodeContainer.setVisibility(View.VISIBLE);
				ConstraintSet cs = new ConstraintSet();
				cs.clone(qrCodeLayout);
				cs.setTranslationY(R.id.qrCodeContainerLayout, -qrCodeContainer.getHeight());
				cs.applyTo(qrCodeLayout);
				AutoTransition transition = new AutoTransition();
				transition.setDuration(250);
				transition.setInterpolator(new AccelerateDecelerateInterpolator());
				new Handler().postDelayed(new TransitionStepRunnable(cs, qrCodeLayout, transition, 2), 100);
				return;
			}
		}
	}
}
