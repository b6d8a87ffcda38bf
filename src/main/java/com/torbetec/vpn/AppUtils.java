/*
 * Helpers that keep no state apart from the lazily made executor and LOCK. They format times and
 * tariff labels, open links, mail and the share sheet, handle the keyboard and insets for screens,
 * and set flag and signal images. They also draw QR bitmaps and build routing rows from AppData
 * and the "app_values" link sets. Most read AppData.instance or AppPrefs directly, so they reflect
 * whatever those hold at the moment of the call.
 */
package com.torbetec.vpn;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers shared by the screens, the callbacks and the services.
 */
public final class AppUtils {

    /**
     * Shared single background executor, created lazily by its first user.
     */
    public static ExecutorService executor;

    /**
     * Guards read-change-write of the routing ruleset pref.
     */
    public static final Object LOCK = new Object();

    /**
     * The shared executor, made here on first use when no caller has made it yet.
     */
    public static synchronized ExecutorService getIO() {
        // Being synchronized on the class makes the null check and the creation one step, so two
        // first callers get the same executor. Its single thread runs submitted work in order.
        if (executor == null) {
            executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    private AppUtils() {
    }

    /**
     * True for null, "" and the text "null", the value AppData uses for an unset string.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /**
     * Wall-clock time in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Milliseconds passed since the given time.
     */
    public static long elapsedSince(long time) {
        // A time in the future gives a negative result.
        return now() - time;
    }

    /**
     * Seconds as "HH:MM:SS", the form of the on-screen connection timer.
     */
    public static String formatDuration(long seconds) {
        // Example: 3725 gives "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Name of a VPN service message key for the log (keys of "com.torbetec.vpn.action.service"
     * and "com.torbetec.vpn.action.activity"); unknown keys give their number.
     */
    public static String messageName(int key) {
        switch (key) {
            case 1: return "MSG_REGISTER_CLIENT";
            case 4: return "MSG_STATE_STOP";
            case 5: return "MSG_STATE_RESTART";
            case 6: return "MSG_MEASURE_DELAY";
            case 11: return "MSG_STATE_RUNNING";
            case 12: return "MSG_STATE_NOT_RUNNING";
            case 31: return "MSG_STATE_START_SUCCESS";
            case 131: return "MSG_STATE_START_SUCCESS_CHECKED";
            case 32: return "MSG_STATE_START_FAILURE";
            case 41: return "MSG_STATE_STOP_SUCCESS";
            default: return String.valueOf(key);
        }
    }

    /**
     * True on a TV (television UI mode or a leanback device).
     */
    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // The mode check comes first. A device that reports leanback still counts as a TV when its
        // current mode is not television.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * Whether routing is on for the package, stored under "routing_" + packageName.
     */
    public static boolean isRoutingPackageEnabled(Context context, String packageName, boolean defaultValue) {
        // Example: package "a.b" is stored as "routing_a.b". defaultValue is returned when that
        // key was never written.
        return AppPrefs.getBooleanOrDefault(context, "routing_" + packageName, defaultValue);
    }

    /**
     * Name of AppData.instance.connectionStatus, for diagnostic events.
     */
    public static String getStatusString() {
        int status = AppData.instance.connectionStatus;
        switch (status) {
            case AppData.NONE:
                return "NONE";
            case AppData.DISCONNECT:
                return "DISCONNECT";
            case AppData.INTERNET_CHECK:
                return "INTERNET_CHECK";
            case AppData.CERT_LOADING:
                return "CERT_LOADING";
            case AppData.VPN_CONNECTION:
                return "VPN_CONNECTION";
            case AppData.VPN_CONNECTED:
                return "VPN_CONNECTED";
            default:
                return String.valueOf(status);
        }
    }

    /**
     * Opens url in the app that handles it; when none does, opens fallback (if given) instead.
     * A context that is no activity starts the view in a new task.
     */
    public static void openLink(Context context, String url, String fallback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException | NullPointerException e) {
            if (!isEmpty(fallback)) {
                // fallback is passed as null here, so a fallback that also fails ends the
                // recursion after one step.
                openLink(context, fallback, null);
            }
        }
    }

    /**
     * Opens the mail app with a new message to address (subject when given); nothing happens
     * when no mail app is installed.
     */
    public static void openEmail(Context context, String address, String subject) {
        // ACTION_SENDTO with a mailto: URI lets only mail apps answer the intent.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        if (!isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugHandler.Log("openEmail: no mail app");
        }
    }

