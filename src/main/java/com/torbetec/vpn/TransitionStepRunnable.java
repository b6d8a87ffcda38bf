/*
 * Second step of a two-step slide: a caller applies constraintSet with an offset to layout, then
 * posts this runnable. The runnable clears that offset in the same set and animates the change
 * with the caller's transition. The three modes differ only in which view id they reset.
 */
package com.torbetec.vpn;

import android.transition.AutoTransition;
import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * Resets one view's Y translation to 0 with an animation. Mode 0 targets the new-tariff card,
 * 1 the report screen's layout, and anything else the share screen's QR panel.
 */
public final class TransitionStepRunnable implements Runnable {

    public final int mode;
    public final ConstraintSet constraintSet;
    public final ConstraintLayout layout;
    public final AutoTransition transition;


    public TransitionStepRunnable(ConstraintSet constraintSet, ConstraintLayout layout, AutoTransition transition, int i){
        this.mode = i;
        this.constraintSet = constraintSet;
        this.layout = layout;
        this.transition = transition;
    }


    @Override
    public void run(){

        switch(mode){
            case 0:
                // This changes the caller's ConstraintSet itself, so the offset stays cleared in
                // it afterwards.
                constraintSet.setTranslationY(R.id.new_tariff_layout_inner, 0);

                // beginDelayedTransition must come before applyTo so the transition captures the
                // current positions first; otherwise the change would just jump.
                TransitionManager.beginDelayedTransition(layout, transition);
                constraintSet.applyTo(layout);
                break;

            case 1:
                constraintSet.setTranslationY(R.id.csMainReport, 0);

                TransitionManager.beginDelayedTransition(layout, transition);
                constraintSet.applyTo(layout);
                break;

            default:
                constraintSet.setTranslationY(R.id.qrCodeContainerLayout, 0);

                TransitionManager.beginDelayedTransition(layout, transition);
                constraintSet.applyTo(layout);
        }
    }
}
