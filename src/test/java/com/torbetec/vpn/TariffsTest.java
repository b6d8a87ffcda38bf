/*
 * Robolectric tests of buying a tariff. openTariffs must run first: it creates the Host, clears
 * the new-tariff and in-payment flags, stores the mail that signs the user in, launches the main
 * screen, prepends custom tariffs and opens the tariffs screen from the given entry view. buy
 * presses the purchase button and settles until the pay link is handled. The tests then check the
 * loader, the outgoing pay-page intent or the TV's QR toast, and the requests in the backend's
 * log. Payment is confirmed test-side through host.backend.markPaid, and its effect is read after
 * returning to the main screen.
 */
package com.torbetec.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Tariffs and purchase: the tariffs screen, the purchase button, the payment page (or its QR code on a TV) and the new-tariff card once paid. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest {
    /**
     * The '+' must survive encoding, so the payment request is compared against URLEncoder's form
     * of this address.
     */
    private static final String MAIL = "buyer+vpn@example.com";
    private Host host;

    @After
    public void close() { if (host != null) host.close(); }

    @Test
    public void purchaseOpensThePaymentPageAndTheUnpaidTariffStays() throws Exception {
        TariffsActivity t = openTariffs(MAIL, R.id.tap_bar_tariff);
        String screen = host.screen();
        // This is the backend's default offer row: 199 instead of 299, with the integer percentage
        // 100 × (299 − 199) / 299 = 33. Only the days and hour of the countdown are pinned,
        // because its minutes and seconds keep running.
        assertTrue(screen, screen.contains("1 month\n  -33%\n  199 ₽ per month\n  Discount ends in 2 days 23:") && screen.contains("199 ₽\n  299 ₽"));
        buy(t);
        Intent page = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The backend answers the payment request with a redirect to /pay/ plus the payment's
        // number. A fresh backend numbers payments from 1, so this proves the app opened the
        // redirect target.
        assertEquals(host.backend.url() + "/pay/1", page.getDataString());
        assertEquals(View.GONE, t.findViewById(R.id.iRefreshTariffs).getVisibility());
        // The default tariff gold and its running offer gold_winter are both named. The trailing
        // '&' shows further parameters follow.
        assertTrue(host.backend.requests().toString().contains("/user/payment/create?email=" + java.net.URLEncoder.encode(MAIL, "UTF-8") + "&tariff=gold&offer_name=gold_winter&"));
        long auths = auths();
        t.onBackPressed();
        host.settle();
        // Returning to the main screen must send at least one more /auth request, which is where
        // the tariff is read again.
        assertTrue(auths() > auths);
        assertTrue(host.screen(), host.top() instanceof MainActivity && !host.screen().contains(t.getString(R.string.user_current_tariff_new_title_pro)));
        // Nothing was paid, so there is no new-tariff card and the tariff stays free.
        assertEquals("free", AppPrefs.getStringValue("userTariffName"));
    }

    @Test
    public void paidTariffShowsTheNewTariffCardOnReturn() throws Exception {
        TariffsActivity t = openTariffs(MAIL, R.id.activity_main_offer_action_button);
        buy(t);
        // markPaid is true only when an unpaid payment exists for this mail, so it also proves buy
        // created one.
        assertTrue(host.backend.markPaid(MAIL));
        t.onBackPressed();
        Activity a = host.settle();
        String screen = host.screen();
        // The card shows its title, then the tariff's label on the next line.
        assertTrue(screen, a instanceof MainActivity && screen.contains(a.getString(R.string.user_current_tariff_new_title_pro) + "\n  Золотой"));
        assertEquals("gold", AppPrefs.getStringValue("userTariffName"));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void tvShowsThePaymentPageAsAQrCode() throws Exception {
        // The TV qualifiers together with the leanback feature make the app handle the device as a
        // TV.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        TariffsActivity t = openTariffs(MAIL, R.id.tap_bar_tariff);
        buy(t);
        // On a TV the link is shown in a toast. The second child of the toast's view is the QR
        // image, whose content description carries the link.
        View qr = ShadowToast.getLatestToast().getView();
        ImageView code = (ImageView) ((ViewGroup) qr).getChildAt(1);
        assertEquals(host.backend.url() + "/pay/1", code.getContentDescription());
        assertNotNull(code.getDrawable());
        for (Intent i : host.outside) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    /** A guest is sent to sign in first; back from there returns to the tariffs. */
    @Test
    public void guestPurchaseAsksToSignInFirst() throws Exception {
        // With a null mail no userMail is stored, so the app runs as a guest.
        TariffsActivity t = openTariffs(null, R.id.tap_bar_tariff);
        t.findViewById(R.id.close_button).performClick();
        Activity a = host.settle();
        assertTrue(host.screen(), a instanceof AuthorizeActivity);
        // No payment request may go out before signing in.
        assertFalse(host.backend.requests().toString().contains("/payment/"));
        a.onBackPressed();
        assertTrue(host.screen(), host.settle() instanceof TariffsActivity);
    }

    /**
     * Rows without an offer, with a running offer and with an expired one (its countdown hides, the
     * badge and old price stay); a click selects the row and the purchase names its tariff; the
     * backend refuses a tariff it does not sell: the loader hides and no page opens.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void rowsShowTheOfferStatesAndTheClickedRowIsBought() throws Exception {
        // plain has no offer. expired offers 900 against 1200 with 0 seconds left. 2160 and 4320
        // hours display as 3 and 6 months, so per month: 750 / 3 = 250 and 900 / 6 = 150, using
        // the offer price.
        Tariff plain = tariff("gold3", 2160, 750, null), expired = tariff("gold6", 4320, 1200, offer(900, 0));
        // Both go in front of the backend's list, so they fill rows 0 and 1 and the backend's own
        // tariff moves to row 2.
        TariffsActivity t = openTariffs(MAIL, R.id.tap_bar_tariff, plain, expired);
        ViewGroup list = t.findViewById(R.id.list_tariff);
        assertEquals(3, list.getChildCount());
        assertEquals("3 months|750 ₽|250 ₽ per month|||", row(list.getChildAt(0)));
        // The expired offer keeps its -25% badge and old price 1200, but its countdown field is
        // empty because that view is hidden.
        assertEquals("6 months|900 ₽|150 ₽ per month|-25%|1200 ₽|", row(list.getChildAt(1)));
        // The running offer's countdown seconds vary, hence a regex rather than equality.
        assertTrue(row(list.getChildAt(2)), row(list.getChildAt(2)).matches("1 month\\|199 ₽\\|199 ₽ per month\\|-33%\\|299 ₽\\|Discount ends in 2 days 23:\\d\\d:\\d\\d"));
        // The first row starts selected.
        assertSame(plain, t.tariff);
        list.getChildAt(1).findViewById(R.id.itemTariffLayout).performClick();
        assertSame(expired, t.tariff);
        // The clicked row takes the selected background, while the previous one goes back to the
        // plain button background.
        assertEquals(R.drawable.selector_tariff_selected, shadowOf(list.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selector_dark_lighter_button, shadowOf(list.getChildAt(0).getBackground()).getCreatedFromResId());
        t.findViewById(R.id.close_button).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.iRefreshTariffs).getVisibility());
        host.settle();
        // offer_name=six is still sent although that offer has expired. The backend refuses gold6,
        // since payment() answers 400 for a tariff it cannot find or one priced at zero.
        assertTrue(host.backend.requests().toString().contains("&tariff=gold6&offer_name=six&"));
        assertEquals(View.GONE, t.findViewById(R.id.iRefreshTariffs).getVisibility());
        // The failure is reported through AppData.instance.status rather than a page.
        assertEquals(t.getString(R.string.pay_link_failed), AppData.instance.status);
        for (Intent i : host.outside) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    /** No answer at all (after the domain walk): the same end as a refusal. */
    @Test
    public void backendDownHidesTheLoaderAndOpensNothing() throws Exception {
        TariffsActivity t = openTariffs(MAIL, R.id.tap_bar_tariff);
        // Stopping the server makes every request fail. buy still requires the loader to show
        // before settling.
        host.backend.stop();
        buy(t);
        assertEquals(View.GONE, t.findViewById(R.id.iRefreshTariffs).getVisibility());
        assertEquals(t.getString(R.string.pay_link_failed), AppData.instance.status);
        for (Intent i : host.outside) assertNotEquals(Intent.ACTION_VIEW, i.getAction());
    }

    /** Launches the app signed in as mail (the stored mail /auth sends; null: a guest), adds the given tariffs and opens the tariffs tab. */
    private TariffsActivity openTariffs(String mail, int entry, Tariff... extra) throws Exception {
        host = new Host();
        // Reset on the shared AppData.instance so a value left by an earlier test cannot carry
        // over.
        AppData.instance.isUserTariffNew = false;
        AppData.instance.userIsInPayment = false;
        if (mail != null) AppPrefs.putString("userMail", mail);
        Activity a = host.launchToMain();
        // Inserted at index 0 in the order given. With no extras, List.of of an empty array leaves
        // the list unchanged.
        AppData.instance.tariffsList.addAll(0, java.util.List.of(extra));
        // entry is the view id that opens the screen: the tab bar's tariff tab or the offer's
        // action button.
        a.findViewById(entry).performClick();
        a = host.settle();
        assertTrue(host.screen(), a instanceof TariffsActivity);
        return (TariffsActivity) a;
    }

    /** The purchase button, run until the pay link is handled; the loader shows meanwhile. */
    private void buy(TariffsActivity t) throws Exception {
        // close_button starts the purchase here. The loader must be visible synchronously, before
        // settle lets the request run.
        t.findViewById(R.id.close_button).performClick();
        assertEquals(View.VISIBLE, t.findViewById(R.id.iRefreshTariffs).getVisibility());
        host.settle();
    }

    /**
     * Counts /auth requests in the backend log, so a test can compare the count before and after
     * an action.
     */
    private long auths() { return host.backend.requests().stream().filter(r -> r.startsWith("GET /api/v2/auth?")).count(); }

    /**
     * Joins six views of a row with '|', writing an empty field for each view that is not VISIBLE.
     * For example, a row without an offer gives "3 months|750 ₽|250 ₽ per month|||".
     */
    private static String row(View v) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.itemTariffViewTitle, R.id.itemTariffViewPrice, R.id.itemTariffViewPriceM, R.id.itemTariffViewBadge, R.id.itemTariffViewPriceBefore, R.id.itemTariffViewDiscount}) {
            TextView text = v.findViewById(id);
            b.append(id == R.id.itemTariffViewTitle ? "" : "|").append(text.getVisibility() == View.VISIBLE ? text.getText() : "");
        }
        return b.toString();
    }

    /**
     * Builds a visible tariff with blank title, subtitle and label. A null offer means the row has
     * no discount.
     */
    private static Tariff tariff(String name, int hours, int price, TariffOffer offer) {
        Tariff t = new Tariff();
        t.name = name; t.durationHours = hours; t.price = price; t.discount = offer; t.visible = true;
        t.title = t.subtitle = t.label = "";
        return t;
    }

    /**
     * Every offer is named six with a discount value of 25. An expireInSeconds of 0 gives an offer
     * that has already run out.
     */
    private static TariffOffer offer(int newPrice, int expireInSeconds) {
        TariffOffer o = new TariffOffer();
        o.name = "six"; o.newPrice = newPrice; o.discountValue = 25; o.expireInSeconds = expireInSeconds;
        return o;
    }
}
