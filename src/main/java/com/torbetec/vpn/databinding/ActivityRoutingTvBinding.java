/*
 * Wraps the views of the TV routing layout, activity_routing_tv, in one object with a public final
 * field per view. Its fields and lookups match the routing binding above, except that it has no
 * loader animation view. inflate builds the layout and passes the root to bind. bind looks up ten
 * required ids in a fixed order and returns a fully filled binding, or throws naming the first id
 * it could not find.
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

import com.torbetec.vpn.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityRoutingTvBinding implements ViewBinding {
  /**
   * Backs getRoot. It holds the same object as the public rootView field, because bind casts one
   * root and passes it for both.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final RecyclerView listRouting;

  /**
   * Identical reference to rootView_, exposed publicly.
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
  public final LinearLayout routingTabsLayout;

  /**
   * Private, so every instance comes from bind with all twelve arguments already checked for null.
   */
  private ActivityRoutingTvBinding(@NonNull ConstraintLayout rootView_,
      @NonNull RecyclerView listRouting, @NonNull ConstraintLayout rootView,
      @NonNull Button routingAddButton, @NonNull Button routingAppsButton,
      @NonNull ImageButton routingBtnBackImageview,
      @NonNull TextInputLayout routingEnterNewRouting,
      @NonNull TextInputEditText routingEnterNewRoutingEdittext,
      @NonNull ConstraintLayout routingEnterNewRoutingLayout,
      @NonNull LinearLayout routingHeaderLayout, @NonNull Button routingLinksButton,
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
    this.routingTabsLayout = routingTabsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Equivalent to calling the three-argument inflate with a null parent and attachToParent false.
   */
  @NonNull
  public static ActivityRoutingTvBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must not be null, because parent.addView is called on it.
   */
  @NonNull
  public static ActivityRoutingTvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the root, so the explicit addView below
    // is the only place it is added. The parent, if given, still shapes the layout params.
    View root = inflater.inflate(R.layout.activity_routing_tv, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout and must contain every required id, or bind throws.
   */
  @NonNull
  public static ActivityRoutingTvBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found when the block is left early
    int id;
    // A null lookup jumps past the return to the code after this block. At that point id still
    // holds the id that failed, which gives the exception message.
    missingId: {
      id = R.id.list_routing;
      // If a view with this id exists but has a different type, the cast throws ClassCastException
      // before the null check.
      RecyclerView listRouting = (RecyclerView) ViewLookup.findChildViewById(rootView, id);
      if (listRouting == null) {
        break missingId;
      }

      // Cast after the list_routing lookup. With list_routing absent, the result is a
      // NullPointerException rather than a ClassCastException, even if the root is the wrong type.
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

      id = R.id.routing_tabs_layout;
      LinearLayout routingTabsLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (routingTabsLayout == null) {
        break missingId;
      }

      // All ten lookups succeeded. The root is cast again for rootView_, so both root fields end
      // up as the same object.
      return new ActivityRoutingTvBinding((ConstraintLayout) rootView, listRouting, rootLayout,
          routingAddButton, routingAppsButton, routingBtnBackImageview, routingEnterNewRouting,
          routingEnterNewRoutingEdittext, routingEnterNewRoutingLayout, routingHeaderLayout,
          routingLinksButton, routingTabsLayout);
    }
    // Converts the numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
