/*
 * Runs one step of an animation on the view new_tariff_layout_inner inside contentLayout, with
 * mode choosing the step. Mode 0 makes all three layouts visible and shifts that view up by the
 * footer's height at once. 100 ms later, TransitionStepRunnable mode 0 animates it back to zero
 * over 250 ms. Any other mode animates the view up by the header's height over 250 ms, then posts
 * a UiTask with the footer once that time has passed.
 */
package com.torbetec.vpn;

import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import ui.UiTask;

public final class AnimatedLayoutTask implements Runnable {

    public final int mode;
    public final ConstraintLayout headerLayout;
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout footerLayout;


    public AnimatedLayoutTask(ConstraintLayout headerLayout, ConstraintLayout contentLayout, ConstraintLayout footerLayout, int i){
        this.mode = i;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
    }


    @Override
    public void run(){

        if (mode == 0){
            headerLayout.setVisibility(View.VISIBLE);

            var content = contentLayout;
            content.setVisibility(View.VISIBLE);
            var footer = footerLayout;
            footer.setVisibility(View.VISIBLE);

            var constraints = new ConstraintSet();
            constraints.clone(content);
            constraints.setTranslationY(R.id.new_tariff_layout_inner, -footer.getHeight());
            // The set is applied without beginDelayedTransition, so the offset appears at once and
            // becomes the start point for the delayed animation.
            constraints.applyTo(content);

            AutoTransition transition = new AutoTransition();
            transition.setDuration(250);
            transition.setInterpolator(new AccelerateDecelerateInterpolator());
            // A no-argument Handler uses the calling thread's Looper, so run needs a thread that
            // has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new TransitionStepRunnable(constraints, content, transition, 0), 100);
        }else{
            var hideHeight = headerLayout.getHeight();
            var hideConstraints = new ConstraintSet();
            var header = contentLayout;
            hideConstraints.clone(header);
            hideConstraints.setTranslationY(R.id.new_tariff_layout_inner, -hideHeight);

            var duration = 250;
            TransitionSet hideTransition = new AutoTransition();
            hideTransition.setDuration(duration);
            hideTransition.setInterpolator(new AccelerateDecelerateInterpolator());
            TransitionManager.beginDelayedTransition(header, hideTransition);

            hideConstraints.applyTo(header);
            Handler hideHandler = new Handler();
            hideHandler.postDelayed(new UiTask(18, footerLayout), duration);
        }
    }
}
