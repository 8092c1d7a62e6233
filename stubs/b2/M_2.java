// Stand-in for a class in which two library classes were merged: webview_flutter_android's
// ProxyApiRegistrar (f = the BinaryMessenger, h() = its codec) and firebase-messaging's
// SharedPreferencesQueue (f = SharedPreferences, g = the key, h = the separator, i = the
// ArrayDeque of entries).
package b2;

import messenger.MessageCodec;

public final class M_2 {
    public final Object f;
    public final Object g;
    public final Object h;
    public final Object i;

    public M_2(Object f, Object g, Object h, Object i) {
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
    }

    public MessageCodec h() {
        return MessageCodec.STANDARD;
    }
}
