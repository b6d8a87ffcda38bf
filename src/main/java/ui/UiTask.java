/*
 * Dispatches one single-step UI action chosen by kind and casts arg to the type that kind needs,
 * so a wrong arg throws ClassCastException when the task runs. Kinds 16 to 19 change views and
 * belong on the main thread. Every other kind posts arg to the main looper and so can be run from
 * any thread.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torbetec.vpn.R;
import com.torbetec.vpn.UpdateThread;

/**
 * Small UI step chosen by kind: 16 stops a faded-out Lottie animation, 17 redraws the main
 * screen's connection status for its UpdateThread, 18 hides the new-tariff overlay, 19 moves the
 * focus to a view, and 21 posts a request callback to the main thread.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object arg;

    public UiTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 16:
                ((LottieAnimationView) this.arg).cancelAnimation();
                return;
            case 17:
                ((UpdateThread) this.arg).activity.updateConnectionStatus();
                return;
            case 18: {
                // Runs once the slide-out has finished: the card header and the overlay itself go.
                ConstraintLayout overlay = (ConstraintLayout) this.arg;
                View header = overlay.findViewById(R.id.user_current_tariff_new_header_layout);
                // The header is hidden on its own, so a layout without it still hides the overlay.
                if (header != null) {
                    header.setVisibility(View.GONE);
                }
                overlay.setVisibility(View.GONE);
                return;
            }
            case 19:
                ((View) this.arg).requestFocus();
                return;
            default:
                // Every kind other than 16 to 19 ends up here. arg must be a Runnable, and because
                // it is posted it runs later on the main thread, even when this task already runs
                // there.
                new Handler(Looper.getMainLooper()).post((Runnable) this.arg);
                return;
        }
    }
}
