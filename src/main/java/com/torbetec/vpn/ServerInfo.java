/*
 * Holds one server's lock flag, country code, name and quality.
 */
package com.torbetec.vpn;

public final class ServerInfo {
    public boolean locked;
    public String countryCode;
    public String name;
    public int quality;
}
