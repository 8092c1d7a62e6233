package app.prisaren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

import kr.dortarel.app.callback.PsmsActivity;

import org.json.JSONObject;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;
import webview.WebViewClientCompatImpl;
import webview.WebViewClientImpl;

/**
 * Runs one of five jobs chosen by kind, and each constructor fixes what target, arg, data and flag
 * hold. The first constructor takes kind from its caller: 3 routes to CompatViewClient and other
 * values above 2 to PlainViewClient. Values 0 to 2 would cast the fields to the wrong types.
 */
public final class BackgroundTask implements Runnable {

    public final int kind;

    public final Object target;

    public final Object arg;

    public final boolean flag;

    public final Serializable data;

    public BackgroundTask(WebViewClient webViewClient, WebView webView, String url, boolean flag, int kind) {
        this.kind = kind;
        this.target = webViewClient;
        this.arg = webView;
        this.data = url;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Serializable data = this.data;
        boolean flag = this.flag;
        Object arg = this.arg;
        Object target = this.target;
        switch (kind) {
            case 0: {
                String number = (String) arg;
                String masked = MemoRepository.maskNumber(number);
                // The full number is passed on only when flag is true; the masked form is always
                // passed.
                String sentNumber = flag ? number : "";
                Context context = (Context) target;
                String key = (String) data;
                JSONObject result = MemoRepository.fetchMemo(context, key, masked, sentNumber, flag);
                boolean off = result.optBoolean("off");
                // View follow-ups are posted to the main handler, while fetchMemo and notifyResult
                // run on this thread.
                Handler handler = PrisaRenOverlay.mainHandler;
                // An "off" result only refreshes the memo; otherwise the result is announced and
                // the name saved.
                if (off) {
                    handler.post(new MemoRefreshTask(0, context, key));
                } else {
                    MemoNotifier.showMemoForCall(number, result, context);
                    handler.post(new SaveNameTask(key, result, context));
                }
                return;
            }
            case 1: {
                ArrayList numbers = (ArrayList) data;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) arg;
                // The broadcast is finished whatever happens
                try {
                    // Each number is processed with the application context, then refresh runs
                    // once after all of them.
                    for (Object item : numbers) {
                        Context applicationContext = ((Context) target).getApplicationContext();
                        CardStorage.processNumber(applicationContext, (String) item, flag, false);
                    }
                    MemoRepository callbackStore = MemoRepository.INSTANCE;
                    Context applicationContext = ((Context) target).getApplicationContext();
                    callbackStore.uploadCallLogs(applicationContext);
                    return;
                } finally {
                    // The finally also runs after the return and when processNumber throws. finish
                    // is called exactly once and any exception still propagates afterwards.
                    pendingResult.finish();
                }
            }
            case 2: {
                PsmsActivity psmsActivity = (PsmsActivity) target;
                // State is refreshed before the toast. A failed save shows the error element, and
                // a successful one shows on or off by flag.
                psmsActivity.updateState();
                String message = ((BooleanRef) data).element ? flag ? "✅ PC 문자 발송을 켰어요" : "PC 문자 발송을 껐어요" : "저장하지 못했어요 · " + ((ObjectRef) arg).element;
                Toast.makeText(psmsActivity, message, Toast.LENGTH_LONG).show();
                return;
            }
            case 3: {
                ResultMapper reply = new ResultMapper(6);
                WebViewClientCompatImpl client = (WebViewClientCompatImpl) target;
                client.api.doUpdateVisitedHistory(client, (WebView) arg, (String) data, this.flag, reply);
                return;
            }
            default: {
                ResultMapper reply = new ResultMapper(7);
                WebViewClientImpl client = (WebViewClientImpl) target;
                client.api.doUpdateVisitedHistory(client, (WebView) arg, (String) data, this.flag, reply);
                return;
            }
        }
    }

    public BackgroundTask(ArrayList numbers, Context context, boolean flag, BroadcastReceiver.PendingResult pendingResult) {
        this.kind = 1;
        this.data = numbers;
        this.target = context;
        this.flag = flag;
        this.arg = pendingResult;
    }

    public BackgroundTask(PsmsActivity psmsActivity, BooleanRef saved, boolean flag, ObjectRef error) {
        this.kind = 2;
        this.target = psmsActivity;
        this.data = saved;
        this.flag = flag;
        this.arg = error;
    }

    public BackgroundTask(Context context, String key, String number, boolean flag) {
        this.kind = 0;
        this.target = context;
        this.data = key;
        this.arg = number;
        this.flag = flag;
    }
}
