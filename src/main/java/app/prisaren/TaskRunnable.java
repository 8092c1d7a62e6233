package app.prisaren;

import android.app.Notification;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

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
                // Errors are caught and passed to a_2.h, so they never leave run(). Kind 1 has no
                // such guard.
                try {
                    action.invoke();
                } catch (Throwable error) {
                    kotlin.ResultKt.createFailure(error);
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
                boolean running = PsmsService.serviceStarted;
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
                    MemoRepository instance = MemoRepository.INSTANCE;
                    String message = failure.getClass().getSimpleName();
                    MemoRepository.appendDiagLog(service, "\ud83d\udce4 PC \ubb38\uc790 \ubc1c\uc1a1 \uc624\ub958 " + message);
                }
                PsmsService.serviceStarted = false;
                // unregisterReceiver throws if the receiver is not registered. It is caught so the
                // cleanup still reaches stopSelf.
                try {
                    service.unregisterReceiver(service.sentReceiver);
                } catch (Throwable error) {
                    kotlin.ResultKt.createFailure(error);
                }
                // An empty run, with sentCount + failedCount == 0, posts no notification.
                if (service.sentCount + service.failedCount > 0) {
                    androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(service, "psms_done");
                    builder.setSmallIcon(2131165306);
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
                    } catch (Throwable error) {
                        kotlin.ResultKt.createFailure(error);
                    }
                }
                // The counters are reset only after the notification text was built from them.
                service.sentCount = 0;
                service.failedCount = 0;
                PsmsService.stopped = false;
                PsmsService.paused = false;
                try {
                    // API 24 and above use stopForeground with flag 1, older releases use
                    // stopForeground(true). Errors are caught so stopSelf still runs.
                    if (Build.VERSION.SDK_INT >= 24) {
                        service.stopForeground(1);
                    } else {
                        service.stopForeground(true);
                    }
                } catch (Throwable error) {
                    kotlin.ResultKt.createFailure(error);
                }
                service.stopSelf();
                break;
            }
            case 3: {
                ((N1.c_2) this.target).b.e.prefetchDefaultFontManager();
                break;
            }
            case 4: {
                androidx.lifecycle.A_2 owner = (androidx.lifecycle.A_2) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owner, "this$0");
                if (owner.f == 0) {
                    owner.g = true;
                    owner.j.d(androidx.lifecycle.j_2.ON_PAUSE);
                }
                // ON_STOP needs g, which the branch above sets when f is 0. h records that the
                // stop was dispatched.
                if (owner.e == 0 && owner.g) {
                    owner.j.d(androidx.lifecycle.j_2.ON_STOP);
                    owner.h = true;
                    break;
                }
                break;
            }
            case 5: {
                b2.c_2 manager = (b2.c_2) this.target;
                // While j is set, the sweep ends without rescheduling itself.
                if (manager.j) {
                    break;
                }
                // Release instances whose weak references have been cleared
                while (true) {
                    // Drains every reference queued in e. References that are not keys in f are
                    // skipped.
                    WeakReference reference = (WeakReference) manager.e.poll();
                    if (reference == null) {
                        break;
                    }
                    HashMap map = manager.f;
                    if (map instanceof kotlin.jvm.internal.markers.KMappedMarker) {
                        kotlin.jvm.internal.TypeIntrinsics.throwCce(map, "kotlin.collections.MutableMap");
                        throw null;
                    }
                    Long id = (Long) map.remove(reference);
                    if (id == null) continue;
                    // The id is dropped from c and d before the removeStrongReference message for
                    // it is sent.
                    manager.c.remove(id);
                    manager.d.remove(id);
                    long idValue = id;
                    A0.q_2 holder = manager.a;
                    b2.g_2 callback = new b2.g_2(idValue);
                    b2.e_2 api = (b2.e_2) holder.f;
                    MessageCodec codec = b2.e_2.b.getValue();
                    BinaryMessenger messenger = api.a;
                    PigeonMessageChannel channel = new PigeonMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", codec, null);
                    channel.send(kotlin.collections.CollectionsKt.listOf(id), new webview.ReplyHandler(9, callback));
                }
                // Reposts h on g after delay k, so the sweep repeats until j is set.
                manager.g.postDelayed(manager.h, manager.k);
                break;
            }

            case 6: {
                Map.Entry entry = (Map.Entry) this.target;
                L1.b_2 autoInit = ((u1.o_2) entry.getKey()).a;
                // l() is called only when g() returns true.
                if (autoInit.g()) {
                    ((FirebaseMessaging) autoInit.i).l();
                }
                break;
            }

            case 7: {
                ((io.flutter.plugin.platform.m_2) this.target).e(false);
                break;
            }
            case 8: {
                this.target.getClass();
                break;
            }
            case 9: {
                b2.M_2 queue = (b2.M_2) this.target;
                // Runs under the deque's lock so the saved string matches one snapshot of it.
                synchronized ((ArrayDeque) queue.i) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.f).edit();
                    String key = (String) queue.g;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each entry is followed by separator h. For example, "x","y" with "," gives
                    // "x,y,". An empty deque saves "".
                    for (String entry : (ArrayDeque<String>) queue.i) {
                        stringBuilder.append(entry);
                        stringBuilder.append((String) queue.h);
                    }
                    // commit() writes synchronously and blocks this thread until done.
                    editor.putString(key, stringBuilder.toString()).commit();
                    break;
                }
            }
            case 10: {
                u1.G_2 pending = (u1.G_2) this.target;
                StringBuilder stringBuilder = new StringBuilder("Service took too long to process intent: ");
                stringBuilder.append(pending.a.getAction());
                stringBuilder.append(" finishing.");
                // The warning names the intent's action, which may print as null.
                Log.w("FirebaseMessaging", stringBuilder.toString());
                pending.b.complete(null);
                break;
            }
            // Covers every kind above 10.
            default: {
                z0.i_2 task = (z0.i_2) this.target;
                task.getClass();
                A1.g_2 callback = new A1.g_2(24, task);
                A0.m_2 executor = (A0.m_2) task.d;
                executor.f(callback);
                break;
            }
        }
    }
}
