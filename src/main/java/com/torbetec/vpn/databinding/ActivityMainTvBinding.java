/*
 * Holds typed references to the views of the activity_main_tv layout so callers reach them through
 * fields instead of repeated lookups. A caller either inflates the layout through one of the
 * inflate methods or passes an existing root to bind, and both paths end in bind. bind looks up
 * each required child by ID in a fixed order and wraps included sub-layouts in their own binding
 * objects. It then hands everything to the private constructor. If a required view is absent, bind
 * stops at the first missing ID and throws a NullPointerException naming it, so every instance it
 * returns has all of its fields set, and those fields are final.
 */
package com.torbetec.vpn.databinding;

import util.ViewFinder;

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
 * Instances come only from bind, since the constructor is private; each public field refers to a
 * view looked up from the root that was passed to bind.
 */
public final class ActivityMainTvBinding {
/**
 * Root of the hierarchy, kept private and exposed through getRoot and getRootLayout; bind passes
 * the same object here and to rootView.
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
 * Held as a binding rather than a raw view; bind builds it by calling ServerMainItemBinding.bind
 * on the view found under main_btn_to_server.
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

@NonNull
public final ConstraintLayout newTariffLayoutBlocker;

/**
 * Same object as root, stored with its ConstraintLayout type in a public field, so callers can
 * reach the root either way.
 */
@NonNull
public final ConstraintLayout rootView;

@NonNull
public final LinearLayout tabBarView;

/**
 * Three of the four tab items use TapBarItemTvBinding, but tapBarShare uses TapBarItemBinding, so
 * code that treats the tab items alike must allow for that one differing type.
 */
@NonNull
public final TapBarItemTvBinding tapBarMain;

@NonNull
public final TapBarItemTvBinding tapBarProfile;

@NonNull
public final TapBarItemBinding tapBarShare;

@NonNull
public final TapBarItemTvBinding tapBarTariff;

/**
 * Stores the views in the order bind collects them; nothing is checked here, so the guarantee that
 * no field is null rests on bind.
 */
private ActivityMainTvBinding(@NonNull ConstraintLayout root,
        @NonNull ConstraintLayout constraintLayout, @NonNull ConstraintLayout constraintLayout2,
        @NonNull LottieAnimationView mainBtnConnectionBackgroundAnimation,
        @NonNull ImageView mainBtnConnectionBackgroundSelector,
        @NonNull ConstraintLayout mainBtnConnectionLayout,
        @NonNull ImageView mainBtnConnectionStatusImage,
        @NonNull LottieAnimationView mainBtnConnectionStatusLoaderAnimation,
        @NonNull ServerMainItemBinding mainBtnToServer, @NonNull ConstraintLayout mainContentLayout,
        @NonNull ImageButton mainContentRoutingView, @NonNull TextView mainContentTariffMainText,
        @NonNull TextView mainContentTariffNameText, @NonNull LinearLayout mainContentTariffView,
        @NonNull ConstraintLayout mainContentTopLayout, @NonNull TextView mainContentTopSecureText,
        @NonNull TextView mainContentTopSpeedText, @NonNull TextView mainContentTopStatusText,
        @NonNull TextView mainContentTopTimerText, @NonNull ConstraintLayout mainLoaderLayout,
        @NonNull ConstraintLayout mainNewTariffLayout, @NonNull Button mainOfferButton,
        @NonNull ImageButton mainOfferClose, @NonNull TextView mainOfferDiscount,
        @NonNull ImageView mainOfferImage, @NonNull ConstraintLayout mainOfferLayout,
        @NonNull ConstraintLayout mainOfferLayoutBlocker,
        @NonNull ConstraintLayout mainOfferLayoutContent,
        @NonNull ConstraintLayout mainOfferLayoutInner, @NonNull TextView mainOfferText,
        @NonNull TextView mainOfferTimer, @NonNull TextView mainOfferTitle,
        @NonNull ConstraintLayout mainTapBar, @NonNull ConstraintLayout newTariffLayoutBlocker,
        @NonNull ConstraintLayout rootView, @NonNull LinearLayout tabBarView,
        @NonNull TapBarItemTvBinding tapBarMain, @NonNull TapBarItemTvBinding tapBarProfile,
        @NonNull TapBarItemBinding tapBarShare, @NonNull TapBarItemTvBinding tapBarTariff) {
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
    this.newTariffLayoutBlocker = newTariffLayoutBlocker;
    this.rootView = rootView;
    this.tabBarView = tabBarView;
    this.tapBarMain = tapBarMain;
    this.tapBarProfile = tapBarProfile;
    this.tapBarShare = tapBarShare;
    this.tapBarTariff = tapBarTariff;
  }

