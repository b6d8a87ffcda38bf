package com.torbetec.vpn;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

/**
 * Action 0 does nothing, 1 re-posts action 2 to the main thread, 3 enables the OK button again after
 * a failed request, and every other value enables the OK button and opens MainActivity.
 */
public final class MailConfirmTask implements Runnable {
    public final MailConfirmActivity activity;
    public final int action;

    public MailConfirmTask(MailConfirmActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MailConfirmActivity mailConfirmActivity = this.activity;
        switch (this.action) {
            case 0:
                // No-op callback.
                return;
            case 1:
                // Handing off to the main looper makes the view and activity calls in the default
                // branch run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new MailConfirmTask(mailConfirmActivity, 2));
                return;
            case 3:
                ((Button) mailConfirmActivity.findViewById(R.id.activity_mail_confirm_resend)).setEnabled(true);
                return;
            default:
                ((Button) mailConfirmActivity.findViewById(R.id.activity_mail_confirm_resend)).setEnabled(true);
                Intent intent = new Intent(mailConfirmActivity, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity back and finishes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(AppData.instance.ToBundle());
                mailConfirmActivity.startActivity(intent);
                mailConfirmActivity.overridePendingTransition(R.anim.anim_slide_in, R.anim.anim_slide_out);
                return;
        }
    }
}
