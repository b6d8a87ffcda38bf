/*
 * Binds a list of routing entries into routing_item rows for a RecyclerView, and wires each row's
 * toggle and delete button back to the RoutingActivity.
 */
package com.torbetec.vpn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public final class RoutingAdapter extends RecyclerView.Adapter<RoutingViewHolder> {

    public final LayoutInflater inflater;
    public final RoutingActivity activity;
    /**
     * Holds its own copy of the entries passed in, each cast to RoutingItem on bind. A null list
     * leaves it empty.
     */
    public final ArrayList items;

    public RoutingAdapter(RoutingActivity activity, RoutingActivity context, List items) {
        super();
        this.items = new ArrayList();
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.addAll(items);
        }
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With stable ids on, the id of a row is simply its position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RoutingViewHolder holder, int position) {
        RoutingItem item = (RoutingItem) items.get(position);
        View view = holder.itemView;
        ImageView icon = (ImageView) view.findViewById(R.id.route_item_icon);
        icon.setImageDrawable(item.icon);
        // The icon is hidden when the item has none. The domain label after it drops every
        // "domain:" text, so "domain:example.com" shows as "example.com".
        icon.setVisibility(item.icon == null ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.route_item_domain)).setText(item.domain.replace("domain:", ""));
        SwitchCompat toggle = (SwitchCompat) view.findViewById(R.id.route_item_toggle);
        // Rows with a non-empty status get the toggle and no delete button, and rows with an empty
        // status get the reverse.
        toggle.setVisibility(AppUtils.isEmpty(item.status) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every bind, since a recycled holder would otherwise keep the
        // previous item's listener.
        toggle.setOnCheckedChangeListener(new RoutingToggleListener(activity, item, 1));
        toggle.setChecked(item.enabled);
        ImageButton delete = (ImageButton) view.findViewById(R.id.route_item_delete);
        delete.setOnClickListener(new ItemClickListener(activity, 3, item));
        delete.setVisibility(!AppUtils.isEmpty(item.status) ? View.GONE : View.VISIBLE);
    }

    @Override
    public RoutingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.routing_item, parent, false);
        return new RoutingViewHolder(view);
    }
}
