// Stand-in for webview_flutter_android's PigeonInternalInstanceManager API: the messenger and
// the codec (created lazily, as the generated companion does).
package webview;

import kotlin.Lazy;
import kotlin.LazyKt;

import messenger.BinaryMessenger;
import messenger.MessageCodec;

public final class InstanceManagerApi {
    public static final Lazy<MessageCodec> codec = LazyKt.lazy(() -> MessageCodec.STANDARD);
    public final BinaryMessenger binaryMessenger;

    public InstanceManagerApi(BinaryMessenger messenger) {
        this.binaryMessenger = messenger;
    }
}
