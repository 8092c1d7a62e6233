// Stand-in for FlutterLoader's init task (a Callable in Flutter); b is the loader.
package N1;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class c_2 {
    public final FlutterLoader b;

    public c_2(FlutterLoader loader) {
        this.b = loader;
    }
}
