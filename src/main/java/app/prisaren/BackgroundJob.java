/*
 * Packs a small deferred action into one Runnable. The constructor stores a kind code and two
 * untyped slots, and run() switches on that code, casting target and arg to whatever that branch
 * expects. The branches show memo toasts, reload a memo screen, schedule a delayed background task
 * on the main looper, delete a named FirebaseApp, run a Dart callback, forward a JavaScript
 * channel message over a Pigeon channel, fill lazy providers and result holders, apply thread
 * settings, and finish a JobService job. Callers must pair each kind with matching argument types,
 * because a mismatch only shows up as a ClassCastException when run() executes.
 */
package app.prisaren;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;

import app.background.BackgroundTask;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

import android.app.job.JobService;

import com.google.firebase.FirebaseApp;

import components.LazyProvider;
import components.PendingQueue;

import executors.SettableResult;
import executors.ThreadConfig;

import futures.Sync;

import javax.inject.Provider;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kr.dortarel.app.callback.MemoActivity;

import messenger.BinaryMessenger;
import messenger.MessageCodec;

import plugin.PigeonMessageChannel;

import provider.ResultHolder;

import webview.JsChannel;
import webview.JsChannelApi;
import webview.ReplyHandler;

/** Runs one of several small jobs, chosen by {@link #kind}, on its two arguments. */
public final class BackgroundJob implements Runnable {
    /**
     * Selects the branch in run(); any value outside 0 to 12 falls through to the job-finishing
     * default.
     */
    public final int kind;
    /**
     * The type and meaning of target and arg depend on kind, for example a Context and a nullable
     * result for kind 0, or a FirebaseApp name and a CompletableFuture for kind 3.
     */
    public final Object target;
    public final Object arg;

