// Stand-in for webview_flutter_android's WebViewClientCompatImpl, with its Pigeon API.
package webview;

import android.webkit.WebViewClient;

public final class WebViewClientCompatImpl extends WebViewClient {
    public final WebViewClientApi api;

    public WebViewClientCompatImpl(WebViewClientApi api) {
        this.api = api;
    }
}
