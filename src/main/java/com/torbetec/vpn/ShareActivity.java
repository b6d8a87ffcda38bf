/*
 * Shows the referral bonus screen. Create and resume go to WelcomeActivity when AppData is empty;
 * otherwise setupShareUi fills both bonus texts with premiumLocalizedRu, wires four
 * ShareClickListener modes and the tab bar, and hides refer_top. Each resume asks
 * ServerApi.requestReferrersInfo for referrer data with a mode-1 ShareUiUpdater for success and
 * failure alike, and each create and resume posts a mode-0 ShareUiUpdater to the main looper
 * through scheduleLayoutUpdate. animateShareCard hides refer_status and posts TaskRunnable mode 7
 * with refer_bottom and refer_top.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ServerApi;
import ui.LayoutHelper;
import tasks.TaskRunnable;

public class ShareActivity extends Activity {
   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      if (AppUtils.isTv(this)) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // AppData is restored before the existence check so the check sees any saved state.
      AppData.instance.RestoreFromBundle(bundle);
      if (!AppData.instance.IsAppDataExist()) {
         Intent intent = new Intent(this, WelcomeActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);
         return;
      }
      setupShareUi();
      scheduleLayoutUpdate();
   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      AppData.instance.SaveToBundle(bundle);
   }

   @Override
   public final void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      AppData.instance.RestoreFromBundle(savedInstanceState);
   }

   @Override
   public final void onResume() {
      super.onResume();
      if (!AppData.instance.IsAppDataExist()) {
         Intent intent = new Intent(this, WelcomeActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);
         return;
      }

      // The copy button is missing only when no layout was set, as when onCreate returned early.
      if (findViewById(R.id.bonus_button_show_cpy) == null) {
         this.setupShareUi();
      }

      // Both callbacks are ShareUiUpdater mode 1, so success and failure lead to the same UI
      // update.
      ShareUiUpdater successUpdater = new ShareUiUpdater(this, 1);
      ShareUiUpdater retryUpdater = new ShareUiUpdater(this, 1);

      // True only when ServerApi reports a connection and the stored isConnectionStartAndChecked
      // flag is set.
      boolean connectionState = ServerApi.isConnected() && AppPrefs.getBooleanFromStore("isConnectionStartAndChecked");
      ServerApi.requestReferrersInfo(this, 0, connectionState, successUpdater, retryUpdater);

      // On first launch onCreate and onResume both call this, so the mode-0 update is posted
      // twice.
      this.scheduleLayoutUpdate();
   }

   public final void setupShareUi() {
      if (AppUtils.isTv(this)) {
          this.setContentView(R.layout.activity_share);
      } else {
          this.setContentView(R.layout.activity_share);
      }

      TextView bonus_remaining = (TextView) findViewById(R.id.bonus_remaining);
      bonus_remaining.setText(String.format(getString(R.string.bonus_remaining), AppData.instance.premiumLocalizedRu));

      TextView maf = (TextView) findViewById(R.id.maf);
      maf.setText(String.format(getString(R.string.maf), AppData.instance.premiumLocalizedRu));

      Button bonus_button_show_cpy = (Button) findViewById(R.id.bonus_button_show_cpy);
      bonus_button_show_cpy.setOnClickListener(new ShareClickListener(this, 0));

      Button btn_policy_s = (Button) findViewById(R.id.btn_policy_s);
      btn_policy_s.setOnClickListener(new ShareClickListener(this, 1));

      ((ConstraintLayout) findViewById(R.id.refer_status)).setOnClickListener(new ShareClickListener(this, 2));
      ((ConstraintLayout) findViewById(R.id.refer_bottom)).setOnClickListener(new ShareClickListener(this, 3));
      LayoutHelper.setup(this, findViewById(R.id.share_tap_bar_view), 2);
      ((ConstraintLayout) findViewById(R.id.refer_top)).setVisibility(View.GONE);
      
      AppUtils.finishLayout(this);
   }

   public final void scheduleLayoutUpdate() {
      // Posting to the main looper runs the update after the current lifecycle callback returns.
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new ShareUiUpdater(this, 0));
   }

   public final void animateShareCard() {
      ConstraintLayout barUpper = (ConstraintLayout) findViewById(R.id.refer_top);
      ConstraintLayout barBottom = (ConstraintLayout) findViewById(R.id.refer_bottom);
      ConstraintLayout statusView = (ConstraintLayout) findViewById(R.id.refer_status);
      // refer_status is hidden before the task is posted, and posting on refer_bottom runs the
      // task on the main thread.
      statusView.setVisibility(View.GONE);

      barBottom.post(new TaskRunnable(this, barBottom, barUpper, 7));
   }
}
