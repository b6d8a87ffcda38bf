/*
 * Click handler for ProfileActivity whose mode picks the action. Mode 0 opens AuthorizeActivity,
 * and mode 1 starts a Google sign-in that continues in ProfileActionRunnable mode 0. Modes 2 and 3
 * both open tariffs, and any other value signs out.
 */
package com.torbetec.vpn;

import android.content.Intent;
import android.view.View;

import app.config.ServerApi;

public final class ProfileClickListener implements View.OnClickListener {

    public final int mode;
    public final ProfileActivity activity;


    public ProfileClickListener(ProfileActivity activity, int i){
        this.mode = i;
        this.activity = activity;
    }


    @Override
    public void onClick(View view){

        switch (mode){
            case 0:
                // The static pendingNavigation is set before startActivity, and the new activity
                // gets the AppData bundle as extras with no launch animation.
                AuthorizeActivity.pendingNavigation = 1;
                Intent authIntent = new Intent(activity, AuthorizeActivity.class);
                authIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                authIntent.putExtras(AppData.instance.ToBundle());
                activity.startActivity(authIntent);
                break;

            case 1:
                Analytics.logEvent(activity, "AuthByGoogleFromProfile");
                GoogleConnection.ConnectToGoogle(activity, new ProfileActionRunnable(activity, 0));
                break;

            case 2:
                activity.openTariffs();
                break;

            case 3:
                activity.openTariffs();
                break;

            default:
                Analytics.logEvent(activity, "SignOut");
                var onSuccess = new ProfileActionRunnable(activity, 2);
                var onError = new ProfileActionRunnable(activity, 3);
                var onFinished = new ProfileActionRunnable(activity, 2);

                // Local sign-in state is cleared and the signed-out flag stored before the
                // request, which then asks for the status of an empty mail. Its second callback,
                // mode 3, refreshes the layout and reloads the servers.
                AppData.instance.googleMail = "";
                AppPrefs.removeValue(activity, "userMail");
                AppPrefs.putBoolean("is_signed_out", true);

                ServerApi.requestAuthWithMailStatus(activity, "",  onSuccess, onError, onFinished);
        }
    }
}
