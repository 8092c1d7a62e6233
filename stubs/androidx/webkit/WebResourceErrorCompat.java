// Stand-in for androidx.webkit's WebResourceErrorCompat; it is only handed on to Dart.
package androidx.webkit;

public class WebResourceErrorCompat {
}
