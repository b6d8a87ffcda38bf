package com.torbetec.vpn;

public final class Tariff {
    public TariffOffer discount;
    /** is_default: the free tariff, which cannot be bought. */
    public boolean disabled;
    /** is_visible: listed on the tariff screen. */
    public boolean visible;
    public String name;
    public String subtitle;
    public String title;
    /** speed_limit of the tariff. */
    public int speedLimit;
    public String label;
    public int durationHours;
    public int price;

    /**
     * Only the exact, case-sensitive names "gold" and "pro" count as premium. A null or empty name
     * is not premium.
     */
    public final boolean isPremium() {
        if (AppUtils.isEmpty(this.name)) {
            return false;
        }
        return this.name.equals("gold") || this.name.equals("pro");
    }
}
