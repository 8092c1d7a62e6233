// Stand-in for webview_flutter_android's WebViewClientCompatImpl; b is its Pigeon API.
package b2;

import android.webkit.WebViewClient;

public final class Y_2 extends WebViewClient {
    public final l_2 b;

    public Y_2(l_2 api) {
        this.b = api;
    }
}
