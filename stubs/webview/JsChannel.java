// Stand-in for webview_flutter_android's JavaScriptChannel: its name and its Pigeon API.
package webview;

public final class JsChannel {
    public final String channelName;
    public final JsChannelApi api;

    public JsChannel(String channelName, JsChannelApi api) {
        this.channelName = channelName;
        this.api = api;
    }
}
