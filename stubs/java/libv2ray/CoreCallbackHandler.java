// Stand-in for the libv2ray (AndroidLibXrayLite, gomobile) callback interface: the core tells
// its host when it has started, stopped, or has a status line.
package libv2ray;

public interface CoreCallbackHandler {
    long startup();

    long shutdown();

    long onEmitStatus(long code, String message);
}
