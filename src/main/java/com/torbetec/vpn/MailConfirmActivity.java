/*
 * Shows the mail address stored under "userMail" and asks the server whether it has been
 * confirmed. onCreate restores AppData from the saved bundle and, when no app data exists, opens
 * WelcomeActivity instead of inflating. onResume repeats that check and inflates the screen if the
 * resend button is still missing. The back key does not leave the screen; it sends a new status
 * request through requestMailStatus, which hands ServerApi three MailConfirmTask callbacks built
 * with codes 0, 1 and 3.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.config.ServerApi;
import com.torbetec.vpn.ActionClickListener;

public class MailConfirmActivity extends Activity
{
    public final void requestMailStatus()
    {
        // The resend button stays disabled while the request is in flight, which stops repeated
        // taps from sending duplicate requests; a failed request enables it again.
        Button resendButton = findViewById(R.id.activity_mail_confirm_resend);
        resendButton.setEnabled(false);
        // The address is read from preferences on every call, so a changed "userMail" value is
        // used by the next request.
        ServerApi.requestAuthWithMailStatus(this, AppPrefs.getStringValue("userMail"), new MailConfirmTask(this, 0), new MailConfirmTask(this, 1), new MailConfirmTask(this, 3));
    }

    /**
     * Picks the TV or phone layout, then wires the resend button and shows the stored address;
     * each lookup assumes the layout just set contains these ids.
     */
    public final void initViews()
    {
        if (AppUtils.isTv(this)) {
            setContentView(R.layout.activity_mail_confirm_new);
        } else {
            setContentView(R.layout.activity_mail_confirm);
        }
        Button resendButton = findViewById(R.id.activity_mail_confirm_resend);
        resendButton.setOnClickListener(new ActionClickListener(3, this));
        TextView mailText = findViewById(R.id.activity_mail_confirm_main_text);
        mailText.setText(AppPrefs.getStringValue("userMail"));
        AppUtils.finishLayout(this);
    }

    @Override
    public final void onBackPressed()
    {
        // Calling requestMailStatus instead of super means the back key never finishes this
        // activity.
        requestMailStatus();
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restoring before the check lets data saved in onSaveInstanceState count as existing app
        // data.
        AppData.instance.RestoreFromBundle(bundle);
        if (!AppData.instance.IsAppDataExist()) {
            // Without app data the welcome screen is started and no layout is inflated; this
            // activity is not finished.
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            initViews();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        AppData.instance.RestoreFromBundle(bundle);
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
        Button resendButton = findViewById(R.id.activity_mail_confirm_resend);
        // A null button means initViews never ran, as when onCreate went to the welcome screen, so
        // the views are inflated now.
        if (resendButton == null) {
            initViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes AppData into the bundle that onCreate and onRestoreInstanceState read back.
        AppData.instance.SaveToBundle(outState);
    }
}
