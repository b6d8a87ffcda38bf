/*
 * Wraps the inflated activity_share layout in an object that holds a typed, non-null reference to
 * every view the screen code uses. The two inflate methods build the view tree and pass its root
 * to bind. bind resolves each required id below that root in a fixed order and stops at the first
 * one that yields null, reporting it by resource name in a NullPointerException. A successful bind
 * passes all views to the private constructor, so an instance exists only once every view was
 * found. The tap bar entry is not a plain view but a TapBarMenuBinding built from the view found
 * for its id.
 */
package com.torbetec.vpn.databinding;

import R4.P0_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbetec.vpn.R;

/**
 * Every field is final and set once in the private constructor, which only bind calls, so a
 * reference never changes after binding.
 */
public final class ActivityShareBinding {
  /**
   * Returned by getRoot; bind passes the same cast root object here and to the public rootView
   * field, so both always refer to one view.
   */
  private final ConstraintLayout rootView_;

  public final ConstraintLayout rootView;

  public final ConstraintLayout shareAuthLayout;

  public final TextView shareBlockDescription;

  public final ImageView shareBlockIcon;

  public final TextView shareBlockTitle;

  public final ConstraintLayout shareContentLayout;

  public final TextView shareDaysCnt;

  public final TextView shareDaysCntIncome;

  public final TextView shareDaysDescription;

  public final TextView shareDescription;

  public final Button shareFaqButton;

  public final TextView shareFaqContent1;

  public final TextView shareFaqContent1Title;

  public final TextView shareFaqContent2;

  public final TextView shareFaqContent2Title;

  public final TextView shareFaqDescription;

  public final ConstraintLayout shareFaqLayout;

  public final ConstraintLayout shareFaqLayoutBlocker;

  public final ConstraintLayout shareFaqLayoutInner;

  public final TextView shareFaqTitle;

  public final ConstraintLayout shareHeaderLayout;

  public final Button shareMainButton;

  public final TextView shareReferralsCnt;

  public final TextView shareReferralsCntIncome;

  public final TextView shareReferralsDescription;

  public final ConstraintLayout shareTapBar;

  /**
   * Holds a binding for the nested tap bar layout rather than its root view;
   * TapBarMenuBinding.bind builds it from the view with id share_tap_bar_view.
   */
  public final TapBarMenuBinding shareTapBarView;

  public final TextView shareTitle;

