/*
 * Plain holder for an inflated routing row, whose child views the adapter looks up on each bind.
 */
package com.torbetec.vpn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RoutingViewHolder extends RecyclerView.ViewHolder {
    public RoutingViewHolder(View view) {
        super(view);
    }
}
