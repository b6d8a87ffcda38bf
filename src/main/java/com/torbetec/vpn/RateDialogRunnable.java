/*
 * Builds and shows the rate-us dialog over MainActivity, first saving timestamp under
 * "rate_app_dialog" in the primary store and logging the event. The layout, chosen for phone or
 * tablet, starts on its home panel with the rate and feedback panels hidden. Its buttons and
 * feedback field get listeners, several of which receive the same inflated view. The dialog is
 * kept in the static PopupHelper.dialog, replacing any dialog held before, and is shown full
 * screen without dimming.
 */
package com.torbetec.vpn;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import listeners.FocusChangeListener;
import payment.PayLinkLoader;
import ui.PopupHelper;

public final class RateDialogRunnable implements Runnable {

    public final MainActivity activity;
    public final long timestamp;


    public RateDialogRunnable(MainActivity activity, long timestamp){
        this.activity = activity;
        this.timestamp = timestamp;
    }


    @Override
    public void run(){
        // Returning before anything else means a finishing activity gets neither a dialog nor a
        // saved timestamp.
        if (activity.isFinishing() == true){
            return;
        }
        AppPrefs.primaryStore().encode("rate_app_dialog", timestamp);
        Analytics.logEvent(activity, "ShowRateUs");
        var isTablet = AppUtils.isTablet(activity);
        var dialog_layout_id = R.layout.dialog_rate_us;
        if (isTablet == true){
            dialog_layout_id = R.layout.dialog_rate_us_tablet;
        }
        var rate_layout_view = LayoutInflater.from(activity).inflate(dialog_layout_id, null);
        var home_layout = (ConstraintLayout) rate_layout_view.findViewById(R.id.rate_home_layout);
        var rate_layout = (ConstraintLayout) rate_layout_view.findViewById(R.id.rate_layout);
        var feedback_layout = (ConstraintLayout) rate_layout_view.findViewById(R.id.rate_feedback_layout);
        home_layout.setVisibility(View.VISIBLE);
        rate_layout.setVisibility(View.GONE);
        feedback_layout.setVisibility(View.GONE);

        // The two close buttons get different listeners, and focus goes to the second one.
        ImageButton close_button = rate_layout_view.findViewById(R.id.rate_close_button);
        close_button.setOnClickListener(new RatePopupClickListener(activity, rate_layout_view, 0));

        close_button = rate_layout_view.findViewById(R.id.rate_close_button2);
        close_button.setOnClickListener(new MainScreenClickListener(activity, 4));
        close_button.requestFocus();

        Button rateus_button = rate_layout_view.findViewById(R.id.rate_rateus_button);
        rateus_button.setOnClickListener(new RatePopupClickListener(activity, rate_layout_view, 1));

        Button later_button = rate_layout_view.findViewById(R.id.rate_later_button);
        // The later and back buttons use ActionClickListener modes 0 and 1, which receive neither
        // a view nor the activity.
        later_button.setOnClickListener(new ActionClickListener(0));

        ImageButton back_button = rate_layout_view.findViewById(R.id.rate_back_button);
        back_button.setOnClickListener(new ActionClickListener(1));
        back_button.setVisibility(View.GONE);

        var feedback_edit = (TextInputEditText) rate_layout_view.findViewById(R.id.rate_feedback_edit);
        feedback_edit.setOnEditorActionListener(new EditorActionListener(activity, rate_layout_view, 1));

        var feedback_layout_layout = (TextInputLayout) rate_layout_view.findViewById(R.id.rate_feedback_layout_layout);
        // The loader runs once right away with the feedback field, rate button and field layout.
        // That same instance is then handed to the text watcher and the focus listener.
        PayLinkLoader rate_task = new PayLinkLoader(feedback_edit, rateus_button, feedback_layout_layout, activity, 1);
        rate_task.run();

        feedback_edit.addTextChangedListener(new TextChangeWatcher(1, rate_task));
        feedback_edit.setOnFocusChangeListener(new FocusChangeListener(3, rate_task));
        PopupHelper.dialog = new Dialog(activity);
        Window dlg_window = PopupHelper.dialog.getWindow();
        if (dlg_window != null){
            dlg_window.setBackgroundDrawable(activity.getDrawable(R.drawable.bg_rate_dialog));
            WindowManager.LayoutParams dlg_params = dlg_window.getAttributes();
            // A zero dim amount plus clearing FLAG_DIM_BEHIND leaves the content behind the dialog
            // undarkened; the window background comes from bg_rate_dialog.
            dlg_params.dimAmount = 0.00F;
            dlg_window.setAttributes(dlg_params);
            dlg_window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        PopupHelper.dialog.setContentView(rate_layout_view);
        // setLayout comes after setContentView, so the window fills the screen in both directions
        // when shown.
        PopupHelper.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PopupHelper.dialog.show();
    }
}
