// Stand-in for webview_flutter_android's WebViewClientImpl, with its Pigeon API.
package webview;

import android.webkit.WebViewClient;

public final class WebViewClientImpl extends WebViewClient {
    public final WebViewClientApi api;

    public WebViewClientImpl(WebViewClientApi api) {
        this.api = api;
    }
}
