// Stand-in for the libv2ray (AndroidLibXrayLite) entry points the app calls: it hands out the
// core controller.
package libv2ray;

public final class Libv2ray {
    private Libv2ray() {
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }
}