    /**
     * Name of the country with the given alpha-2 code in the app's locale; "auto" is the
     * automatic server.
     */
    public static String getCountryName(Context context, String alphaCode) {
        if ("auto".equals(alphaCode)) {
            return context.getString(R.string.auto_server);
        }
        // A Locale with an empty language and the code as its country gives the country name in
        // the UI language. An unknown code comes back as the code itself.
        return new Locale("", alphaCode).getDisplayCountry(getLocale(context));
    }

    /** Label of the main screen's routing row: whether direct routing is switched on. */
    public static String getRoutingText(Context context) {
        // Reads the in-memory AppData flag, so it shows the state at the moment of the call.
        return context.getString(AppData.instance.isRoutingEnabled ? R.string.main_routing_on : R.string.main_routing_off);
    }

    /**
     * A countdown of seconds for the screen: "N days HH:MM:SS", or "HH:MM:SS" under a day.
     */
    public static String formatDuration(Context context, int seconds) {
        // Example: 90061 seconds is 1 day with 3661 left over, shown as the plural day text
        // followed by "01:01:01".
        long days = TimeUnit.SECONDS.toDays(seconds);
        String time = formatDuration((long) seconds % TimeUnit.DAYS.toSeconds(1));
        if (days <= 0) {
            return time;
        }
        // The count is passed twice, once to pick the plural form and once as the format argument.
        return context.getResources().getQuantityString(R.plurals.subscription_days, (int) days, (int) days) + " " + time;
    }

    /**
     * True on a screen at least 600dp wide on its shorter side.
     */
    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with rotation, so a device is either a tablet in
        // both orientations or in neither.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The word for hours that goes after the number ("hour", "hours").
     */
    public static String getHourUnit(Context context, int hours) {
        // The number only picks the plural form. getDurationLabel writes the number in front of
        // the word itself.
        return context.getResources().getQuantityString(R.plurals.tariff_hours_unit, hours);
    }

    /**
     * Time left on the user's tariff until AppData.userTariffExpired: "N days", or "N hours"
     * under a day; "" when no expiry date is known or it has passed.
     */
    public static String getDurationLabel(Context context) {
        Date expired = parseDate(AppData.instance.userTariffExpired);
        if (expired == null) {
            return "";
        }
        // toHours truncates, so 90 minutes left shows as 1 hour, and anything under an hour gives
        // 0 and the empty label.
        long hours = TimeUnit.MILLISECONDS.toHours(expired.getTime() - now());
        if (hours <= 0) {
            return "";
        }
        if (hours >= 24) {
            // Example: 50 hours gives 2 days, and the 2 leftover hours are dropped.
            int days = (int) TimeUnit.HOURS.toDays(hours);
            return context.getResources().getQuantityString(R.plurals.tariff_days_quantity, days, (long) days);
        }
        return hours + " " + getHourUnit(context, (int) hours);
    }

