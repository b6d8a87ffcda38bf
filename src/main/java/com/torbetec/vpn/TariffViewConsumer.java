/*
 * Callback that receives the root view of the tariff item that was chosen.
 */
package com.torbetec.vpn;

import android.view.View;

@FunctionalInterface
public interface TariffViewConsumer {
    void run(View view);
}
