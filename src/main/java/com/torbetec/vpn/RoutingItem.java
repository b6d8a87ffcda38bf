/*
 * One routing row: domain text, optional status, toggle state and icon.
 */
package com.torbetec.vpn;

import android.graphics.drawable.Drawable;

public final class RoutingItem {
    public String domain;
    public String status;
    public boolean enabled;
    public Drawable icon;
}
