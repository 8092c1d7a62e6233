// Stand-in for webview_flutter_android's PigeonInstanceManager: the instances Dart knows by id,
// weakly and strongly held, and the sweep (app.prisaren.TaskRunnable kind 5) that
// tells Dart to drop its strong reference when a weakly held instance has been collected.
package webview;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.prisaren.TaskRunnable;

public final class InstanceManager {
    public final FinalizationListener finalizationListener;
    public final HashMap<Long, WeakReference<Object>> weakInstances = new HashMap<>();
    public final HashMap<Long, Object> strongInstances = new HashMap<>();
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    public final HashMap<WeakReference<Object>, Long> weakReferencesToIdentifiers = new HashMap<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable releaseAllFinalizedInstancesRunnable = new TaskRunnable(5, this);
    public boolean hasFinalizationListenerStopped;
    public long clearFinalizedWeakReferencesInterval = 3000;

    public InstanceManager(FinalizationListener listener) {
        this.finalizationListener = listener;
        handler.postDelayed(releaseAllFinalizedInstancesRunnable, clearFinalizedWeakReferencesInterval);
    }
}
