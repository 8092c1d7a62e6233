// Stand-in for the Flutter embedding's PlatformChannel: the "flutter/platform" method channel.
package app.provider;

import io.flutter.plugin.common.MethodChannel;
import messenger.BinaryMessenger;

public final class PlatformChannel {
    public final Object channel;

    public PlatformChannel(BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, "flutter/platform");
    }
}
