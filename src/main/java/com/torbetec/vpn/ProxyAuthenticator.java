package com.torbetec.vpn;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/* Supplies credentials only for the local proxy port. */
public final class ProxyAuthenticator extends Authenticator {
    public final int localPort;

    public ProxyAuthenticator(int localPort) {
        this.localPort = localPort;
    }

    @Override
    public final PasswordAuthentication getPasswordAuthentication() {
        String requestingHost = getRequestingHost();
        // Credentials are returned only when both the port and a loopback host name match. Every
        // other request gets null.
        if (getRequestingPort() == this.localPort) {
            if ("127.0.0.1".equalsIgnoreCase(requestingHost) || "localhost".equalsIgnoreCase(requestingHost)) {
                return new PasswordAuthentication("PROXY_USERNAME_PLACEHOLDER", "PROXY_PASSWORD_PLACEHOLDER".toCharArray());
            }
            return null;
        }
        return null;
    }
}
