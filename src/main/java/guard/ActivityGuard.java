package guard;

import android.view.View;

import com.torbetec.vpn.MainActivity;
import com.torbetec.vpn.R;

/**
 * Run on every click of the main screen's offer button (ItemClickListener action 1): the offer
 * has been acted on, so its card closes. The card's close button (MainScreenClickListener 3) runs it too.
 */
public final class ActivityGuard {
    private ActivityGuard() {
    }

    public static void markActive(MainActivity activity) {
        View mainOfferLayout = activity.findViewById(R.id.activity_main_main_offer_layout);
        if (mainOfferLayout != null) {
            mainOfferLayout.setVisibility(View.GONE);
        }
        View offerLayout = activity.findViewById(R.id.activity_main_offer_layout);
        if (offerLayout != null) {
            offerLayout.setVisibility(View.GONE);
        }
    }
}
