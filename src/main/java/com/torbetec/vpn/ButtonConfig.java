/*
 * Holds one configurable button. ItemClickListener action 2 reads type to pick its branch, then
 * uses link with fallback, url, title or name as that branch needs.
 */
package com.torbetec.vpn;

/**
 * One profile-screen button from the "buttons" list of the server response. Plain holder with
 * public fields; AppData keeps the list and saves it as JSON.
 */
public class ButtonConfig {
    public String iconUrl;
    public String title;
    /** Opened for type "link", with fallback when it cannot be opened. */
    public String link;
    public String fallback;
    /** One of link, payment, auth, tariff, referrer, send; "link" when the server sends none. */
    public String type = "link";
    /** The value for type "payment" and "send". */
    public String url;
    /** Tariff name, logged with the click. */
    public String name;
}
