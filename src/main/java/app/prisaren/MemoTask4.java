package app.prisaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.lang.ref.Reference;
import java.util.concurrent.CompletableFuture;

import kr.dortarel.app.callback.CardActivity;
import kr.dortarel.app.callback.MemoActivity;
import kr.dortarel.app.callback.MemoShareActivity;

import org.json.JSONObject;

import messenger.BinaryMessenger;
import messenger.MessageCodec;
import plugin.PigeonMessageChannel;

/**
 * Runnable bundling many tasks chosen by kind, with field meaning varying per kind. Kinds 0, 1 and
 * 3 show toasts and touch views. Kind 0 is posted with runOnUiThread, and kind 2 posts kind 3 the
 * same way.
 */
public final class MemoTask4 implements Runnable {
    // Selects which of the bundled tasks run() performs.
    public final int kind;
    public final Object source;
    public final Object result;
    public final Object owner;
    public final Object payload;

    public MemoTask4(Object owner, Object payload, Object source, Object result, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.source = source;
        this.result = result;
    }

    /**
     * Builds kind 3, which reports the outcome of a share save and closes the share activity.
     */
    public MemoTask4(Context context, JSONObject jsonObject, String phone, MemoShareActivity memoShareActivity) {
        this.kind = 3;
        this.source = context;
        this.result = jsonObject;
        this.owner = phone;
        this.payload = memoShareActivity;
    }

    /**
     * Builds kind 2, which saves shared text to the memo of a phone number and then posts kind 3.
     */
    public MemoTask4(String phone, Context context, String text, MemoShareActivity memoShareActivity) {
        this.kind = 2;
        this.owner = phone;
        this.source = context;
        this.payload = text;
        this.result = memoShareActivity;
    }

