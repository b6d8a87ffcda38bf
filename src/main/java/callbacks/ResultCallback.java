/*
 * A plain holder with no behaviour of its own. Its final fields are set once, so the runnables
 * posted later read the screen and loader that were current when the load began.
 */
package callbacks;

import com.airbnb.lottie.LottieAnimationView;
import com.torbetec.vpn.RoutingActivity;

/**
 * Where a background load hands its result back. Kind 8 is the routing screen's installed-app
 * list: TaskRunnable kind 8 posts DispatchRunnable 17 with the list, or 18 with the error, to the
 * main looper, and those read owner and progressView from here.
 */
public final class ResultCallback {
    public final RoutingActivity owner;
    public final int kind;
    /** The loader shown while the list loads; null where the layout has none (TV). */
    public final LottieAnimationView progressView;

    public ResultCallback(RoutingActivity owner, int kind, LottieAnimationView progressView) {
        this.owner = owner;
        this.kind = kind;
        this.progressView = progressView;
    }
}