    public BackgroundJob(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Serves kind 7. While results is still null, the provider itself is queued in pending;
     * otherwise it is resolved at once with get() and the value is appended. Holding the queue's
     * monitor makes the null check and the add one step relative to other code locking the same
     * queue.
     */
    private final void addPending() {
        Provider valueRef = (Provider) this.arg;
        PendingQueue pendingQueue = (PendingQueue) this.target;
        synchronized (pendingQueue) {
            if (pendingQueue.results == null) {
                pendingQueue.pending.add(valueRef);
            } else {
                pendingQueue.results.add(valueRef.get());
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // A non-null arg selects the success text, and null selects the failure text.
                String message = this.arg != null ? "📒 메모 저장됨"
                        : "메모를 저장하지 못했어요. 인터넷을 확인해주세요";
                Toast.makeText((Context) this.target, message, Toast.LENGTH_SHORT).show();
                return;
            case 1:
                MemoActivity memoActivity = (MemoActivity) this.target;
                // Reloads only if the screen still shows the number passed in arg; areEqual is
                // null-safe and treats two nulls as equal.
                if (Intrinsics.areEqual(memoActivity.number, (String) this.arg)) {
                    memoActivity.reload();
                }
                return;
            case 2:
                // On API 28 and up, an async Handler is used, whose messages are not held back by
                // sync barriers; older versions use a plain main-looper Handler.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper())
                        : new Handler(Looper.getMainLooper());
                // nextInt(1000) yields 0 to 999, so with the 5000 added below the task runs 5000
                // to 5999 ms later; for example, a draw of 372 gives 5372 ms.
                int delay = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new BackgroundTask((Context) this.target, 6), delay + 5000);
                return;
            case 3:
                String appName = (String) this.target;
                CompletableFuture callback = (CompletableFuture) this.arg;
                try {
                    FirebaseApp app = FirebaseApp.getInstance(appName);
                    try {
                        // An IllegalStateException from delete is ignored, and success is still
                        // reported. Any failure from getInstance goes to onError.
                        app.delete();
                    } catch (IllegalStateException unused) {
                    }
                    callback.complete(null);
                    return;
                } catch (Exception e) {
                    callback.completeExceptionally(e);
                    return;
                }
            case 4:
                // Hands the Intent and the latch, unchanged, to the shared Flutter background
                // executor.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate((Intent) this.target, (CountDownLatch) this.arg);
                return;
            case 5:
                // The reply is routed through a ReplyHandler wrapping a mode 4 ResultMapper. The
                // message is sent as a two-element list: the channel object, then the string.
                ResultMapper replyCallback = new ResultMapper(4);
                JsChannel channel = (JsChannel) this.target;
                JsChannelApi api = channel.api;
                String messageArg = (String) this.arg;
                webview.ProxyApiRegistrar registrar = api.registrar;
                MessageCodec codec = registrar.getCodec();
                // A fresh channel is built for each message, using the registrar's messenger and
                // codec under the fixed postMessage channel name.
                new PigeonMessageChannel((BinaryMessenger) registrar.binaryMessenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null)
                        .send(CollectionsKt.listOf(channel, messageArg), new ReplyHandler(1, replyCallback));
                return;
            case 6:
                LazyProvider lazyProvider = (LazyProvider) this.target;
                Provider valueRef = (Provider) this.arg;
                // Enforces one-time provision: any cell value other than the UNSET marker means a
                // provider was already set.
                if (lazyProvider.cell != LazyProvider.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                Consumer pending;
                // Reading and clearing the queue and publishing the provider under one lock means
                // no code synchronizing on lazyProvider can see a state with both a queue and a
                // value.
                synchronized (lazyProvider) {
                    pending = lazyProvider.queue;
                    lazyProvider.queue = null;
                    lazyProvider.cell = valueRef;
                }
                pending.getClass();
                return;
            case 7:
                addPending();
                return;
            case 8:
                ThreadConfig threadConfig = (ThreadConfig) this.target;
                // The priority and StrictMode policy are applied to the current thread before the
                // Runnable in arg runs, so it executes under them. A null policy leaves the
                // thread's existing policy in place.
                Process.setThreadPriority(threadConfig.priority);
                StrictMode.ThreadPolicy threadPolicy = threadConfig.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.arg).run();
                return;
            case 9:
                Callable callable = (Callable) this.target;
                ResultHolder resultHolder = (ResultHolder) this.arg;
                try {
                    Object result = callable.call();
                    SettableResult future = resultHolder.future;
                    // A null result is stored as a sentinel value.
                    Object value = result == null ? Sync.NULL_VALUE : result;
                    // A compare-and-set from null means only the first completion wins. If the
                    // future already holds a value, this result is dropped and complete is not
                    // called.
                    if (Sync.ATOMIC_HELPER.compareAndSetValue(future, null, value)) {
                        Sync.complete(future);
                    }
                    return;
                } catch (Exception e) {
                    // Any exception from call() is reported through the holder rather than by
                    // setting the future here.
                    resultHolder.fail(e);
                    return;
                }
            case 10:
                ((Consumer) this.target).accept((Typeface) this.arg);
                return;
            case 11:
                ((Consumer) this.target).accept((Intent) this.arg);
                return;
            case 12:
                CompletableFuture valueCallback = (CompletableFuture) this.arg;
                Supplier valueSupplier = (Supplier) this.target;
                try {
                    // Whatever the supplier returns, null included, completes the future normally;
                    // an exception thrown by get() completes it exceptionally instead.
                    valueCallback.complete(valueSupplier.get());
                    return;
                } catch (Exception e) {
                    valueCallback.completeExceptionally(e);
                    return;
                }
            default:
                // Tells the JobService the job is done; passing false asks for no reschedule.
                JobService jobInfoSchedulerService = (JobService) this.target;
                jobInfoSchedulerService.jobFinished((JobParameters) this.arg, false);
                return;
        }
    }

    /**
     * Builds a kind 2 job, so run() later schedules the delayed BackgroundTask using the Context
     * stored as target.
     */
    public BackgroundJob(ProfileInstallerInitializer initializer, Context context) {
        this.kind = 2;
        this.arg = initializer;
        this.target = context;
    }
}
