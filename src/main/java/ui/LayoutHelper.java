/*
 * Wires a screen's tab bar. setup walks the four tab ids in order, sets each item's title, selects
 * the current item and gives every other item a click action, then calls adjustLayout, which shows
 * or hides the share badge from AppData. tabName maps a tab index to a short name and falls back
 * to the number.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbetec.vpn.AppData;
import com.torbetec.vpn.MainActivity;
import com.torbetec.vpn.R;
import com.torbetec.vpn.TabBarClickListener;

/**
 * The tab bar every main screen carries: tab 0 main, 1 tariffs, 2 share, 3 profile. The items
 * (tap_bar_main, tap_bar_tariff, tap_bar_share, tap_bar_profile) are looked up under the view the
 * screen hands over, which may be the bar itself or a layout holding it.
 */
public final class LayoutHelper {
    /**
     * The three arrays run in parallel: index i of each describes tab i, and that index is the tab
     * number setup takes as currentTab.
     */
    private static final int[] TAB_IDS = {R.id.tap_bar_main, R.id.tap_bar_tariff, R.id.tap_bar_share, R.id.tap_bar_profile};
    private static final int[] TAB_TITLES = {R.string.tap_bar_main, R.string.tap_bar_tariff, R.string.tap_bar_share, R.string.tap_bar_profile};
    private static final String[] TAB_NAMES = {"main", "tariffs", "share", "profile"};

    private LayoutHelper() {
    }

    /**
     * Marks currentTab as selected and makes the other items open their screens: share, profile
     * and tariffs through TabBarClickListener (actions 0, 1 and 2), main by returning to it.
     */
    public static void setup(Activity activity, View tabBar, int currentTab) {
        // A screen without a bar passes null, and then nothing is wired.
        if (tabBar == null) {
            return;
        }
        for (int tab = 0; tab < TAB_IDS.length; tab++) {
            View item = tabBar.findViewById(TAB_IDS[tab]);
            // An item missing from the bar is skipped, and the other items are still wired.
            if (item == null) {
                continue;
            }
            TextView title = item.findViewById(R.id.tap_bar_item_title);
            if (title != null) {
                title.setText(TAB_TITLES[tab]);
            }
            boolean current = tab == currentTab;
            item.setSelected(current);
            // Every item, selected or not, is made focusable, so D-pad or keyboard navigation can
            // reach it.
            item.setFocusable(true);
            if (current) {
                // The current tab has no listener, so tapping it does nothing and performClick
                // returns false.
                item.setOnClickListener(null);
            } else if (tab == 0) {
                item.setOnClickListener(v -> openMain(activity));
            } else {
                // TabBarClickListener actions: 0 share, 1 profile, any other value tariffs.
                int action = tab == 2 ? 0 : tab == 3 ? 1 : 2;
                item.setOnClickListener(new TabBarClickListener(activity, currentTab, action));
            }
        }
        adjustLayout(tabBar);
    }

    /** Re-applies the data-driven parts of the bar: the new-referrer badge on the share item. */
    public static void adjustLayout(View view) {
        if (view == null) {
            return;
        }
        View share = view.findViewById(R.id.tap_bar_share);
        if (share == null) {
            return;
        }
        View badge = share.findViewById(R.id.tap_bar_item_badge);
        if (badge != null) {
            // The flag is read each time this runs, so a change to showNewReferrer shows on the
            // badge only after adjustLayout is called again.
            badge.setVisibility(AppData.instance.showNewReferrer ? View.VISIBLE : View.GONE);
        }
    }

    public static String tabName(int tab) {
        // An index out of range gives its number as text: 7 gives "7" and -1 gives "-1".
        return tab >= 0 && tab < TAB_NAMES.length ? TAB_NAMES[tab] : String.valueOf(tab);
    }

    private static void openMain(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Clear-top and no-animation, as the other tabs open their screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The current AppData travels as intent extras, so the main screen receives the present
        // state with the intent.
        intent.putExtras(AppData.instance.ToBundle());
        activity.startActivity(intent);
        // Called right after startActivity, as the platform requires, so the fade replaces the
        // default transition.
        activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_in);
    }
}
