/*
 * Data for one tariff discount offer; ToDebugString lists title, description, newPrice and
 * expireInSeconds on separate lines.
 */
package com.torbetec.vpn;

public class TariffOffer {
    public String name;
    public String title;
    public String description;
    public int discountValue;
    public int newPrice;
    public int expireInSeconds;

    public String ToDebugString(){
        return "Offer \ntitle:" + this.title + " \ndescription:" + this.description + " \nnewPrice:" + this.newPrice
                + " \nexpireInSeconds:" + this.expireInSeconds;
    }
}
