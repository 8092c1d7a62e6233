// Stand-in for PlatformPlugin's system UI visibility listener; b is the plugin it reports to.
package io.flutter.plugin.platform;

public final class d_2 {
    public final e_2 b;

    public d_2(e_2 plugin) {
        this.b = plugin;
    }
}