    /**
     * The server's date "yyyy-MM-dd HH:mm:ss" (UTC); null when unset ("null") or unreadable.
     */
    public static Date parseDate(String value) {
        if (isEmpty(value)) {
            return null;
        }
        // A new formatter is built on every call, because SimpleDateFormat keeps state and cannot
        // be shared between threads. Setting UTC makes the parsed instant independent of the
        // device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            // Unreadable text gives null, which getDurationLabel turns into an empty label.
            return null;
        }
    }

    /**
     * The locale the app's resources are shown in.
     */
    public static Locale getLocale(Context context) {
        // Resources are chosen for the first locale of the configuration.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * The user's tariff: the listed tariff named by AppPrefs "userTariffName", else the default
     * (free) one; never null.
     */
    public static Tariff getUserTariff() {
        String name = AppPrefs.getStringValue("userTariffName");
        Tariff defaultTariff = null;
        // A name match wins wherever it sits in the list. The first disabled tariff seen is kept
        // as the default.
        for (Tariff tariff : AppData.instance.tariffsList) {
            if (tariff.name != null && tariff.name.equals(name)) {
                return tariff;
            }
            if (tariff.disabled && defaultTariff == null) {
                defaultTariff = tariff;
            }
        }
        // An empty list, or no match and no disabled tariff, returns a fresh Tariff, so callers
        // need no null check.
        return defaultTariff != null ? defaultTariff : new Tariff();
    }

    /**
     * The text drawn as a QR code (black on white, 512 px); null when it cannot be encoded (for
     * example an empty link).
     */
    public static Bitmap createQrCode(String text) {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y * width + x: opaque black for a set
                    // module, opaque white otherwise.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (com.google.zxing.WriterException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Shows a pay link's QR code with its title. It is given the application context (the screen
     * may be gone), so it shows as a long toast.
     */
    public static void showQrCode(Context context, Bitmap qrCode, String url, String title) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Converts 16 dp to pixels using the screen density.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setTextColor(0xFF000000);
        // With no title only the hint is shown. Otherwise the title sits on its own line above the
        // hint.
        titleView.setText(isEmpty(title) ? context.getString(R.string.tariffs_qr_hint) : title + "\n" + context.getString(R.string.tariffs_qr_hint));
        layout.addView(titleView);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(qrCode);
        // The URL is set as the image's content description, so accessibility services read out
        // the link.
        imageView.setContentDescription(url);
        layout.addView(imageView);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Last step of a screen's layout: the content is drawn edge to edge and padded by the system
     * bars at the top and by the bars or the open keyboard, whichever is taller, at the bottom.
     */
    public static void finishLayout(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // These flags let the layout reach under the status and navigation bars, which is why the
        // padding set below is needed to keep content visible.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        content.setOnApplyWindowInsetsListener((view, insets) -> {
            // System window insets hold the keyboard's height at the bottom while it is open.
            view.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
        // Requesting insets makes the listener run now, not only at the next inset change.
        content.requestApplyInsets();
    }

    /**
     * Hides the soft keyboard of the screen's focused view (or of its window when none has focus).
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // The decor view stands in when nothing has focus, because its window token belongs to the
        // same window.
        hideKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    /**
     * Hides the soft keyboard opened for the given view.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows text with every occurrence of each key of links made a link (LinkSpan) to its URL.
     */
    public static void setLinks(TextView textView, Activity activity, String text, HashMap<String, String> links) {
        SpannableString spannable = new SpannableString(text);
        for (Map.Entry<String, String> link : links.entrySet()) {
            String linkText = link.getKey();
            // Empty keys are skipped because indexOf of an empty string matches at the current
            // position, and the loop would never advance.
            if (isEmpty(linkText)) {
                continue;
            }
            // Each search starts after the end of the last match, so matches never overlap.
            // Example: key "ab" in "abab" gets spans at 0 and 2.
            for (int start = text.indexOf(linkText); start >= 0; start = text.indexOf(linkText, start + linkText.length())) {
                spannable.setSpan(new LinkSpan(activity, link.getValue()), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
        // LinkMovementMethod is what makes the spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Flag drawable of a country code ("auto" included): drawable "flag_" + the code in lower
     * case; origin_flag when the code is unset or has no flag.
     */
    public static int getFlagResource(Context context, String countryCode) {
        if (isEmpty(countryCode)) {
            return R.drawable.origin_flag;
        }
        // getIdentifier returns 0 when no drawable has that name, which selects the fallback flag.
        int resId = context.getResources().getIdentifier("flag_" + countryCode.toLowerCase(Locale.US), "drawable", context.getPackageName());
        return resId != 0 ? resId : R.drawable.origin_flag;
    }

    /**
     * Shows the flag of a country code (see getFlagResource). The placeholder flags come in one
     * style, so the main screen's selected-server flag (mainScreen = true) and the list rows'
     * flags look alike.
     */
    public static void setFlagImage(ImageView imageView, String countryCode, boolean mainScreen) {
        imageView.setImageResource(getFlagResource(imageView.getContext(), countryCode));
    }

    /**
     * Shows a server's quality: signal_0 to signal_4 by level (higher levels show as 4),
     * signal_unknown for a negative (unknown) quality, signal_locked for a premium-only server.
     */
    public static void setSignalImage(ImageView imageView, int quality, boolean locked) {
        int resId;
        if (locked) {
            resId = R.drawable.signal_locked;
        } else if (quality < 0) {
            resId = R.drawable.signal_unknown;
        } else {
            // Example: quality 7 is clamped to 4 and shows signal_4. locked is checked first, so a
            // locked server shows the lock whatever its quality.
            switch (Math.min(quality, 4)) {
                case 0:
                    resId = R.drawable.signal_0;
                    break;
                case 1:
                    resId = R.drawable.signal_1;
                    break;
                case 2:
                    resId = R.drawable.signal_2;
                    break;
                case 3:
                    resId = R.drawable.signal_3;
                    break;
                default:
                    resId = R.drawable.signal_4;
                    break;
            }
        }
        imageView.setImageResource(resId);
    }

    /**
     * Whether Google Play services can be used on this device. Without them the launch opens the
     * Google sign-in screen, whose result (success or failure) leads on to server auth.
     */
    public static boolean hasGoogleServices(Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * Takes the focus from the screen's focused input and hides its keyboard.
     */
    public static void clearInputFocus(Activity activity) {
        View focused = activity.getCurrentFocus();
        // With no focused view there is nothing to clear, and the keyboard is left as it is.
        if (focused != null) {
            hideKeyboard(activity, focused);
            focused.clearFocus();
        }
    }

    /**
     * Rows of the routing screen's sites tab, which are also the domain rules saved for the VPN
     * core: the server's rules (AppData.routingList, each keeping its enabled state) less those the
     * user removed ("removed_links"), then the user's own ("added_links", enabled), both sets in
     * SharedPreferences "app_values". No row has an icon, and every status is empty, so each shows
     * the delete button.
     */
    public static java.util.List<RoutingItem> loadAddedLinks(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("app_values", Context.MODE_PRIVATE);
        // Missing sets read as empty, so a first run lists only the server rules.
        java.util.Set<String> removed = prefs.getStringSet("removed_links", new java.util.HashSet<>());
        java.util.Set<String> added = prefs.getStringSet("added_links", new java.util.HashSet<>());
        java.util.ArrayList<RoutingItem> items = new java.util.ArrayList<>();
        java.util.HashSet<String> listed = new java.util.HashSet<>();
        for (RoutingItem serverRule : new java.util.ArrayList<>(AppData.instance.routingList)) {
            // listed.add returns false for a domain already seen, so each domain appears once and
            // the enabled state of its first server entry wins.
            if (serverRule != null && !isEmpty(serverRule.domain) && !removed.contains(serverRule.domain)
                    && listed.add(serverRule.domain)) {
                items.add(newLinkRow(serverRule.domain, serverRule.enabled));
            }
        }
        java.util.ArrayList<String> userRules = new java.util.ArrayList<>(added);
        // Sorting gives user rules a stable alphabetical order, which the HashSet alone does not.
        java.util.Collections.sort(userRules);
        for (String rule : userRules) {
            // A user rule equal to a server rule is dropped and the server row keeps its state. A
            // user rule matching a removed server rule still shows, because removed domains were
            // never added to listed.
            if (listed.add(rule)) {
                items.add(newLinkRow(rule, true));
            }
        }
        return items;
    }

    /**
     * Server and user rows share this form. Only domain, status and enabled are set, and the icon
     * stays unset.
     */
    private static RoutingItem newLinkRow(String rule, boolean enabled) {
        RoutingItem item = new RoutingItem();
        item.domain = rule;
        item.status = "";
        item.enabled = enabled;
        return item;
    }

    /**
     * The rows whose domain (the app name on the apps tab) contains the query, ignoring case; all
     * rows for an empty query.
     */
    public static java.util.List filterByQuery(String query, java.util.List items) {
        java.util.ArrayList<Object> result = new java.util.ArrayList<>();
        // A null list gives an empty result rather than an exception.
        if (items == null) {
            return result;
        }
        // Locale.ROOT keeps case folding the same in every device language.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Object row : items) {
            // Every element must be a RoutingItem, since the raw list is cast row by row.
            RoutingItem item = (RoutingItem) row;
            if (needle.isEmpty() || (item.domain != null && item.domain.toLowerCase(Locale.ROOT).contains(needle))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Opens the system share sheet with the app's store link. The link carries the user's
     * referral code as the install referrer, which the invited user's app sends back at sign-in.
     */
    public static void shareApp(Activity activity) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        // Without a referral code the plain store link is shared.
        if (!isEmpty(AppData.instance.referrerCode)) {
            // Uri.encode stops characters in the code from breaking the query string.
            link = link + "&referrer=" + Uri.encode(AppData.instance.referrerCode);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, link));
        // createChooser shows the picker every time instead of going straight to a remembered
        // default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_app_chooser)));
    }
}
