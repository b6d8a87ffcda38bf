/*
 * Dispatches a view's focus changes by kind. Kind 2 casts target to TextInputLayout and turns its
 * error off. Every other kind casts target to Runnable and runs it, whether the focus was gained
 * or lost.
 */
package listeners;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Focus listener selected by kind. Kind 2 (sign-in e-mail field) clears the field's error.
 * Kinds 3 (rate dialog feedback field) and 4 (routing add field) rerun their task on every focus
 * change, so the field's state follows the focus.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * Its type must match kind, a TextInputLayout for 2 and a Runnable for any other value, or the
     * cast in onFocusChange throws ClassCastException.
     */
    public final Object target;

    public FocusChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // hasFocus is never read, so gaining and losing the focus take the same path.
        switch (kind) {
            case 2:
                // Sign-in e-mail field: moving the focus clears the field's error.
                ((TextInputLayout) target).setErrorEnabled(false);
                return;
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
