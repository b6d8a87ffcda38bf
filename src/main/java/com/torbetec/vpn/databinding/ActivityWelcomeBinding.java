/*
 * Wraps the inflated activity_welcome layout with typed references to a logo image and two text
 * views. inflate builds the tree and calls bind, which looks up the three ids in order and throws
 * a NullPointerException naming the first that yields null. Otherwise it builds the instance with
 * the root stored twice, once for getRoot and once as rootView.
 */
package com.torbetec.vpn.databinding;

import R4.P0_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torbetec.vpn.R;

public final class ActivityWelcomeBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView welcomeStatusLogo;

  @NonNull
  public final TextView welcomeStatusTextview;

  @NonNull
  public final TextView welcomeTelegramTextview;

  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView_, @NonNull ConstraintLayout rootView,
      @NonNull ImageView welcomeStatusLogo, @NonNull TextView welcomeStatusTextview,
      @NonNull TextView welcomeTelegramTextview) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
    this.welcomeStatusLogo = welcomeStatusLogo;
    this.welcomeStatusTextview = welcomeStatusTextview;
    this.welcomeTelegramTextview = welcomeTelegramTextview;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false and attached by hand below; with attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException instead of the missing-view error.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.welcome_status_logo;
      ImageView welcomeStatusLogo = (ImageView) P0_2.l(rootView, id);
      if (welcomeStatusLogo == null) {
        break missingId;
      }

      id = R.id.welcome_status_textview;
      TextView welcomeStatusTextview = (TextView) P0_2.l(rootView, id);
      if (welcomeStatusTextview == null) {
        break missingId;
      }

      id = R.id.welcome_telegram_textview;
      TextView welcomeTelegramTextview = (TextView) P0_2.l(rootView, id);
      if (welcomeTelegramTextview == null) {
        break missingId;
      }

      return new ActivityWelcomeBinding((ConstraintLayout) rootView, rootView_, welcomeStatusLogo,
          welcomeStatusTextview, welcomeTelegramTextview);
    }
    // id holds the lookup that failed, for example R.id.welcome_status_textview if the logo was
    // found but that text view was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
