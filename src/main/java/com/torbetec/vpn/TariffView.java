/*
 * Fills one tariff list item from a Tariff: a months label from durationHours, current and
 * struck-through prices, a monthly price, a discount badge and an offer countdown. It then wires
 * clicks to a TariffViewConsumer. Selection is drawn only as a background swap in UpdateSelection.
 * The consumer receives the item's root view both on initial selection and on every click.
 */
package com.torbetec.vpn;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.concurrent.TimeUnit;

public class TariffView {
    private static final String TEMPLATE_PRICE = "%s ₽";

    public static void SetupTariffView(Context context, View view, Tariff tariff, boolean isInitSelected, TariffViewConsumer action){
        ConstraintLayout tariff_item_content = view.findViewById(R.id.tariff_item_content);
        TextView tariff_item_offer_timer = view.findViewById(R.id.tariff_item_offer_timer);
        TextView tariff_item_offer_discount = view.findViewById(R.id.tariff_item_offer_discount);
        TextView tariff_item_name = view.findViewById(R.id.tariff_item_name);
        TextView tariff_item_price = view.findViewById(R.id.tariff_item_price);
        TextView tariff_item_price_crossed = view.findViewById(R.id.tariff_item_price_crossed);
        TextView tariff_item_price_per_month = view.findViewById(R.id.tariff_item_price_per_month);

        int expireMonth = 0;
        if(tariff.durationHours > 0) {
            // Hours become whole days, then whole 30-day months. For example, 2160 hours gives 90
            // days and 3 months, while 700 hours gives 29 days and 0 months.
            expireMonth = (int) (TimeUnit.HOURS.toDays(tariff.durationHours) / 30);
        }

        int crossedPrice = tariff.price;
        int newPrice = tariff.price;
        // Any non-null discount counts as an offer; a discountValue of 0 still shows the
        // struck-through price.
        boolean hasOffer = tariff.discount != null;

        tariff_item_offer_discount.setVisibility(hasOffer ? View.VISIBLE : View.GONE);
        tariff_item_price_crossed.setVisibility(hasOffer ? View.VISIBLE : View.GONE);

        if(hasOffer){
            String crossedStr = String.format(TEMPLATE_PRICE, crossedPrice);
            tariff_item_price_crossed.setText(Html.fromHtml("<strike>" + crossedStr + "</strike>"));

            newPrice = tariff.discount.newPrice;
            tariff_item_offer_discount.setText("-" + tariff.discount.discountValue + "%");

            tariff_item_offer_discount.setVisibility(tariff.discount.discountValue != 0 ? View.VISIBLE : View.GONE); // means same price, dont need view this
        }

        // Integer division floors: 1000 over 3 months gives 333, and a 0-month tariff shows 0 per
        // month.
        int pricePerMonth = expireMonth <= 0 ? 0 : newPrice / expireMonth;

        tariff_item_name.setText(TariffView.getMonthString(context, expireMonth));
        tariff_item_price.setText(String.format(TEMPLATE_PRICE, newPrice));
        tariff_item_price_per_month.setText(String.format(context.getString(R.string.global_price_per_month), pricePerMonth));

        UpdateSelection(context, view, tariff, isInitSelected);
        if(isInitSelected){
            // action must be non-null when isInitSelected is true, because it is run here before
            // the null check below.
            action.run(view);
        }

        UpdateOfferTimer(context, tariff.discount, tariff_item_offer_timer);

        tariff_item_content.setClickable(!tariff.disabled);
        tariff_item_content.setFocusable(!tariff.disabled);
        if(action  != null) {
            tariff_item_content.setOnClickListener(v -> onTariffItemClick(action, view, v));
        }
    }

    private static void UpdateOfferTimer(Context context, TariffOffer offer, TextView timerText){
        if(offer == null){
            timerText.setVisibility(View.GONE);
            return;
        }
        // Both times are turned into whole seconds before subtracting. For example, data loaded at
        // 1000 s with expireInSeconds 3600 and now at 2000 s leaves 2600 s. The text is set once
        // at bind time and does not tick by itself.
        int currentTime = (int)(AppUtils.now() / 1000);
        int expiryTime = ((int)(AppData.instance.dataLoadedTime / 1000)) + offer.expireInSeconds;
        int timeLeft =  expiryTime - currentTime;
        if(timeLeft <= 0) {
            timerText.setVisibility(View.GONE);
            return;
        }

        timerText.setText(context.getString(R.string.offer_exipre_time) + " " + AppUtils.formatDuration(context, timeLeft));
        timerText.setVisibility(timeLeft > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the content background is swapped, so this can be called again on an already bound view
     * when the selection moves.
     */
    public static void UpdateSelection(Context context, View view, Tariff tariff, boolean isSelected){
        ConstraintLayout tariff_item_content = view.findViewById(R.id.tariff_item_content);

        int selectedResId = isSelected ? R.drawable.selector_tariff_selected : R.drawable.selector_dark_lighter_button;
        tariff_item_content.setBackgroundResource(selectedResId);
    }

    public static void onTariffItemClick(TariffViewConsumer action, View parentView, View v) {
        runTariffConsumer(action, parentView, v);
    }

    private static void runTariffConsumer(TariffViewConsumer action, View parentView, View v) {
        action.run(parentView);
    }

    public static String getDaysString(Context context, int count) { // key: subscription_days
        // The count serves both as the plural quantity and as the format argument, so the resource
        // text can show the number.
        return context.getResources().getQuantityString(R.plurals.subscription_days, count, count);
    }

    public static String getMonthString(Context context, int count) { // key: subscription_months
        return context.getResources().getQuantityString(R.plurals.subscription_months, count, count);
    }
}
