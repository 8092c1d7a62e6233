// Stand-in for the Flutter embedding's PlatformPlugin; d is its PlatformChannel.
package io.flutter.plugin.platform;

public final class e_2 {
    public final Object d;

    public e_2(Object platformChannel) {
        this.d = platformChannel;
    }
}
