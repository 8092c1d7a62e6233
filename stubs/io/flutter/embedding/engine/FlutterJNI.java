// Stand-in for the Flutter engine's FlutterJNI. The engine is native; here prefetching the default
// font manager loads the platform's default typeface once.
package io.flutter.embedding.engine;

import android.graphics.Typeface;

public final class FlutterJNI {
    public volatile Typeface defaultTypeface;

    public void prefetchDefaultFontManager() {
        if (defaultTypeface == null) {
            defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        }
    }
}
