// Stand-in for webview_flutter_android's generated WebViewClient Pigeon API: each method sends one
// WebViewClient event to Dart as [client, webView, arguments...]; the reply reaches callback.
package webview;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Arrays;

import messenger.BinaryMessenger;
import plugin.PigeonMessageChannel;

public final class WebViewClientApi {
    public final ProxyApiRegistrar registrar;

    public WebViewClientApi(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }

    private void send(String event, Object callback, Object... args) {
        new PigeonMessageChannel((BinaryMessenger) registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient." + event, registrar.getCodec(), null)
                .send(Arrays.asList(args), new ReplyHandler(0, callback));
    }

    public void onFormResubmission(Object client, WebView view, Message dontResend, Message resend, Object callback) {
        send("onFormResubmission", callback, client, view, dontResend, resend);
    }

    public void onReceivedHttpAuthRequest(Object client, WebView view, HttpAuthHandler handler, String host, String realm, Object callback) {
        send("onReceivedHttpAuthRequest", callback, client, view, handler, host, realm);
    }

    public void onReceivedHttpError(Object client, WebView view, WebResourceRequest request, WebResourceResponse response, Object callback) {
        send("onReceivedHttpError", callback, client, view, request, response);
    }

    public void onReceivedLoginRequest(Object client, WebView view, String realm, String account, String args, Object callback) {
        send("onReceivedLoginRequest", callback, client, view, realm, account, args);
    }

    public void onReceivedSslError(Object client, WebView view, SslErrorHandler handler, SslError error, Object callback) {
        send("onReceivedSslError", callback, client, view, handler, error);
    }

    public void onReceivedClientCertRequest(Object client, WebView view, ClientCertRequest request, Object callback) {
        send("onReceivedClientCertRequest", callback, client, view, request);
    }

    public void requestLoading(Object client, WebView view, WebResourceRequest request, Object callback) {
        send("requestLoading", callback, client, view, request);
    }

    public void doUpdateVisitedHistory(Object client, WebView view, String url, boolean isReload, Object callback) {
        send("doUpdateVisitedHistory", callback, client, view, url, isReload);
    }
}
