// Stand-in for firebase_core's PigeonInitializeResponse: a Firebase app as Dart sees it.
package core;

import java.util.Map;

public final class PluginAppInfo {
    public String name;
    public OptionsData options;
    public Boolean enabled;
    public Map pluginConstants;
}
