/*
 * Shows the tariff offer screen. Create and resume go to WelcomeActivity when AppData is empty;
 * otherwise setupLayout lists the visible, enabled tariffs in list_tariff, creates the handler and
 * a mode-0 TariffTask, posts a mode-1 TariffTask to the main looper, and fills the free-hours and
 * button texts. Each resume rebuilds the layout if it is missing and reapplies
 * LayoutHelper.adjustLayout to the list_link bar. Back press finishes with no_translate2 for both
 * enter and exit.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import com.torbetec.vpn.ActionClickListener;
import ui.LayoutHelper;

public class TariffsActivity extends Activity {
    public boolean isRefreshing;

    public Handler handler;

    public View selectedView;

    public Tariff tariff;

    public TariffTask refreshTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.isTv(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // AppData is restored before the existence check so the check sees any saved state.
        AppData.instance.RestoreFromBundle(savedInstanceState);
        if (!AppData.instance.IsAppDataExist()) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            return;
        }

        setupLayout();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppData.instance.SaveToBundle(outState);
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
            // Returns here because the layout is not built from missing data.
            startActivity(intent);
            return;
        }

        View tabBar = findViewById(R.id.list_link);
        // list_link is missing only when no layout was set, as when onCreate returned early.
        if (tabBar == null) {
            setupLayout();
            tabBar = findViewById(R.id.list_link);
        }
        LayoutHelper.adjustLayout(tabBar);
    }

    @Override
    public final void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.no_translate2, R.anim.no_translate2);
    }

    public final void setupLayout() {
        if (AppUtils.isTv(this)) {
            setContentView(R.layout.activity_tariff_tv);
        } else {
            setContentView(R.layout.activity_tariff);
        }

        // A new handler on the calling thread's looper and a new mode-0 TariffTask replace the old
        // ones each time the layout is built.
        handler = new Handler();
        refreshTask = new TariffTask(this, 0);

        NestedListView tariffList = (NestedListView) findViewById(R.id.list_tariff);
        ArrayList activeTariffs = new ArrayList<Tariff>();
        // Expects tariffsList and its entries to be non-null; the existence check in onCreate and
        // onResume runs first.
        for (Tariff item : AppData.instance.tariffsList) {
            if (item.visible && !item.disabled) {
                activeTariffs.add(item);
            }
        }
        TariffAdapter adapter = new TariffAdapter(this, activeTariffs, this);
        tariffList.setAdapter(adapter);
        tariffList.setVisibility(View.VISIBLE);
        tariffList.setFocusable(true);
        tariffList.setFocusableInTouchMode(true);
        tariffList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // The refresh is posted rather than called, so it runs after setupLayout returns.
        this.postRefresh();

        // Hours of the last listed tariff, 150 when none is listed.
        int freeHours = 150;
        for (Tariff item : AppData.instance.tariffsList) {
            if (item.visible && !item.disabled) {
                // Example: tariffs of 24 h (listed), 72 h (hidden) and 168 h (listed) give 168.
                freeHours = item.durationHours;
            }
        }

        TextView freeText = (TextView) findViewById(R.id.get_free_text);
        String freeHoursText = String.format(getString(R.string.start_tariff_hours_description), freeHours);
        freeText.setText(freeHoursText);

        TextView btnGetFree = (TextView) findViewById(R.id.btn_get_free);
        // The start button label is bold, followed by premiumLocalizedRu.
        btnGetFree.setText(Html.fromHtml(
                "<b>" + getString(R.string.start_tariff_button) + "</b> " + AppData.instance.premiumLocalizedRu));

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new ActionClickListener(7, this));

        View listLink = findViewById(R.id.list_link);
        // Tab bar mode 1; ShareActivity passes 2 for its bar.
        LayoutHelper.setup(this, listLink, 1);

        AppUtils.finishLayout(this);
    }

    public final void postRefresh() {
        // Uses a fresh main-looper handler rather than the handler field.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new TariffTask(this, 1));
    }
}
