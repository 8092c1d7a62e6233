// Stand-in for FlutterLoader's init task (a Callable in Flutter).
package io.flutter.embedding.engine.loader;

public final class InitTask {
    public final FlutterLoader loader;

    public InitTask(FlutterLoader loader) {
        this.loader = loader;
    }
}
