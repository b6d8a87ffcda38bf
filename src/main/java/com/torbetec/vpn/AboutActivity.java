/*
 * Shows an about screen with a website link, a version label and three buttons, but only while the
 * shared AppData singleton passes IsAppDataExist; otherwise onCreate and onResume send the user to
 * WelcomeActivity. onCreate restores AppData from the saved bundle before that check, and
 * onSaveInstanceState writes it back. When onCreate returned early, onResume builds the layout.
 * Clicks go to AboutClickListener and ItemClickListener, which tell views apart by the integer
 * passed with this activity.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

public class AboutActivity extends Activity {
    public static final int INITIAL_MODE = 0;

    /**
     * Builds and wires the whole layout. onCreate and onResume both call it, and onResume treats
     * the presence of R.id.aboutDescription as proof that it already ran.
     */
    public final void setupViews() {
        setContentView(R.layout.about_view);
        String websiteUrl = AppData.instance.website_url;
        String linkText = getString(R.string.link_website);
        // The visible link text is the map key, so AppUtils.setLinks gets the same string as the
        // text to show and as the key for the website URL.
        HashMap links = new HashMap();
        links.put(linkText, websiteUrl);
        AppUtils.setLinks((TextView) findViewById(R.id.aboutDescription), this, linkText, links);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new AboutClickListener(this, 0));
        String versionLabel = getString(R.string.about_version);
        TextView versionView = (TextView) findViewById(R.id.aboutVersion);
        String versionText = versionLabel + " 2.8.1204(4000204)";
        versionView.setText(versionText);
        // The listener gets the full displayed text, which is the label plus the fixed version
        // literal, not the version alone.
        versionView.setOnClickListener(new ItemClickListener(this, 0, versionText));
        ((Button) findViewById(R.id.buttonPizdec)).setOnClickListener(new AboutClickListener(this, 1));
        ((Button) findViewById(R.id.buttonPizdec2)).setOnClickListener(new AboutClickListener(this, 2));
        AppUtils.finishLayout(this);
    }

    @Override
    public final void onBackPressed() {
        finish();
        // Runs after finish so this pair of animations replaces the default closing transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Locks the orientation: landscape on a TV, portrait elsewhere.
        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Restoring before the check lets a recreated process pass it with the saved data; a null
        // bundle leaves the singleton as it is.
        AppData.instance.RestoreFromBundle(bundle);
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            // CLEAR_TOP removes screens above an existing WelcomeActivity, and NO_HISTORY drops
            // WelcomeActivity from the back stack once it is left.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return;
        }
        setupViews();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Runs after onCreate and overwrites the singleton again from the same saved bundle.
        AppData.instance.RestoreFromBundle(bundle);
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
        // A missing view means onCreate returned early, so the layout is built here once the
        // data exists.
        if (findViewById(R.id.aboutDescription) == null) {
            setupViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The shared singleton goes into this activity's own state, so any one screen's bundle can
        // rebuild all of AppData.
        AppData.instance.SaveToBundle(bundle);
    }
}
