package com.torbetec.vpn;

/**
 * Mutable holder for one server entry. Fields are public and unchecked.
 */
public final class ServerInfo {
    public boolean selected;
    public String address;
    public String name;
    public int port;
}
