/*
 * Lets the user edit routing rules on two tabs, apps and URLs, that share one RecyclerView. Create
 * and resume send the user to WelcomeActivity when AppData has nothing; otherwise setupViews
 * builds the layout once, wires the listeners and opens the apps tab. The apps tab queues a
 * TaskRunnable, with a main-looper Handler and a callback, on the single-thread executor kept in
 * AppUtils.executor. The URLs tab reloads stored links into routingUrls and filters them by the
 * find text. addLink stores a new link under "added_links" in the "app_values" preferences, and
 * back press queues a RoutingRulesSaver on the same executor before finishing.
 */
package com.torbetec.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callbacks.ResultCallback;
import app.dispatch.DispatchRunnable;
import com.torbetec.vpn.ActionTouchListener;
import listeners.FocusChangeListener;
import tasks.TaskRunnable;

public class RoutingActivity extends Activity {
   public static final int DEFAULT_VALUE = 0;

   /**
    * True from the moment showAppsTab queues its load until showUrlsTab resets it.
    */
   public boolean isLoading;

   /**
    * Replaced by AppUtils.loadAddedLinks on each showUrlsTab call; loadRoutes and refreshRoutes
    * filter it by the find text.
    */
   public List routingUrls = new ArrayList<>();

   /**
    * Holds "apps" or "urls" and is null until the first tab is shown; showAppsTab compares it to
    * skip repeat work.
    */
   public String currentTab;

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);

      if (AppUtils.isTv(this)) {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }

      // The shared AppData is restored before IsAppDataExist is checked, so the check sees any
      // saved state.
      AppData.instance.RestoreFromBundle(bundle);

      // Without data the welcome screen is opened and setupViews is skipped; this activity is not
      // finished, so onResume runs the same check. NO_HISTORY keeps the welcome screen out of the
      // back stack once the user leaves it.
      if (!AppData.instance.IsAppDataExist()) {
         Intent intent = new Intent(this, WelcomeActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         startActivity(intent);
         return;
      }
      setupViews();
   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      // Pairs with RestoreFromBundle in onCreate and onRestoreInstanceState.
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

      // exit_button is missing only while no layout has been set, as when onCreate returned early;
      // the views are then built here once data exists.
      if (findViewById(R.id.exit_button) == null) {
         this.setupViews();
      }
   }

   @Override
   public final void onBackPressed() {
       Context context = getApplicationContext();

       // The shared executor is created lazily and kept in AppUtils.executor; being
       // single-threaded, it runs the saver after any load queued earlier by showAppsTab.
       ExecutorService executorService = AppUtils.executor;
       if (executorService == null) {
           executorService = Executors.newSingleThreadExecutor();
           AppUtils.executor = executorService;
       }
       // The application context is passed because the saver can still run after this activity
       // finishes.
       executorService.execute(new RoutingRulesSaver(context, 0));

      this.finish();
      // Follows finish so the slide-down exit animation replaces the default one.
      this.overridePendingTransition(R.anim.no_translate, R.anim.slide_down);
   }

   public final void setupViews() {
       if (AppUtils.isTv(this)) {
           this.setContentView(R.layout.activity_routing_tv);
       } else {
           this.setContentView(R.layout.activity_routing);
       }
      // Called after setContentView because it looks up the tab buttons and list views of the new
      // layout.
      this.showAppsTab();
      ((Button) findViewById(R.id.button_apps)).setOnClickListener(new RoutingClickListener(this, 0));
      ((Button) findViewById(R.id.button_urls)).setOnClickListener(new RoutingClickListener(this, 1));

      ((Button) findViewById(R.id.button_clear)).setOnClickListener(new RoutingClickListener(this, 2));

      // The add-link row is hidden on TV, so links can only be typed in on other devices.
      LinearLayout addUrlView = (LinearLayout) findViewById(R.id.list_add_url);
      if (AppUtils.isTv(this)) {
         addUrlView.setVisibility(View.GONE);
      } else {
         addUrlView.setVisibility(View.VISIBLE);
      }
      this.findViewById(android.R.id.content).setOnTouchListener(new ActionTouchListener(2, this));
      ((ImageButton) findViewById(R.id.exit_button)).setOnClickListener(new RoutingClickListener(this, 3));
      
      TextInputEditText find_text = (TextInputEditText) findViewById(R.id.find_text);
      find_text.setOnEditorActionListener(new RoutingEditorActionListener(this, 0));
      find_text.addTextChangedListener(new TextChangeWatcher(2, this));

      TextInputEditText input_text = (TextInputEditText) findViewById(R.id.input_text);
      input_text.setOnEditorActionListener(new RoutingEditorActionListener(this, 1));
      TextInputLayout input = (TextInputLayout) findViewById(R.id.input);
      // The updater runs once right away so the input's initial state is set, then reruns on each
      // text change and focus change of input_text.
      TaskRunnable addButtonUpdater = new TaskRunnable(this, input_text, input, 6);
      addButtonUpdater.run();
      input_text.addTextChangedListener(new TextChangeWatcher(3, addButtonUpdater));
      input_text.setOnFocusChangeListener(new FocusChangeListener(4, addButtonUpdater));
      
      AppUtils.finishLayout(this);
   }

   /**
    * Returns at once when the apps tab is already current, so repeat clicks do not queue another
    * load. Otherwise it swaps the button styles, hides the add-link row, clears input focus and
    * queues the load.
    */
   public final void showAppsTab() {
      if (Objects.equals(this.currentTab, "apps")) {
         return;
      }
      this.currentTab = "apps";

      int selectedColor = getColor(R.color.white);
      Button button_apps = (Button) findViewById(R.id.button_apps);
      button_apps.setBackgroundResource(R.drawable.transparent_button_with_border);
      button_apps.setTextColor(selectedColor);

      int unselectedColor = getColor(R.color.white_transparent);
      Button button_urls = (Button) findViewById(R.id.button_urls);
      button_urls.setBackgroundResource(R.drawable.bg_button_red_transparent);
      button_urls.setTextColor(unselectedColor);

      ConstraintLayout list_add = (ConstraintLayout) findViewById(R.id.list_add);
      list_add.setVisibility(View.GONE);

      AppUtils.clearInputFocus(this);
      final LottieAnimationView loadingAnimation = (LottieAnimationView) findViewById(R.id.loading_animation);
      
      // The handler is tied to the calling thread's looper; the animation task runs 300 ms after
      // the tab switch.
      new Handler().postDelayed(new DispatchRunnable(this, 14, loadingAnimation), 300);
      
      this.isLoading = true;

      // The app list is loaded off the main thread and delivered back through the handler.
      ResultCallback callback = new ResultCallback(this, 8, loadingAnimation);
      Context context = getApplicationContext();
      Handler handler = new Handler(Looper.getMainLooper());
      ExecutorService executorService = AppUtils.executor;
      if (executorService == null) {
         executorService = Executors.newSingleThreadExecutor();
         AppUtils.executor = executorService;
      }
      // The result comes back through the main-looper handler to the callback, which holds the
      // same loading animation view.
      executorService.execute(new TaskRunnable(context, handler, callback, 8));
   }

   /**
    * Unlike showAppsTab it has no early return, so each call rereads the stored links; addLink
    * depends on this to show a link it just saved.
    */
   public final void showUrlsTab() {
      this.isLoading = false;
      this.currentTab = "urls";

      int unselectedColor = getColor(R.color.white_transparent);
      Button button_apps = (Button) findViewById(R.id.button_apps);
      button_apps.setBackgroundResource(R.drawable.bg_button_red_transparent);
      button_apps.setTextColor(unselectedColor);

      int selectedColor = getColor(R.color.white);
      Button button_urls = (Button) findViewById(R.id.button_urls);
      button_urls.setBackgroundResource(R.drawable.transparent_button_with_border);
      button_urls.setTextColor(selectedColor);

      ConstraintLayout list_add = (ConstraintLayout) findViewById(R.id.list_add);
      list_add.setVisibility(View.VISIBLE);

      this.routingUrls = AppUtils.loadAddedLinks(this);
      this.refreshRoutes();
   }

   /**
    * Does the same as refreshRoutes: each call sets a new layout manager and a new adapter rather
    * than updating the old ones.
    */
   public final void loadRoutes() {
      RecyclerView routingListView = (RecyclerView) findViewById(R.id.recycler_view);
      routingListView.setLayoutManager(new LinearLayoutManager(this));
      routingListView.setHasFixedSize(true);

      TextInputEditText find_text = (TextInputEditText) findViewById(R.id.find_text);
      // The query is trimmed, so "  mail " filters with "mail".
      String query = find_text.getText().toString().trim();

      List filteredApps = AppUtils.filterByQuery(query, this.routingUrls);
      routingListView.setAdapter(new RoutingAdapter(this, this, filteredApps));
   }

   public final void refreshRoutes() {
      RecyclerView routingListView = (RecyclerView) findViewById(R.id.recycler_view);
      routingListView.setLayoutManager(new LinearLayoutManager(this));
      routingListView.setHasFixedSize(true);

      TextInputEditText find_text = (TextInputEditText) findViewById(R.id.find_text);
      String query = find_text.getText().toString().trim();
      
  	  List filteredUrls = AppUtils.filterByQuery(query, this.routingUrls);

      routingListView.setAdapter(new RoutingAdapter(this, this, filteredUrls));
   }

   /**
    * An empty input returns with the field untouched; otherwise the link is added to the stored
    * set and the URL tab is reloaded.
    */
   public final void addLink() {
      TextInputEditText input_text = (TextInputEditText) findViewById(R.id.input_text);
      String link = input_text.getText().toString().trim();

      if (AppUtils.isEmpty(link)) {
         return;
      }
      SharedPreferences routingPrefs = getSharedPreferences("app_values", MODE_PRIVATE);
      // A copy is made because a set returned by getStringSet must not be modified; the copy is
      // written back below.
      Set allLinks = new HashSet<String>(routingPrefs.getStringSet("added_links", new HashSet<>()));

      // The check uses the typed text before any prefix is added: typing "example.com" while
      // "domain:example.com" is stored passes it, clears the field and logs the event, and the set
      // then absorbs the duplicate.
      if (allLinks.contains(link)) {
         return;
      }

      input_text.setText("");

      AppUtils.hideKeyboard(this, input_text);

      // Links without a rule prefix are stored as domain rules.
      if (!link.startsWith("domain:")) {
         // For example "site.org" becomes "domain:site.org", while "geosite:xyz" and "domain:x.io"
         // are kept as typed.
         if (!link.startsWith("geosite:")) {
            link = "domain:".concat(link);
         }
      }
      
      allLinks.add(link);
      
      SharedPreferences.Editor editor = routingPrefs.edit();
      editor.putStringSet("added_links", allLinks);
      // apply updates the in-memory preferences at once and writes to disk in the background.
      editor.apply();

      Analytics.logEventWithParam(this, "AddRouting", "url", link);

      this.showUrlsTab();
   }
}
