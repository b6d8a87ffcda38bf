/*
 * Bundles three screen tasks into one Runnable keyed by kind, with three untyped arguments that
 * each branch casts, so every creator must pass the types its kind expects. Kinds 6 and 7 change
 * views and belong on the main thread. Every other kind reaches the default branch, which builds
 * the installed-app routing list on the thread it runs on and hands the result back only through
 * the given Handler. The callback therefore runs on that handler's thread, for success and failure
 * alike.
 */
package tasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.torbetec.vpn.AppPrefs;
import com.torbetec.vpn.AppUtils;
import com.torbetec.vpn.ItemOrderComparator;
import com.torbetec.vpn.R;
import com.torbetec.vpn.RoutingActivity;
import com.torbetec.vpn.RoutingItem;
import com.torbetec.vpn.ShareActivity;
import com.torbetec.vpn.util.JsonUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dispatch.DispatchRunnable;
import callbacks.ResultCallback;

/**
 * Screen tasks selected by kind:
 * 6: routing add field (RoutingActivity, TextInputEditText, TextInputLayout): the add button is
 *    enabled only while there is text, and the keyboard is hidden once the field loses focus;
 * 7: share card (ShareActivity, bottom ConstraintLayout, top ConstraintLayout): shows the top part
 *    and lets the card grow into place;
 * 8: installed-app list (Context, main-looper Handler, ResultCallback): runs on the executor and
 *    posts DispatchRunnable 17 with the sorted rows, or 18 with the error.
 */
public final class TaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                RoutingActivity activity = (RoutingActivity) first;
                TextInputEditText field = (TextInputEditText) second;
                TextInputLayout layout = (TextInputLayout) third;
                CharSequence text = field.getText();
                // Text made only of whitespace counts as empty, so the add button stays disabled
                // for "  ".
                boolean hasText = text != null && text.toString().trim().length() > 0;
                // The add button is the view with id button_clear; when the layout lacks it, only
                // the error and keyboard steps run.
                Button addButton = activity.findViewById(R.id.button_clear);
                if (addButton != null) {
                    addButton.setEnabled(hasText);
                }
                if (hasText) {
                    layout.setErrorEnabled(false);
                }
                // This task also runs on focus changes, so losing the focus hides the keyboard
                // while gaining it leaves the keyboard as it is.
                if (!field.hasFocus()) {
                    AppUtils.hideKeyboard(activity, field);
                }
                return;
            }
            case 7: {
                ConstraintLayout bottom = (ConstraintLayout) second;
                ConstraintLayout top = (ConstraintLayout) third;
                AutoTransition transition = new AutoTransition();
                transition.setDuration(250);
                View parent = (View) bottom.getParent();
                // The transition is rooted at the bottom card's parent, so moving siblings animate
                // too. When the parent is null or not a ViewGroup, instanceof is false and the
                // card itself is the root.
                TransitionManager.beginDelayedTransition(parent instanceof ViewGroup ? (ViewGroup) parent : bottom, transition);
                // The visibility change must come after beginDelayedTransition, because the
                // transition records the layout before this change and animates to the layout
                // after it.
                top.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                Context context = (Context) first;
                Handler handler = (Handler) second;
                ResultCallback callback = (ResultCallback) third;
                try {
                    // By default no app is forced. The preference holds a JSON array of package
                    // names, such as ["a.b","c.d"], and those apps are shown enabled whatever
                    // their own routing flag says.
                    List<String> forcedApps = Collections.emptyList();
                    String forced = AppPrefs.getStringValue("force_apps_routing");
                    if (!forced.isEmpty()) {
                        String[] packages = JsonUtil.fromJson(forced, String[].class);
                        forcedApps = Arrays.asList(packages);
                    }
                    PackageManager pm = context.getPackageManager();
                    ArrayList<RoutingItem> items = new ArrayList<>();
                    // Flag 0 asks for no extra metadata; on newer Android versions the package
                    // visibility rules limit which apps appear.
                    for (ApplicationInfo app : pm.getInstalledApplications(0)) {
                        RoutingItem item = new RoutingItem();
                        item.icon = app.loadIcon(pm);
                        // RoutingItem's fields are reused: domain holds the visible label and
                        // status holds the package name, the value the forced list and
                        // isRoutingPackageEnabled are checked against.
                        item.domain = String.valueOf(app.loadLabel(pm));
                        item.status = app.packageName;
                        // Either check alone is enough to show the app as enabled.
                        item.enabled = AppUtils.isRoutingPackageEnabled(context, app.packageName, false)
                                || forcedApps.contains(app.packageName);
                        items.add(item);
                    }
                    // The comparator gets the Collator for the default locale, so text is compared
                    // using the device language's ordering rules.
                    Collections.sort(items, new ItemOrderComparator(0, Collator.getInstance()));
                    // The whole list is built and sorted before posting, so the callback gets one
                    // complete list and never a partial one.
                    handler.post(new DispatchRunnable(callback, 17, items));
                } catch (Throwable error) {
                    handler.post(new DispatchRunnable(callback, 18, error));
                }
                return;
            }
        }
    }
}
