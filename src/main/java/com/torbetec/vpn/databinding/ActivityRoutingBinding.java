/*
 * Wraps the views of the routing layout in one object with a public final field per view, so
 * callers can reach each view without their own id lookups. There are two ways to get an instance:
 * inflate builds the layout and passes its root to bind, or a caller can hand an existing root
 * straight to bind. bind looks up each required id in a fixed order. It either returns a binding
 * with every field filled or throws on the first id it cannot find, so no field is ever null.
 */
package com.torbetec.vpn.databinding;

import ui.ViewLookup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.torbetec.vpn.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityRoutingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it with the same cast root object that it also passes for the
   * public rootView field.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final RecyclerView listRouting;

  /**
   * Same object as rootView_, since bind passes the cast root for both of these constructor
   * arguments.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button routingAddButton;

  @NonNull
  public final Button routingAppsButton;

  @NonNull
  public final ImageButton routingBtnBackImageview;

  @NonNull
  public final TextInputLayout routingEnterNewRouting;

  @NonNull
  public final TextInputEditText routingEnterNewRoutingEdittext;

  @NonNull
  public final ConstraintLayout routingEnterNewRoutingLayout;

  @NonNull
  public final LinearLayout routingHeaderLayout;

  @NonNull
  public final Button routingLinksButton;

  @NonNull
  public final LottieAnimationView routingLoaderAnimation;

  @NonNull
  public final LinearLayout routingTabsLayout;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityRoutingBinding(@NonNull ConstraintLayout rootView_,
      @NonNull RecyclerView listRouting, @NonNull ConstraintLayout rootView,
      @NonNull Button routingAddButton, @NonNull Button routingAppsButton,
      @NonNull ImageButton routingBtnBackImageview,
      @NonNull TextInputLayout routingEnterNewRouting,
      @NonNull TextInputEditText routingEnterNewRoutingEdittext,
      @NonNull ConstraintLayout routingEnterNewRoutingLayout,
      @NonNull LinearLayout routingHeaderLayout, @NonNull Button routingLinksButton,
      @NonNull LottieAnimationView routingLoaderAnimation,
      @NonNull LinearLayout routingTabsLayout) {
    this.rootView_ = rootView_;
    this.listRouting = listRouting;
    this.rootView = rootView;
    this.routingAddButton = routingAddButton;
    this.routingAppsButton = routingAppsButton;
    this.routingBtnBackImageview = routingBtnBackImageview;
    this.routingEnterNewRouting = routingEnterNewRouting;
    this.routingEnterNewRoutingEdittext = routingEnterNewRoutingEdittext;
    this.routingEnterNewRoutingLayout = routingEnterNewRoutingLayout;
    this.routingHeaderLayout = routingHeaderLayout;
    this.routingLinksButton = routingLinksButton;
    this.routingLoaderAnimation = routingLoaderAnimation;
    this.routingTabsLayout = routingTabsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Inflates with no parent, so the layout root gets no layout params from a parent and is
   * attached nowhere.
   */
  @NonNull
  public static ActivityRoutingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because the root is added with parent.addView
   * after inflation.
   */
  @NonNull
  public static ActivityRoutingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when the caller asks to attach. The parent only supplies
    // layout params here, and the root is added exactly once, below.
    View root = inflater.inflate(R.layout.activity_routing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when every required id is found under rootView. rootView itself must be
   * a ConstraintLayout, or the root casts throw ClassCastException.
   */
  @NonNull
  public static ActivityRoutingBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found when the block is left early
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the id it tried,
    // so the code after the block reports the first missing view in lookup order. For example, if
    // routing_add_button and routing_tabs_layout are both absent, only routing_add_button is
    // named.
    missingId: {
      id = R.id.list_routing;
      // The cast throws ClassCastException if a view with this id exists but is not a
      // RecyclerView. A null result passes the cast and reaches the check below.
      RecyclerView listRouting = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (listRouting == null) {
        break missingId;
      }

      // The root cast sits between lookups. A root that is not a ConstraintLayout therefore throws
      // ClassCastException only after list_routing was found, and if list_routing is absent the
      // NullPointerException below is thrown instead.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.routing_add_button;
      Button routingAddButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (routingAddButton == null) {
        break missingId;
      }

      id = R.id.routing_apps_button;
      Button routingAppsButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (routingAppsButton == null) {
        break missingId;
      }

      id = R.id.routing_btn_back_imageview;
      ImageButton routingBtnBackImageview = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (routingBtnBackImageview == null) {
        break missingId;
      }

      id = R.id.routing_enter_new_routing;
      TextInputLayout routingEnterNewRouting = (TextInputLayout) ViewLookup.findChildViewById(rootView, id);
      if (routingEnterNewRouting == null) {
        break missingId;
      }

      id = R.id.routing_enter_new_routing_edittext;
      TextInputEditText routingEnterNewRoutingEdittext = (TextInputEditText) ViewLookup.findChildViewById(rootView, id);
      if (routingEnterNewRoutingEdittext == null) {
        break missingId;
      }

      id = R.id.routing_enter_new_routing_layout;
      ConstraintLayout routingEnterNewRoutingLayout = (ConstraintLayout) ViewLookup.findChildViewById(rootView, id);
      if (routingEnterNewRoutingLayout == null) {
        break missingId;
      }

      id = R.id.routing_header_layout;
      LinearLayout routingHeaderLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (routingHeaderLayout == null) {
        break missingId;
      }

      id = R.id.routing_links_button;
      Button routingLinksButton = (Button) ViewLookup.findChildViewById(rootView, id);
      if (routingLinksButton == null) {
        break missingId;
      }

      id = R.id.routing_loader_animation;
      LottieAnimationView routingLoaderAnimation = (LottieAnimationView) ViewLookup.findChildViewById(rootView, id);
      if (routingLoaderAnimation == null) {
        break missingId;
      }

      id = R.id.routing_tabs_layout;
      LinearLayout routingTabsLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (routingTabsLayout == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned non-null values.
      return new ActivityRoutingBinding((ConstraintLayout) rootView, listRouting, rootLayout,
          routingAddButton, routingAppsButton, routingBtnBackImageview, routingEnterNewRouting,
          routingEnterNewRoutingEdittext, routingEnterNewRoutingLayout, routingHeaderLayout,
          routingLinksButton, routingLoaderAnimation, routingTabsLayout);
    }
    // getResourceName gives the full package:type/entry name of the id, so the message names the
    // view as written in the layout rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
