/*
 * One Runnable that carries out twelve unrelated jobs chosen by kind: 0 to 10 have their own
 * cases, and every other value falls to the event-scheduling case. The untyped fields first,
 * second and third are cast to what the chosen case expects, so the constructor arguments must
 * match the kind or the casts fail. Kinds 0 and 1 do memo network work off the UI thread and hand
 * results back through SaveResultRunnable. Kind 2 opens the post-call overlay, kind 3 forwards a
 * key event, kinds 4, 5 and 10 settle a CompletableFuture, and kinds 6 to 9 pass WebView client
 * callbacks to their host.
 */
package app.prisaren;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;

import java.util.Objects;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Logger;

import app.card.CardImageUtils;
import app.provider.ScheduleTask;
import app.provider.TaskExecutor;

import backend.Backend;
import core.FirebaseCore;
import core.OptionsData;
import core.PluginAppInfo;
import engine.KeyEventData;
import engine.KeyEventHandler;
import event.EventContext;
import event.PendingEvent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import com.google.firebase.messaging.FirebaseMessagingService;
import kotlin.Result.Failure;
import kotlin.Unit;
import scheduler.EventScheduler;

import kr.dortarel.app.callback.MemoActivity;

import org.json.JSONObject;

public final class MemoTask2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object second;
    /** The scheduling outcome of kind 11: null once the event is scheduled, else the exception. */
    private Consumer resultCallback;

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0 is started by MemoViewClick with the typed name as third. It masks the
            // activity's phone number, posts the name as postMemo's fourth argument with an empty
            // fifth, and returns the result to the UI thread with flag 1.
            case 0: {
                Context appContext = (Context) this.first;
                Intrinsics.checkNotNull(appContext);
                MemoActivity activity = (MemoActivity) this.second;
                String maskedPhone = MemoRepository.maskNumber(activity.phoneNumber);
                String memo = (String) this.third;
                JSONObject result = MemoRepository.postMemo(appContext, activity.number, maskedPhone, memo, "", "note");
                activity.runOnUiThread(new SaveResultRunnable(result, appContext, activity, 1));
                return;
            }

            case 1: {
                Context context = (Context) this.first;
                Intrinsics.checkNotNull(context);
                Intent data = (Intent) this.third;
                byte[] byteArray = null;
                // A picked image arrives as the Intent's data Uri. With no Intent or no Uri, the
                // bytes come from CardImageUtils.readCapturedImage instead.
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    byteArray = CardImageUtils.readImageFromUri(context, uri);
                } else {
                    byteArray = CardImageUtils.readCapturedImage(context);
                }
                MemoActivity activity = (MemoActivity) this.second;
                // The upload runs only when bytes were read. Otherwise null is still passed on
                // with flag 0, so SaveResultRunnable runs on both paths.
                JSONObject response = byteArray != null ? CardImageUtils.uploadCard(context, activity.number, activity.phoneNumber, byteArray) : null;
                activity.runOnUiThread(new SaveResultRunnable(response, context, activity, 0));
                return;
            }

            case 2: {
                String currentKey = PrisaRenOverlay.callKey;
                ObjectRef keyHolder = (ObjectRef) this.second;
                // Compares the call key captured when the task was built with the current
                // PrisaRenOverlay.callKey. If they match and a root view exists, no new overlay is
                // shown; the task only dismisses the notification and runs the background step.
                boolean sameCall = Intrinsics.areEqual(currentKey, keyHolder.element);
                Context context = (Context) this.first;
                ObjectRef numberHolder = (ObjectRef) this.third;
                if (sameCall && PrisaRenOverlay.rootView != null) {
                    MemoNotifier.dismiss(context);
                    PrisaRenOverlay.runInBackground(context, (String) numberHolder.element, (String) keyHolder.element, false);
                    return;
                }
                Object overlayResult;
                // The outcome is held Result-style: Unit on success, or a Failure wrapping the
                // Throwable, so errors as well as exceptions are caught here.
                try {
                    PrisaRenOverlay.showOverlay(context, (String) numberHolder.element, (String) keyHolder.element);
                    overlayResult = Unit.INSTANCE;
                } catch (Throwable t) {
                    overlayResult = kotlin.ResultKt.createFailure(t);
                }
                if (!(overlayResult instanceof Failure)) {
                    MemoNotifier.dismiss(context);
                    String msg = "☎ 통화 끝 " + MemoRepository.maskNumber((String) numberHolder.element) + " · ✅ 메모창 띄움";
                    MemoRepository.appendDiagLog(context, msg);
                    PrisaRenOverlay.runInBackground(context, (String) numberHolder.element, (String) keyHolder.element, false);
                    return;
                }
                // Clearing rootView and callKey means the next run of this case finds no root view
                // and always reaches showOverlay again, instead of taking the early return.
                PrisaRenOverlay.rootView = null;
                PrisaRenOverlay.callKey = "";
                Throwable exceptionOrNull = ((Failure) overlayResult).exception;
                String maskedNum = MemoRepository.maskNumber((String) numberHolder.element);
                String exName = exceptionOrNull != null ? exceptionOrNull.getClass().getSimpleName() : "";
                // The diagnostic line carries the masked number, the exception's simple class name
                // and, when drawing over other apps is not allowed, an extra note. This path
                // leaves the notification in place.
                String suffix = !CallbackOverlay.canDrawOverlays(context) ? " · 다른 앱 위에 표시 꺼짐" : "";
                String msg = "☎ 통화 끝 " + maskedNum + " · 메모창을 못 띄움 (" + exName + suffix + ") → 알림으로 메모 확인";
                MemoRepository.appendDiagLog(context, msg);
                return;
            }

            case 3: {
                KeyEventHandler handler = (KeyEventHandler) this.first;
                KeyEventData data = (KeyEventData) this.second;
                // Forwards the physical and logical keys with false as the first argument, stamped
                // with the original KeyEvent's time rather than the current time.
                handler.sendKeyEvent(false, data.physicalKey, data.logicalKey, ((KeyEvent) this.third).getEventTime());
                return;
            }

            case 4: {
                FirebaseApp firebaseApp = (FirebaseApp) this.second;
                CompletableFuture callback = (CompletableFuture) this.third;
                ((FirebaseCore) this.first).getClass();
                try {
                    firebaseApp.checkNotDeleted();
                    String name = firebaseApp.name;
                    firebaseApp.checkNotDeleted();
                    OptionsData options = FirebaseCore.firebaseOptionsToMap(firebaseApp.options);
                    Boolean dataCollectionDefaultEnabled = firebaseApp.isDataCollectionDefaultEnabled();
                    // get() blocks this thread until the plugin constants are ready. A null name
                    // or map, a deleted app, or a failed get all end up in completeExceptionally.
                    Map map = FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp).get();
                    PluginAppInfo response = new PluginAppInfo();
                    if (name == null) {
                        throw new IllegalStateException("Nonnull field \"name\" is null.");
                    }
                    response.name = name;
                    response.options = options;
                    response.enabled = dataCollectionDefaultEnabled;
                    if (map == null) {
                        throw new IllegalStateException("Nonnull field \"pluginConstants\" is null.");
                    }
                    response.pluginConstants = map;
                    callback.complete(response);
                    return;
                } catch (Exception e) {
                    callback.completeExceptionally(e);
                    return;
                }
            }

            case 5: {
                Map requestMap = (Map) this.second;
                CompletableFuture callback = (CompletableFuture) this.third;
                try {
                    FirebaseMessaging messaging = FirebaseMessaging.getInstance();
                    // A missing "enabled" fails requireNonNull and a non-Boolean fails the cast;
                    // both are delivered through completeExceptionally.
                    Boolean bool = (Boolean) requestMap.get("enabled");
                    Objects.requireNonNull(bool);
                    messaging.setAutoInitEnabled(bool.booleanValue());
                    AbstractMap result = new HashMap();
                    result.put("isAutoInitEnabled", messaging.autoInit.isEnabled());
                    callback.complete(result);
                    return;
                } catch (Exception e) {
                    callback.completeExceptionally(e);
                    return;
                }
            }

            case 6: {
                // ReplyHandler kind 6 goes with WebViewClientCompatImpl (cases 6 and 7), and kind 7
                // goes with WebViewClientImpl (cases 8 and 9).
                ResultMapper reply = new ResultMapper(6);
                webview.WebViewClientCompatImpl host = (webview.WebViewClientCompatImpl) this.first;
                // Each of cases 6 to 9 hands host.api the host itself, the WebView, the request
                // and a fresh ResultMapper reply. Cases 6 and 8 forward client certificate
                // requests; cases 7 and 9 forward loading requests.
                host.api.onReceivedClientCertRequest(host, (WebView) this.second, (ClientCertRequest) this.third, reply);
                return;
            }

            case 7: {
                ResultMapper reply = new ResultMapper(6);
                webview.WebViewClientCompatImpl host = (webview.WebViewClientCompatImpl) this.first;
                host.api.requestLoading(host, (WebView) this.second, (WebResourceRequest) this.third, reply);
                return;
            }

            case 8: {
                ResultMapper reply = new ResultMapper(7);
                webview.WebViewClientImpl host = (webview.WebViewClientImpl) this.first;
                host.api.onReceivedClientCertRequest(host, (WebView) this.second, (ClientCertRequest) this.third, reply);
                return;
            }

            case 9: {
                ResultMapper reply = new ResultMapper(7);
                webview.WebViewClientImpl host = (webview.WebViewClientImpl) this.first;
                host.api.requestLoading(host, (WebView) this.second, (WebResourceRequest) this.third, reply);
                return;
            }

            case 10: {
                Intent intent = (Intent) this.second;
                CompletableFuture callback = (CompletableFuture) this.third;
                FirebaseMessagingService dispatcher = (FirebaseMessagingService) this.first;
                try {
                    dispatcher.dispatch(intent);
                    return;
                } finally {
                    // The finally completes the future with null even when dispatch throws, and
                    // that exception still propagates out of run.
                    callback.complete(null);
                }
            }

            default: { // 11
                PendingEvent event = (PendingEvent) this.second;
                String transportName = event.backendName;
                EventContext eventContext = (EventContext) this.third;
                EventScheduler scheduler = (EventScheduler) this.first;
                Logger logger = EventScheduler.logger;

                try {
                    // Backends are looked up by the event's backendName. A known backend
                    // transforms the context first; a ScheduleTask holding the scheduler, the
                    // event and that context then goes to the scheduler's executor, and the
                    // callback receives null only after execute returns.
                    Backend factory = scheduler.backends.get(transportName);
                    // An unknown backend name logs a warning and hands the callback the exception;
                    // the event is not scheduled.
                    if (factory == null) {
                        String message = "Transport backend '" + transportName + "' is not registered";
                        logger.warning(message);
                        resultCallback.accept(new IllegalArgumentException(message));
                    } else {
                        EventContext transformedContext = factory.transform(eventContext);
                        TaskExecutor executor = scheduler.executor;
                        ScheduleTask scheduleTask = new ScheduleTask(
                                scheduler,
                                event,
                                transformedContext
                        );
                        executor.execute(scheduleTask);
                        resultCallback.accept(null);
                    }

                } catch (Exception e) {
                    // Failures from transform or execute are logged and handed to the callback, so
                    // this case returns normally.
                    logger.warning("Error scheduling event " + e.getMessage());
                    resultCallback.accept(e);
                }
                return;
            }
        }
    }

    /**
     * The caller picks kind and must pass first, second and third in the shapes that kind's case
     * casts to.
     */
    public MemoTask2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 2 constructor: the key holder becomes second, the context first and the number holder
     * third.
     */
    public MemoTask2(ObjectRef keyHolder, Context context, ObjectRef numberHolder) {
        this.kind = 2;
        this.second = keyHolder;
        this.first = context;
        this.third = numberHolder;
    }

    public MemoTask2(Context context, Intent intent, MemoActivity memoActivity) {
        this.kind = 1;
        this.first = context;
        this.third = intent;
        this.second = memoActivity;
    }

    /**
     * Case 11 uses the scheduler, the event and the context, and reports to resultCallback.
     */
    public MemoTask2(EventScheduler scheduler, PendingEvent event, Consumer resultCallback, EventContext eventContext) {
        // This is the only constructor that sets resultCallback, which case 11 calls on every
        // path, so kind 11 tasks must be built here.
        this.kind = 11;
        this.first = scheduler;
        this.second = event;
        this.third = eventContext;
        this.resultCallback = resultCallback;
    }
}
