/*
 * Adapter for ServerActivity's server lists: it inflates server_listitem rows, reusing a given
 * view, and hands each non-null item to the activity's bindServerRow.
 */
package com.torbetec.vpn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public final class ServerListAdapter extends ArrayAdapter<ServerInfo> {
    
   public final ServerActivity activity;

   /**
    * The first activity binds rows and the second is the adapter's context; ServerActivity passes
    * itself for both.
    */
   public ServerListAdapter(ServerActivity activity, ServerActivity serverActivity, ArrayList servers) {
      super(serverActivity, R.layout.server_listitem, servers);
      this.activity = activity;
   }

   @Override
   public final View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
         LayoutInflater from = LayoutInflater.from(this.getContext());
         view = from.inflate(R.layout.server_listitem, viewGroup, false);
      }

      ServerInfo item = (ServerInfo) this.getItem(position);
      // A null item returns the view unbound, so a reused view keeps its previous row's content.
      if (item == null) {
         return view;
      } else {
         this.activity.bindServerRow(view, item);
         return view;
      }
   }
}
