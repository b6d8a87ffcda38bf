/*
 * ArrayAdapter that draws one row per Tariff for TariffsActivity and also keeps the activity's
 * selection: each getView call reads and may rewrite its tariff and selectedView fields. A row
 * shows the month count, the price in rubles and the per-month price. When a discount exists it
 * also shows the crossed-out old price, a percentage badge and the time left. Row taps go through
 * an ItemClickListener wrapping a TariffClickHandler for that row's tariff.
 */
package com.torbetec.vpn;

import android.content.Context;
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

public final class TariffAdapter extends ArrayAdapter {
    public final TariffsActivity activity;
    public final ArrayList items;

    public TariffAdapter(TariffsActivity activity, ArrayList items, TariffsActivity context) {
        super(context, R.layout.item_tariff, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        boolean isSelected;
        TariffsActivity tariffsActivity = this.activity;
        // Recycled rows are reused, and every call sets each view's text or visibility again, so
        // values left over from another tariff are overwritten.
        if (convertView == null) {
            rowView = ((LayoutInflater) tariffsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_tariff, parent, false);
        } else {
            rowView = convertView;
        }
        Tariff tariff = (Tariff) this.items.get(position);
        // With nothing selected yet, the row being drawn becomes the selection; afterwards only
        // the row holding the very same Tariff object, compared by reference, is drawn selected.
        if (tariffsActivity.tariff == null || tariff == tariffsActivity.tariff) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        TariffClickHandler tariffClickHandler = new TariffClickHandler(this, 3, tariff);
        ConstraintLayout rowLayout = (ConstraintLayout) rowView.findViewById(R.id.itemTariffLayout);
        TextView discountEndView = (TextView) rowView.findViewById(R.id.itemTariffViewDiscount);
        TextView badgeView = (TextView) rowView.findViewById(R.id.itemTariffViewBadge);
        TextView titleView = (TextView) rowView.findViewById(R.id.itemTariffViewTitle);
        TextView priceBeforeView = (TextView) rowView.findViewById(R.id.itemTariffViewPriceBefore);
        TextView priceView = (TextView) rowView.findViewById(R.id.itemTariffViewPrice);
        TextView pricePerMonthView = (TextView) rowView.findViewById(R.id.itemTariffViewPriceM);
        int price = tariff.price;
        boolean hasDiscount;
        if (tariff.discount != null) {
            hasDiscount = true;
        } else {
            hasDiscount = false;
        }
        badgeView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        priceBeforeView.setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
        if (hasDiscount) {
            String oldPrice = tariff.price + " ₽";
            priceBeforeView.setText(Html.fromHtml("<strike>" + oldPrice + "</strike>"));
            // The shown price and the per-month price both use discount.newPrice instead of tariff.price.
            price = tariff.discount.newPrice;
            badgeView.setText("-" + tariff.discount.discountValue + "%");
            // Overrides the visibility set above, so a discountValue of 0 hides the badge.
            badgeView.setVisibility(tariff.discount.discountValue != 0 ? View.VISIBLE : View.GONE);
        }
        int durationHours = tariff.durationHours;
        int months;
        if (durationHours <= 0) {
            months = 0;
        } else {
            // Hours become whole days and then whole 30-day months, truncating: 8760 hours is 365
            // days, giving 12; 600 hours is 25 days, giving 0.
            months = (int) (TimeUnit.HOURS.toDays(durationHours) / 30);
        }
        int pricePerMonth;
        // Guards against dividing by zero. Otherwise a discounted price of 1200 over 12 months
        // gives 100 per month, with integer division dropping any remainder.
        if (months <= 0) {
            pricePerMonth = 0;
        } else {
            pricePerMonth = price / months;
        }
        titleView.setText(tariffsActivity.getResources().getQuantityString(R.plurals.plurals_months, months, Integer.valueOf(months)));
        priceView.setText(price + " ₽");
        pricePerMonthView.setText(String.format(tariffsActivity.getString(R.string.label_per_month), Integer.valueOf(pricePerMonth)));
        TariffView.UpdateSelection(tariffsActivity, rowView, tariff, isSelected);
        if (isSelected) {
            // The old selected row is drawn unselected first; if the recycled rowView was that
            // row, the call below marks it selected again.
            View previousView = tariffsActivity.selectedView;
            if (previousView != null && tariffsActivity.tariff != null) {
                TariffView.UpdateSelection(tariffsActivity, previousView, tariffsActivity.tariff, false);
            }
            tariffsActivity.selectedView = rowView;
            tariffsActivity.tariff = tariff;
            TariffView.UpdateSelection(tariffsActivity, rowView, tariff, true);
        }
        TariffOffer discount = tariff.discount;
        if (discount == null) {
            discountEndView.setVisibility(View.GONE);
        } else {
            int nowSeconds = (int) (AppUtils.now() / 1000);
            // Seconds left until the discount ends.
            int secondsLeft = ((int) (AppData.instance.dataLoadedTime / 1000)) + discount.expireInSeconds - nowSeconds;
            if (secondsLeft <= 0) {
                discountEndView.setVisibility(View.GONE);
            } else {
                discountEndView.setText(tariffsActivity.getString(R.string.label_discount_end) + " " + AppUtils.formatDuration(tariffsActivity, secondsLeft));
                // secondsLeft is positive in this branch, so the view is always shown here.
                discountEndView.setVisibility(secondsLeft <= 0 ? View.GONE : View.VISIBLE);
            }
        }
        rowLayout.setClickable(!tariff.disabled);
        rowLayout.setFocusable(!tariff.disabled);
        // Taps reach the TariffClickHandler built above, wrapped with mode 5 and this row view.
        rowLayout.setOnClickListener(new ItemClickListener(tariffClickHandler, 5, rowView));
        return rowView;
    }
}
