/*
 * Wraps the inflated activity_tariffs_tv layout, which holds the tariff views of the plain tariffs
 * screen plus a goals container. In place of one tap bar binding, it has a tab bar with four
 * separately bound items. inflate builds the tree and calls bind, which resolves each required id
 * in a fixed order and throws a NullPointerException naming the first that yields null; only
 * otherwise does it construct the instance. Three tab items are wrapped in TapBarItemTvBinding and
 * the share item in TapBarItemBinding.
 */
package com.torbetec.vpn.databinding;

import R4.P0_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbetec.vpn.NestedListView;
import com.torbetec.vpn.R;

public final class ActivityTariffsTvBinding {
  /**
   * Returned by getRoot; the same object as rootView, since bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final NestedListView listTariffs;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout tabBarView;

  @NonNull
  public final TapBarItemTvBinding tapBarMain;

  @NonNull
  public final TapBarItemTvBinding tapBarProfile;

  /**
   * Unlike the three sibling items, this one is typed TapBarItemBinding, so code using it sees
   * that class's fields, not those of TapBarItemTvBinding.
   */
  @NonNull
  public final TapBarItemBinding tapBarShare;

  @NonNull
  public final TapBarItemTvBinding tapBarTariff;

  @NonNull
  public final ConstraintLayout tariffGoals;

  @NonNull
  public final TextView tariffGoalsSpeedTitle;

  @NonNull
  public final ConstraintLayout tariffLoaderLayout;

  @NonNull
  public final Button tariffPurchaseButton;

  @NonNull
  public final TextView tariffSubtitle;

  @NonNull
  public final ConstraintLayout tariffTapBar;

  @NonNull
  public final TextView tariffTitle;

  private ActivityTariffsTvBinding(@NonNull ConstraintLayout rootView_,
      @NonNull NestedListView listTariffs, @NonNull ConstraintLayout rootView,
      @NonNull LinearLayout tabBarView, @NonNull TapBarItemTvBinding tapBarMain,
      @NonNull TapBarItemTvBinding tapBarProfile, @NonNull TapBarItemBinding tapBarShare,
      @NonNull TapBarItemTvBinding tapBarTariff, @NonNull ConstraintLayout tariffGoals,
      @NonNull TextView tariffGoalsSpeedTitle, @NonNull ConstraintLayout tariffLoaderLayout,
      @NonNull Button tariffPurchaseButton, @NonNull TextView tariffSubtitle,
      @NonNull ConstraintLayout tariffTapBar, @NonNull TextView tariffTitle) {
    this.rootView_ = rootView_;
    this.listTariffs = listTariffs;
    this.rootView = rootView;
    this.tabBarView = tabBarView;
    this.tapBarMain = tapBarMain;
    this.tapBarProfile = tapBarProfile;
    this.tapBarShare = tapBarShare;
    this.tapBarTariff = tapBarTariff;
    this.tariffGoals = tariffGoals;
    this.tariffGoalsSpeedTitle = tariffGoalsSpeedTitle;
    this.tariffLoaderLayout = tariffLoaderLayout;
    this.tariffPurchaseButton = tariffPurchaseButton;
    this.tariffSubtitle = tariffSubtitle;
    this.tariffTapBar = tariffTapBar;
    this.tariffTitle = tariffTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityTariffsTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTariffsTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root, and a non-null
    // parent still shapes its layout params; attachToParent true requires a non-null parent for
    // the addView call below.
    View root = inflater.inflate(R.layout.activity_tariffs_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTariffsTvBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.list_tariffs;
      NestedListView listTariffs = (NestedListView) P0_2.l(rootView, id);
      if (listTariffs == null) {
        break missingId;
      }

      // The root cast follows the list lookup, so a root that is not a ConstraintLayout is
      // detected only after list_tariffs is found.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.tab_bar_view;
      LinearLayout tabBarView = (LinearLayout) P0_2.l(rootView, id);
      if (tabBarView == null) {
        break missingId;
      }

      id = R.id.tap_bar_main;
      // Each tab item is taken as a plain View, checked for null, then bound at once, so the item
      // bindings are built in the order main, profile, share, tariff. An exception from one of
      // these bind calls is not caught, skipping the later items and the missing-view message.
      View tapBarMain = P0_2.l(rootView, id);
      if (tapBarMain == null) {
        break missingId;
      }
      TapBarItemTvBinding binding_tapBarMain = TapBarItemTvBinding.bind(tapBarMain);

      id = R.id.tap_bar_profile;
      View tapBarProfile = P0_2.l(rootView, id);
      if (tapBarProfile == null) {
        break missingId;
      }
      TapBarItemTvBinding binding_tapBarProfile = TapBarItemTvBinding.bind(tapBarProfile);

      id = R.id.tap_bar_share;
      View tapBarShare = P0_2.l(rootView, id);
      if (tapBarShare == null) {
        break missingId;
      }
      TapBarItemBinding binding_tapBarShare = TapBarItemBinding.bind(tapBarShare);

      id = R.id.tap_bar_tariff;
      View tapBarTariff = P0_2.l(rootView, id);
      if (tapBarTariff == null) {
        break missingId;
      }
      TapBarItemTvBinding binding_tapBarTariff = TapBarItemTvBinding.bind(tapBarTariff);

      id = R.id.tariff_goals;
      ConstraintLayout tariffGoals = (ConstraintLayout) P0_2.l(rootView, id);
      if (tariffGoals == null) {
        break missingId;
      }

      id = R.id.tariff_goals_speed_title;
      TextView tariffGoalsSpeedTitle = (TextView) P0_2.l(rootView, id);
      if (tariffGoalsSpeedTitle == null) {
        break missingId;
      }

      id = R.id.tariff_loader_layout;
      ConstraintLayout tariffLoaderLayout = (ConstraintLayout) P0_2.l(rootView, id);
      if (tariffLoaderLayout == null) {
        break missingId;
      }

      id = R.id.tariff_purchase_button;
      Button tariffPurchaseButton = (Button) P0_2.l(rootView, id);
      if (tariffPurchaseButton == null) {
        break missingId;
      }

      id = R.id.tariff_subtitle;
      TextView tariffSubtitle = (TextView) P0_2.l(rootView, id);
      if (tariffSubtitle == null) {
        break missingId;
      }

      id = R.id.tariff_tap_bar;
      ConstraintLayout tariffTapBar = (ConstraintLayout) P0_2.l(rootView, id);
      if (tariffTapBar == null) {
        break missingId;
      }

      id = R.id.tariff_title;
      TextView tariffTitle = (TextView) P0_2.l(rootView, id);
      if (tariffTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the cast root goes first for getRoot and
      // rootView_ second for the public rootView field.
      return new ActivityTariffsTvBinding((ConstraintLayout) rootView, listTariffs, rootView_,
          tabBarView, binding_tapBarMain, binding_tapBarProfile, binding_tapBarShare,
          binding_tapBarTariff, tariffGoals, tariffGoalsSpeedTitle, tariffLoaderLayout,
          tariffPurchaseButton, tariffSubtitle, tariffTapBar, tariffTitle);
    }
    // id still holds the first failing lookup; for example, if tap_bar_profile is absent, the main
    // item has already been bound, id is R.id.tap_bar_profile, and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
