/*
 * Performs one ProfileActivity action chosen by mode, either directly or as a callback. Server
 * requests pass new instances of this class as their three callbacks, using the no-op mode 2
 * wherever nothing should follow. In practice only one callback slot does work: mode 5 after a
 * mail status request and mode 4 after a current-mail request, and both ask the activity to
 * refresh its layout. Mode 6 rebuilds the sign-in and subscription views from AppData.instance and
 * AppUtils.getUserTariff. Modes 1, 8 and 9 and the default case open links or other screens.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.config.ServerApi;

public final class ProfileActionRunnable implements Runnable {

    public final int mode;
    public final ProfileActivity activity;


    public ProfileActionRunnable(ProfileActivity activity, int i){
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public void run(){
        switch(mode){
            case 0:
                // Only the second callback does anything here: mode 5 refreshes the layout and
                // then reloads the default server list.
                ServerApi.requestAuthWithMailStatus(activity, AppData.instance.googleMail, new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 5), new ProfileActionRunnable(activity, 2));
                break;

            case 1:
                Analytics.logEvent(activity, "GoTelegramFromProfile");
                // The app URI is passed first and the https address second to AppUtils.openLink.
                AppUtils.openLink(activity, "tg://resolve?domain=ExampleChannel", "https://t.me/ExampleChannel");
                break;

            case 2:
                break;

            case 3:
                activity.scheduleLayoutRefresh();
                // All three callbacks are the no-op mode 2, so nothing runs after this server list
                // request.
                ServerApi.requestServersDefault(activity, new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 2));
                break;

            case 4:
                activity.scheduleLayoutRefresh();
                break;

            // Same steps as mode 3; mode 0 uses this mode as its second callback.
            case 5:
                activity.scheduleLayoutRefresh();
                ServerApi.requestServersDefault(activity, new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 2));
                break;

            case 6:
                // Returns without touching any views once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()){
                    break;
                }
                var isTablet = AppUtils.isTablet(activity);
                var guest_layout = (ConstraintLayout) activity.findViewById(R.id.auth_motd_layout);
                guest_layout.setVisibility(AppData.instance.isAuthComplete ? View.GONE : View.VISIBLE);

                var user_layout = (ConstraintLayout) activity.findViewById(R.id.auth_google_layout);
                user_layout.setVisibility(AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);

                TextView mail_text = activity.findViewById(R.id.auth_google_title_text);
                mail_text.setText(AppPrefs.getStringValue("userMail"));

                Button auth_button = activity.findViewById(R.id.auth_change_button);
                auth_button.setVisibility(AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);

                TextView instructions_text = activity.findViewById(R.id.auth_text_instruction_text);
                // The instruction text shows only for a signed-in user who is not yet approved;
                // every other combination hides it.
                instructions_text.setVisibility((AppData.instance.isAuthComplete == true && AppData.instance.userIsApproved == false) ? View.VISIBLE : View.GONE);

                ImageView usericon_image = activity.findViewById(R.id.auth_existing_subscription_icon);
                usericon_image.setVisibility(AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);

                var tariffActive = ((ConstraintLayout) activity.findViewById(R.id.existing_subscription_layout));
                var tariffInactive = ((ConstraintLayout) activity.findViewById(R.id.no_subscription_header_layout));
                TextView tariffTitle = activity.findViewById(R.id.existing_subscription_title_text);
                TextView tariffSubtitle = activity.findViewById(R.id.existing_subscription_subtitle_text);
                TextView tariffExpired = activity.findViewById(R.id.existing_subscription_expired_text);

                var userStatus = AppUtils.getUserTariff();
                // A tariff that isn't disabled fills the active-subscription card. A disabled one
                // hides that card and shows the no-subscription header instead, except on tablets,
                // where both stay hidden.
                if (userStatus.disabled == false){
                    tariffTitle.setVisibility(AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);
                    tariffSubtitle.setVisibility(View.GONE);
                    tariffInactive.setVisibility(View.GONE);
                    tariffActive.setVisibility(View.VISIBLE);
                    usericon_image.setBackgroundResource(R.drawable.ic_google_account_icon);

                    tariffTitle.setText(userStatus.label);
                    TextView tariffBottomText = activity.findViewById(R.id.existing_subscription_bottom_text);
                    String duration = AppUtils.getDurationLabel(activity);
                    // When AppUtils gives no label, the duration is built from hours. For example,
                    // 50 hours gives 2 days through the plural resource, because toDays drops the
                    // remainder, and 5 hours gives "5 " plus the hour unit.
                    if(AppUtils.isEmpty(duration)){
                        int hours = userStatus.durationHours;
                        if(hours >= 24){
                            long days = (int) TimeUnit.HOURS.toDays(userStatus.durationHours);
                            duration = activity.getResources().getQuantityString(R.plurals.tariff_days_quantity, (int) days, Long.valueOf(days));
                        }else{
                            duration = userStatus.durationHours + " " + AppUtils.getHourUnit(activity, userStatus.durationHours);
                        }
                    }
                    tariffBottomText.setText(userStatus.label + ", " + duration);

                    TextView tariffPrice = activity.findViewById(R.id.existing_subscription_price_text);
                    // The price view is hidden here, but its text is still kept current: 0 shows
                    // the free-tariff string, and 199 shows "199" followed by a currency sign.
                    tariffPrice.setVisibility(View.GONE);
                    int price = userStatus.price;
                    tariffPrice.setText(price != 0 ? (price + "\u20bd") : activity.getString(R.string.tariff_price_free));

                    // An expiry that AppUtils.parseDate returns as null hides the expiry line.
                    // Otherwise the line shows the resource text followed by the date in bold,
                    // formatted as day, full month name and four-digit year in the app's locale.
                    Date userTariffTime = AppUtils.parseDate(AppData.instance.userTariffExpired);
                    if(userTariffTime != null){
                        tariffExpired.setVisibility(View.VISIBLE);
                        DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", AppUtils.getLocale(activity));
                        String date = dateFormat.format(userTariffTime);
                        tariffExpired.setText(Html.fromHtml(activity.getString(R.string.profile_sub_end_text) + " <b>" + date + "</b>"));
                    }else{
                        tariffExpired.setVisibility(View.GONE);
                    }
                }else{
                    tariffTitle.setVisibility(View.GONE);
                    tariffSubtitle.setVisibility(AppData.instance.isAuthComplete ? View.VISIBLE : View.GONE);
                    tariffInactive.setVisibility(isTablet ? View.GONE : View.VISIBLE);
                    tariffActive.setVisibility(View.GONE);
                    usericon_image.setBackgroundResource(R.drawable.ic_google_account_icon_2);
                }
                break;

            case 7:
                // Here the second callback is mode 4, which only refreshes the layout.
                ServerApi.requestAuthWithCurrentMail(activity, new ProfileActionRunnable(activity, 2), new ProfileActionRunnable(activity, 4), new ProfileActionRunnable(activity, 2));
                break;

            case 8:
                Analytics.logEvent(activity, "ShowAboutFromProfile");
                var screenIntent = new Intent(activity, AboutActivity.class);
                // The current AppData is passed as extras. overridePendingTransition then sets
                // R.anim.nothing as the enter animation and alpha_out as the exit animation for
                // the profile screen.
                screenIntent.putExtras(AppData.instance.ToBundle());
                activity.startActivity(screenIntent);
                activity.overridePendingTransition(R.anim.nothing, R.anim.alpha_out);
                break;

            case 9:
                Analytics.logEvent(activity, "RateUsFromProfile");
                // The market URI goes first, and the web address built from the string resource
                // plus the package name goes second.
                var appUrl = "market://details?id=" + activity.getPackageName();
                var webUrl = activity.getString(R.string.profile_google_market_url_text) + activity.getPackageName();
                AppUtils.openLink(activity, appUrl, webUrl);
                break;

            // Any mode not listed above, such as 10, opens the routing screen.
            default:
                Analytics.logEvent(activity, "ShowRouting");
                screenIntent = new Intent(activity, RoutingActivity.class);
                screenIntent.putExtras(AppData.instance.ToBundle());
                activity.startActivity(screenIntent);
                activity.overridePendingTransition(R.anim.nothing, R.anim.alpha_out);
        }
    }
}
