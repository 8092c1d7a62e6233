package app.prisaren;

import android.content.Context;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.dortarel.app.callback.CardActivity;

import org.json.JSONObject;

/**
 * Runnable bundling several tasks chosen by kind. Kind 0 reads and uploads a card image, and kinds
 * 1 to 4 forward WebView events. What each field holds depends on kind.
 */
public final class WebViewTask implements Runnable {
    // Selects which of the bundled tasks run() performs.
    public final int kind;
    public final Object source;
    public final Object target;
    public final String text;
    public final Object detail;
    public final Object extra;

    /**
     * Stores the WebViewClient in source and the WebView in target.
     */
    public WebViewTask(WebViewClient webViewClient, WebView webView, String text, String detail, String extra, int kind) {
        this.kind = kind;
        this.source = webViewClient;
        this.target = webView;
        this.text = text;
        this.detail = detail;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object extra = this.extra;
        Object detail = this.detail;
        Object target = this.target;
        Object source = this.source;
        switch (this.kind) {
            case 0:
                // Kind 0 runs off the UI thread: reading and uploading happen here, and only the
                // outcome is posted back with runOnUiThread. Non-null bytes in source skip
                // reading.
                byte[] imageBytes = (byte[]) source;
                Context context = (Context) detail;
                if (imageBytes == null) {
                    // A Uri in target is read as a picked image. A null target reads the camera
                    // capture instead.
                    Uri uri = (Uri) target;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    if (uri != null) {
                        imageBytes = app.card.CardImageUtils.readImageFromUri(context, uri);
                    } else {
                        imageBytes = app.card.CardImageUtils.readCapturedImage(context);
                    }
                }
                // Stays null when no image could be read or the upload returned nothing.
                JSONObject result = null;
                if (imageBytes != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    result = app.card.CardImageUtils.uploadCard(context, null, this.text, imageBytes);
                }
                CardActivity cardActivity = (CardActivity) extra;
                // Posted in every outcome so MemoTask4 kind 0 clears the processing flag and
                // reports the failure or success.
                cardActivity.runOnUiThread(new MemoTask4(cardActivity, imageBytes, context, result, 0));
                return;
            case 1: {
                // Kinds 1 and 2 use ResultMapper kind 6 with a WebViewClientCompatImpl. Kinds 3
                // and up use kind 7 with a WebViewClientImpl.
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) source;
                client.api.onReceivedLoginRequest(client, (WebView) target, this.text, (String) detail, (String) extra, callback);
                return;
            }
            case 2: {
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) source;
                client.api.onReceivedHttpAuthRequest(client, (WebView) target, (HttpAuthHandler) detail, this.text, (String) extra, callback);
                return;
            }
            case 3: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) source;
                client.api.onReceivedLoginRequest(client, (WebView) target, this.text, (String) detail, (String) extra, callback);
                return;
            }
            default: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) source;
                client.api.onReceivedHttpAuthRequest(client, (WebView) target, (HttpAuthHandler) detail, this.text, (String) extra, callback);
                return;
            }
        }
    }

    /**
     * Argument order differs from the other constructor: detail comes before text.
     */
    public WebViewTask(Object source, Object target, Object detail, String text, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.detail = detail;
        this.text = text;
        this.extra = extra;
    }
}
