/*
 * Runs two TariffTask objects in order, first and then second, on whatever thread calls run. Every
 * kind value leads to the same two calls, so kind only tells the instances apart;
 * VpnRequestCallback passes the values 0 to 3.
 */
package com.torbetec.vpn;

public final class DualRunnable implements Runnable {
    public final int kind;
    public final TariffTask first;
    public final TariffTask second;

    public DualRunnable(TariffTask first, TariffTask second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.first.run();
                this.second.run();
                return;
            case 1:
                this.first.run();
                this.second.run();
                return;
            case 2:
                this.first.run();
                this.second.run();
                return;

            default:
                this.first.run();
                this.second.run();
                return;
        }
    }
}
