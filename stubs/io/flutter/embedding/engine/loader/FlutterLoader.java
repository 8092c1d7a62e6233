// Stand-in for the Flutter engine's FlutterLoader, with its FlutterJNI.
package io.flutter.embedding.engine.loader;

import io.flutter.embedding.engine.FlutterJNI;

public final class FlutterLoader {
    public final FlutterJNI flutterJNI = new FlutterJNI();
}
