/*
 * Holds the current offer in a static field and writes its remaining time into the main screen's
 * timer view, hiding the view when no time is left.
 */
package offers;

import android.view.View;
import android.widget.TextView;

import com.torbetec.vpn.AppData;
import com.torbetec.vpn.AppUtils;
import com.torbetec.vpn.MainActivity;
import com.torbetec.vpn.Offer;
import com.torbetec.vpn.R;

/**
 * The offer the main screen shows, kept after AppData's offer list is cleared so the offer's
 * click handlers still reach it.
 */
public final class OfferState {
    public static Offer currentOffer;

    private OfferState() {
    }

    /**
     * Shows how long the current offer still runs. expireInSeconds counts from
     * AppData.dataLoadedTime; 0, or an offer already over, hides the countdown.
     */
    public static void bindViews(MainActivity activity) {
        // The view is used without a null check, so any screen that calls bindViews must have
        // main_offer_timer in its layout.
        TextView timer = activity.findViewById(R.id.main_offer_timer);
        Offer offer = currentOffer;
        // The count is in whole seconds. Data loaded at 1,000,000 ms with expireInSeconds 600,
        // read at 1,300,000 ms, gives 1000 + 600 - 1300 = 300 seconds left. The same offer read at
        // 1,700,000 ms gives -100 and is hidden.
        long secondsLeft = offer == null || offer.expireInSeconds == 0 ? 0
                : AppData.instance.dataLoadedTime / 1000L + offer.expireInSeconds - AppUtils.now() / 1000L;
        if (secondsLeft <= 0) {
            timer.setVisibility(View.GONE);
            return;
        }
        timer.setText(AppUtils.formatDuration(secondsLeft));
        timer.setVisibility(View.VISIBLE);
    }
}
