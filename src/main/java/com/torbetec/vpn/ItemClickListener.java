/*
 * Dispatches clicks from the about, main, profile, routing and tariff screens and from a toggle
 * row, all through one View.OnClickListener. The constructor stores an action id, a target (the
 * screen or a handler) and a data payload, and onClick switches on the action and casts both.
 * Offer and profile buttons share one type dispatch: log the click, then open a link, show a
 * payment QR code on TV, or start the auth, tariff or share screen with AppData's bundle. Routing
 * deletions are written to the app_values preferences, and tariff clicks change the selection held
 * on TariffsActivity.
 */
package com.torbetec.vpn;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.dispatch.DispatchRunnable;
import guard.OfferCard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * One listener class serves several screens. The action picks the branch, and target and data must
 * have the types that branch casts to, or the click throws ClassCastException.
 */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * Target and data are untyped so one class can cover every action. Their real types are fixed
     * by the action.
     */
    public final int action;
    public final Object target;
    public final Object data;

    public ItemClickListener(Object target, int action, Object data) {
        this.action = action;
        this.target = target;
        this.data = data;
    }

    // The action id selects which screen and payload this listener handles.
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Every case ends with return, so no branch falls through into the next.
            case 0: {
                // The about screen itself serves as the Context for both the clipboard and the
                // toast.
                Context context = (AboutActivity) target;
                String text = (String) data;
                // Action 0 copies the version text. Without a clipboard service nothing is copied
                // and no toast is shown.
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // "App version" is only the clip's label. The copied content is text.
                    clipboard.setPrimaryClip(ClipData.newPlainText("App version", text));
                    Toast.makeText(context, context.getString(R.string.version_copied), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 1: {
                // Action 1 handles an offer button on the main screen. Once the activity is
                // finishing, nothing happens, not even logging.
                MainActivity activity = (MainActivity) target;
                Offer offer = (Offer) data;
                // Example: a "payment" offer on a phone logs ClickOffer and GoPurchase, sets
                // userIsInPayment, hides the card and opens offer.url.
                if (!activity.isFinishing()) {
                    // A raw HashMap, in the form Analytics takes. A null name or type is stored as
                    // a null value.
                    HashMap map = new HashMap();
                    map.put("offerName", offer.name);
                    map.put("buttonType", offer.buttonType);
                    // The click is logged before the button type is checked, so unknown types are
                    // still counted.
                    Analytics.logEventWithParams(activity, "ClickOffer", map);
                    // Objects.equals accepts a null buttonType, which then matches no branch.
                    if (Objects.equals(offer.buttonType, "link")) {
                        // Only "link" and "payment" mark the user as in payment. The other types
                        // leave that flag unchanged.
                        AppData.instance.userIsInPayment = true;
                        OfferCard.hide(activity);
                        AppUtils.openLink(activity, offer.url, null);
                    } else if (Objects.equals(offer.buttonType, "payment")) {
                        AppData.instance.userIsInPayment = true;
                        OfferCard.hide(activity);
                        // Logged in addition to ClickOffer, so a payment click yields two events.
                        Analytics.logEventWithParam(activity, "GoPurchase", "offerName", offer.name);
                        // On TV the payment URL is shown as a QR code with the offer title instead
                        // of being opened.
                        if (AppUtils.isTv(activity)) {
                            String url = offer.url;
                            String title = offer.title;
                            Context applicationContext = activity.getApplicationContext();
                            Bitmap qrCode = AppUtils.createQrCode(url);
                            // If the bitmap cannot be loaded, nothing is shared and there is no
                            // fallback to opening the link.
                            if (qrCode != null) {
                                AppUtils.showQrCode(applicationContext, qrCode, url, title);
                            }
                        } else {
                            AppUtils.openLink(activity, offer.url, null);
                        }
                    } else if (Objects.equals(offer.buttonType, "auth")) {
                        OfferCard.hide(activity);
                        Intent intent = new Intent(activity, AuthorizeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // AppData's bundle goes along as extras, as it does for every screen
                        // opened here.
                        intent.putExtras(AppData.instance.ToBundle());
                        activity.startActivity(intent);
                    } else if (Objects.equals(offer.buttonType, "tariff")) {
                        OfferCard.hide(activity);
                        Intent intent = new Intent(activity, TariffsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // NO_HISTORY keeps the screen out of the back stack once the user leaves
                        // it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtras(AppData.instance.ToBundle());
                        activity.startActivity(intent);
                    } else if (Objects.equals(offer.buttonType, "referrer")) {
                        OfferCard.hide(activity);
                        Intent intent = new Intent(activity, ShareActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.putExtras(AppData.instance.ToBundle());
                        activity.startActivity(intent);
                    } else if (Objects.equals(offer.buttonType, "info")) {
                        // "info" only closes the offer card and opens no screen.
                        OfferCard.hide(activity);
                    } else if (Objects.equals(offer.buttonType, "send")) {
                        OfferCard.hide(activity);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, offer.url);
                        // The chooser lets the user pick the app that receives offer.url as plain
                        // text, under the offer_send title.
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.offer_send)));
                        return;
                    } else {
                        // Unknown types stop after the ClickOffer event, and the offer card stays
                        // shown.
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                // Action 2 runs the same dispatch for profile buttons, but without the finishing
                // check, the offer card or the payment flag. Links also pass buttonItem.fallback.
                ProfileActivity activity = (ProfileActivity) target;
                // Each type reads its own fields: link with fallback for links, url for payment
                // and send, and title for the TV QR code.
                ButtonConfig buttonItem = (ButtonConfig) data;
                HashMap map = new HashMap();
                map.put("buttonName", buttonItem.name);
                map.put("buttonType", buttonItem.type);
                // Every click is logged, including types that no branch handles.
                Analytics.logEventWithParams(activity, "GoUrlFromProfile", map);
                if (Objects.equals(buttonItem.type, "link")) {
                    AppUtils.openLink(activity, buttonItem.link, buttonItem.fallback);
                } else if (Objects.equals(buttonItem.type, "payment")) {
                    // Uses the same offerName key as offers, filled with the button's name.
                    Analytics.logEventWithParam(activity, "GoPurchase", "offerName", buttonItem.name);
                    if (AppUtils.isTv(activity)) {
                        String url = buttonItem.url;
                        String title = buttonItem.title;
                        Context applicationContext = activity.getApplicationContext();
                        Bitmap qrCode = AppUtils.createQrCode(url);
                        if (qrCode != null) {
                            AppUtils.showQrCode(applicationContext, qrCode, url, title);
                        }
                    } else {
                        AppUtils.openLink(activity, buttonItem.url, null);
                    }
                } else if (Objects.equals(buttonItem.type, "auth")) {
                    Intent intent = new Intent(activity, AuthorizeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtras(AppData.instance.ToBundle());
                    activity.startActivity(intent);
                } else if (Objects.equals(buttonItem.type, "tariff")) {
                    Intent intent = new Intent(activity, TariffsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtras(AppData.instance.ToBundle());
                    activity.startActivity(intent);
                } else if (Objects.equals(buttonItem.type, "referrer")) {
                    Intent intent = new Intent(activity, ShareActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtras(AppData.instance.ToBundle());
                    activity.startActivity(intent);
                } else if (Objects.equals(buttonItem.type, "send")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, buttonItem.url);
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.offer_send)));
                } else {
                    // There is no "info" branch here, so "info" and unknown types only log the
                    // click.
                    return;
                }
                return;
            }
            case 3: {
                // Entries are keyed by item.domain in two string sets, added_links and
                // removed_links, in the private app_values preferences.
                RoutingActivity activity = (RoutingActivity) target;
                RoutingItem item = (RoutingItem) data;
                // Action 3 deletes a routing entry.
                SharedPreferences sp = activity.getSharedPreferences("app_values", Context.MODE_PRIVATE);

                // A user-added link is simply dropped; a built-in one is remembered as removed.
                Set<String> added = new HashSet<>(sp.getStringSet("added_links", new HashSet<>()));
                // The stored set is copied before it is edited. The instance returned by
                // getStringSet must not be modified, and writing back a new set is what gets the
                // change saved.
                if (added.contains(item.domain)) {
                    added.remove(item.domain);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putStringSet("added_links", added);
                    editor.apply();
                    // showUrlsTab can run right after apply, because apply updates the in-memory
                    // preferences at once and writes to disk later.
                    activity.showUrlsTab();
                } else {
                    Set<String> removed = new HashSet<>(sp.getStringSet("removed_links", new HashSet<>()));
                    // A domain already in removed_links is left as it is: no write, no log and no
                    // refresh.
                    if (!removed.contains(item.domain)) {
                        removed.add(item.domain);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putStringSet("removed_links", removed);
                        editor.apply();
                        // Only removals of built-in entries are logged. Dropping a user-added one
                        // is not.
                        Analytics.logEventWithParam(activity, "DeleteRouting", "url", item.domain);
                        activity.showUrlsTab();
                    }
                }
                return;
            }
            case 4: {
                // Action 4 runs the runnable first, then forces the toggle to checked whatever its
                // previous state.
                DispatchRunnable selectServer = (DispatchRunnable) target;
                ToggleButton toggleButton = (ToggleButton) data;
                // The runnable runs synchronously on the click thread, before the toggle changes.
                selectServer.run();
                // If the clicked view is this toggle, CompoundButton has already flipped it before
                // the listener runs, so a checked toggle briefly unchecks and is turned back on
                // here.
                toggleButton.setChecked(true);
                return;
            }
            default: {
                // Any other action selects a tariff. The previous view is deselected only when
                // both a view and a tariff were recorded, and then the clicked view becomes the
                // selection. Clicking the selected tariff again deselects and then reselects the
                // same view.
                ui.TariffClickHandler handler = (ui.TariffClickHandler) target;
                View row = (View) data;
                // The handler must have been built with a TariffAdapter and a Tariff, or these
                // casts throw.
                TariffAdapter adapter = (TariffAdapter) handler.adapter;
                Tariff tariff = (Tariff) handler.tariff;
                TariffsActivity activity = adapter.activity;
                View currentView = activity.selectedView;
                // Example: on the first click nothing is recorded, so only the new row is
                // highlighted. A later click on another row first clears the old one.
                if (currentView != null && activity.tariff != null) {
                    // false clears the old row's highlight for the previously chosen tariff.
                    TariffView.UpdateSelection(activity, currentView, activity.tariff, false);
                }
                // The row and tariff are stored as a pair so the next click can clear this
                // highlight.
                activity.selectedView = row;
                activity.tariff = tariff;
                TariffView.UpdateSelection(activity, row, tariff, true);
                return;
            }
        }
    }
}
