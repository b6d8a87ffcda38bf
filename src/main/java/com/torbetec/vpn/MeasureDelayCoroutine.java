package com.torbetec.vpn;

import com.google.android.gms.internal.measurement.A1_2;

import libv2ray.CoreController;
import receiver.CoreController2;

/**
 * Coroutine body that measures the delay to url through the current core controller.
 */
public final class MeasureDelayCoroutine extends P3.h_2 implements X3.p_2 {
    public final String url;

    public MeasureDelayCoroutine(String str, N3.d_2 completion) {
        super(2, completion);
        this.url = str;
    }

    @Override
    public final N3.d_2 e(N3.d_2 completion, Object obj) {
        return new MeasureDelayCoroutine(this.url, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call runs on a fresh copy bound to the given completion, so url is the only state
        // carried over.
        return ((MeasureDelayCoroutine) e((N3.d_2) obj2, (f4.u_2) obj)).h(J3.l_2.a);
    }

    // Returns the measured delay, or -1 when the core is not running or the measurement fails.
    @Override
    public final Object h(Object obj) {
        A1_2.n(obj);
        CoreController coreController = CoreController2.controller;
        String str = this.url;
        long delay = -1;
        if (coreController.getIsRunning()) {
            try {
                delay = coreController.measureDelay(str);
            } catch (Exception e) {
                ui.LayoutHelper.log("measureV2rayDelayFast failed e:" + e);
            }
        }
        return new Long(delay);
    }
}
