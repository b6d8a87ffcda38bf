/*
 * Plain data holder for an offer's display text, link, image, expiry and discount, with no
 * behaviour.
 */
package com.torbetec.vpn;

public class Offer
{
    public String name;
    public String tariffName;
    public String buttonText;
    public String buttonType;
    public String url;
    public String imgUrl;
    public String closeIconColor;
    public int expireInSeconds;
    public String title;
    public String text;
    public int discountValue;
}
