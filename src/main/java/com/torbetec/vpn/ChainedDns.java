/*
 * Resolves a host by querying OkHttp Dns resolvers in list order and returning the first non-empty
 * address list.
 */
package com.torbetec.vpn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public final class ChainedDns implements Dns {
    private final List<Dns> delegates;

    public ChainedDns(List<Dns> delegates) {
        this.delegates = delegates;
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        UnknownHostException last = null;
        for (Dns delegate : delegates) {
            try {
                List<InetAddress> addresses = delegate.lookup(host);
                // Null or empty results count as misses, not failures.
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses;
                }
            } catch (UnknownHostException e) {
                last = e;
            }
        }
        // Rethrows only the latest failure; earlier ones are dropped.
        if (last != null) {
            throw last;
        }
        // Reached when the list is empty or no resolver threw.
        throw new UnknownHostException(host);
    }
}