  /**
   * Takes the root twice, first for getRoot and second for the public rootView field, then the
   * views in field order; nothing is checked here because bind has already rejected every null.
   */
  private ActivityShareBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout shareAuthLayout, @NonNull TextView shareBlockDescription,
      @NonNull ImageView shareBlockIcon, @NonNull TextView shareBlockTitle,
      @NonNull ConstraintLayout shareContentLayout, @NonNull TextView shareDaysCnt,
      @NonNull TextView shareDaysCntIncome, @NonNull TextView shareDaysDescription,
      @NonNull TextView shareDescription, @NonNull Button shareFaqButton,
      @NonNull TextView shareFaqContent1, @NonNull TextView shareFaqContent1Title,
      @NonNull TextView shareFaqContent2, @NonNull TextView shareFaqContent2Title,
      @NonNull TextView shareFaqDescription, @NonNull ConstraintLayout shareFaqLayout,
      @NonNull ConstraintLayout shareFaqLayoutBlocker,
      @NonNull ConstraintLayout shareFaqLayoutInner, @NonNull TextView shareFaqTitle,
      @NonNull ConstraintLayout shareHeaderLayout, @NonNull Button shareMainButton,
      @NonNull TextView shareReferralsCnt, @NonNull TextView shareReferralsCntIncome,
      @NonNull TextView shareReferralsDescription, @NonNull ConstraintLayout shareTapBar,
      @NonNull TapBarMenuBinding shareTapBarView, @NonNull TextView shareTitle) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
    this.shareAuthLayout = shareAuthLayout;
    this.shareBlockDescription = shareBlockDescription;
    this.shareBlockIcon = shareBlockIcon;
    this.shareBlockTitle = shareBlockTitle;
    this.shareContentLayout = shareContentLayout;
    this.shareDaysCnt = shareDaysCnt;
    this.shareDaysCntIncome = shareDaysCntIncome;
    this.shareDaysDescription = shareDaysDescription;
    this.shareDescription = shareDescription;
    this.shareFaqButton = shareFaqButton;
    this.shareFaqContent1 = shareFaqContent1;
    this.shareFaqContent1Title = shareFaqContent1Title;
    this.shareFaqContent2 = shareFaqContent2;
    this.shareFaqContent2Title = shareFaqContent2Title;
    this.shareFaqDescription = shareFaqDescription;
    this.shareFaqLayout = shareFaqLayout;
    this.shareFaqLayoutBlocker = shareFaqLayoutBlocker;
    this.shareFaqLayoutInner = shareFaqLayoutInner;
    this.shareFaqTitle = shareFaqTitle;
    this.shareHeaderLayout = shareHeaderLayout;
    this.shareMainButton = shareMainButton;
    this.shareReferralsCnt = shareReferralsCnt;
    this.shareReferralsCntIncome = shareReferralsCntIncome;
    this.shareReferralsDescription = shareReferralsDescription;
    this.shareTapBar = shareTapBar;
    this.shareTapBarView = shareTapBarView;
    this.shareTitle = shareTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached anywhere, so the caller must place getRoot
    // in a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the call returns the layout's own root instead of
    // parent; a given parent still supplies its layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_share, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so when a view is missing the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityShareBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // Each lookup sets id before it runs, so on a break the variable holds exactly the failing id
    // and later ids are never looked up; for example, if share_block_icon is absent, the first two
    // lookups succeed, id stays R.id.share_block_icon, and share_block_title is never reached.
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view error.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.share_auth_layout;
      // The result is cast before the null check; a null passes the cast, but a view of another
      // type under this id throws ClassCastException here.
      ConstraintLayout shareAuthLayout = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareAuthLayout == null) {
        break missingId;
      }

      id = R.id.share_block_description;
      TextView shareBlockDescription = (TextView) P0_2.l(rootView, id);
      if (shareBlockDescription == null) {
        break missingId;
      }

      id = R.id.share_block_icon;
      ImageView shareBlockIcon = (ImageView) P0_2.l(rootView, id);
      if (shareBlockIcon == null) {
        break missingId;
      }

      id = R.id.share_block_title;
      TextView shareBlockTitle = (TextView) P0_2.l(rootView, id);
      if (shareBlockTitle == null) {
        break missingId;
      }

      id = R.id.share_content_layout;
      ConstraintLayout shareContentLayout = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareContentLayout == null) {
        break missingId;
      }

      id = R.id.share_days_cnt;
      TextView shareDaysCnt = (TextView) P0_2.l(rootView, id);
      if (shareDaysCnt == null) {
        break missingId;
      }

      id = R.id.share_days_cnt_income;
      TextView shareDaysCntIncome = (TextView) P0_2.l(rootView, id);
      if (shareDaysCntIncome == null) {
        break missingId;
      }

      id = R.id.share_days_description;
      TextView shareDaysDescription = (TextView) P0_2.l(rootView, id);
      if (shareDaysDescription == null) {
        break missingId;
      }

      id = R.id.share_description;
      TextView shareDescription = (TextView) P0_2.l(rootView, id);
      if (shareDescription == null) {
        break missingId;
      }

      id = R.id.share_faq_button;
      Button shareFaqButton = (Button) P0_2.l(rootView, id);
      if (shareFaqButton == null) {
        break missingId;
      }

      id = R.id.share_faq_content_1;
      TextView shareFaqContent1 = (TextView) P0_2.l(rootView, id);
      if (shareFaqContent1 == null) {
        break missingId;
      }

      id = R.id.share_faq_content_1_title;
      TextView shareFaqContent1Title = (TextView) P0_2.l(rootView, id);
      if (shareFaqContent1Title == null) {
        break missingId;
      }

      id = R.id.share_faq_content_2;
      TextView shareFaqContent2 = (TextView) P0_2.l(rootView, id);
      if (shareFaqContent2 == null) {
        break missingId;
      }

      id = R.id.share_faq_content_2_title;
      TextView shareFaqContent2Title = (TextView) P0_2.l(rootView, id);
      if (shareFaqContent2Title == null) {
        break missingId;
      }

      id = R.id.share_faq_description;
      TextView shareFaqDescription = (TextView) P0_2.l(rootView, id);
      if (shareFaqDescription == null) {
        break missingId;
      }

      id = R.id.share_faq_layout;
      ConstraintLayout shareFaqLayout = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareFaqLayout == null) {
        break missingId;
      }

      id = R.id.share_faq_layout_blocker;
      ConstraintLayout shareFaqLayoutBlocker = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareFaqLayoutBlocker == null) {
        break missingId;
      }

      id = R.id.share_faq_layout_inner;
      ConstraintLayout shareFaqLayoutInner = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareFaqLayoutInner == null) {
        break missingId;
      }

      id = R.id.share_faq_title;
      TextView shareFaqTitle = (TextView) P0_2.l(rootView, id);
      if (shareFaqTitle == null) {
        break missingId;
      }

      id = R.id.share_header_layout;
      ConstraintLayout shareHeaderLayout = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareHeaderLayout == null) {
        break missingId;
      }

      id = R.id.share_main_button;
      Button shareMainButton = (Button) P0_2.l(rootView, id);
      if (shareMainButton == null) {
        break missingId;
      }

      id = R.id.share_referrals_cnt;
      TextView shareReferralsCnt = (TextView) P0_2.l(rootView, id);
      if (shareReferralsCnt == null) {
        break missingId;
      }

      id = R.id.share_referrals_cnt_income;
      TextView shareReferralsCntIncome = (TextView) P0_2.l(rootView, id);
      if (shareReferralsCntIncome == null) {
        break missingId;
      }

      id = R.id.share_referrals_description;
      TextView shareReferralsDescription = (TextView) P0_2.l(rootView, id);
      if (shareReferralsDescription == null) {
        break missingId;
      }

      id = R.id.share_tap_bar;
      ConstraintLayout shareTapBar = (ConstraintLayout) P0_2.l(rootView, id);
      if (shareTapBar == null) {
        break missingId;
      }

      id = R.id.share_tap_bar_view;
      // Not cast: only the null check is done here, and the view is then passed whole to
      // TapBarMenuBinding.bind.
      View shareTapBarView = P0_2.l(rootView, id);
      if (shareTapBarView == null) {
        break missingId;
      }
      // An exception from this nested bind is not caught here and would bypass the missing-view
      // message below; share_title is looked up only after it returns.
      TapBarMenuBinding binding_shareTapBarView = TapBarMenuBinding.bind(shareTapBarView);

      id = R.id.share_title;
      TextView shareTitle = (TextView) P0_2.l(rootView, id);
      if (shareTitle == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what lets every constructor
      // parameter be @NonNull.
      return new ActivityShareBinding((ConstraintLayout) rootView, rootView_, shareAuthLayout,
          shareBlockDescription, shareBlockIcon, shareBlockTitle, shareContentLayout,
          shareDaysCnt, shareDaysCntIncome, shareDaysDescription, shareDescription,
          shareFaqButton, shareFaqContent1, shareFaqContent1Title, shareFaqContent2,
          shareFaqContent2Title, shareFaqDescription, shareFaqLayout, shareFaqLayoutBlocker,
          shareFaqLayoutInner, shareFaqTitle, shareHeaderLayout, shareMainButton, shareReferralsCnt,
          shareReferralsCntIncome, shareReferralsDescription, shareTapBar, binding_shareTapBarView,
          shareTitle);
    }
    // Runs only after a break; getResourceName turns the int id into its package:type/entry name
    // for the message, and throws Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