  /**
   * Returns the same object as getRootLayout, typed as a plain View for callers that only need to
   * attach or display the layout.
   */
  @NonNull
  public View getRoot() {
    return getRootLayout();
  }

  /**
   * Gives the root with its ConstraintLayout type; it is the same reference held in the public
   * rootView field.
   */
  public ConstraintLayout getRootLayout() {
    return root;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout attributes have no
   * container to build LayoutParams from until the caller adds it somewhere.
   */
  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that LayoutInflater returns the layout's own root rather
    // than the parent; attaching is then done by hand with addView, which is why a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_tv, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attaching, so if a required view is missing the exception is
        // thrown with the root already added to the parent.
        return bind(root);
  }

  /**
   * Looks up each required child of rootView in a fixed order and returns a complete binding, or
   * throws at the first one that is missing.
   */
  @NonNull
  public static ActivityMainTvBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; it is set before each lookup so that, after a break,
    // it still names the view that was not found.
    int id;
    // Labeled block: each failed lookup uses break to jump past the return statement, so reaching
    // the constructor call means every lookup inside succeeded.
    missingId: {
      id = R.id.constraintLayout;
      // Casting null is allowed in Java, so a missing view passes the cast and reaches the null
      // check; a view of another type under this ID instead throws ClassCastException here, not
      // the missing-view exception.
      ConstraintLayout constraintLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_background_animation;
      LottieAnimationView mainBtnConnectionBackgroundAnimation = (LottieAnimationView) ViewFinder.findChildViewById(rootView, id);
      if (mainBtnConnectionBackgroundAnimation == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_background_selector;
      ImageView mainBtnConnectionBackgroundSelector = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (mainBtnConnectionBackgroundSelector == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_layout;
      ConstraintLayout mainBtnConnectionLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainBtnConnectionLayout == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_status_image;
      ImageView mainBtnConnectionStatusImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (mainBtnConnectionStatusImage == null) {
        break missingId;
      }

      id = R.id.main_btn_connection_status_loader_animation;
      LottieAnimationView mainBtnConnectionStatusLoaderAnimation = (LottieAnimationView) ViewFinder.findChildViewById(rootView, id);
      if (mainBtnConnectionStatusLoaderAnimation == null) {
        break missingId;
      }

      id = R.id.main_btn_to_server;
      // Included layouts are fetched as plain View and checked for null before being wrapped, so
      // the nested bind call below never receives a null view.
      View mainBtnToServer = ViewFinder.findChildViewById(rootView, id);
      if (mainBtnToServer == null) {
        break missingId;
      }
      // The nested binding is built right after its own lookup, before the remaining IDs are
      // checked, so it is created even if a later lookup then fails.
      ServerMainItemBinding binding_mainBtnToServer = ServerMainItemBinding.bind(mainBtnToServer);

      id = R.id.main_content_layout;
      ConstraintLayout mainContentLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      id = R.id.main_content_routing_view;
      ImageButton mainContentRoutingView = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (mainContentRoutingView == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_main_text;
      TextView mainContentTariffMainText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTariffMainText == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_name_text;
      TextView mainContentTariffNameText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTariffNameText == null) {
        break missingId;
      }

      id = R.id.main_content_tariff_view;
      LinearLayout mainContentTariffView = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTariffView == null) {
        break missingId;
      }

      id = R.id.main_content_top_layout;
      ConstraintLayout mainContentTopLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTopLayout == null) {
        break missingId;
      }

      id = R.id.main_content_top_secure_text;
      TextView mainContentTopSecureText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTopSecureText == null) {
        break missingId;
      }

