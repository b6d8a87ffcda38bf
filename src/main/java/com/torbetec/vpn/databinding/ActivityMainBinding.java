/*
 * Holds typed references to the views of the main activity layout, so callers can reach them
 * without repeated lookups. The static inflate methods build the view tree from
 * R.layout.activity_main and hand it to bind. bind resolves every required ID in a fixed order,
 * builds nested bindings for the server item and the tap bar, and passes all results to the
 * private constructor. Once built, an instance does not change: every field is final, and getRoot
 * and getRootLayout return the ConstraintLayout the tree was bound from. A missing ID makes bind
 * throw instead of returning a partial binding.
 */
package com.torbetec.vpn.databinding;

import views.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.torbetec.vpn.R;

/**
 * Only bind creates instances, since the constructor is private, and inflate reaches the
 * constructor through bind, so every instance has passed the full ID check.
 */
public final class ActivityMainBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot and getRootLayout both return it.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final LottieAnimationView mainBtnConnectionBackgroundAnimation;

  @NonNull
  public final ImageView mainBtnConnectionBackgroundSelector;

  @NonNull
  public final ConstraintLayout mainBtnConnectionLayout;

  @NonNull
  public final ImageView mainBtnConnectionStatusImage;

  @NonNull
  public final LottieAnimationView mainBtnConnectionStatusLoaderAnimation;

  /**
   * A nested binding built by ServerMainItemBinding.bind from the view with ID main_btn_to_server,
   * not the raw view, so that item's own children are reached through this object.
   */
  @NonNull
  public final ServerMainItemBinding mainBtnToServer;

  @NonNull
  public final ConstraintLayout mainContentLayout;

  @NonNull
  public final ImageButton mainContentRoutingView;

  @NonNull
  public final TextView mainContentTariffMainText;

  @NonNull
  public final TextView mainContentTariffNameText;

  @NonNull
  public final LinearLayout mainContentTariffView;

  @NonNull
  public final ConstraintLayout mainContentTopLayout;

  @NonNull
  public final TextView mainContentTopSecureText;

  @NonNull
  public final TextView mainContentTopSpeedText;

  @NonNull
  public final TextView mainContentTopStatusText;

  @NonNull
  public final TextView mainContentTopTimerText;

  @NonNull
  public final ConstraintLayout mainLoaderLayout;

  @NonNull
  public final ConstraintLayout mainNewTariffLayout;

  @NonNull
  public final Button mainOfferButton;

  @NonNull
  public final ImageButton mainOfferClose;

  @NonNull
  public final TextView mainOfferDiscount;

  @NonNull
  public final ImageView mainOfferImage;

  @NonNull
  public final ConstraintLayout mainOfferLayout;

  @NonNull
  public final ConstraintLayout mainOfferLayoutBlocker;

  @NonNull
  public final ConstraintLayout mainOfferLayoutContent;

  @NonNull
  public final ConstraintLayout mainOfferLayoutInner;

  @NonNull
  public final TextView mainOfferText;

  @NonNull
  public final TextView mainOfferTimer;

  @NonNull
  public final TextView mainOfferTitle;

  @NonNull
  public final ConstraintLayout mainTapBar;

  /**
   * A nested binding built by TapBarMenuBinding.bind from the view with ID main_tap_bar_view,
   * exposed in place of the raw view.
   */
  @NonNull
  public final TapBarMenuBinding mainTapBarView;

  @NonNull
  public final ConstraintLayout newTariffLayoutBlocker;

  /**
   * Holds the same object as root, because bind passes rootLayout for both, so the root is
   * reachable both as a public field and through the getters.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Stores each reference unchanged and does no checking of its own; the non-null guarantee rests
   * on bind, its only caller, having rejected every null lookup first. The argument order must
   * match the call in bind, where many neighbouring parameters share a type, so swapping two of
   * them would still compile and silently mix up the fields.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout root,
      @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout constraintLayout2,
      @NonNull LottieAnimationView mainBtnConnectionBackgroundAnimation,
      @NonNull ImageView mainBtnConnectionBackgroundSelector,
      @NonNull ConstraintLayout mainBtnConnectionLayout,
      @NonNull ImageView mainBtnConnectionStatusImage,
      @NonNull LottieAnimationView mainBtnConnectionStatusLoaderAnimation,
      @NonNull ServerMainItemBinding mainBtnToServer,
      @NonNull ConstraintLayout mainContentLayout, @NonNull ImageButton mainContentRoutingView,
      @NonNull TextView mainContentTariffMainText, @NonNull TextView mainContentTariffNameText,
      @NonNull LinearLayout mainContentTariffView, @NonNull ConstraintLayout mainContentTopLayout,
      @NonNull TextView mainContentTopSecureText, @NonNull TextView mainContentTopSpeedText,
      @NonNull TextView mainContentTopStatusText, @NonNull TextView mainContentTopTimerText,
      @NonNull ConstraintLayout mainLoaderLayout, @NonNull ConstraintLayout mainNewTariffLayout,
      @NonNull Button mainOfferButton, @NonNull ImageButton mainOfferClose,
      @NonNull TextView mainOfferDiscount, @NonNull ImageView mainOfferImage,
      @NonNull ConstraintLayout mainOfferLayout,
      @NonNull ConstraintLayout mainOfferLayoutBlocker,
      @NonNull ConstraintLayout mainOfferLayoutContent,
      @NonNull ConstraintLayout mainOfferLayoutInner, @NonNull TextView mainOfferText,
      @NonNull TextView mainOfferTimer, @NonNull TextView mainOfferTitle,
      @NonNull ConstraintLayout mainTapBar, @NonNull TapBarMenuBinding mainTapBarView,
      @NonNull ConstraintLayout newTariffLayoutBlocker, @NonNull ConstraintLayout rootView) {
    this.root = root;
    this.constraintLayout = constraintLayout;
    this.constraintLayout2 = constraintLayout2;
    this.mainBtnConnectionBackgroundAnimation = mainBtnConnectionBackgroundAnimation;
    this.mainBtnConnectionBackgroundSelector = mainBtnConnectionBackgroundSelector;
    this.mainBtnConnectionLayout = mainBtnConnectionLayout;
    this.mainBtnConnectionStatusImage = mainBtnConnectionStatusImage;
    this.mainBtnConnectionStatusLoaderAnimation = mainBtnConnectionStatusLoaderAnimation;
    this.mainBtnToServer = mainBtnToServer;
    this.mainContentLayout = mainContentLayout;
    this.mainContentRoutingView = mainContentRoutingView;
    this.mainContentTariffMainText = mainContentTariffMainText;
    this.mainContentTariffNameText = mainContentTariffNameText;
    this.mainContentTariffView = mainContentTariffView;
    this.mainContentTopLayout = mainContentTopLayout;
    this.mainContentTopSecureText = mainContentTopSecureText;
    this.mainContentTopSpeedText = mainContentTopSpeedText;
    this.mainContentTopStatusText = mainContentTopStatusText;
    this.mainContentTopTimerText = mainContentTopTimerText;
    this.mainLoaderLayout = mainLoaderLayout;
    this.mainNewTariffLayout = mainNewTariffLayout;
    this.mainOfferButton = mainOfferButton;
    this.mainOfferClose = mainOfferClose;
    this.mainOfferDiscount = mainOfferDiscount;
    this.mainOfferImage = mainOfferImage;
    this.mainOfferLayout = mainOfferLayout;
    this.mainOfferLayoutBlocker = mainOfferLayoutBlocker;
    this.mainOfferLayoutContent = mainOfferLayoutContent;
    this.mainOfferLayoutInner = mainOfferLayoutInner;
    this.mainOfferText = mainOfferText;
    this.mainOfferTimer = mainOfferTimer;
    this.mainOfferTitle = mainOfferTitle;
    this.mainTapBar = mainTapBar;
    this.mainTapBarView = mainTapBarView;
    this.newTariffLayoutBlocker = newTariffLayoutBlocker;
    this.rootView = rootView;
  }

  /**
   * Returns the root typed as a plain View by delegating to getRootLayout, so both getters always
   * yield the same object.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  @NonNull
  public ConstraintLayout getRootLayout() {
    return root;
  }

  /**
   * Inflates with no parent and without attaching, so the new tree starts detached; the caller
   * must add it to a hierarchy or set it as content itself.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because addView is called
   * on it directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below lets a given parent supply layout parameters
    // during inflation while the attach step happens explicitly. With false, inflate returns the
    // layout's own root rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing ID throws only after the view has already been
    // added to the parent.
    return bind(root);
  }

  /**
   * Resolves each required ID in the order listed below and stops at the first lookup that returns
   * null. The casts are not checked separately: a view found under an ID but of a different class
   * throws ClassCastException, not the missing-ID error.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup failed; each step assigns it just before its lookup.
    int id;
    // A break out of this block skips the return and falls through to the error path below.
    // Finishing every lookup returns from inside the block, so the code after it runs only when a
    // view is missing.
    missingId: {
      id = R.id.constraintLayout;
      // Example: if this lookup returns null, id already equals R.id.constraintLayout, the break
      // jumps past every later lookup, and the thrown message names that ID.
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_background_animation;
      LottieAnimationView mainBtnConnectionBackgroundAnimation = (LottieAnimationView) ViewFinder.findChildView(rootView, id);
      if (mainBtnConnectionBackgroundAnimation == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_background_selector;
      ImageView mainBtnConnectionBackgroundSelector = (ImageView) ViewFinder.findChildView(rootView, id);
      if (mainBtnConnectionBackgroundSelector == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_layout;
      ConstraintLayout mainBtnConnectionLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainBtnConnectionLayout == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_status_image;
      ImageView mainBtnConnectionStatusImage = (ImageView) ViewFinder.findChildView(rootView, id);
      if (mainBtnConnectionStatusImage == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_status_loader_animation;
      LottieAnimationView mainBtnConnectionStatusLoaderAnimation = (LottieAnimationView) ViewFinder.findChildView(rootView, id);
      if (mainBtnConnectionStatusLoaderAnimation == null) {
        break missingId;
      }

      id = R.id.main_btn_to_server;
      // Kept as a plain View because it is the root of a nested layout; its own children are
      // resolved by the nested binding below, not here.
      View mainBtnToServer = ViewFinder.findChildView(rootView, id);
      if (mainBtnToServer == null) {
        break missingId;
      }
      // Built only after the null check above, so the nested bind never receives null; any failure
      // inside it is raised by that class, not by the missing-ID path here.
      ServerMainItemBinding binding_mainBtnToServer = ServerMainItemBinding.bind(mainBtnToServer);

      id = R.id.main_content_layout;
      ConstraintLayout mainContentLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      id = R.id.main_content_routing_view;
      ImageButton mainContentRoutingView = (ImageButton) ViewFinder.findChildView(rootView, id);
      if (mainContentRoutingView == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_main_text;
      TextView mainContentTariffMainText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTariffMainText == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_name_text;
      TextView mainContentTariffNameText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTariffNameText == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_view;
      LinearLayout mainContentTariffView = (LinearLayout) ViewFinder.findChildView(rootView, id);
      if (mainContentTariffView == null) {
        break missingId;
      }

      id = R.id.main_content_top_layout;
      ConstraintLayout mainContentTopLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainContentTopLayout == null) {
        break missingId;
      }

      id = R.id.main_content_top_secure_text;
      TextView mainContentTopSecureText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTopSecureText == null) {
        break missingId;
      }

      id = R.id.main_content_top_speed_text;
      TextView mainContentTopSpeedText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTopSpeedText == null) {
        break missingId;
      }

      id = R.id.main_content_top_status_text;
      TextView mainContentTopStatusText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTopStatusText == null) {
        break missingId;
      }

      id = R.id.main_content_top_timer_text;
      TextView mainContentTopTimerText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainContentTopTimerText == null) {
        break missingId;
      }

      id = R.id.main_loader_layout;
      ConstraintLayout mainLoaderLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainLoaderLayout == null) {
        break missingId;
      }

      id = R.id.main_new_tariff_layout;
      ConstraintLayout mainNewTariffLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainNewTariffLayout == null) {
        break missingId;
      }

      id = R.id.main_offer_button;
      Button mainOfferButton = (Button) ViewFinder.findChildView(rootView, id);
      if (mainOfferButton == null) {
        break missingId;
      }

      id = R.id.main_offer_close;
      ImageButton mainOfferClose = (ImageButton) ViewFinder.findChildView(rootView, id);
      if (mainOfferClose == null) {
        break missingId;
      }

      id = R.id.main_offer_discount;
      TextView mainOfferDiscount = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainOfferDiscount == null) {
        break missingId;
      }

      id = R.id.main_offer_image;
      ImageView mainOfferImage = (ImageView) ViewFinder.findChildView(rootView, id);
      if (mainOfferImage == null) {
        break missingId;
      }

      id = R.id.main_offer_layout;
      ConstraintLayout mainOfferLayout = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainOfferLayout == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_blocker;
      ConstraintLayout mainOfferLayoutBlocker = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainOfferLayoutBlocker == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_content;
      ConstraintLayout mainOfferLayoutContent = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainOfferLayoutContent == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_inner;
      ConstraintLayout mainOfferLayoutInner = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainOfferLayoutInner == null) {
        break missingId;
      }

      id = R.id.main_offer_text;
      TextView mainOfferText = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainOfferText == null) {
        break missingId;
      }

      id = R.id.main_offer_timer;
      TextView mainOfferTimer = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainOfferTimer == null) {
        break missingId;
      }

      id = R.id.main_offer_title;
      TextView mainOfferTitle = (TextView) ViewFinder.findChildView(rootView, id);
      if (mainOfferTitle == null) {
        break missingId;
      }

      id = R.id.main_tap_bar;
      ConstraintLayout mainTapBar = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (mainTapBar == null) {
        break missingId;
      }

      id = R.id.main_tap_bar_view;
      View mainTapBarView = ViewFinder.findChildView(rootView, id);
      if (mainTapBarView == null) {
        break missingId;
      }
      // As with the server item, the tap bar view is wrapped in its own binding before the
      // remaining lookups continue.
      TapBarMenuBinding binding_mainTapBarView = TapBarMenuBinding.bind(mainTapBarView);

      // Last required ID; passing this check means every lookup above returned a view.
      id = R.id.new_tariff_layout_blocker;
      ConstraintLayout newTariffLayoutBlocker = (ConstraintLayout) ViewFinder.findChildView(rootView, id);
      if (newTariffLayoutBlocker == null) {
        break missingId;
      }

      // Casting the argument itself, not a looked-up child, means bind accepts only a tree whose
      // root is a ConstraintLayout; any other root type throws ClassCastException here even though
      // every child was found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      // rootLayout is passed twice, filling both the private root and the public rootView field
      // with the same object.
      return new ActivityMainBinding(rootLayout, constraintLayout,
          constraintLayout2, mainBtnConnectionBackgroundAnimation,
          mainBtnConnectionBackgroundSelector, mainBtnConnectionLayout,
          mainBtnConnectionStatusImage, mainBtnConnectionStatusLoaderAnimation,
          binding_mainBtnToServer, mainContentLayout, mainContentRoutingView,
          mainContentTariffMainText, mainContentTariffNameText, mainContentTariffView,
          mainContentTopLayout, mainContentTopSecureText, mainContentTopSpeedText,
          mainContentTopStatusText, mainContentTopTimerText, mainLoaderLayout,
          mainNewTariffLayout, mainOfferButton, mainOfferClose, mainOfferDiscount,
          mainOfferImage, mainOfferLayout, mainOfferLayoutBlocker, mainOfferLayoutContent,
          mainOfferLayoutInner, mainOfferText, mainOfferTimer, mainOfferTitle, mainTapBar,
          binding_mainTapBarView, newTariffLayoutBlocker, rootLayout);
    }
    // getResourceName turns the numeric ID into its package:type/entry form. For instance, if
    // main_offer_close is missing, every earlier lookup succeeded, id was last set to
    // R.id.main_offer_close, and the name ends in id/main_offer_close. It throws
    // Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the failure signal for every missing view, so callers see one
    // exception type and only the message tells which view was absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
