// Stand-in for webview_flutter_android's WebViewClientImpl; a is its Pigeon API.
package b2;

import android.webkit.WebViewClient;

public final class a0_2 extends WebViewClient {
    public final l_2 a;

    public a0_2(l_2 api) {
        this.a = api;
    }
}
