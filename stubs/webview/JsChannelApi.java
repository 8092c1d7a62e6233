// Stand-in for webview_flutter_android's generated JavaScriptChannel Pigeon API.
package webview;

public final class JsChannelApi {
    public final b2.M_2 registrar;

    public JsChannelApi(b2.M_2 registrar) {
        this.registrar = registrar;
    }
}
