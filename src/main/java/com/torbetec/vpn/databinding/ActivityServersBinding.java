/*
 * Wraps the views of the servers layout in one object with a public final field per view. inflate
 * creates the layout and passes its root to bind, or a caller can pass an existing root to bind.
 * bind checks eight required ids in a fixed order and either returns a binding with every field
 * set or throws a NullPointerException naming the first id it could not find.
 */
package com.torbetec.vpn.databinding;

import ui.ViewLookup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.torbetec.vpn.NestedListView;
import com.torbetec.vpn.R;

public final class ActivityServersBinding implements ViewBinding {
  /**
   * Backs getRoot. bind gives it the same object as the public rootView field.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ConstraintLayout autoSelectionServer;

  @NonNull
  public final ConstraintLayout autoSelectionServerLayout;

  @NonNull
  public final ImageButton btnToMain;

  @NonNull
  public final NestedListView listServers;

  /**
   * Same object as rootView_, because bind passes the cast root for both.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView serverAllServersLabel;

  @NonNull
  public final TextView serverConnectedServerLabel;

  @NonNull
  public final ConstraintLayout serverLoaderLayout;

  @NonNull
  public final LinearLayout serversHeaderLayout;

  /**
   * Private, so only bind, after its null checks, creates instances.
   */
  private ActivityServersBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ConstraintLayout autoSelectionServer,
      @NonNull ConstraintLayout autoSelectionServerLayout, @NonNull ImageButton btnToMain,
      @NonNull NestedListView listServers, @NonNull ConstraintLayout rootView,
      @NonNull TextView serverAllServersLabel, @NonNull TextView serverConnectedServerLabel,
      @NonNull ConstraintLayout serverLoaderLayout,
      @NonNull LinearLayout serversHeaderLayout) {
    this.rootView_ = rootView_;
    this.autoSelectionServer = autoSelectionServer;
    this.autoSelectionServerLayout = autoSelectionServerLayout;
    this.btnToMain = btnToMain;
    this.listServers = listServers;
    this.rootView = rootView;
    this.serverAllServersLabel = serverAllServersLabel;
    this.serverConnectedServerLabel = serverConnectedServerLabel;
    this.serverLoaderLayout = serverLoaderLayout;
    this.serversHeaderLayout = serversHeaderLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityServersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since parent.addView is called on it.
   */
  @NonNull
  public static ActivityServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the root is added at most once, by the addView below. The
    // parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView has to be a ConstraintLayout holding every required id. A missing id throws
   * NullPointerException, and a wrong type throws ClassCastException.
   */
  @NonNull
  public static ActivityServersBinding bind(@NonNull View rootView) {
    // id holds the first view that could not be found when the block is left early
    int id;
    // Any null lookup breaks out of this block, skipping the return. id then holds the failed id,
    // so if auto_selection_server and btn_to_main are both absent, the message names
    // auto_selection_server.
    missingId: {
      id = R.id.auto_selection_server;
      ConstraintLayout autoSelectionServer = (ConstraintLayout) ViewLookup.findChildViewById(rootView, id);
      if (autoSelectionServer == null) {
        break missingId;
      }

      id = R.id.auto_selection_server_layout;
      ConstraintLayout autoSelectionServerLayout = (ConstraintLayout) ViewLookup.findChildViewById(rootView, id);
      if (autoSelectionServerLayout == null) {
        break missingId;
      }

      id = R.id.btn_to_main;
      ImageButton btnToMain = (ImageButton) ViewLookup.findChildViewById(rootView, id);
      if (btnToMain == null) {
        break missingId;
      }

      id = R.id.list_servers;
      // The cast throws ClassCastException when a view with this id is not a NestedListView. A
      // null result passes the cast and is caught by the check.
      NestedListView listServers = (NestedListView) ViewLookup.findChildViewById(rootView, id);
      if (listServers == null) {
        break missingId;
      }

      // The root is cast only after the first four lookups succeed. A missing earlier view is
      // reported before a wrong root type would be.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.server_all_servers_label;
      TextView serverAllServersLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (serverAllServersLabel == null) {
        break missingId;
      }

      id = R.id.server_connected_server_label;
      TextView serverConnectedServerLabel = (TextView) ViewLookup.findChildViewById(rootView, id);
      if (serverConnectedServerLabel == null) {
        break missingId;
      }

      id = R.id.server_loader_layout;
      ConstraintLayout serverLoaderLayout = (ConstraintLayout) ViewLookup.findChildViewById(rootView, id);
      if (serverLoaderLayout == null) {
        break missingId;
      }

      id = R.id.servers_header_layout;
      LinearLayout serversHeaderLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
      if (serversHeaderLayout == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null values.
      return new ActivityServersBinding((ConstraintLayout) rootView, autoSelectionServer,
          autoSelectionServerLayout, btnToMain, listServers, rootLayout, serverAllServersLabel,
          serverConnectedServerLabel, serverLoaderLayout, serversHeaderLayout);
    }
    // getResourceName turns the id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
