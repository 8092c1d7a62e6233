// Stand-in for webview_flutter_android's ProxyApiRegistrar: the BinaryMessenger and its codec.
package webview;

import messenger.MessageCodec;

public final class ProxyApiRegistrar {
    public final Object binaryMessenger;

    public ProxyApiRegistrar(Object binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public MessageCodec getCodec() {
        return MessageCodec.STANDARD;
    }
}
