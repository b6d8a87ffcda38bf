/*
 * Main VPN screen: it shows the connection state, the selected server, the routing row, a
 * new-tariff panel and server-sent offers, and it stops the VPN service on request. Most data
 * comes from the shared AppData.instance and AppPrefs. onCreate restores AppData and calls
 * initViews, which loads the connect time, draws every block and starts an UpdateThread. onResume
 * inflates again if needed, shows the first pending offer and checks the tariff state.
 * updateConnectionStatus redraws the status block only when the code differs from
 * lastConnectionStatus, so initViews and updateUi zero that field to force a full redraw.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.config.CommonUtils;
import app.dispatch.DispatchRunnable;
import app.vpn.VpnController;
import ui.LayoutHelper;
import offers.OfferState;
import ui.UiTask;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity
{
    public static final int LAUNCH_MODE_DEFAULT = 0;

    /**
     * Reset to AppUtils.now() whenever startUpdateThread replaces the update thread.
     */
    public long lastUpdateTime;
    /**
     * Last status code drawn by updateConnectionStatus; 0 matches none of the handled codes (1, 5,
     * 10, 20, 30), so zeroing it makes the next call redraw everything.
     */
    public int lastConnectionStatus;
    /**
     * Background thread from startUpdateThread; each restart replaces this reference.
     */
    public UpdateThread updateThread;
    /**
     * Chooses between the pending and starting texts for status 20; false after construction, set
     * true by initViews, by a connected status and by a cancelled activity result.
     */
    public boolean ready;
    /**
     * Guards startPulse and stopPulse so each animation starts only on a real change between
     * pulsing and idle.
     */
    public boolean pulsing;

    /**
     * Connect-attempt timer bound to this activity; cancelled in handleConnectTimeout.
     */
    public final ConnectionTimer connectionTimer;

    public MainActivity()
    {
        lastConnectionStatus = 0;
        ready = false;
        pulsing = false;
        connectionTimer = new ConnectionTimer(this);
    }

    /**
     * Shows the new-tariff panel when AppData flags one; otherwise, if a payment flow was in
     * progress, MainActivityTask 1 is posted 2 seconds later. userIsInPayment is cleared on both
     * paths, so that delayed task is queued at most once each time the flag is set.
     */
    public final void checkTariffState()
    {
        if (AppData.instance.isUserTariffNew) {
            showNewTariff();
        } else {
            if (AppData.instance.userIsInPayment) {
                (new Handler()).postDelayed(new MainActivityTask(this, 1), 2000L);
            }
        }
        AppData.instance.userIsInPayment = false;
    }

    public final void postOnMainLooper()
    {
        // A main-looper Handler lets this be called from any thread while task 3 still runs on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MainActivityTask(this, 3));
    }

    /**
     * Inflates the TV or phone layout and fills it from AppData. The order matters: connectTime is
     * loaded from preferences before updateConnectionStatus so the timer counts from the stored
     * start, and lastConnectionStatus is zeroed so that first call draws the whole status block.
     */
    public final void initViews()
    {
        if (AppUtils.isTv(this)) {
            setContentView(R.layout.activity_main_tv);
        } else {
            setContentView(R.layout.activity_main);
        }
        ImageButton imageButton = findViewById(R.id.activity_main_routing_enter);
        imageButton.setVisibility(AppData.instance.isRoutingOnMainScreen ? View.VISIBLE : View.GONE);
        imageButton.setOnClickListener(new MainScreenClickListener(this, 1));
        ImageView imageView = findViewById(R.id.activity_main_vpn_enter);
        imageView.setOnClickListener(new MainScreenClickListener(this, 2));
        // Initial focus goes to the connect button so key navigation starts there.
        imageView.requestFocus();
        updateRouting();
        LayoutHelper.setup(this, findViewById(R.id.app_debug_mode_alert_layout), 0);
        lastConnectionStatus = 0;
        ready = true;
        AppData.instance.connectTime = AppPrefs.getConnectTime();
        updateServerInfo();
        updateConnectionStatus();
        startUpdateThread();

        // A failure to register the VPN receiver is only logged, and the layout is still finished
        // below.
        try {
            VpnLauncher.registerReceiver(getApplicationContext());
        } catch (Exception e) {
            DebugHandler.LogAppMetrica(this, "MA9.1 Error", "Error", e.toString());
        }
        AppUtils.finishLayout(this);
    }

    /**
     * Fills and reveals the new-tariff panel, logs a ShowNewTariff event and clears
     * isUserTariffNew at the end, so the panel is shown once per flag. The panel and its header
     * start invisible, and AnimatedLayoutTask 0 is posted on the inner layout so it runs after
     * that layout has been laid out.
     */
    public final void showNewTariff()
    {
        ConstraintLayout main_layout = findViewById(R.id.activity_main_offer_main_layout);
        ConstraintLayout offer_header = main_layout.findViewById(R.id.user_current_tariff_new_header_layout);
        ConstraintLayout innerLayout = main_layout.findViewById(R.id.new_tariff_layout_inner);
        main_layout.setVisibility(View.INVISIBLE);
        offer_header.setVisibility(View.INVISIBLE);
        innerLayout.post(new AnimatedLayoutTask(main_layout, offer_header, innerLayout, 0));
        Tariff userTariff = AppUtils.getUserTariff();
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lastUserTariff", AppData.instance.lastUserTariff);
        parameters.put("tariffName", userTariff.name);
        Analytics.logEventWithParams(this, "ShowNewTariff", parameters);
        boolean isUserTariffNew = AppData.instance.isUserTariffNew;
        ImageView tariff_icon = main_layout.findViewById(R.id.user_new_tariff_icon);
        TextView tariff_title = main_layout.findViewById(R.id.user_new_tariff_main_title);
        TextView tariff_sub_title = main_layout.findViewById(R.id.user_new_tariff_main_sub_title);
        TextView tariff_pro_title = main_layout.findViewById(R.id.user_new_tariff_pro_title);
        TextView tariff_end_date = main_layout.findViewById(R.id.user_new_tariff_end_date_info);
        TextView tariff_info = main_layout.findViewById(R.id.user_new_tariff_info);
        LinearLayout tariff_payment_layout = main_layout.findViewById(R.id.user_new_tariff_payment_layout);
        Button tariff_details_button = main_layout.findViewById(R.id.user_new_tariff_details_button);
        ImageButton header_close_btn = main_layout.findViewById(R.id.slashscreen_close_button);
        tariff_details_button.requestFocus();
        main_layout.post(new DispatchRunnable(main_layout, 13, tariff_details_button));
        tariff_details_button.setOnClickListener(new LayoutClickListener(main_layout, 0));
        header_close_btn.setOnClickListener(new LayoutClickListener(main_layout, 1));

        int newRes = 0;
        // A disabled current tariff that has just changed is shown as the expiry of the previous
        // one, which is looked up by name in tariffsList; the first match wins and an empty name
        // skips the search.
        if (userTariff.disabled && isUserTariffNew) {
            // look up the previous tariff by name
            Tariff lastTariff = null;
            String lastTariffName = AppData.instance.lastUserTariff;

            if (!AppUtils.isEmpty(lastTariffName)) {
                for (Tariff tariff : AppData.instance.tariffsList) {
                    if (tariff.name.equals(lastTariffName)) {
                        lastTariff = tariff;
                        break;
                    }
                }
            }

            // With no previous tariff found, or one that is itself disabled, the panel and its
            // header are hidden at once.
            if (lastTariff == null || lastTariff.disabled) {
                // autoclose
                ConstraintLayout user_current_tariff_new_header_layout = main_layout.findViewById(R.id.user_current_tariff_new_header_layout);
                user_current_tariff_new_header_layout.setVisibility(View.GONE);
                main_layout.setVisibility(View.GONE);
            } else {
                // tariff_icon and tariff_info may be absent from the inflated layout, so both are
                // null-checked here and below.
                if (tariff_icon != null) {
                    tariff_icon.setImageResource(R.drawable.tariff_icon_free);
                }
                tariff_title.setText(R.string.user_current_tariff_new_title_expired);
                tariff_sub_title.setText(lastTariff.label);
                tariff_pro_title.setText("");
                tariff_end_date.setVisibility(View.VISIBLE);
                tariff_end_date.setText(R.string.user_current_tariff_new_expired_info);
                if (tariff_info != null) {
                    tariff_info.setVisibility(View.GONE);
                }
                tariff_payment_layout.setVisibility(View.GONE);
            }
        } else {
            // Icon and title follow the same order of tests: name "start" first, then disabled
            // (free), then anything else (pro). A disabled tariff named "start" therefore gets the
            // start title and the common icon.
            boolean isStartTariff = (userTariff.name.equals("start"));
            boolean isFreeTariff = (userTariff.disabled);

            if (tariff_icon != null) {
                newRes = R.drawable.tariff_icon_free;
                if (isStartTariff) {
                    newRes = R.drawable.tariff_icon_common;
                } else if (!isFreeTariff) {
                    newRes = R.drawable.tariff_icon_pro;
                }
                tariff_icon.setImageResource(newRes);
            }

            if (isStartTariff) {
                newRes = R.string.user_current_tariff_new_title_start;
            } else if (isFreeTariff) {
                newRes = R.string.user_current_tariff_new_title_free;
            } else {
                newRes = R.string.user_current_tariff_new_title_pro;
            }
            tariff_title.setText(newRes);

            tariff_sub_title.setText(userTariff.label);

            // Only a free tariff hides the end-date line; when no expiry string is stored, the
            // line keeps its layout text.
            if (isFreeTariff) {
                tariff_end_date.setVisibility(View.GONE);
            } else {
                tariff_end_date.setVisibility(View.VISIBLE);
            }

            if (userTariff.disabled) {
                tariff_pro_title.setVisibility(View.VISIBLE);
                tariff_pro_title.setText(R.string.user_current_tariff_new_free);
            } else {
                tariff_pro_title.setVisibility(View.GONE);
            }

            if (!AppUtils.isEmpty(AppData.instance.userTariffExpired)) {
                // The stored expiry is parsed by AppUtils.parseDate and printed with a full month
                // name in the app locale.
                Date expiryDate = AppUtils.parseDate(AppData.instance.userTariffExpired);
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", AppUtils.getLocale(this));
                String expiryText = sdf.format(expiryDate);
                tariff_end_date.setText(String.format(getString(R.string.user_current_tariff_expired_text), expiryText));
            }

            if (tariff_info != null) {
                tariff_info.setVisibility(View.VISIBLE);
            }
            TextView user_new_tariff_month_count = main_layout.findViewById(R.id.user_new_tariff_month_count);
            // Months are whole 30-day blocks of the duration, rounded down: 2160 hours is 90 days
            // and shows 3, and 1000 hours is 41 days and shows 1.
            user_new_tariff_month_count.setText(String.format(getString(R.string.common_month_count), (int) (TimeUnit.HOURS.toDays(userTariff.durationHours) / 30)));

            LinearLayout group_layout = main_layout.findViewById(R.id.user_new_tariff_group_layout);
            TextView tariff_group_title = main_layout.findViewById(R.id.user_new_tariff_group_title);
            String groupTitle;
            // Known title keys map to localized strings and any other title is shown as given; an
            // empty result hides the whole group row.
            if (userTariff.title.equals("dedicated")) {
                groupTitle = getString(R.string.analysis_dedicated_title);
            } else if (userTariff.title.equals("dedicated_start")) {
                groupTitle = getString(R.string.analysis_dedicated_title_start);
            } else if (userTariff.title.equals("common")) {
                groupTitle = getString(R.string.analysis_common_title);
            } else {
                groupTitle = userTariff.title;
            }
            group_layout.setVisibility(AppUtils.isEmpty(groupTitle) ? View.GONE : View.VISIBLE);
            tariff_group_title.setText(groupTitle);

            LinearLayout tariff_payments_title_layout = main_layout.findViewById(R.id.user_new_tariff_payment_title_layout);
            TextView user_new_tariff_payment_title = main_layout.findViewById(R.id.user_new_tariff_payment_title);

            String paymentTitle;
            // Same scheme for the payment line: known subtitle keys are localized, others are
            // shown raw, and an empty result hides the row.
            if (userTariff.subtitle.equals("single_payment")) {
                paymentTitle = getString(R.string.analysis_single_payment);
            } else if (userTariff.subtitle.equals("no_payment")) {
                paymentTitle = getString(R.string.analysis_no_payment);
            } else if (userTariff.subtitle.equals("device_info")) {
                paymentTitle = getString(R.string.analysis_device_info);
            } else {
                paymentTitle = userTariff.subtitle;
            }
            tariff_payments_title_layout.setVisibility(AppUtils.isEmpty(paymentTitle) ? View.GONE : View.VISIBLE);
            user_new_tariff_payment_title.setText(paymentTitle);
        }
        // Cleared on every path, the auto-close one included, so checkTariffState will not show
        // the panel again until the flag is set anew.
        AppData.instance.isUserTariffNew = false;
    }

    /**
     * Interrupts the current update thread, if there is one, before a fresh one is started, and
     * resets lastUpdateTime to now.
     */
    public final void startUpdateThread()
    {
        if (updateThread != null && !updateThread.isInterrupted()) {
            updateThread.interrupt();
        }
        lastUpdateTime = AppUtils.now();
        updateThread = new UpdateThread(this);
        updateThread.start();
    }

    /**
     * Fades in the looping pulse animation over one second and shrinks the connect button to 80%
     * over 4 seconds; returns at once if already pulsing.
     */
    public final void startPulse()
    {
        if (pulsing) {
            return;
        }
        pulsing = true;

        LottieAnimationView pulse_lottie = findViewById(R.id.activity_main_pulse_view);
        pulse_lottie.animate().alpha(1).setDuration(1000L).start();
        pulse_lottie.setRepeatCount(LottieDrawable.INFINITE);
        pulse_lottie.playAnimation();

        ImageView connectButton = findViewById(R.id.activity_main_vpn_enter);
        connectButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(4000L).start();
    }

    /**
     * Reverses startPulse: the pulse fades out over one second, with UiTask 16 run when the fade
     * ends, and the button returns to full size in 750 ms.
     */
    public final void stopPulse()
    {
        if (!pulsing) {
            return;
        }
        pulsing = false;

        LottieAnimationView pulse_lottie = findViewById(R.id.activity_main_pulse_view);
        pulse_lottie.animate().alpha(0).setDuration(1000L).withEndAction(new UiTask(16, pulse_lottie)).start();

        ImageView connectButton = findViewById(R.id.activity_main_vpn_enter);
        connectButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(750l).start();
    }

    /**
     * Logs the session (duration, selected and certificate server, reconnect count) and sets
     * status 1 before stopping the service; it may then schedule the rate-us dialog.
     */
    public final void stopVpn()
    {
        long total_time = AppUtils.elapsedSince(AppData.instance.connectTime) / 1000;

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("connect_duration", AppUtils.formatDuration(total_time));
        parameters.put("server", AppPrefs.getStringValue("data_selectedServerCountryAlphaCode"));
        parameters.put("cert_server", AppPrefs.getStringValue("data_certCountryAlphaCode"));
        parameters.put("reconnects_count", AppPrefs.getIntValue("serviceReconnectCount"));
        Analytics.logEventWithParams(this, "StopVPN", parameters);
        AppData.instance.connectionStatus = 1;
        VpnLauncher.stopVpnService(this);

        // The prompt is considered only when it is enabled in AppData, the user is authenticated
        // and "rate_app" is not set in preferences.
        if (AppData.instance.rateUsEnabled && AppData.instance.isAuthComplete && !AppPrefs.getBoolean(this, "rate_app")) {
            int hours_between_rate_us = AppData.instance.hours_between_rate_us;
            int hours_to_first_rate_us = AppData.instance.hours_to_first_rate_us;
            // Whole hours since the epoch, the same unit as the stored "rate_app_dialog" value.
            long hours = TimeUnit.MILLISECONDS.toHours(AppUtils.now());

            // no stored value yet: schedule the first prompt
            if (!AppPrefs.primaryStore().containsKey("rate_app_dialog") && !AppPrefs.fallbackStore().containsKey("rate_app_dialog")) {
                // The first stored value is back-dated so the first prompt is due
                // hours_to_first_rate_us after this stop. With between = 72 and first = 24 the
                // value is hours - 48, the gap check sees 48 < 72, and a stop 24 hours later sees
                // 72 and prompts.
                long rate_app_dialog_start = hours - hours_between_rate_us + hours_to_first_rate_us;
                AppPrefs.primaryStore().encode("rate_app_dialog", rate_app_dialog_start);
            }

            long rate_app_dialog_hours;
            // Read order is the primary store, then the fallback store, then the "app_values"
            // shared preferences, with 0 as the default.
            if (AppPrefs.primaryStore().containsKey("rate_app_dialog")) {
                rate_app_dialog_hours = AppPrefs.primaryStore().decodeLong("rate_app_dialog", 0L);
            } else if (AppPrefs.fallbackStore().containsKey("rate_app_dialog")) {
                rate_app_dialog_hours = AppPrefs.fallbackStore().decodeLong("rate_app_dialog", 0L);
            } else {
                SharedPreferences prefs = getSharedPreferences("app_values", Context.MODE_PRIVATE);
                rate_app_dialog_hours = prefs.getLong("rate_app_dialog", 0L);
            }

            if (hours - rate_app_dialog_hours >= hours_between_rate_us) {
                Handler handler = new Handler();
                // RateDialogRunnable receives the current hour count and runs 100 ms later.
                handler.postDelayed(new RateDialogRunnable(this, hours), 100L);
            }
        }
    }

    /**
     * Meant to be called repeatedly. While connected with a known connect time, the timer label is
     * refreshed on every call; the rest of the block is redrawn only when the status differs from
     * lastConnectionStatus.
     */
    public final void updateConnectionStatus()
    {
        int status = AppData.instance.connectionStatus;
        if ((status == 30) && (AppData.instance.connectTime != 0)) {
            TextView connection_timer_label = findViewById(R.id.activity_main_connection_timer);
            if (connection_timer_label != null) {
                // Seconds since connectTime are split into a clock that wraps at 24 hours: 3725 s
                // gives 01:02:05, and 90000 s (25 hours) gives 01:00:00. The >= tests give the
                // same result as a plain remainder.
                long total_time = AppUtils.elapsedSince(AppData.instance.connectTime) / 1000;
                long seconds_time = total_time >= 60 ? total_time % 60 : total_time;
                total_time /= 60;
                long minutes_time = total_time >= 60 ? total_time % 60 : total_time;
                total_time /= 60;
                long hours_time = total_time >= 24 ? total_time % 24 : total_time;
                connection_timer_label.setText(String.format("%02d:%02d:%02d", hours_time, minutes_time, seconds_time));
            }
        }

        if (lastConnectionStatus != status) {
            lastConnectionStatus = status;

            // A status change also refreshes the server block, since its hint and signal depend on
            // whether the status is 30.
            updateServerInfo();

            ImageView connection_button = findViewById(R.id.activity_main_vpn_enter);
            ImageView status_arc_view = findViewById(R.id.activity_main_status_arc);
            TextView status_text_view = findViewById(R.id.activity_main_status_text);
            TextView connection_timer_label = findViewById(R.id.activity_main_connection_timer);
            TextView status_description_text_view = findViewById(R.id.activity_main_status_description_text);
            LottieAnimationView pulse_lottie = findViewById(R.id.activity_main_status_loader);

            // Each branch sets the same views, so nothing from the previous status carries over.
            // Any code other than 1, 30, 20, 10 or 5 leaves the views as they were, but
            // lastConnectionStatus is still updated.
            if (status == 1) {
                // disconnected
                status_arc_view.setVisibility(View.VISIBLE);
                status_arc_view.setBackgroundResource(R.drawable.arc_common);

                pulse_lottie.setVisibility(View.GONE);

                status_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_common, 0, 0, 0);
                status_text_view.setText(R.string.main_screen_disconnected_text);
                connection_timer_label.setVisibility(View.GONE);

                status_description_text_view.setText(R.string.main_screen_locker_status_disconnected_text);
                status_description_text_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                connection_button.setBackgroundResource(R.drawable.power_grey);
                stopPulse();

            } else if (status == 30) {
                // connected

                status_arc_view.setVisibility(View.VISIBLE);
                status_arc_view.setBackgroundResource(R.drawable.arc_locked);

                pulse_lottie.setVisibility(View.GONE);

                status_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_locked, 0, 0, 0);
                status_text_view.setText(R.string.main_screen_connected_text);
                connection_timer_label.setVisibility(View.VISIBLE);

                status_description_text_view.setText(R.string.main_screen_locker_status_connected_text);
                status_description_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_small_locked, 0, 0, 0);

                connection_button.setBackgroundResource(R.drawable.power_enabled);
                stopPulse();

                if (!ready) {
                    ready = true;
                }

            } else if (status == 20) {
                // connecting
                if (ready) {
                    // Both connecting variants show the loader, a grey button and the pulse; they
                    // differ only in the description, pending when ready and starting before that.
                    status_arc_view.setVisibility(View.GONE);

                    pulse_lottie.setVisibility(View.VISIBLE);

                    status_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_common, 0, 0, 0);
                    status_text_view.setText(R.string.main_screen_disconnected_text);
                    connection_timer_label.setVisibility(View.GONE);

                    status_description_text_view.setText(R.string.main_screen_locker_status_pending_text);
                    status_description_text_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    connection_button.setBackgroundResource(R.drawable.power_grey);
                    startPulse();

                } else {
                    status_arc_view.setVisibility(View.GONE);

                    pulse_lottie.setVisibility(View.VISIBLE);

                    status_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_common, 0, 0, 0);
                    status_text_view.setText(R.string.main_screen_disconnected_text);
                    connection_timer_label.setVisibility(View.GONE);

                    status_description_text_view.setText(R.string.main_screen_locker_status_starting_text);
                    status_description_text_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    connection_button.setBackgroundResource(R.drawable.power_grey);
                    startPulse();
                }
            } else if ((status == 10) || (status == 5)) {
                // waiting, the status text comes from AppData

                status_arc_view.setVisibility(View.VISIBLE);
                status_arc_view.setBackgroundResource(R.drawable.arc_common);

                pulse_lottie.setVisibility(View.GONE);

                status_text_view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.locker_common, 0, 0, 0);
                status_text_view.setText(R.string.main_screen_disconnected_text);
                connection_timer_label.setVisibility(View.GONE);

                status_description_text_view.setText(AppData.instance.status);
                status_description_text_view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                connection_button.setBackgroundResource(R.drawable.power_grey);
                startPulse();
            }
        }
    }

    /**
     * Makes the server row clickable through ActionClickListener 5 with MainActivityTask 10, and
     * fills location, hint, flag and signal from the "data_selectedServerCountryAlphaCode"
     * preference.
     */
    public final void updateServerInfo() {
        View vpn_selected_server_layout = findViewById(R.id.activity_main_selected_server_layout);
        MainActivityTask selectServerTask = new MainActivityTask(this, 10);
        vpn_selected_server_layout.setClickable(true);
        vpn_selected_server_layout.setFocusable(true);
        vpn_selected_server_layout.setBackgroundResource( R.drawable.selector_item_transparent_green_black);
        vpn_selected_server_layout.setOnClickListener(new ActionClickListener(5, selectServerTask));

        ImageView selected_server_flag = vpn_selected_server_layout.findViewById(R.id.activity_main_selected_server_flag);
        TextView selected_server_location = vpn_selected_server_layout.findViewById(R.id.activity_main_selected_server_location);
        TextView selected_server_hint = vpn_selected_server_layout.findViewById(R.id.activity_main_selection_hint);
        ImageView selected_server_ping = vpn_selected_server_layout.findViewById(R.id.activity_main_selected_server_ping);
        String selectedServer = AppPrefs.getStringValue("data_selectedServerCountryAlphaCode");
        boolean isAuto = selectedServer.equals("auto");
        boolean isConnected = AppData.instance.connectionStatus == 30;
        String certServer = AppPrefs.getString(this, "start_vpn_cert_server");
        // When "auto" is selected, the connection is up and the certificate server is known, the
        // location reads as auto and the hint names that server; its code is then used for the
        // flag and the signal lookup.
        if (isAuto) {
            if (!isConnected || AppUtils.isEmpty(certServer)) {
                selected_server_location.setText(AppUtils.getCountryName(this, selectedServer));
                selected_server_hint.setText(R.string.main_screen_server_auto_subtitle_default);
            } else {
                selected_server_location.setText(AppUtils.getCountryName(this, "auto"));
                selected_server_hint.setText(AppUtils.getCountryName(this, certServer));
                selectedServer = certServer;
            }
        } else {
            selected_server_location.setText(AppUtils.getCountryName(this, selectedServer));
            selected_server_hint.setText(R.string.main_screen_server_selected_subtitle_default);
        }
        AppUtils.setFlagImage(selected_server_flag, selectedServer, true);
        ServerInfo autoServer = CommonUtils.getAutoServer(this);
        String autoServerCode = autoServer.countryCode;

        // The auto server from CommonUtils is kept when its code matches. Otherwise the first
        // serverList entry with that code is used, entries with a null code are logged and
        // skipped, and no match leaves null.
        if (!autoServerCode.equals(selectedServer)) {
            autoServer = null;
            for (ServerInfo server : AppData.instance.serverList) {
                String serverCode = server.countryCode;
                if (serverCode == null) {
                    DebugHandler.LogAppMetrica(this, "GetSelectServer Error");
                } else if (serverCode.equals(selectedServer)) {
                    autoServer = server;
                    break;
                }
            }
        }
        // Signal -1 is drawn when no server matched, or when the match is the auto entry while
        // disconnected; for example "auto" selected and not connected gives -1, and any other
        // match draws its quality.
        AppUtils.setSignalImage(selected_server_ping, (autoServer == null || ((Objects.equals(autoServer.countryCode, "auto")) && !isConnected)) ? -1 : autoServer.quality, false);
    }


    /**
     * When the routing button is on the main screen, the row's end-to-end constraint is unset;
     * otherwise the row is tied to the parent's end.
     */
    public final void updateRouting() {
        boolean switchState = AppData.instance.isRoutingOnMainScreen;

        LinearLayout vpn_routing_layout = findViewById(R.id.activity_main_vpn_routing_layout);
        TextView vpn_routing_text_tarif_alarm = findViewById(R.id.activity_main_vpn_routing_sub_text);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vpn_routing_layout.getLayoutParams();
        layoutParams.endToEnd = switchState ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
        vpn_routing_layout.setLayoutParams(layoutParams);

        Tariff userTariff = AppUtils.getUserTariff();
        TextView vpn_routing_text = findViewById(R.id.activity_main_vpn_routing_text);

        // A disabled tariff hides the tariff alarm line and puts the tariff's label in the
        // main routing text.
        if (userTariff.disabled) {
            vpn_routing_text_tarif_alarm.setVisibility(View.GONE);
            vpn_routing_text.setText(userTariff.label);
        } else {
            vpn_routing_text_tarif_alarm.setText(userTariff.label);
            vpn_routing_text_tarif_alarm.setVisibility(View.VISIBLE);
            vpn_routing_text.setText(AppUtils.getRoutingText(this));
        }
        vpn_routing_layout.setOnClickListener(new MainScreenClickListener(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            AppData.instance.connectionStatus = 1;
            ready = true;
            return;
        }

        if (requestCode == 11111) {
            VpnController.reportVpnStart(this, "main_on_result");
        }
    }

    @Override
    public final void onBackPressed()
    {
        // The task goes to the background instead of this activity being finished, so its state
        // stays alive.
        moveTaskToBack(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Restoring before the check lets data saved in the bundle count. On the welcome path no
        // layout is inflated and the activity stays on the stack, which is why onResume looks for
        // a missing view.
        AppData.instance.RestoreFromBundle(savedInstanceState);
        // NO_ANIMATION is added to the clear-top and no-history flags used elsewhere.
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            initViews();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        AppData.instance.RestoreFromBundle(savedInstanceState);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return;
        }

        // A missing routing row means initViews has not run yet; otherwise only connectTime is
        // reloaded from preferences.
        if (findViewById(R.id.activity_main_vpn_routing_layout) == null) {
            initViews();
        } else {
            AppData.instance.connectTime = AppPrefs.getConnectTime();
        }

        if (!isFinishing() && !isDestroyed()) {
            // check new offers

            List<Offer> offerList = AppData.instance.offersList == null ? new ArrayList<>() : new ArrayList<>(AppData.instance.offersList);

            if (!offerList.isEmpty()) {
                Offer offer = offerList.get(0);

                if (offer != null) {
                    String buttonType = offer.buttonType;
                    // Only these button types are shown; an offer of any other type is left in the
                    // list untouched.
                    if ("link".equals(buttonType) || "payment".equals(buttonType) || "auth".equals(buttonType) || "tariff".equals(buttonType) || "info".equals(buttonType) || "referrer".equals(buttonType) || "send".equals(buttonType)) {
                        offer = AppData.instance.offersList.get(0);

                        if (!isFinishing() && !isDestroyed()) {
                            Analytics.logEventWithParam(this, "ShowOffer", "offerName", offer.name);
                            ConstraintLayout offerMainLayout = findViewById(R.id.activity_main_main_offer_layout);
                            ConstraintLayout offerLayout = findViewById(R.id.activity_main_offer_layout);
                            offerMainLayout.setVisibility(View.VISIBLE);
                            offerLayout.setVisibility(View.VISIBLE);

                            ConstraintSet constraintSet = new ConstraintSet();

                            constraintSet.clone(offerMainLayout);
                            // The content gets a 16 px vertical translation, animated over 500 ms
                            // by the transition started below.
                            constraintSet.setTranslationY(R.id.activity_main_offer_content_layout, 16);
                            long animationTime = 500;

                            TransitionSet transitionSet = new AutoTransition();
                            transitionSet.setDuration(animationTime);
                            transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());

                            TransitionManager.beginDelayedTransition(offerMainLayout, transitionSet);
                            constraintSet.applyTo(offerMainLayout);

                            Button offerActionButton = findViewById(R.id.activity_main_offer_action_button);
                            offerActionButton.requestFocus();

                            Handler handler = new Handler();
                            // UiTask 19 on the action button runs once the 500 ms transition is
                            // over.
                            handler.postDelayed(new UiTask(19, offerActionButton), animationTime);
                            // The whole list is cleared, so offers after the first are discarded
                            // and this one is not shown again on the next resume.
                            AppData.instance.offersList.clear();

                            // The offer is stored before OfferState.bindViews runs, since that
                            // call receives only the activity.
                            OfferState.currentOffer = offer;
                            ImageButton imageButton = findViewById(R.id.activity_main_offer_close);

                            imageButton.setOnClickListener(new MainScreenClickListener(this, 3));

                            // closeIconColor must be a string Color.parseColor accepts, such as
                            // "#RRGGBB", or it throws IllegalArgumentException.
                            int offerColor = Color.parseColor(offer.closeIconColor);
                            ColorStateList colorStateList = ColorStateList.valueOf(offerColor);
                            imageButton.setImageTintList(colorStateList);

                            TextView offerTitle = findViewById(R.id.activity_main_offer_title);
                            offerTitle.setText(offer.title);

                            TextView offerDescription = findViewById(R.id.activity_main_offer_description);
                            offerDescription.setText(offer.text);

                            OfferState.bindViews(this);

                            TextView offerDiscount = findViewById(R.id.activity_main_offer_discount);

                            // A discount of 15 shows as "-15%".
                            String discountText = "-" + offer.discountValue + "%";
                            offerDiscount.setText(discountText);

                            int isDiscountVisible;
                            int discount = offer.discountValue;
                            // A zero discount hides the badge instead of showing "-0%".
                            if (discount == 0) {
                                isDiscountVisible = View.GONE;
                            } else {
                                isDiscountVisible = View.VISIBLE;
                            }

                            offerDiscount.setVisibility(isDiscountVisible);

                            Button offerButton = findViewById(R.id.activity_main_offer_action_button);
                            int isButtonVisible = offer.buttonType != null ? View.VISIBLE : View.GONE;
                            offerButton.setVisibility(isButtonVisible);

                            String buttonText = offer.buttonText;
                            offerButton.setText(buttonText);

                            offerButton.setOnClickListener(new ItemClickListener(this, 1, offer));
                            offerButton.requestFocus();

                            ImageView offerImage = findViewById(R.id.activity_main_offer_image);
                            offerImage.setClipToOutline(true);

                            // The application context ties the request to the application
                            // lifecycle rather than to this activity; decoded resources are
                            // disk-cached and the memory cache stays on.
                            com.bumptech.glide.RequestManager glideRequests = Glide.with(this.getApplicationContext());
                            String imageUrl = offer.imgUrl;

                            glideRequests.load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(false).into(offerImage);
                        }
                    }
                }
            }
        }

        // Runs on every resume that reaches this point, after any offer has been set up.
        checkTariffState();

        // Posting on the root view defers MainActivityTask 0 until after onResume returns.
        findViewById(R.id.activity_main_root).post(new MainActivityTask(this, 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes AppData into the bundle that onCreate and onRestoreInstanceState read back.
        AppData.instance.SaveToBundle(outState);
    }

    /**
     * Redraws the data-driven parts of the screen without inflating it again: the routing
     * button and row, the selected server, the connection status and the tariff state.
     */
    public final void updateUi()
    {
        findViewById(R.id.activity_main_routing_enter).setVisibility(AppData.instance.isRoutingOnMainScreen ? View.VISIBLE : View.GONE);
        updateRouting();
        updateServerInfo();
        // Zeroing the cache forces updateConnectionStatus to redraw the whole status block.
        lastConnectionStatus = 0;
        updateConnectionStatus();
        checkTariffState();
    }

    /**
     * initViews already sets every click listener of the screen; the tab bar is refreshed by
     * MainActivityTask 0 right after this.
     */
    public final void initListeners()
    {
    }

    /**
     * The clock moved backwards since the last tick: the connect time is read again and the
     * update thread restarted, so the timer counts from the stored start.
     */
    public final void handleTimeShift()
    {
        AppData.instance.connectTime = AppPrefs.getConnectTime();
        startUpdateThread();
    }

    /**
     * Gives up a connect attempt that did not reach status 30 in time (ConnectionTimer's last
     * tick) or whose certificate could not be fetched (MainActivityTask 9).
     */
    public final void handleConnectTimeout()
    {
        // The timer is cancelled and the abort flag cleared before the status test, so both are
        // reset even when the connection did come up.
        connectionTimer.cancel();
        AppData.abortConnection = false;
        if (AppData.instance.connectionStatus == 30) {
            return;
        }
        // Only a connection that has not reached status 30 is marked disconnected, has its service
        // stopped and has the screen redrawn.
        AppData.instance.connectionStatus = 1;
        VpnLauncher.stopVpnService(this);
        updateConnectionStatus();
    }


}
