package com.torbetec.vpn;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ui.TariffClickHandler;

/**
 * Renders tariff rows. As a side effect it updates the activity's selected tariff and selected row
 * view.
 */
public final class TariffAdapter extends ArrayAdapter {
    public final TariffsActivity activity;
    public final ArrayList items;

    public TariffAdapter(TariffsActivity activity, ArrayList items, TariffsActivity context) {
        super(context, R.layout.item_tariff, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        View inflate;
        boolean isSelected;
        TariffsActivity tariffsActivity = this.activity;
        if (view == null) {
            // Reuses the recycled row view when one is given.
            inflate = ((LayoutInflater) tariffsActivity.getSystemService("layout_inflater")).inflate(R.layout.item_tariff, viewGroup, false);
        } else {
            inflate = view;
        }
        Tariff tariff = (Tariff) this.items.get(i);
        if (tariffsActivity.tariff == null || tariff == tariffsActivity.tariff) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        TariffClickHandler tariffClickHandler = new TariffClickHandler(this, 3, tariff);
        ConstraintLayout constraintLayout = (ConstraintLayout) inflate.findViewById(R.id.itemTariffLayout);
        TextView discountEndView = (TextView) inflate.findViewById(R.id.itemTariffViewDiscount);
        TextView badgeView = (TextView) inflate.findViewById(R.id.itemTariffViewBadge);
        TextView titleView = (TextView) inflate.findViewById(R.id.itemTariffViewTitle);
        TextView priceBeforeView = (TextView) inflate.findViewById(R.id.itemTariffViewPriceBefore);
        TextView priceView = (TextView) inflate.findViewById(R.id.itemTariffViewPrice);
        TextView pricePerMonthView = (TextView) inflate.findViewById(R.id.itemTariffViewPriceM);
        int price = tariff.price;
        boolean hasDiscount;
        // Any non-null discount shows the badge and the struck-through old price.
        if (tariff.discount != null) {
            hasDiscount = true;
        } else {
            hasDiscount = false;
        }
        badgeView.setVisibility(hasDiscount ? 0 : 8);
        priceBeforeView.setVisibility(hasDiscount ? 0 : 8);
        if (hasDiscount) {
            String oldPrice = tariff.price + " ₽";
            priceBeforeView.setText(Html.fromHtml("<strike>" + oldPrice + "</strike>"));
            // The shown price and the per-month price both use discount.newPrice instead of tariff.price.
            price = tariff.discount.newPrice;
            badgeView.setText("-" + tariff.discount.discontValue + "%");
            // Overrides the visibility set above, so a discontValue of 0 hides the badge.
            badgeView.setVisibility(tariff.discount.discontValue != 0 ? 0 : 8);
        }
        int durationHours = tariff.durationHours;
        int months;
        if (durationHours <= 0) {
            months = 0;
        } else {
            // Counts whole 30-day blocks. 720 h is 1 month and 2160 h is 3, but 500 h (20 days) is
            // 0.
            months = (int) (TimeUnit.HOURS.toDays(durationHours) / 30);
        }
        int pricePerMonth;
        if (months <= 0) {
            pricePerMonth = 0;
        } else {
            // Integer division truncates, so 1000 over 3 months shows 333. A 0-month tariff shows
            // 0.
            pricePerMonth = price / months;
        }
        titleView.setText(tariffsActivity.getResources().getQuantityString(R.plurals.plurals_months, months, Integer.valueOf(months)));
        priceView.setText(price + " ₽");
        pricePerMonthView.setText(String.format(tariffsActivity.getString(R.string.label_per_month), Integer.valueOf(pricePerMonth)));
        TariffView.UpdateSelection(tariffsActivity, inflate, tariff, isSelected);
        if (isSelected) {
            // The previously selected row is unmarked before this one takes over.
            View previousView = tariffsActivity.contentView;
            if (previousView != null && tariffsActivity.tariff != null) {
                TariffView.UpdateSelection(tariffsActivity, previousView, tariffsActivity.tariff, false);
            }
            tariffsActivity.contentView = inflate;
            tariffsActivity.tariff = tariff;
            TariffView.UpdateSelection(tariffsActivity, inflate, tariff, true);
        }
        TariffOffer discount = tariff.discount;
        if (discount == null) {
            discountEndView.setVisibility(8);
        } else {
            int nowSeconds = (int) (AppUtils.now() / 1000);
            // Seconds left until the discount ends.
            int secondsLeft = ((int) (AppData.instance.dataLoadedTime / 1000)) + discount.expireInSeconds - nowSeconds;
            // An expired discount hides only the end label. The badge and old price stay.
            if (secondsLeft <= 0) {
                discountEndView.setVisibility(8);
            } else {
                discountEndView.setText(tariffsActivity.getString(R.string.label_discount_end) + " " + AppUtils.formatDuration(tariffsActivity, secondsLeft));
                discountEndView.setVisibility(secondsLeft <= 0 ? 8 : 0);
            }
        }
        // Disabled tariffs are neither clickable nor focusable, although the listener is still
        // attached.
        constraintLayout.setClickable(!tariff.disabled);
        constraintLayout.setFocusable(!tariff.disabled);
        constraintLayout.setOnClickListener(new ItemClickListener(tariffClickHandler, 5, inflate));
        return inflate;
    }
}
