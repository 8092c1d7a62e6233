// Stand-in for webview_flutter_android's PigeonInternalInstanceManager API: the messenger and
// the codec (created lazily, as the generated companion does).
package b2;

import kotlin.Lazy;
import kotlin.LazyKt;

import messenger.BinaryMessenger;
import messenger.MessageCodec;

public final class e_2 {
    public static final Lazy<MessageCodec> b = LazyKt.lazy(() -> MessageCodec.STANDARD);
    public final BinaryMessenger a;

    public e_2(BinaryMessenger messenger) {
        this.a = messenger;
    }
}