      id = R.id.main_content_top_speed_text;
      TextView mainContentTopSpeedText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTopSpeedText == null) {
        break missingId;
      }

      id = R.id.main_content_top_status_text;
      TextView mainContentTopStatusText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTopStatusText == null) {
        break missingId;
      }

      id = R.id.main_content_top_timer_text;
      TextView mainContentTopTimerText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainContentTopTimerText == null) {
        break missingId;
      }

      id = R.id.main_loader_layout;
      ConstraintLayout mainLoaderLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainLoaderLayout == null) {
        break missingId;
      }

      id = R.id.main_new_tariff_layout;
      ConstraintLayout mainNewTariffLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainNewTariffLayout == null) {
        break missingId;
      }

      id = R.id.main_offer_button;
      Button mainOfferButton = (Button) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferButton == null) {
        break missingId;
      }

      id = R.id.main_offer_close;
      ImageButton mainOfferClose = (ImageButton) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferClose == null) {
        break missingId;
      }

      id = R.id.main_offer_discount;
      TextView mainOfferDiscount = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferDiscount == null) {
        break missingId;
      }

      id = R.id.main_offer_image;
      ImageView mainOfferImage = (ImageView) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferImage == null) {
        break missingId;
      }

      id = R.id.main_offer_layout;
      ConstraintLayout mainOfferLayout = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferLayout == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_blocker;
      ConstraintLayout mainOfferLayoutBlocker = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferLayoutBlocker == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_content;
      ConstraintLayout mainOfferLayoutContent = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferLayoutContent == null) {
        break missingId;
      }

      id = R.id.main_offer_layout_inner;
      ConstraintLayout mainOfferLayoutInner = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferLayoutInner == null) {
        break missingId;
      }

      id = R.id.main_offer_text;
      TextView mainOfferText = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferText == null) {
        break missingId;
      }

      id = R.id.main_offer_timer;
      TextView mainOfferTimer = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferTimer == null) {
        break missingId;
      }

      id = R.id.main_offer_title;
      TextView mainOfferTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
      if (mainOfferTitle == null) {
        break missingId;
      }

      id = R.id.main_tap_bar;
      ConstraintLayout mainTapBar = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (mainTapBar == null) {
        break missingId;
      }

      id = R.id.new_tariff_layout_blocker;
      ConstraintLayout newTariffLayoutBlocker = (ConstraintLayout) ViewFinder.findChildViewById(rootView, id);
      if (newTariffLayoutBlocker == null) {
        break missingId;
      }

      // The root is not looked up by ID; it is cast directly, so a root that is not a
      // ConstraintLayout throws ClassCastException here, after all earlier lookups have passed.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.tab_bar_view;
      LinearLayout tabBarView = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
      if (tabBarView == null) {
        break missingId;
      }

      id = R.id.tap_bar_main;
      View tapBarMain = ViewFinder.findChildViewById(rootView, id);
      if (tapBarMain == null) {
        break missingId;
      }
      // Main, profile and tariff tab items share TapBarItemTvBinding, while the item under
      // tap_bar_share below is bound with TapBarItemBinding.
      TapBarItemTvBinding binding_tapBarMain = TapBarItemTvBinding.bind(tapBarMain);

      id = R.id.tap_bar_profile;
      View tapBarProfile = ViewFinder.findChildViewById(rootView, id);
      if (tapBarProfile == null) {
        break missingId;
      }
      TapBarItemTvBinding binding_tapBarProfile = TapBarItemTvBinding.bind(tapBarProfile);

      id = R.id.tap_bar_share;
      View tapBarShare = ViewFinder.findChildViewById(rootView, id);
      if (tapBarShare == null) {
        break missingId;
      }
      TapBarItemBinding binding_tapBarShare = TapBarItemBinding.bind(tapBarShare);

      id = R.id.tap_bar_tariff;
      View tapBarTariff = ViewFinder.findChildViewById(rootView, id);
      if (tapBarTariff == null) {
        break missingId;
      }
      // Last lookup in the block; once it succeeds, every value passed to the constructor is
      // non-null.
      TapBarItemTvBinding binding_tapBarTariff = TapBarItemTvBinding.bind(tapBarTariff);

      // rootView is passed twice, once cast for the private root and once as rootView_, so both
      // fields hold the same object.
      return new ActivityMainTvBinding((ConstraintLayout) rootView, constraintLayout,
          constraintLayout2, mainBtnConnectionBackgroundAnimation,
          mainBtnConnectionBackgroundSelector, mainBtnConnectionLayout,
          mainBtnConnectionStatusImage, mainBtnConnectionStatusLoaderAnimation,
          binding_mainBtnToServer, mainContentLayout, mainContentRoutingView,
          mainContentTariffMainText, mainContentTariffNameText, mainContentTariffView,
          mainContentTopLayout, mainContentTopSecureText, mainContentTopSpeedText,
          mainContentTopStatusText, mainContentTopTimerText, mainLoaderLayout, mainNewTariffLayout,
          mainOfferButton, mainOfferClose, mainOfferDiscount, mainOfferImage, mainOfferLayout,
          mainOfferLayoutBlocker, mainOfferLayoutContent, mainOfferLayoutInner, mainOfferText,
          mainOfferTimer, mainOfferTitle, mainTapBar, newTariffLayoutBlocker, rootView_, tabBarView,
          binding_tapBarMain, binding_tapBarProfile, binding_tapBarShare, binding_tapBarTariff);
    }
    // Reached only through a break, with id left at the first ID whose lookup returned null. For
    // example, if main_offer_timer is absent while every view looked up before it exists, id is
    // R.id.main_offer_timer and no later lookups run.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the integer ID into its full resource name, so the message names the
    // missing view instead of showing a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
