/*
 * Binds the views of the activity_profile_tv layout to typed fields, so callers can reach each
 * child without their own lookups. inflate builds the view tree from the layout resource and hands
 * its root to bind. bind finds each required child by id, wraps five of them in their own binding
 * classes, and passes the results to the private constructor. All fields are final and set once,
 * so one binding always refers to one view tree. getRoot and the public rootView field return the
 * same ConstraintLayout object.
 */
package com.torbetec.vpn.databinding;

import util.ViewFinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbetec.vpn.R;

public final class ActivityProfileTvBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same object here and to rootView, so the two fields never
   * differ.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout profileAboutLinearlayout;

  @NonNull
  public final TextView profileActivityFreeTariffInfo;

  @NonNull
  public final ConstraintLayout profileAfterDarkLayout;

  @NonNull
  public final ConstraintLayout profileAuthorizedEmailLayout;

  @NonNull
  public final ConstraintLayout profileBottomConstraitlayout;

  @NonNull
  public final Button profileEnterByEmailButton;

  /**
   * Holds a nested binding object rather than a view. Reach the Google sign-in button's own
   * children through it.
   */
  @NonNull
  public final ButtonEnterByGoogleBinding profileEnterByGoogleLinearlayout;

  @NonNull
  public final ImageView profileIcon;

  @NonNull
  public final ImageView profileIconOutline;

  @NonNull
  public final ConstraintLayout profileNotAuthorizedEmailLayout;

  @NonNull
  public final ConstraintLayout profilePremiumLayout;

  @NonNull
  public final TextView profilePremiumLayoutFirstLine;

  @NonNull
  public final ImageView profilePremiumLayoutIcon;

  @NonNull
  public final TextView profilePremiumLayoutSecondLine;

  @NonNull
  public final TextView profilePremiumLayoutThirdLine;

  @NonNull
  public final Button profilePremiumLayoutToTariffs;

  @NonNull
  public final ConstraintLayout profilePremiumOffer;

  @NonNull
  public final TextView profileProfileText;

  @NonNull
  public final LinearLayout profileRateUsLinearlayout;

  @NonNull
  public final LinearLayout profileRoutingLinearlayout;

  @NonNull
  public final Button profileSignOutButton;

  @NonNull
  public final ConstraintLayout profileTapBar;

  @NonNull
  public final TextView profileTariffName;

  @NonNull
  public final TextView profileTariffNameFree;

  @NonNull
  public final TextView profileUserEmailNotApprovedTextview;

  @NonNull
  public final TextView profileUserEmailTextFirst;

  @NonNull
  public final TextView profileUserEmailTextview;

  @NonNull
  public final ConstraintLayout profileWrapDarkLayout;

  /**
   * Set from the same cast root as rootLayout, so it is the object getRoot returns, under a public
   * name.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout tabBarView;

  /**
   * The main, profile and tariff items use TapBarItemTvBinding, while tapBarShare below uses
   * TapBarItemBinding. Code that handles all four items alike has to allow for that type
   * difference.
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
   * Private, so bind is the only way to get an instance. The argument order must match the
   * positional call at the end of bind, because many neighbouring parameters share a type and a
   * swap would still compile.
   */
  private ActivityProfileTvBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LinearLayout profileAboutLinearlayout, @NonNull TextView profileActivityFreeTariffInfo,
      @NonNull ConstraintLayout profileAfterDarkLayout,
      @NonNull ConstraintLayout profileAuthorizedEmailLayout,
      @NonNull ConstraintLayout profileBottomConstraitlayout, @NonNull Button profileEnterByEmailButton,
      @NonNull ButtonEnterByGoogleBinding profileEnterByGoogleLinearlayout,
      @NonNull ImageView profileIcon, @NonNull ImageView profileIconOutline,
      @NonNull ConstraintLayout profileNotAuthorizedEmailLayout,
      @NonNull ConstraintLayout profilePremiumLayout,
      @NonNull TextView profilePremiumLayoutFirstLine, @NonNull ImageView profilePremiumLayoutIcon,
      @NonNull TextView profilePremiumLayoutSecondLine,
      @NonNull TextView profilePremiumLayoutThirdLine,
      @NonNull Button profilePremiumLayoutToTariffs,
      @NonNull ConstraintLayout profilePremiumOffer, @NonNull TextView profileProfileText,
      @NonNull LinearLayout profileRateUsLinearlayout,
      @NonNull LinearLayout profileRoutingLinearlayout, @NonNull Button profileSignOutButton,
      @NonNull ConstraintLayout profileTapBar, @NonNull TextView profileTariffName,
      @NonNull TextView profileTariffNameFree, @NonNull TextView profileUserEmailNotApprovedTextview,
      @NonNull TextView profileUserEmailTextFirst, @NonNull TextView profileUserEmailTextview,
      @NonNull ConstraintLayout profileWrapDarkLayout, @NonNull ConstraintLayout rootView,
      @NonNull LinearLayout tabBarView, @NonNull TapBarItemTvBinding tapBarMain,
      @NonNull TapBarItemTvBinding tapBarProfile, @NonNull TapBarItemBinding tapBarShare,
      @NonNull TapBarItemTvBinding tapBarTariff) {
    this.rootLayout = rootLayout;
    this.profileAboutLinearlayout = profileAboutLinearlayout;
    this.profileActivityFreeTariffInfo = profileActivityFreeTariffInfo;
    this.profileAfterDarkLayout = profileAfterDarkLayout;
    this.profileAuthorizedEmailLayout = profileAuthorizedEmailLayout;
    this.profileBottomConstraitlayout = profileBottomConstraitlayout;
    this.profileEnterByEmailButton = profileEnterByEmailButton;
    this.profileEnterByGoogleLinearlayout = profileEnterByGoogleLinearlayout;
    this.profileIcon = profileIcon;
    this.profileIconOutline = profileIconOutline;
    this.profileNotAuthorizedEmailLayout = profileNotAuthorizedEmailLayout;
    this.profilePremiumLayout = profilePremiumLayout;
    this.profilePremiumLayoutFirstLine = profilePremiumLayoutFirstLine;
    this.profilePremiumLayoutIcon = profilePremiumLayoutIcon;
    this.profilePremiumLayoutSecondLine = profilePremiumLayoutSecondLine;
    this.profilePremiumLayoutThirdLine = profilePremiumLayoutThirdLine;
    this.profilePremiumLayoutToTariffs = profilePremiumLayoutToTariffs;
    this.profilePremiumOffer = profilePremiumOffer;
    this.profileProfileText = profileProfileText;
    this.profileRateUsLinearlayout = profileRateUsLinearlayout;
    this.profileRoutingLinearlayout = profileRoutingLinearlayout;
    this.profileSignOutButton = profileSignOutButton;
    this.profileTapBar = profileTapBar;
    this.profileTariffName = profileTariffName;
    this.profileTariffNameFree = profileTariffNameFree;
    this.profileUserEmailNotApprovedTextview = profileUserEmailNotApprovedTextview;
    this.profileUserEmailTextFirst = profileUserEmailTextFirst;
    this.profileUserEmailTextview = profileUserEmailTextview;
    this.profileWrapDarkLayout = profileWrapDarkLayout;
    this.rootView = rootView;
    this.tabBarView = tabBarView;
    this.tapBarMain = tapBarMain;
    this.tapBarProfile = tapBarProfile;
    this.tapBarShare = tapBarShare;
    this.tapBarTariff = tapBarTariff;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives the ViewBinding interface the layout's root, which is the view an activity would pass
    // to setContentView.
    return rootLayout;
  }

  @NonNull
  public static ActivityProfileTvBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout parameters for the root, so the root's
    // layout attributes from the resource take effect only once a caller attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build the root's layout parameters from it. Passing false
    // keeps the inflater from attaching the view, so the attach below is the only place it is
    // added.
    View root = inflater.inflate(R.layout.activity_profile_tv, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent then throws a NullPointerException
      // here, before bind runs.
      parent.addView(root);
    }
    // Any failure in bind surfaces from inflate. When attachToParent was true, the view has
    // already been added to parent by then.
    return bind(root);
  }

  /**
   * Looks up every required child under rootView and throws a NullPointerException naming the
   * first one not found. Lookups run in the order below, so when several views are missing only
   * the earliest is reported, for example "Missing required view with ID:
   * com.torbetec.vpn:id/profile_icon".
   */
  @NonNull
  public static ActivityProfileTvBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    // The block ends only by a break on a missing view or by the return at its end. The code after
    // the block therefore runs only on failure.
    missingId: {
      id = R.id.profile_about_linearlayout;
      LinearLayout profileAboutLinearlayout = ViewFinder.findChildViewById(rootView, id);
      if (profileAboutLinearlayout == null) {
        break missingId;
      }

      id = R.id.profile_activity_free_tariff_info;
      TextView profileActivityFreeTariffInfo = ViewFinder.findChildViewById(rootView, id);
      if (profileActivityFreeTariffInfo == null) {
        break missingId;
      }

      id = R.id.profile_after_dark_layout;
      ConstraintLayout profileAfterDarkLayout = ViewFinder.findChildViewById(rootView, id);
      if (profileAfterDarkLayout == null) {
        break missingId;
      }

      id = R.id.profile_authorized_email_layout;
      ConstraintLayout profileAuthorizedEmailLayout = ViewFinder.findChildViewById(rootView, id);
      if (profileAuthorizedEmailLayout == null) {
        break missingId;
      }

      id = R.id.profile_bottom_constraitlayout;
      ConstraintLayout profileBottomConstraitlayout = ViewFinder.findChildViewById(rootView, id);
      if (profileBottomConstraitlayout == null) {
        break missingId;
      }

      id = R.id.profile_enter_by_email_button;
      Button profileEnterByEmailButton = ViewFinder.findChildViewById(rootView, id);
      if (profileEnterByEmailButton == null) {
        break missingId;
      }

      id = R.id.profile_enter_by_google_linearlayout;
      // Typed as a plain View because it is only handed to the nested binding below, never stored
      // itself.
      View profileEnterByGoogleLinearlayout = ViewFinder.findChildViewById(rootView, id);
      if (profileEnterByGoogleLinearlayout == null) {
        break missingId;
      }
      // Wrapped before the next lookup starts. The field keeps this wrapper, not the raw view
      // found above.
      ButtonEnterByGoogleBinding binding_profileEnterByGoogleLinearlayout = ButtonEnterByGoogleBinding.bind(profileEnterByGoogleLinearlayout);

      id = R.id.profile_icon;
      ImageView profileIcon = ViewFinder.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.profile_icon_outline;
      ImageView profileIconOutline = ViewFinder.findChildViewById(rootView, id);
      if (profileIconOutline == null) {
        break missingId;
      }

      id = R.id.profile_not_authorized_email_layout;
      ConstraintLayout profileNotAuthorizedEmailLayout = ViewFinder.findChildViewById(rootView, id);
      if (profileNotAuthorizedEmailLayout == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout;
      ConstraintLayout profilePremiumLayout = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayout == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout_first_line;
      TextView profilePremiumLayoutFirstLine = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayoutFirstLine == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout_icon;
      ImageView profilePremiumLayoutIcon = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayoutIcon == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout_second_line;
      TextView profilePremiumLayoutSecondLine = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayoutSecondLine == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout_third_line;
      TextView profilePremiumLayoutThirdLine = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayoutThirdLine == null) {
        break missingId;
      }

      id = R.id.profile_premium_layout_to_tariffs;
      Button profilePremiumLayoutToTariffs = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumLayoutToTariffs == null) {
        break missingId;
      }

      id = R.id.profile_premium_offer;
      ConstraintLayout profilePremiumOffer = ViewFinder.findChildViewById(rootView, id);
      if (profilePremiumOffer == null) {
        break missingId;
      }

      id = R.id.profile_profile_text;
      TextView profileProfileText = ViewFinder.findChildViewById(rootView, id);
      if (profileProfileText == null) {
        break missingId;
      }

      id = R.id.profile_rate_us_linearlayout;
      LinearLayout profileRateUsLinearlayout = ViewFinder.findChildViewById(rootView, id);
      if (profileRateUsLinearlayout == null) {
        break missingId;
      }

      id = R.id.profile_routing_linearlayout;
      LinearLayout profileRoutingLinearlayout = ViewFinder.findChildViewById(rootView, id);
      if (profileRoutingLinearlayout == null) {
        break missingId;
      }

      id = R.id.profile_sign_out_button;
      Button profileSignOutButton = ViewFinder.findChildViewById(rootView, id);
      if (profileSignOutButton == null) {
        break missingId;
      }

      id = R.id.profile_tap_bar;
      ConstraintLayout profileTapBar = ViewFinder.findChildViewById(rootView, id);
      if (profileTapBar == null) {
        break missingId;
      }

      id = R.id.profile_tariff_name;
      TextView profileTariffName = ViewFinder.findChildViewById(rootView, id);
      if (profileTariffName == null) {
        break missingId;
      }

      id = R.id.profile_tariff_name_free;
      TextView profileTariffNameFree = ViewFinder.findChildViewById(rootView, id);
      if (profileTariffNameFree == null) {
        break missingId;
      }

      id = R.id.profile_user_email_not_approved_textview;
      TextView profileUserEmailNotApprovedTextview = ViewFinder.findChildViewById(rootView, id);
      if (profileUserEmailNotApprovedTextview == null) {
        break missingId;
      }

      id = R.id.profile_user_email_text_first;
      TextView profileUserEmailTextFirst = ViewFinder.findChildViewById(rootView, id);
      if (profileUserEmailTextFirst == null) {
        break missingId;
      }

      id = R.id.profile_user_email_textview;
      TextView profileUserEmailTextview = ViewFinder.findChildViewById(rootView, id);
      if (profileUserEmailTextview == null) {
        break missingId;
      }

      id = R.id.profile_wrap_dark_layout;
      ConstraintLayout profileWrapDarkLayout = ViewFinder.findChildViewById(rootView, id);
      if (profileWrapDarkLayout == null) {
        break missingId;
      }

      // The root is cast, not looked up by id. If the root is not a ConstraintLayout, a
      // ClassCastException is thrown here, after the first 28 lookups succeed and before the tab
      // bar lookups, instead of the missing-view message.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.tab_bar_view;
      LinearLayout tabBarView = ViewFinder.findChildViewById(rootView, id);
      if (tabBarView == null) {
        break missingId;
      }

      id = R.id.tap_bar_main;
      // Like the other tap bar items, this is found as a plain View and stored only through its
      // binding wrapper.
      View tapBarMain = ViewFinder.findChildViewById(rootView, id);
      if (tapBarMain == null) {
        break missingId;
      }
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
      // This one item is wrapped by TapBarItemBinding, unlike its three neighbours.
      TapBarItemBinding binding_tapBarShare = TapBarItemBinding.bind(tapBarShare);

      id = R.id.tap_bar_tariff;
      View tapBarTariff = ViewFinder.findChildViewById(rootView, id);
      if (tapBarTariff == null) {
        break missingId;
      }
      TapBarItemTvBinding binding_tapBarTariff = TapBarItemTvBinding.bind(tapBarTariff);

      // The root is cast again for the first argument, and rootView_ is that same object, so
      // rootLayout and rootView hold one reference.
      return new ActivityProfileTvBinding((ConstraintLayout) rootView, profileAboutLinearlayout,
          profileActivityFreeTariffInfo, profileAfterDarkLayout, profileAuthorizedEmailLayout,
          profileBottomConstraitlayout, profileEnterByEmailButton,
          binding_profileEnterByGoogleLinearlayout, profileIcon, profileIconOutline,
          profileNotAuthorizedEmailLayout, profilePremiumLayout, profilePremiumLayoutFirstLine,
          profilePremiumLayoutIcon, profilePremiumLayoutSecondLine, profilePremiumLayoutThirdLine,
          profilePremiumLayoutToTariffs, profilePremiumOffer, profileProfileText,
          profileRateUsLinearlayout, profileRoutingLinearlayout, profileSignOutButton,
          profileTapBar, profileTariffName, profileTariffNameFree,
          profileUserEmailNotApprovedTextview, profileUserEmailTextFirst, profileUserEmailTextview,
          profileWrapDarkLayout, rootView_, tabBarView, binding_tapBarMain, binding_tapBarProfile,
          binding_tapBarShare, binding_tapBarTariff);
    }
    // Reached only through a break, so id holds the last id assigned, which is the missing view.
    // getResourceName turns it into the "package:type/entry" form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers that catch by type must catch that class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
