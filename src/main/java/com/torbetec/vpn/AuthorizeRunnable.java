/*
 * Runnables for the steps after Google sign-in, with the action code choosing the step. 0 asks the
 * server for the auth status of the Google mail, 2 reposts the final step onto the main looper, 1
 * does nothing, and any other code (3 as created here) finishes the flow. Each step builds the
 * next one as a new instance for the same activity, so the order runs 0, then 2 from a server
 * callback, then 3.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.config.ServerApi;

public final class AuthorizeRunnable implements Runnable {
    public final int action;
    public final AuthorizeActivity activity;

    public AuthorizeRunnable(AuthorizeActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                // Only the second callback, action 2, leads to the finishing step. The first and
                // third are action 1, which returns at once.
                ServerApi.requestAuthWithMailStatus(
                        this.activity,
                        AppData.instance.googleMail,
                        new AuthorizeRunnable(this.activity, 1),
                        new AuthorizeRunnable(this.activity, 2),
                        new AuthorizeRunnable(this.activity, 1)
                );
                return;
            }
            case 2: {
                // Moves to the main looper because the finishing step starts an activity or
                // finishes the current one.
                new Handler(Looper.getMainLooper()).post(new AuthorizeRunnable(this.activity, 3));
                return;
            }
            case 1: {
                return;
            }
            default: {
                // Clearing the flag lets AuthorizeClickListener start another Google sign-in.
                this.activity.isSubmitting = false;
                AppData appData = AppData.instance;
                // An authorized but unapproved user still has to confirm the mail address.
                if (appData.isAuthComplete && !appData.userIsApproved) {
                    // pendingNavigation is reset to 0 before the mail confirmation screen opens.
                    AuthorizeActivity.pendingNavigation = 0;
                    Intent intent = new Intent(this.activity, MailConfirmActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtras(AppData.instance.ToBundle());
                    this.activity.startActivity(intent);
                } else {
                    this.activity.finishAuthorization();
                }
                // The default server list is requested in both branches, and all three of its
                // callbacks are no-ops.
                ServerApi.requestServersDefault(
                        this.activity,
                        new AuthorizeRunnable(this.activity, 1),
                        new AuthorizeRunnable(this.activity, 1),
                        new AuthorizeRunnable(this.activity, 1)
                );
            }
        }
    }
}
