// Stand-in for PlatformPlugin's system UI visibility listener, with the plugin it reports to.
package io.flutter.plugin.platform;

public final class SystemUiListener {
    public final PlatformPlugin platformPlugin;

    public SystemUiListener(PlatformPlugin plugin) {
        this.platformPlugin = plugin;
    }
}
