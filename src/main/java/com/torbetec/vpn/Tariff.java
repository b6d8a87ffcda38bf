package com.torbetec.vpn;

public final class Tariff {
    public androidx.datastore.preferences.protobuf.k_2 discount;
    public boolean disabled;
    public boolean flagged;
    public String name;
    public String subtitle;
    public String title;
    public int months;
    public String promoCode;
    public int durationHours;
    public int price;

    /**
     * Only the exact, case-sensitive names "gold" and "pro" count as premium. A null or empty name
     * is not premium.
     */
    public final boolean isPremium() {
        if (AppUtils.isNullOrEmpty(this.name)) {
            return false;
        }
        return this.name.equals("gold") || this.name.equals("pro");
    }
}
