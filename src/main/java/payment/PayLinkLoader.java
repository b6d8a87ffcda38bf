/*
 * One Runnable class with four untyped arguments whose meaning depends on kind. run casts them to
 * the types its branch needs, so whoever creates it must pass them in the order given for that
 * kind. Kind 1 only reads and changes views, so it belongs on the main thread. Every other kind
 * draws a QR bitmap on the thread it runs on, queues the display on the main looper, and then
 * calls done on that same thread, whether or not the drawing worked.
 */
package payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torbetec.vpn.AppUtils;
import com.torbetec.vpn.DebugHandler;

/**
 * Runnable chosen by kind.
 * Kind 1 (rate dialog): arguments (TextInputEditText feedback, Button send, TextInputLayout
 * feedbackLayout, MainActivity); rerun on every text or focus change, it enables the send button
 * only for a non-blank feedback while the feedback page is shown, and then clears the field's error.
 * Kind 2 (tariffs screen on a TV): arguments (String payLink, TariffsActivity, Runnable done,
 * String title); run on AppUtils.executor, it draws the pay link as a QR code, shows it on the main
 * thread and then runs done.
 */
public final class PayLinkLoader implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public PayLinkLoader(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                TextInputEditText feedbackEdit = (TextInputEditText) this.first;
                Button sendButton = (Button) this.second;
                TextInputLayout feedbackLayout = (TextInputLayout) this.third;
                CharSequence text = feedbackEdit.getText();
                // Text made only of whitespace counts as empty: "   " trims to length 0, so
                // hasText is false.
                boolean hasText = text != null && text.toString().trim().length() > 0;
                // Blank feedback blocks the button only while the feedback page is shown; on the
                // home page it is the plain "Rate us" button.
                sendButton.setEnabled(hasText || !feedbackLayout.isShown());
                if (hasText) {
                    // This branch clears the error but never sets one, so an empty field keeps any
                    // error already shown.
                    feedbackLayout.setErrorEnabled(false);
                }
                return;
            }
            default: {
                String payLink = (String) this.first;
                Context context = (Context) this.second;
                Runnable done = (Runnable) this.third;
                String title = (String) this.fourth;
                // The display step is given the application context, not the screen passed in.
                Context applicationContext = context.getApplicationContext();
                try {
                    Bitmap qrCode = AppUtils.createQrCode(payLink);
                    // Nothing is shown when the link cannot be drawn.
                    if (qrCode != null) {
                        // post only queues the display, so done.run below can finish on this
                        // worker thread before the QR code appears.
                        new Handler(Looper.getMainLooper()).post(() -> AppUtils.showQrCode(applicationContext, qrCode, payLink, title));
                    }
                } catch (Exception e) {
                    // A failed drawing is reported as an analytics event with the exception text,
                    // and the code then goes on to done, so the caller still gets its signal.
                    DebugHandler.LogAppMetrica(context, "TA PayLinkLoadComplete Error", "Error", e.toString());
                }
                done.run();
            }
        }
    }
}
