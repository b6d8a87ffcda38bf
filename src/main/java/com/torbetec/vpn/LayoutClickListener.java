/*
 * Click handler that posts an AnimatedLayoutTask (mode 1) working on the new-tariff header and
 * inner layouts found inside the given overlay. Both switch branches do the same, so every action
 * value gives the same result.
 */
package com.torbetec.vpn;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class LayoutClickListener implements View.OnClickListener {
    public final int action;
    public final ConstraintLayout layout;

    public LayoutClickListener(ConstraintLayout layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        ConstraintLayout overlay = this.layout;
        switch (this.action) {
            case 0: {
                ConstraintLayout headerLayout = (ConstraintLayout) overlay.findViewById(R.id.user_current_tariff_new_header_layout);
                ConstraintLayout innerLayout = (ConstraintLayout) overlay.findViewById(R.id.new_tariff_layout_inner);
                // Posting defers the task to the inner layout's message queue, so it runs on the
                // UI thread after this click handler returns.
                innerLayout.post(new AnimatedLayoutTask(innerLayout, headerLayout, overlay, 1));
                return;
            }
            default: {
                ConstraintLayout headerLayout = (ConstraintLayout) overlay.findViewById(R.id.user_current_tariff_new_header_layout);
                ConstraintLayout innerLayout = (ConstraintLayout) overlay.findViewById(R.id.new_tariff_layout_inner);
                innerLayout.post(new AnimatedLayoutTask(innerLayout, headerLayout, overlay, 1));
                return;
            }
        }
    }
}
