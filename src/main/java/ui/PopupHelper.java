/*
 * Keeps the rate dialog that is being shown in a static field, so other code can close it. On the
 * rate click it records the rating flag, closes the dialog and asks Play for review info; only
 * when that request succeeds and the screen is still alive does it launch the in-app review.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.torbetec.vpn.AppPrefs;
import com.torbetec.vpn.MainActivity;

/**
 * Holds the rate-us dialog RateDialogRunnable shows. The rate button marks the app as rated, so
 * MainActivity.stopVpn never offers the dialog again, and starts the Play in-app review.
 */
public final class PopupHelper {
    /**
     * The field is static and outlives the screen that showed the dialog; dismiss checks it for
     * null and isShowing, so calling dismiss with no dialog, or a closed one, does nothing.
     */
    public static Dialog dialog;

    private PopupHelper() {
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void onPopupClick(MainActivity activity, View popupView) {
        // The flag is written before anything else, so the dialog stays off even when the review
        // request fails afterwards.
        AppPrefs.putBoolean("rate_app", true);
        dismiss();
        ReviewManager reviewManager = ReviewManagerFactory.create(activity.getApplicationContext());
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            // Without review info (no Play Store, no network) the flow ends quietly.
            if (task.isSuccessful() && !activity.isFinishing()) {
                ReviewInfo reviewInfo = task.getResult();
                reviewManager.launchReviewFlow((Activity) activity, reviewInfo);
            }
        });
    }
}
