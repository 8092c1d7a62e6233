package app.prisaren;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;

import javax.inject.Provider;

import app.provider.ContextProvider;
import app.provider.PlatformChannel;
import app.provider.TaskExecutor;
import backend.Backend;
import components.LazyProvider;
import components.PendingQueue;
import core.FirebaseCore;
import core.OptionsData;
import core.PluginAppInfo;
import engine.KeyEventData;
import engine.KeyEventHandler;
import event.EventContext;
import event.PendingEvent;
import executors.SettableResult;
import executors.ThreadConfig;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kr.dortarel.app.callback.DortarelFcmService;
import messenger.BinaryMessenger;
import provider.ResultHolder;
import scheduler.EventScheduler;
import webview.ErrorEvent;
import webview.JsChannel;
import webview.JsChannelApi;
import webview.ReplyHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryCasesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /** What reached Dart; each message gets a success reply. */
    private final List<Object[]> sent = new ArrayList<>();
    private final BinaryMessenger dart = (channel, message, reply) -> {
        sent.add(new Object[]{channel, message});
        if (reply != null) reply.accept(List.of());
    };

    private Object last(int i) {
        return sent.get(sent.size() - 1)[i];
    }

    private List<String> events() {
        List<String> names = new ArrayList<>();
        for (Object[] m : sent) names.add(((String) m[0]).replaceAll(".*\\.", ""));
        sent.clear();
        return names;
    }

    private FirebaseApp app(String name) {
        try {
            FirebaseApp.getInstance(name).delete();
        } catch (IllegalStateException none) {
        }
        return FirebaseApp.initializeApp(new com.google.firebase.FirebaseOptions("1:app", "key", null, null, "sender", null, "project"), ctx, name);
    }

    @Test
    public void taskRunnableLibraryCases() throws Exception {
        var init = new io.flutter.embedding.engine.loader.InitTask(new FlutterLoader());
        new TaskRunnable(3, init).run();
        assertNotNull(init.loader.flutterJNI.defaultTypeface);

        var process = new androidx.lifecycle.ProcessLifecycleOwner();
        process.pauseSent = process.stopSent = false;
        new TaskRunnable(4, process).run();
        assertEquals(androidx.lifecycle.Lifecycle.Event.ON_STOP, process.registry.last);
        assertTrue(process.stopSent);

        var messaging = new FirebaseMessaging(app("auto"));
        new TaskRunnable(new AbstractMap.SimpleEntry<>(new com.google.firebase.messaging.DataCollectionChangeHandler(messaging.autoInit), null), null).run();
        assertTrue(messaging.syncScheduledOrRunning);

        var views = new io.flutter.plugin.platform.PlatformViewsController();
        views.platformViewParent.put(1, new View(ctx));
        views.platformViewParent.put(2, new View(ctx));
        views.currentFrameUsedPlatformViewIds.add(1);
        views.synchronizeToNativeViewHierarchy = false;
        new TaskRunnable(7, views).run();
        assertEquals(View.VISIBLE, views.platformViewParent.get(1).getVisibility());
        assertEquals(View.GONE, views.platformViewParent.get(2).getVisibility());

        var prefs = ctx.getSharedPreferences("queue", 0);
        new TaskRunnable(9, new com.google.firebase.messaging.SharedPreferencesQueue(prefs, "topics", ",", new ArrayDeque<>(List.of("x", "y")))).run();
        assertEquals("x,y,", prefs.getString("topics", null));

        var bind = new com.google.firebase.messaging.BindRequest(new Intent("a"));
        new TaskRunnable(10, bind).run();
        assertTrue(bind.finished.isDone());
    }

    @Test
    public void taskRunnableSweepReleasesCollectedWebViewInstances() {
        var manager = new webview.InstanceManager(new webview.FinalizationListener(new webview.InstanceManagerApi(dart)));
        var instance = new Object();
        var ref = new WeakReference<>(instance, manager.referenceQueue);
        manager.weakReferencesToIdentifiers.put(ref, 7L);
        manager.weakInstances.put(7L, ref);
        manager.strongInstances.put(7L, instance);
        ref.enqueue();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(manager.clearFinalizedWeakReferencesInterval));
        assertEquals(List.of("removeStrongReference"), events());
        assertTrue(manager.weakInstances.isEmpty() && manager.strongInstances.isEmpty() && manager.weakReferencesToIdentifiers.isEmpty());
        assertEquals(SystemClock.uptimeMillis() + manager.clearFinalizedWeakReferencesInterval, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void backgroundJobLibraryCases() throws Exception {
        shadowOf(getMainLooper()).idle(); // what another test's threads posted late is not the task looked for
        new BackgroundJob((ProfileInstallerInitializer) null, ctx).run();
        long delay = shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(delay >= 5000 && delay < 6000);

        app("gone");
        var deleted = new CompletableFuture<>();
        var missing = new CompletableFuture<>();
        new BackgroundJob(3, "gone", deleted).run();
        new BackgroundJob(3, "gone", missing).run();
        assertTrue(deleted.isDone() && !deleted.isCompletedExceptionally());
        assertTrue(missing.isCompletedExceptionally());

        var bg = FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor;
        var message = new Bundle();
        message.putString("type", "psms");
        message.putString("from", "sender");
        var latch = new CountDownLatch(1);
        var push = new Intent().putExtra("notification", message);
        new BackgroundJob(4, push, latch).run();
        assertEquals(1, latch.getCount());
        bg.backgroundChannel = new io.flutter.plugin.common.MethodChannel(dart, "bg");
        new BackgroundJob(4, push, latch).run();
        bg.backgroundChannel = null;
        assertEquals(0, latch.getCount());
        assertEquals(List.of("MessagingBackground#onMessage", Map.of("userCallbackHandle", 0L, "message", Map.of("type", "psms"))), last(1));

        var js = new JsChannel("Bridge", new JsChannelApi(new webview.ProxyApiRegistrar(dart)));
        new BackgroundJob(5, js, "hi").run();
        assertEquals(List.of(js, "hi"), last(1));
        assertEquals(List.of("bg", "postMessage"), events());

        JobService job = new JobService() {
            public boolean onStartJob(JobParameters p) { return true; }
            public boolean onStopJob(JobParameters p) { return false; }
        };
        new BackgroundJob(13, job, null).run();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    @Test
    public void backgroundJobProvidersThreadsAndFutures() throws Exception {
        Provider<Object> value = () -> "v";
        var optional = new LazyProvider();
        new BackgroundJob(6, optional, value).run();
        assertSame(value, optional.cell);
        assertThrows(IllegalStateException.class, () -> new BackgroundJob(6, optional, value).run());

        var set = new PendingQueue();
        new BackgroundJob(7, set, value).run();
        set.results = new HashSet<>();
        new BackgroundJob(7, set, value).run();
        assertEquals(Set.of(value), set.pending);
        assertEquals(Set.of("v"), set.results);

        int[] priority = {0};
        new BackgroundJob(8, new ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, null),
                (Runnable) () -> priority[0] = Process.getThreadPriority(Process.myTid())).run();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);

        var first = new SettableResult<>();
        var none = new SettableResult<>();
        var failed = new SettableResult<>();
        new BackgroundJob(9, (Callable<Object>) () -> "x", new ResultHolder(first)).run();
        new BackgroundJob(9, (Callable<Object>) () -> "y", new ResultHolder(first)).run();
        new BackgroundJob(9, (Callable<Object>) () -> null, new ResultHolder(none)).run();
        new BackgroundJob(9, (Callable<Object>) () -> { throw new Exception(); }, new ResultHolder(failed)).run();
        assertEquals("x", first.get());
        assertTrue(none.isDone() && none.get() == null);
        assertTrue(failed.isCompletedExceptionally());

        Object[] got = new Object[2];
        new BackgroundJob(10, (Consumer<Object>) t -> got[0] = t, Typeface.DEFAULT).run();
        var intent = new Intent("x");
        new BackgroundJob(11, (Consumer<Object>) i -> got[1] = i, intent).run();
        assertArrayEquals(new Object[]{Typeface.DEFAULT, intent}, got);

        var supplied = new CompletableFuture<>();
        var thrown = new CompletableFuture<>();
        new BackgroundJob(12, (Supplier<Object>) () -> "s", supplied).run();
        new BackgroundJob(12, (Supplier<Object>) () -> { throw new IllegalStateException(); }, thrown).run();
        assertEquals("s", supplied.get());
        assertTrue(thrown.isCompletedExceptionally());
    }

    @Test
    public void memoTask2LibraryCases() throws Exception {
        var keys = new KeyEventHandler(dart);
        keys.pressingRecords.put(0x70004L, 0x61L);
        var down = new KeyEvent(1000L, 1300L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
        new MemoTask2(keys, new KeyEventData(0x70004L, 0x61L), down, 3).run();
        assertTrue(keys.pressingRecords.isEmpty());
        assertEquals(List.of(1300L, 1, 0x70004L, 0x61L, 1), last(1));

        var deleted = app("deleted");
        deleted.delete();
        var described = new CompletableFuture<>();
        new MemoTask2(new FirebaseCore(ctx), deleted, described, 4).run();
        assertTrue(described.isCompletedExceptionally());

        app("[DEFAULT]");
        var autoInit = new CompletableFuture<>();
        var noArg = new CompletableFuture<>();
        new MemoTask2(null, Map.of("enabled", false), autoInit, 5).run();
        new MemoTask2(null, Map.of(), noArg, 5).run();
        assertEquals(Map.of("isAutoInitEnabled", false), autoInit.get());
        assertTrue(noArg.isCompletedExceptionally());

        var handled = new CompletableFuture<>();
        var service = Robolectric.buildService(DortarelFcmService.class).create().get();
        assertThrows(NullPointerException.class, () -> new MemoTask2(service, null, handled, 10).run());
        assertTrue(handled.isDone());

        var store = new TaskExecutor();
        var scheduler = new EventScheduler(Map.of("cct", new Backend()), store);
        var event = new PendingEvent("cct");
        var outcomes = new ArrayList<Object>();
        new MemoTask2(scheduler, event, outcomes::add, new EventContext(Map.of("k", "v"))).run();
        new MemoTask2(scheduler, new PendingEvent("none"), outcomes::add, new EventContext(Map.of())).run();
        assertEquals(1, store.events.size());
        assertNull(outcomes.get(0));
        assertTrue(outcomes.get(1) instanceof IllegalArgumentException);
        var persisted = store.events.get(event).get(0).metadata;
        assertEquals("v", persisted.get("k"));
        assertEquals("35", persisted.get("sdk-version"));
    }

    @Test
    public void memoTask4InitializesAFirebaseApp() throws Exception {
        app("init").delete();
        var options = new OptionsData();
        options.apiKey = "key";
        options.appId = "1:app";
        options.messagingSenderId = "sender";
        options.projectId = "project";
        options.authDomain = "auth.example";
        var created = new CompletableFuture<>();
        new MemoTask4(new FirebaseCore(ctx), options, "init", created, 4).run();
        var info = (PluginAppInfo) created.get();
        assertEquals("init", info.name);
        assertTrue(info.enabled && info.pluginConstants.isEmpty());
        assertEquals("auth.example", FirebaseCore.customAuthDomain.get("init"));

        options.apiKey = null;
        var refused = new CompletableFuture<>();
        new MemoTask4(new FirebaseCore(ctx), options, "other", refused, 4).run();
        assertTrue(refused.isCompletedExceptionally());
    }

    @Test
    public void webViewClientEventsReachDart() {
        var api = new webview.WebViewClientApi(new webview.ProxyApiRegistrar(dart));
        var compat = new webview.WebViewClientCompatImpl(api);
        var plain = new webview.WebViewClientImpl(api);
        var view = new WebView(ctx);
        var request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> null);
        var error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "offline"; }
        };

        for (int k = 6; k <= 9; k++) new MemoTask2(k < 8 ? compat : plain, view, null, k).run();
        assertEquals(List.of("onReceivedClientCertRequest", "requestLoading", "onReceivedClientCertRequest", "requestLoading"), events());

        for (int k = 5; k <= 12; k++) {
            var source = k >= 7 && k <= 10 ? null : request;
            new MemoTask4(k < 9 ? compat : plain, view, source, k == 11 ? error : k == 5 ? new androidx.webkit.WebResourceErrorCompat() : null, k).run();
        }
        assertEquals(List.of("onReceivedRequestErrorCompat", "onReceivedHttpError", "onFormResubmission", "onReceivedSslError",
                "onFormResubmission", "onReceivedSslError", "onReceivedRequestError", "onReceivedHttpError"), events());

        for (int k = 1; k <= 4; k++) new WebViewTask((Object) (k < 3 ? compat : plain), view, null, "realm", "args", k).run();
        assertEquals(Arrays.asList(plain, view, null, "realm", "args"), last(1));
        assertEquals(List.of("onReceivedLoginRequest", "onReceivedHttpAuthRequest", "onReceivedLoginRequest", "onReceivedHttpAuthRequest"), events());

        new BackgroundTask(compat, view, "https://a.example/", true, 3).run();
        new BackgroundTask(plain, view, "https://b.example/", false, 4).run();
        assertEquals(List.of(plain, view, "https://b.example/", false), last(1));
        assertEquals(List.of("doUpdateVisitedHistory", "doUpdateVisitedHistory"), events());
    }

    @Test
    public void callLogTaskReportsSystemUiVisibilityToDart() {
        var listener = new io.flutter.plugin.platform.SystemUiListener(
                new io.flutter.plugin.platform.PlatformPlugin(new PlatformChannel(dart)));
        new CallLogTask(listener, 3, 1).run();
        assertEquals(List.of("SystemChrome.systemUIChange", List.of(true)), last(1));
        new CallLogTask(listener, 5, 1).run();
        assertEquals(List.of("SystemChrome.systemUIChange", List.of(false)), last(1));
        assertEquals("flutter/platform", last(0));
    }

    @Test
    public void dartRepliesBecomeResults() throws Exception {
        var ok = Result.class.getMethod("box-impl", Object.class).invoke(null, Unit.INSTANCE);
        assertSame(Unit.INSTANCE, new ResultMapper(3).invoke(ok));
        for (int k = 4; k <= 8; k++) assertNull(new ResultMapper(k).invoke(ok));

        List<ErrorEvent> got = new ArrayList<>();
        var reply = new ReplyHandler(0, new MemoLayoutMapper(1, (Function1<Object, Object>) e -> got.add((ErrorEvent) e)));
        reply.accept("not a list");
        reply.accept(List.of("code", "message", "details"));
        reply.accept(List.of());
        assertTrue(got.get(0).exception.getMessage().startsWith("channel-error"));
        assertEquals("code: message", got.get(1).exception.getMessage());
        assertTrue(got.get(2).isSuccess);
        assertSame(Unit.INSTANCE, got.get(2).value);
    }

    @Test
    public void callbackReceiverClosesTheActivityOnItsAction() {
        var activity = Robolectric.buildActivity(Activity.class).create().get();
        var receiver = new CallbackReceiver(activity, 1);
        receiver.onReceive(activity, new Intent("other"));
        assertFalse(activity.isFinishing());
        receiver.onReceive(activity, new Intent("close action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contextProviderGivesPackageNameAndCreationContext() {
        Provider<Context> context = () -> ctx;
        assertEquals(ctx.getPackageName(), new ContextProvider(context, 0).get());
        var creation = (backend.CreationContextFactory) new ContextProvider(context, 1).get();
        assertSame(ctx, creation.context);
        assertEquals(1, creation.wallClock.kind);
    }
}
