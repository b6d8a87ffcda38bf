/*
 * Shows a panel announcing the user's new tariff, or one they lost. SetupDataOnAuth compares saved
 * preferences with the current user and sets AppData.isUserTariffNew and lastUserTariff. Setup
 * then starts the show, sends analytics and fills the panel, or hides it at once when there is
 * nothing to announce. Showing and hiding both animate the inner layout's translationY through a
 * ConstraintSet and an AutoTransition, with posted runnables so real heights are measured. Every
 * hide ends in HideViewNow setting GONE, which a still-pending show checks before doing anything.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class NewTariffView
{
    /**
     * Deferred with post so that animateShow reads the inner layout's measured height rather than
     * 0.
     */
    private static void ShowView(final ConstraintLayout mainDrawerLayout)
    {
        final ConstraintLayout tariffInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_layout);
        final ConstraintLayout newTariffLayoutInner = mainDrawerLayout.findViewById(R.id.new_tariff_layout_inner);

        // keep the view hidden until the inner layout has been measured
        mainDrawerLayout.setVisibility(View.INVISIBLE);
        tariffInfoLayout.setVisibility(View.INVISIBLE);
        newTariffLayoutInner.post(() -> animateShow(mainDrawerLayout, tariffInfoLayout, newTariffLayoutInner));
    }

    /**
     * Slides the inner layout up by its own height, then hides the panel 250 ms later.
     */
    private static void HideView(final ConstraintLayout mainDrawerLayout)
    {
        final ConstraintLayout tariffInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_layout);
        final ConstraintLayout newTariffLayoutInner = mainDrawerLayout.findViewById(R.id.new_tariff_layout_inner);

        newTariffLayoutInner.post(() -> animateHide(mainDrawerLayout, tariffInfoLayout, newTariffLayoutInner));
    }

    /**
     * Setting the drawer GONE is the signal animateShow uses to skip a show still waiting in the
     * queue.
     */
    private static void HideViewNow(View mainDrawerLayout)
    {
        final ConstraintLayout tariffInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_layout);

        hideNow(tariffInfoLayout);
        mainDrawerLayout.setVisibility(View.GONE);
    }

    /**
     * ShowView runs before the content is decided; an early HideViewNow below sets GONE before the
     * posted show runs, and that show then returns without acting.
     */
    public static void Setup(final Activity activity, ConstraintLayout mainDrawerLayout)
    {
        ShowView(mainDrawerLayout);

        Tariff tariff = Utils.GetUserTariff();
        HashMap<String, Object> map = new HashMap<>();
        map.put("lastUserTariff", AppData.instance.lastUserTariff);
        map.put("tariffName", tariff.name);
        // Analytics is sent on every call, including calls where the panel is then hidden.
        Analytics.Send(activity, "ShowNewTariff", map);

        boolean isUserTariffNew = AppData.instance.isUserTariffNew;
        ImageView headerImage = mainDrawerLayout.findViewById(R.id.new_tariff_image);
        TextView topMessage = mainDrawerLayout.findViewById(R.id.new_tariff_top_message);
        TextView tariffName = mainDrawerLayout.findViewById(R.id.new_tariff_name);
        TextView tariffDuration = mainDrawerLayout.findViewById(R.id.new_tariff_duration);
        TextView expirationDate = mainDrawerLayout.findViewById(R.id.new_tariff_expiration_date);
        TextView tariffInfoText = mainDrawerLayout.findViewById(R.id.new_tariff_info_text);
        LinearLayout tariffInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_info_layout);
        Button button = mainDrawerLayout.findViewById(R.id.new_tariff_button);
        ImageButton closeButton = mainDrawerLayout.findViewById(R.id.new_tariff_close);

        button.requestFocus();
        // Posted so the drawer's height is known when the scroll view's maximum height is
        // computed.
        mainDrawerLayout.post(() -> adjustScrollMaxHeight(mainDrawerLayout, button));

        button.setOnClickListener(view ->
        {
            hideFromButtonClick(mainDrawerLayout, view);
        });

        closeButton.setOnClickListener(view ->
        {
            hideFromCloseClick(mainDrawerLayout, view);
        });

        // The user is now on the default tariff after having another one, so the "lost" variant
        // names the old tariff instead.
        if (tariff.is_default && isUserTariffNew)
        {
            Tariff oldTariff = Utils.GetTariff(AppData.instance.lastUserTariff);
            // With no known previous tariff, or a previous one that was also default, there is
            // nothing to announce.
            if (oldTariff == null || oldTariff.is_default)
            {
                HideViewNow(mainDrawerLayout);
                return;
            }

            if (headerImage != null)
                headerImage.setImageResource(R.drawable.icon_new_tariff_free);

            topMessage.setText(R.string.new_tariff_top_message_lost);
            tariffName.setText(oldTariff.label_ru);
            // In the lost variant the duration is blank, the info sections are hidden, and the
            // expiration line shows a fixed text.
            tariffDuration.setText("");
            expirationDate.setVisibility(View.VISIBLE);
            expirationDate.setText(R.string.new_tariff_text_lost);

            if (tariffInfoText != null)
                tariffInfoText.setVisibility(View.GONE);

            tariffInfoLayout.setVisibility(View.GONE);
            return;
        }

        // Three variants: "start" wins even if also default, then default (free), then paid
        // (gold).
        boolean isStart = tariff.name.equals("start");
        boolean isFree = tariff.is_default;
        if (headerImage != null)
            headerImage.setImageResource(isStart ? R.drawable.icon_prize : (isFree ? R.drawable.icon_new_tariff_free : R.drawable.icon_new_tariff_gold));

        topMessage.setText(isStart ? R.string.new_tariff_top_message_start : (isFree ? R.string.new_tariff_top_message_free : R.string.new_tariff_top_message_gold));
        tariffName.setText(tariff.label_ru);

        // Free tariffs show no expiration line.
        expirationDate.setVisibility(isFree ? View.GONE : View.VISIBLE);

        if (tariff.is_default)
        {
            tariffDuration.setText(R.string.new_tariff_unlimited);
        }
        else
        {
            // Months are whole days divided by 30 with integer division: 2160 h gives 90 days and
            // 3 months. 480 h gives 20 days and 0 months, so the days string with 20 is used
            // instead. Hours of 0 or less give 0 days.
            int months = tariff.expire_hours <= 0 ? 0 : (int)(TimeUnit.HOURS.toDays(tariff.expire_hours) / 30);

            String monthString = months > 0
                                 ? TariffView.getMonthString(activity, months)
                                 : TariffView.getDaysString(activity, tariff.expire_hours <= 0 ? 0 : (int)TimeUnit.HOURS.toDays(tariff.expire_hours));

            tariffDuration.setText(String.format(activity.getString(R.string.new_tariff_duration_date), monthString));
        }

        // Formats like "5 March 2025" in the app's locale; with no expiry string the expiration
        // text keeps its layout default.
        if (!Utils.IsStringNull(AppData.instance.userTariffExpired))
        {
            Date date = Utils.StringToDate(AppData.instance.userTariffExpired);

            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Utils.GetLocale(activity));
            String dateString = sdf.format(date);
            expirationDate.setText(String.format(activity.getString(R.string.new_tariff_expiration_date), dateString));
        }

        if (tariffInfoText != null)
            tariffInfoText.setVisibility(View.VISIBLE);

        ((TextView)mainDrawerLayout.findViewById(R.id.new_tariff_speed_info)).setText(String.format(activity.getString(R.string.new_tariff_speed_info), tariff.speed_limit));

        LinearLayout tariffServerInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_server_info_layout);
        TextView tariffServerInfo = mainDrawerLayout.findViewById(R.id.new_tariff_server_info);
        String serverText = tariff.getServerInfoText(activity);
        // The server and price rows are hidden whenever Utils.IsStringNull treats their text as
        // null.
        tariffServerInfoLayout.setVisibility(Utils.IsStringNull(serverText) ? View.GONE : View.VISIBLE);
        tariffServerInfo.setText(serverText);

        LinearLayout tariffPriceInfoLayout = mainDrawerLayout.findViewById(R.id.new_tariff_price_info_layout);
        TextView tariffPriceInfo = mainDrawerLayout.findViewById(R.id.new_tariff_price_info);
        String priceText = tariff.getPriceInfoText(activity);
        tariffPriceInfoLayout.setVisibility(Utils.IsStringNull(priceText) ? View.GONE : View.VISIBLE);
        tariffPriceInfo.setText(priceText);
    }

    /**
     * Only ever sets the flags, never clears them. Same saved user with a different saved tariff
     * marks it new: saved a@x/"free" while a@x now has "gold" gives isUserTariffNew true and
     * lastUserTariff "free". With nothing saved, a first auth on a tariff other than "free" is
     * also marked new, with lastUserTariff "". A different saved user, or only one of the two
     * prefs saved, changes nothing.
     */
    public static void SetupDataOnAuth(SharedPreferences prefs, boolean isFirstAuth)
    {
        String lastAuthUser = prefs.getString("user_mail_key", "");
        String lastUserTariff = prefs.getString("last_user_tariff", "");
        if (!Utils.IsStringNull(lastAuthUser) && !Utils.IsStringNull(lastUserTariff)
                && lastAuthUser.equals(AppData.instance.userMail))
        {
            if (!lastUserTariff.equals(AppData.instance.userTariffName))
            {
                AppData.instance.isUserTariffNew = true;
                AppData.instance.lastUserTariff = lastUserTariff;
            }
        }
        else if (Utils.IsStringNull(lastAuthUser) && Utils.IsStringNull(lastUserTariff))
        {
            if (isFirstAuth && !AppData.instance.userTariffName.equals("free"))
            {
                AppData.instance.isUserTariffNew = true;
                AppData.instance.lastUserTariff = "";
            }
        }
    }

    /**
     * The inner layout is first given -height through setTranslationY and applied without a
     * transition. After 100 ms it gets 0 inside a 250 ms transition, so the change animates.
     */
    private static void animateShow(ConstraintLayout mainDrawerLayout, ConstraintLayout tariffInfoLayout, ConstraintLayout tariffLayoutInner)
    {
        // HideViewNow ran before this posted show: the panel stays hidden.
        if (mainDrawerLayout.getVisibility() == View.GONE)
            return;
        tariffInfoLayout.setVisibility(View.VISIBLE);
        mainDrawerLayout.setVisibility(View.VISIBLE);
        tariffLayoutInner.setVisibility(View.VISIBLE);

        // Cloning keeps every other constraint as is, so only the translation changes.
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(tariffInfoLayout);

        int height = tariffLayoutInner.getHeight();
        constraintSet.setTranslationY(R.id.new_tariff_layout_inner, -height);
        // Visibility and this offset are set in the same UI pass, so the panel is first drawn
        // already shifted up by its height.
        constraintSet.applyTo(tariffInfoLayout);

        final AutoTransition transition = new AutoTransition();
        transition.setDuration(250);
        transition.setInterpolator(new AccelerateDecelerateInterpolator());
        // The Handler binds to the current looper, which is the UI thread here because this runs
        // from a posted runnable.
        new Handler().postDelayed(() -> applyShowTransition(constraintSet, tariffInfoLayout, transition), 100);
    }

    private static void animateHide(ConstraintLayout mainDrawerLayout, ConstraintLayout tariffInfoLayout, ConstraintLayout tariffLayoutInner)
    {
        // Hiding reverses the show: the offset goes from 0 back to -height, this time inside the
        // transition.
        int height = tariffLayoutInner.getHeight();

        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(tariffInfoLayout);
        constraintSet.setTranslationY(R.id.new_tariff_layout_inner, -height);

        final AutoTransition transition = new AutoTransition();
        transition.setDuration(250);
        transition.setInterpolator(new AccelerateDecelerateInterpolator());

        TransitionManager.beginDelayedTransition(tariffInfoLayout, transition);
        constraintSet.applyTo(tariffInfoLayout);

        // The delay equals the 250 ms transition, so GONE is set only after the slide has
        // finished.
        new Handler().postDelayed(() -> HideViewNow(mainDrawerLayout), 250);
    }

    private static void hideNow(ConstraintLayout tariffInfoLayout)
    {
        tariffInfoLayout.setVisibility(View.GONE);
    }

    private static void hideFromButtonClick(ConstraintLayout mainDrawerLayout, View view)
    {
        // The button and the close icon take the same path; the clicked view is not used.
        HideView(mainDrawerLayout);
    }

    private static void hideFromCloseClick(ConstraintLayout mainDrawerLayout, View view)
    {
        HideView(mainDrawerLayout);
    }

    private static void adjustScrollMaxHeight(ConstraintLayout mainDrawerLayout, Button button)
    {
        final ConstraintLayout tariffLayoutInner = mainDrawerLayout.findViewById(R.id.new_tariff_layout_inner);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)tariffLayoutInner.getLayoutParams();

        MaxHeightScrollView scrollView = mainDrawerLayout.findViewById(R.id.new_tariff_scrollView);
        ConstraintLayout.LayoutParams scrollViewParams = (ConstraintLayout.LayoutParams)scrollView.getLayoutParams();
        // Maximum height is the drawer height minus the scroll view's top and bottom margins and
        // the inner layout's top margin: 1000 - 40 - 40 - 100 gives 820 px.
        scrollView.setMaxHeight(mainDrawerLayout.getHeight() - scrollViewParams.topMargin - scrollViewParams.bottomMargin - params.topMargin);

        // Focus is requested again after layout, since the earlier request came before the views
        // were measured.
        button.requestFocus();
    }

    private static void applyShowTransition(ConstraintSet constraintSet, ConstraintLayout tariffInfoLayout, AutoTransition transition)
    {
        constraintSet.setTranslationY(R.id.new_tariff_layout_inner, 0);

        TransitionManager.beginDelayedTransition(tariffInfoLayout, transition);
        constraintSet.applyTo(tariffInfoLayout);
    }
}
