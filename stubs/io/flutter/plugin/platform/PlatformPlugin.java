// Stand-in for the Flutter embedding's PlatformPlugin, with its PlatformChannel.
package io.flutter.plugin.platform;

public final class PlatformPlugin {
    public final Object platformChannel;

    public PlatformPlugin(Object platformChannel) {
        this.platformChannel = platformChannel;
    }
}
