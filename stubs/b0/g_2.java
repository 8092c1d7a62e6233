// Stand-in for androidx.webkit's WebResourceErrorCompat; it is only handed on to Dart.
package b0;

public class g_2 {
}