    /**
     * Builds kind 1, which applies an edited memo list. A null text marks a deletion.
     */
    public MemoTask4(JSONObject jsonObject, Context context, MemoActivity memoActivity, String text) {
        this.kind = 1;
        this.result = jsonObject;
        this.source = context;
        this.owner = memoActivity;
        this.payload = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Default failure text. Only kind 3 replaces it, and only when the save returned a result.
        String message = "저장하지 못했어요. 인터넷을 확인해주세요";
        String name = null;
        Object result = this.result;
        Object source = this.source;
        Object payload = this.payload;
        Object owner = this.owner;
        switch (this.kind) {
            case 0: {
                CardActivity cardActivity = (CardActivity) owner;
                // Cleared before the finishing check, so the flag is reset even when the activity
                // is closing.
                cardActivity.processing = false;
                if (!cardActivity.isFinishing()) {
                    byte[] imageBytes = (byte[]) payload;
                    Context context = (Context) source;
                    // Every branch below moves on to the next image, except the missing-number
                    // case, which leaves that to the dialog buttons.
                    if (imageBytes == null) {
                        Toast.makeText(context, "사진을 읽지 못했어요", Toast.LENGTH_SHORT).show();
                        cardActivity.processNextUri();
                    } else {
                        JSONObject response = (JSONObject) result;
                        if (response == null) {
                            Toast.makeText(context, "등록하지 못했어요. 인터넷을 확인해주세요", Toast.LENGTH_LONG).show();
                            cardActivity.processNextUri();
                        } else if (kotlin.jvm.internal.Intrinsics.areEqual(response.optString("error"), "no_phone")) {
                            JSONObject read = response.optJSONObject("read");
                            String readName;
                            if (read == null || (readName = read.optString("name")) == null) {
                                readName = "";
                            }
                            final EditText editText = new EditText(cardActivity);
                            editText.setHint("010-0000-0000");
                            // The phone input class brings up a dial pad.
                            editText.setInputType(InputType.TYPE_CLASS_PHONE);
                            StringBuilder sb = new StringBuilder("\uD83D\uDCC7 번호를 못 읽었어요");
                            // The read name is added to the title only when it is non-empty.
                            if (readName.length() > 0) {
                                readName = " (" + readName + ")";
                            }
                            sb.append(readName);
                            new AlertDialog.Builder(cardActivity).setTitle(sb.toString()).setMessage("명함의 전화번호를 적어주세요").setView(editText).setPositiveButton("등록", new DialogInputListener(editText, cardActivity, imageBytes, 0)).setNegativeButton("건너뛰기", new CardDialogClickListener(cardActivity, 2)).setCancelable(false).show();
                        } else if (!response.optBoolean("ok")) {
                            Toast.makeText(context, "등록하지 못했어요 (" + response.optString("error") + ")", Toast.LENGTH_LONG).show();
                            cardActivity.processNextUri();
                        } else {
                            // Counts successful registrations in this activity. The third success,
                            // for example, shows "(3)" in the toast.
                            cardActivity.savedCount++;
                            JSONObject read = response.optJSONObject("read");
                            if (read != null) {
                                String cardName = read.optString("name");
                                if (cardName != null && cardName.length() > 0) {
                                    name = cardName;
                                }
                            }
                            // Falls back to a generic label when the card yielded no name.
                            if (name == null) {
                                name = "명함";
                            }
                            String optString = response.optString("num");
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                            Toast.makeText(context, "\u2705 " + name + " · " + PrisaRenOverlay.formatPhoneNumber(optString) + " 등록 (" + cardActivity.savedCount + ")", Toast.LENGTH_SHORT).show();
                            cardActivity.processNextUri();
                        }
                    }
                }
                return;
            }
            case 1: {
                JSONObject saved = (JSONObject) result;
                Context context = (Context) source;
                // A null result means saving failed, and the shown memos stay unchanged.
                if (saved == null) {
                    Toast.makeText(context, "저장하지 못했어요. 인터넷을 확인해주세요", Toast.LENGTH_SHORT).show();
                } else {
                    MemoActivity memoActivity = (MemoActivity) owner;
                    // The list is not redrawn while the activity is finishing, but the toast still
                    // appears.
                    if (!memoActivity.isFinishing()) {
                        memoActivity.memo = saved;
                        memoActivity.render();
                    }
                    Toast.makeText(context, ((String) payload) == null ? "\uD83D\uDDD1 지웠어요" : "\uD83D\uDCD2 고쳤어요", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 2: {
                String phone = (String) owner;
                // Memos are keyed by a hash of the number, and only a masked form of the number is
                // sent along.
                String memoHash = MemoRepository.memoKey(phone);
                Context context = (Context) source;
                kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                JSONObject saved = MemoRepository.postMemo(context, memoHash, MemoRepository.maskNumber(phone), null, (String) payload, "share");
                // On success only: store the save time under "sum_ok_" plus the hash, refresh the
                // overlay, and refresh a MemoActivity if one is still reachable through its weak
                // reference.
                if (saved != null) {
                    MemoRepository.getPrefs(context).edit().putLong("sum_ok_".concat(memoHash), System.currentTimeMillis()).apply();
                    PrisaRenOverlay.postForKey(context, memoHash);
                    Reference reference = MemoActivity.instanceRef;
                    if (reference != null) {
                        Activity memoActivity = (MemoActivity) reference.get();
                        if (memoActivity != null) {
                            memoActivity.runOnUiThread(new BackgroundJob(1, memoActivity, memoHash));
                        }
                    }
                }
                MemoShareActivity shareActivity = (MemoShareActivity) result;
                // Posted even when saved is null, so kind 3 can report the failure and close the
                // share activity.
                shareActivity.runOnUiThread(new MemoTask4(context, saved, phone, shareActivity));
                return;
            }
            case 3: {
                if ((JSONObject) result != null) {
                    message = "\uD83D\uDCD2 " + PrisaRenOverlay.formatPhoneNumber((String) owner) + " 메모에 통화요약을 저장했어요";
                }
                // The share activity is finished after the toast whether or not saving worked.
                Toast.makeText((Context) source, message, Toast.LENGTH_LONG).show();
                ((MemoShareActivity) payload).finish();
                return;
            }
            case 4: {
                // Creates a Firebase app from the given options. Failures are reported through
                // completion and never thrown. A missing api key or application id fails here,
                // before anything is registered.
                core.OptionsData options = (core.OptionsData) payload;
                CompletableFuture completion = (CompletableFuture) result;
                core.FirebaseCore plugin = (core.FirebaseCore) owner;
                plugin.getClass();
                com.google.firebase.FirebaseOptions firebaseOptions;
                String mappedValue;
                Exception failure;
                try {
                    String apiKey = options.apiKey;
                    com.google.android.gms.common.internal.Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.");
                    String appId = options.appId;
                    com.google.android.gms.common.internal.Preconditions.checkNotEmpty(appId, "ApplicationId must be set.");
                    firebaseOptions = new com.google.firebase.FirebaseOptions(appId, apiKey, options.databaseURL, options.trackingId, options.messagingSenderId, options.storageBucket, options.projectId);
                    try {
                        // Looper.prepare throws when this thread already has a looper. That is
                        // ignored, so both cases continue.
                        Looper.prepare();
                    } catch (Exception ignored) {
                    }
                    mappedValue = options.authDomain;
                } catch (Exception error) {
                    completion.completeExceptionally(error);
                    return;
                }
                String appName = (String) source;
                try {
                    if (mappedValue != null) {
                        // Stored under the app name before the app is created, and only when
                        // non-null.
                        core.FirebaseCore.customAuthDomain.put(appName, mappedValue);
                    }
                    FirebaseApp app = FirebaseApp.initializeApp(firebaseOptions, plugin.context, appName);
                    CompletableFuture initCompletion = new CompletableFuture();
                    FlutterFirebasePlugin.cachedThreadPool.execute(new MemoTask2(plugin, app, initCompletion, 4));
                    // Any exception from creating the app or from reading the init task's result
                    // is caught below and passed to completion.
                    completion.complete((core.PluginAppInfo) initCompletion.get());
                    return;
                } catch (Exception error) {
                    failure = error;
                }
                completion.completeExceptionally(failure);
                return;
            }
            // Kinds 5 to 8 forward to a WebViewClientCompatImpl with ResultMapper kind 6. Kinds 9
            // and up forward to a WebViewClientImpl with kind 7.
            case 5: {
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) owner;
                webview.WebViewClientApi clientApi = client.api;
                clientApi.getClass();
                WebView webView = (WebView) payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "webViewArg");
                WebResourceRequest webResourceRequest = (WebResourceRequest) source;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "requestArg");
                androidx.webkit.WebResourceErrorCompat errorCompat = (androidx.webkit.WebResourceErrorCompat) result;
                webview.ProxyApiRegistrar registrar = clientApi.registrar;
                registrar.getClass();
                MessageCodec codec = registrar.getCodec();
                // The channel name must match the handler on the Flutter side exactly, or the
                // event is not delivered.
                new PigeonMessageChannel((BinaryMessenger) registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat", codec, null).send(kotlin.collections.CollectionsKt.listOf(client, webView, webResourceRequest, errorCompat), new webview.ReplyHandler(2, callback));
                return;
            }
            case 6: {
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) owner;
                client.api.onReceivedHttpError(client, (WebView) payload, (WebResourceRequest) source, (WebResourceResponse) result, callback);
                return;
            }
            case 7: {
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) owner;
                client.api.onFormResubmission(client, (WebView) payload, (Message) source, (Message) result, callback);
                return;
            }
            case 8: {
                ResultMapper callback = new ResultMapper(6);
                webview.WebViewClientCompatImpl client = (webview.WebViewClientCompatImpl) owner;
                client.api.onReceivedSslError(client, (WebView) payload, (SslErrorHandler) source, (SslError) result, callback);
                return;
            }
            case 9: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) owner;
                client.api.onFormResubmission(client, (WebView) payload, (Message) source, (Message) result, callback);
                return;
            }
            case 10: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) owner;
                client.api.onReceivedSslError(client, (WebView) payload, (SslErrorHandler) source, (SslError) result, callback);
                return;
            }
            case 11: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) owner;
                webview.WebViewClientApi clientApi = client.api;
                clientApi.getClass();
                WebView webView = (WebView) payload;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "webViewArg");
                WebResourceRequest webResourceRequest = (WebResourceRequest) source;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "requestArg");
                WebResourceError webResourceError = (WebResourceError) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceError, "errorArg");
                webview.ProxyApiRegistrar registrar = clientApi.registrar;
                registrar.getClass();
                MessageCodec codec = registrar.getCodec();
                new PigeonMessageChannel((BinaryMessenger) registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null).send(kotlin.collections.CollectionsKt.listOf(client, webView, webResourceRequest, webResourceError), new webview.ReplyHandler(3, callback));
                return;
            }
            // Covers kind 12 and any higher kind.
            default: {
                ResultMapper callback = new ResultMapper(7);
                webview.WebViewClientImpl client = (webview.WebViewClientImpl) owner;
                client.api.onReceivedHttpError(client, (WebView) payload, (WebResourceRequest) source, (WebResourceResponse) result, callback);
                return;
            }
        }
    }
}
