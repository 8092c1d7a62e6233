package app.prisaren;

import android.app.Notification;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import kr.dortarel.app.R;
import kr.dortarel.app.callback.PsmsService;

import messenger.BinaryMessenger;
import messenger.MessageCodec;
import plugin.PigeonMessageChannel;

/**
 * Runs one of several tasks chosen by kind. The target is cast to a different type for each kind,
 * so a target that doesn't match its kind fails with ClassCastException only when run.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * This constructor always selects kind 6 and keeps only the entry. The second argument is not
     * stored.
     */
    public TaskRunnable(Map.Entry entry, Object source) {
        this.kind = 6;
        this.target = entry;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.target;
                // Errors are caught and ignored, so they never leave run(). Kind 1 has no
                // such guard.
                try {
                    action.invoke();
                } catch (Throwable ignored) {
                }
                break;
            }
            case 1: {
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) ((kotlin.Pair) this.target).getFirst();
                action.invoke();
                break;
            }
            case 2: {
                Object result;
                PsmsService service = (PsmsService) this.target;
                // Catching here lets the stop sequence below always run: the flag is cleared, the
                // receiver unregistered, the counters reset and the service stopped.
                try {
                    service.processJobs();
                    result = kotlin.Unit.INSTANCE;
                } catch (Throwable error) {
                    result = kotlin.ResultKt.createFailure(error);
                }
                Throwable failure = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
                // A non-null failure adds one diagnostic line naming only the exception's simple
                // class name.
                if (failure != null) {
                    String message = failure.getClass().getSimpleName();
                    MemoRepository.appendDiagLog(service, "\ud83d\udce4 PC \ubb38\uc790 \ubc1c\uc1a1 \uc624\ub958 " + message);
                }
                PsmsService.serviceStarted = false;
                // unregisterReceiver throws if the receiver is not registered. It is caught so the
                // cleanup still reaches stopSelf.
                try {
                    service.unregisterReceiver(service.sentReceiver);
                } catch (Throwable ignored) {
                }
                // An empty run, with sentCount + failedCount == 0, posts no notification.
                if (service.sentCount + service.failedCount > 0) {
                    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(service, "psms_done");
                    builder.setSmallIcon(R.drawable.ic_stat_phone);
                    builder.setColor(-16079980);
                    boolean stopped = PsmsService.stopped;
                    // Reads stopped before it is reset below. Moving the reset earlier would
                    // always pick the finished title.
                    builder.setContentTitle(stopped ? "\u25a0 PC 문자 보내기를 멈췄어요" : "\u2705 PC 문자 보내기 끝");
                    int sent = service.sentCount;
                    int fail = service.failedCount;
                    // The failure suffix is added only when fail > 0. For example, sent=3 and
                    // fail=0 gives "3 건 보냄" alone.
                    builder.setContentText(sent + " 건 보냄" + (fail > 0 ? " · 실패 " + fail + " 건 (PC 발송내역에서 사유 확인)" : ""));
                    builder.setAutoCancel(true);
                    Notification notification = builder.build();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
                    try {
                        androidx.core.app.NotificationManagerCompat.from(service).notify(null, 7802, notification);
                    } catch (Throwable ignored) {
                    }
                }
                // The counters are reset only after the notification text was built from them.
                service.sentCount = 0;
                service.failedCount = 0;
                PsmsService.stopped = false;
                PsmsService.paused = false;
                try {
                    // API 24 and above use the STOP_FOREGROUND_REMOVE flag, older releases use
                    // stopForeground(true). Errors are caught so stopSelf still runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    } else {
                        service.stopForeground(true);
                    }
                } catch (Throwable ignored) {
                }
                service.stopSelf();
                break;
            }
            case 3: {
                ((io.flutter.embedding.engine.loader.InitTask) this.target).loader.flutterJNI.prefetchDefaultFontManager();
                break;
            }
            case 4: {
                androidx.lifecycle.ProcessLifecycleOwner owner = (androidx.lifecycle.ProcessLifecycleOwner) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    owner.registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP needs pauseSent, which the branch above sets when no activity is resumed.
                // stopSent records that the stop was dispatched.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    owner.registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                    break;
                }
                break;
            }
            case 5: {
                webview.InstanceManager manager = (webview.InstanceManager) this.target;
                // Once the finalization listener has stopped, the sweep ends without rescheduling
                // itself.
                if (manager.hasFinalizationListenerStopped) {
                    break;
                }
                // Release instances whose weak references have been cleared
                while (true) {
                    // Drains every queued reference. References that are not keys in
                    // weakReferencesToIdentifiers are skipped.
                    WeakReference reference = (WeakReference) manager.referenceQueue.poll();
                    if (reference == null) {
                        break;
                    }
                    HashMap map = manager.weakReferencesToIdentifiers;
                    if (map instanceof kotlin.jvm.internal.markers.KMappedMarker) {
                        kotlin.jvm.internal.TypeIntrinsics.throwCce(map, "kotlin.collections.MutableMap");
                        throw null;
                    }
                    Long id = (Long) map.remove(reference);
                    if (id == null) continue;
                    // The id is dropped from the weak and strong instances before the
                    // removeStrongReference message for it is sent.
                    manager.weakInstances.remove(id);
                    manager.strongInstances.remove(id);
                    long idValue = id;
                    webview.FinalizationListener holder = manager.finalizationListener;
                    webview.RemoveStrongReferenceCallback callback = new webview.RemoveStrongReferenceCallback(idValue);
                    webview.InstanceManagerApi api = (webview.InstanceManagerApi) holder.api;
                    MessageCodec codec = webview.InstanceManagerApi.codec.getValue();
                    BinaryMessenger messenger = api.binaryMessenger;
                    PigeonMessageChannel channel = new PigeonMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", codec, null);
                    channel.send(kotlin.collections.CollectionsKt.listOf(id), new webview.ReplyHandler(9, callback));
                }
                // Reposts itself after the sweep interval, so the sweep repeats until the listener
                // stops.
                manager.handler.postDelayed(manager.releaseAllFinalizedInstancesRunnable, manager.clearFinalizedWeakReferencesInterval);
                break;
            }

            case 6: {
                Map.Entry entry = (Map.Entry) this.target;
                com.google.firebase.messaging.AutoInit autoInit = ((com.google.firebase.messaging.DataCollectionChangeHandler) entry.getKey()).autoInit;
                // startSyncIfNecessary is called only when auto-init is enabled.
                if (autoInit.isEnabled()) {
                    ((FirebaseMessaging) autoInit.firebaseMessaging).startSyncIfNecessary();
                }
                break;
            }

            case 7: {
                ((io.flutter.plugin.platform.PlatformViewsController) this.target).finishFrame(false);
                break;
            }
            case 8: {
                this.target.getClass();
                break;
            }
            case 9: {
                com.google.firebase.messaging.SharedPreferencesQueue queue = (com.google.firebase.messaging.SharedPreferencesQueue) this.target;
                // Runs under the deque's lock so the saved string matches one snapshot of it.
                synchronized ((ArrayDeque) queue.internalQueue) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.sharedPreferences).edit();
                    String key = (String) queue.queueName;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each entry is followed by the separator. For example, "x","y" with "," gives
                    // "x,y,". An empty deque saves "".
                    for (String entry : (ArrayDeque<String>) queue.internalQueue) {
                        stringBuilder.append(entry);
                        stringBuilder.append((String) queue.itemSeparator);
                    }
                    // commit() writes synchronously and blocks this thread until done.
                    editor.putString(key, stringBuilder.toString()).commit();
                    break;
                }
            }
            case 10: {
                com.google.firebase.messaging.BindRequest pending = (com.google.firebase.messaging.BindRequest) this.target;
                StringBuilder stringBuilder = new StringBuilder("Service took too long to process intent: ");
                stringBuilder.append(pending.intent.getAction());
                stringBuilder.append(" finishing.");
                // The warning names the intent's action, which may print as null.
                Log.w("FirebaseMessaging", stringBuilder.toString());
                pending.finished.complete(null);
                break;
            }
            // Covers every kind above 10.
            default: {
                library.ExecutorTask task = (library.ExecutorTask) this.target;
                task.getClass();
                library.MergedLambda callback = new library.MergedLambda(24, task);
                library.SimpleExecutor executor = (library.SimpleExecutor) task.executor;
                executor.execute(callback);
                break;
            }
        }
    }
}
