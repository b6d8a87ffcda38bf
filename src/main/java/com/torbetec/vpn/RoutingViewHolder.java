package com.torbetec.vpn;

import android.view.View;

import recycler.ItemHolder;

/**
 * Holder for routing_item rows. The adapter looks up the child views on each bind.
 */
public final class RoutingViewHolder extends ItemHolder {
    public RoutingViewHolder(View view) {
        super(view);
    }
}
