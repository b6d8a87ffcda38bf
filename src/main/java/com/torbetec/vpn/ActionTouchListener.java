/*
 * Every kind takes the same default branch. Only ACTION_DOWN calls AppUtils.clearInputFocus, so a
 * drag or a lift does nothing, and returning false lets the touched view still handle the tap.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener on a screen's content root: a touch outside the input fields clears their focus
 * and hides the keyboard. Kind 1 is the report screen, kind 2 the routing screen. It never consumes
 * the touch.
 */
public final class ActionTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Activity activity;

    public ActionTouchListener(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (kind) {
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppUtils.clearInputFocus(activity);
                }
                return false;
        }
    }
}
