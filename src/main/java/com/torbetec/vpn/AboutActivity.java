package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

public class AboutActivity extends Activity {
    public static final int INITIAL_MODE = 0;

    public final void setupViews() {
        String str;
        setContentView(R.layout.about_view);
        String str2 = AppData.instance.website_url;
        String string = getString(R.string.link_website);
        HashMap hashMap = new HashMap();
        hashMap.put(string, str2);
        AppUtils.setLinks((TextView) findViewById(R.id.aboutDescription), this, string, hashMap);
        ((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(new AboutClickListener(this, 0));
        String string2 = getString(R.string.about_version);
        TextView textView = (TextView) findViewById(R.id.aboutVersion);
        str = string2 + " 2.8.1204(4000204)";
        textView.setText(str);
        // The listener receives exactly the composed label and version text shown in the view.
        textView.setOnClickListener(new ItemClickListener(this, 0, str));
        ((Button) findViewById(R.id.buttonPizdec)).setOnClickListener(new AboutClickListener(this, 1));
        ((Button) findViewById(R.id.buttonPizdec2)).setOnClickListener(new AboutClickListener(this, 2));
        AppUtils.finishLayout(this);
    }

    @Override
    public final void onBackPressed() {
        finish();
        // Called right after finish() so these enter and exit animations apply to closing this
        // screen.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Locks the orientation to the current one: 0 is landscape, 1 is portrait.
        if (AppUtils.isTv(this)) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        AppData.instance.RestoreFromBundle(bundle);
        // Without loaded, fresh data the screen hands over to WelcomeActivity with CLEAR_TOP and
        // NO_HISTORY and returns before any layout is set.
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(67108864);
            intent.addFlags(1073741824);
            startActivity(intent);
            return;
        }
        setupViews();
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        AppData.instance.RestoreFromBundle(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(67108864);
            intent.addFlags(1073741824);
            startActivity(intent);
            return;
        }
        // A missing view means onCreate returned early, so the layout is built here once the
        // data exists.
        if (((TextView) findViewById(R.id.aboutDescription)) == null) {
            setupViews();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        AppData.instance.SaveToBundle(bundle);
    }
}
