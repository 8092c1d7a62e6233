// Stand-in for webview_flutter_android's generated JavaScriptChannel Pigeon API.
package webview;

public final class JsChannelApi {
    public final ProxyApiRegistrar registrar;

    public JsChannelApi(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
