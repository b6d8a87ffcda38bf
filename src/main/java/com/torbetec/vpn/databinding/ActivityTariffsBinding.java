/*
 * Wraps the inflated activity_tariffs layout with typed references to its tariff list, titles,
 * loader, purchase button and tap bar. inflate builds the tree and calls bind, which resolves each
 * required id in a fixed order. bind stops at the first id that yields null and throws a
 * NullPointerException naming it, so only a complete set of lookups reaches the private
 * constructor. The tap bar is held as a TapBarMenuBinding built from its view.
 */
package com.torbetec.vpn.databinding;

import R4.P0_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbetec.vpn.NestedListView;
import com.torbetec.vpn.R;

public final class ActivityTariffsBinding {
  /**
   * Returned by getRoot; bind stores the same root object here and in rootView.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final NestedListView listTariffs;

  @NonNull
  public final ConstraintLayout rootView;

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

  /**
   * Nested binding for the included tap bar, built by TapBarMenuBinding.bind from the view with id
   * tariff_tap_bar_view.
   */
  @NonNull
  public final TapBarMenuBinding tariffTapBarView;

  @NonNull
  public final TextView tariffTitle;

  private ActivityTariffsBinding(@NonNull ConstraintLayout rootView_,
      @NonNull NestedListView listTariffs, @NonNull ConstraintLayout rootView,
      @NonNull TextView tariffGoalsSpeedTitle, @NonNull ConstraintLayout tariffLoaderLayout,
      @NonNull Button tariffPurchaseButton, @NonNull TextView tariffSubtitle,
      @NonNull ConstraintLayout tariffTapBar, @NonNull TapBarMenuBinding tariffTapBarView,
      @NonNull TextView tariffTitle) {
    this.rootView_ = rootView_;
    this.listTariffs = listTariffs;
    this.rootView = rootView;
    this.tariffGoalsSpeedTitle = tariffGoalsSpeedTitle;
    this.tariffLoaderLayout = tariffLoaderLayout;
    this.tariffPurchaseButton = tariffPurchaseButton;
    this.tariffSubtitle = tariffSubtitle;
    this.tariffTapBar = tariffTapBar;
    this.tariffTapBarView = tariffTapBarView;
    this.tariffTitle = tariffTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityTariffsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTariffsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the layout's own root comes back; a given parent only
    // shapes its layout params until the root is attached by hand below. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_tariffs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTariffsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.list_tariffs;
      // The list lookup comes before the root cast, so a missing list_tariffs is reported as a
      // missing view even when the root is not a ConstraintLayout, unlike the share binding, which
      // casts first.
      NestedListView listTariffs = (NestedListView) P0_2.l(rootView, id);
      if (listTariffs == null) {
        break missingId;
      }

      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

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

      id = R.id.tariff_tap_bar_view;
      View tariffTapBarView = P0_2.l(rootView, id);
      if (tariffTapBarView == null) {
        break missingId;
      }
      // An exception from this nested bind is not caught and bypasses the missing-view message;
      // tariff_title is looked up only after it returns.
      TapBarMenuBinding binding_tariffTapBarView = TapBarMenuBinding.bind(tariffTapBarView);

      id = R.id.tariff_title;
      TextView tariffTitle = (TextView) P0_2.l(rootView, id);
      if (tariffTitle == null) {
        break missingId;
      }

      return new ActivityTariffsBinding((ConstraintLayout) rootView, listTariffs, rootView_,
          tariffGoalsSpeedTitle, tariffLoaderLayout, tariffPurchaseButton, tariffSubtitle,
          tariffTapBar, binding_tariffTapBarView, tariffTitle);
    }
    // Reached only through a break, with id still set to the first lookup that returned null, for
    // example R.id.tariff_subtitle when that is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
