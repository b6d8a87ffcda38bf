/*
 * Hides both offer containers of the main screen, each one only if the layout has it, so a call on
 * a screen where one is missing, or a second call, does no harm.
 */
package guard;

import android.view.View;

import com.torbetec.vpn.MainActivity;
import com.torbetec.vpn.R;

/**
 * Closes the main screen's offer card. Run on every click of its offer button (ItemClickListener
 * action 1), as the offer has been acted on, and by its close button (MainScreenClickListener 3).
 */
public final class OfferCard {
    private OfferCard() {
    }

    public static void hide(MainActivity activity) {
        View mainOfferLayout = activity.findViewById(R.id.activity_main_main_offer_layout);
        if (mainOfferLayout != null) {
            mainOfferLayout.setVisibility(View.GONE);
        }
        // The two containers are handled separately, so a missing first one does not stop the
        // second from being hidden.
        View offerLayout = activity.findViewById(R.id.activity_main_offer_layout);
        if (offerLayout != null) {
            offerLayout.setVisibility(View.GONE);
        }
    }
}
