/*
 * Runs the profile screen: onCreate fixes the orientation, restores the shared AppData.instance
 * from the saved bundle, then either sends the user to WelcomeActivity when no app data exists or
 * calls buildLayout. buildLayout inflates the TV or phone layout and wires the fixed buttons and
 * menu rows to listeners and runnables that carry numeric action codes. It then fills
 * llButtonsLayout with one row for each entry of AppData.instance.buttonsList whose type is
 * accepted. onResume repeats the data check, rebuilds the layout if it is absent and posts a
 * refresh. The save and restore callbacks move AppData through the bundle so it survives
 * recreation.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.ServerApi;
import ui.LayoutHelper;
import com.torbetec.vpn.ActionClickListener;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;

public class ProfileActivity extends Activity {
	public static final int DEFAULT_MODE = 0;

	public final void buildLayout() {
		// TV devices get the landscape layout, which matches the landscape orientation requested
		// in onCreate.
		if (AppUtils.isTv(this)) {
			setContentView(R.layout.profile_screen_landscape);
		} else {
			setContentView(R.layout.profile_screen);
		}

		((Button)findViewById(R.id.bSubscription)).setOnClickListener(new ProfileClickListener(this, 0));

		// The description view may be absent from the inflated layout; when it is, this step is
		// skipped.
		TextView eSubscriptionTextDescription = findViewById(R.id.vSubscriptionTextDescription);
		if (eSubscriptionTextDescription != null) {
			// The string resource is used as a format pattern whose only argument is
			// premiumLocalizedRu.
			final String s = getString(R.string.profile_subscription_description);
			eSubscriptionTextDescription.setText(String.format(s, AppData.instance.premiumLocalizedRu));
		}


		((LinearLayout)findViewById(R.id.llSupport)).setOnClickListener(new ProfileClickListener(this, 1));

		((ConstraintLayout)findViewById(R.id.ccMailSupport)).setOnClickListener(new ProfileClickListener(this, 2));

		((Button)findViewById(R.id.bSend)).setOnClickListener(new ProfileClickListener(this, 3));

		((Button)findViewById(R.id.bLogout)).setOnClickListener(new ProfileClickListener(this, 4));

		// Each menu row gets an icon, a title, a trailing icon and a ProfileActionRunnable whose
		// numeric code selects the action. Only the support row uses the external-link trailing
		// icon.
		setupMenuItem(findViewById(R.id.vFAQ), R.drawable.ic_profile_about, R.string.profile_about_text, R.drawable.ic_profile_next, new ProfileActionRunnable(this, 8));
		setupMenuItem(findViewById(R.id.vReferral), R.drawable.ic_profile_rate_us, R.string.profile_rate_us_text, R.drawable.ic_profile_next, new ProfileActionRunnable(this, 9));
		setupMenuItem(findViewById(R.id.vSettings), R.drawable.ic_profile_routing, R.string.profile_routing_text, R.drawable.ic_profile_next, new ProfileActionRunnable(this, 10));
		setupMenuItem(findViewById(R.id.vMailSupport), R.drawable.ic_profile_telegram, R.string.profile_support_text, R.drawable.ic_profile_external, new ProfileActionRunnable(this, 1));

		// Rows are not rebuilt for an activity that is finishing or already destroyed.
		if(!isFinishing() && !isDestroyed()) {
			final LinearLayout eButtonsLayout = findViewById(R.id.llButtonsLayout);
			// Clearing first keeps repeated buildLayout calls, such as the one from onResume, from
			// stacking duplicate rows.
			eButtonsLayout.removeAllViews();

			final LayoutInflater eInflater = LayoutInflater.from(this);

			for (final ButtonConfig eButtonModel : AppData.instance.buttonsList) {

				// Only these six types produce a row; entries of any other type are skipped
				// without notice.
				if(eButtonModel.type.equals("link") ||
						eButtonModel.type.equals("payment") ||
						eButtonModel.type.equals("auth") ||
						eButtonModel.type.equals("tariff") ||
						eButtonModel.type.equals("referrer") ||
						eButtonModel.type.equals("send"))
				{
					// Inflating with attachToRoot false takes layout params from the parent, and
					// addView at the end of the loop attaches the row.
					final View eButtonView = eInflater.inflate(R.layout.profile_counter_item, eButtonsLayout, false);

					final ImageView eProfileItemImage = eButtonView.findViewById(R.id.ivProfileItemImage);
					final ImageView eProfileItemNext = eButtonView.findViewById(R.id.ivProfileItemNext);

					final TextView eProfileCounterItemText = eButtonView.findViewById(R.id.tvProfileCounterItemText);

					// Glide is bound to the application context, so the load follows the
					// application's lifecycle rather than this activity's. RESOURCE caches the
					// decoded image on disk, and the memory cache stays enabled.
					final RequestManager eRequestManager = Glide.with(getApplicationContext());
					final String eIconUrl = eButtonModel.iconUrl;
					eRequestManager.load(eIconUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false)
							.into(eProfileItemImage);
					eProfileCounterItemText.setText(eButtonModel.title);


					// link, payment and send rows show the external icon; auth, tariff and
					// referrer rows keep the next arrow.
					int eImage = R.drawable.ic_profile_next;
					if(eButtonModel.type.equals("link") ||
							eButtonModel.type.equals("payment") ||
							eButtonModel.type.equals("send"))
					{
						eImage = R.drawable.ic_profile_external;
					}



					eProfileItemNext.setImageDrawable(ContextCompat.getDrawable(this, eImage));

					eButtonView.setOnClickListener(new ItemClickListener(this, 2, eButtonModel));

					eButtonsLayout.addView(eButtonView);
				}
			}
		}



		LayoutHelper.setup(this, findViewById(R.id.vBackgroundTapGuard), 3);



		// The refresh is posted rather than run inline, so it runs after buildLayout returns.
		scheduleLayoutRefresh();
		AppUtils.finishLayout(this);
	}

	/**
	 * A null row returns quietly, so a layout that lacks one of the menu rows still builds. The
	 * click is wrapped in ActionClickListener with code 4 around the given runnable.
	 */
	public final void setupMenuItem(View eProfileItem, int iconId, int stringId, int nextIconId, Runnable action) {
		if (eProfileItem == null) {
			return;
		}

		((ImageView)eProfileItem.findViewById(R.id.ivProfileItemImage)).setImageDrawable(ContextCompat.getDrawable(this, iconId));

		((TextView)eProfileItem.findViewById(R.id.tvProfileCounterItemText)).setText(stringId);

		((ImageView)eProfileItem.findViewById(R.id.ivProfileItemNext)).setImageDrawable(ContextCompat.getDrawable(this, nextIconId));

		eProfileItem.setOnClickListener(new ActionClickListener(4, action));
	}

	/**
	 * The tariff screen gets NO_HISTORY, so it is not kept in the back stack. It also receives a
	 * bundle snapshot of AppData.
	 */
	public final void openTariffs() {
		Analytics.logEvent(this, "ShowTariffFromProfile");
		final Intent eTariffIntent = new Intent(this, TariffsActivity.class);
		eTariffIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		eTariffIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		eTariffIntent.putExtras(AppData.instance.ToBundle());
		startActivity(eTariffIntent);
	}

	/**
	 * Posting to the main looper defers the runnable until the current message, such as onResume,
	 * has finished.
	 */
	public final void scheduleLayoutRefresh() {
		new Handler(Looper.getMainLooper()).post(new ProfileActionRunnable(this, 6));
	}

	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result is handed to GoogleConnection along with a runnable that carries action code
		// 0.
		GoogleConnection.OnActivityResult(this, requestCode, data, new ProfileActionRunnable(this, 0));
	}

	@Override
	public final void onBackPressed() {
		// finish comes first, so the alpha_back transition applies to closing this screen.
		finish();
		overridePendingTransition(R.anim.alpha_back, R.anim.alpha_back);
	}

	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (AppUtils.isTv(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// AppData is restored before the existence check, so an activity recreated with a saved
		// bundle can pass it. When the check fails, the method returns without building any
		// layout.
		AppData.instance.RestoreFromBundle(bundle);
		if (!AppData.instance.IsAppDataExist()) {
			Intent eWelcome = new Intent(this, WelcomeActivity.class);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(eWelcome);
			return;
		}

		buildLayout();
	}

	public final void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		AppData.instance.RestoreFromBundle(bundle);
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The check is repeated because AppData can become empty while the activity is paused.
		if (!AppData.instance.IsAppDataExist()) {
			Intent eWelcome = new Intent(this, WelcomeActivity.class);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			eWelcome.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(eWelcome);
			return;
		}

		// submitInfo serves as a marker that the layout was built; it is null when onCreate
		// returned early.
		final ConstraintLayout eProfileTopLayout = findViewById(R.id.submitInfo);
		if (eProfileTopLayout == null) {
			buildLayout();
		}

		LayoutHelper.adjustLayout(findViewById(R.id.vBackgroundTapGuard));
		scheduleLayoutRefresh();

		// The same runnable is passed as both callbacks, so action code 7 runs whichever way the
		// DNS check ends.
		final Runnable eCurrentRunnable = new ProfileActionRunnable(this, 7);
		ServerApi.checkDnsChallenge(this, eCurrentRunnable, eCurrentRunnable);
	}

	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		AppData.instance.SaveToBundle(bundle);
	}
}
