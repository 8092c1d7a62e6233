// Stand-in for webview_flutter_android's PigeonInstanceManager: the instances Dart knows by id,
// weakly (c) and strongly (d) held, and the sweep (h, app.prisaren.TaskRunnable kind 5) that
// tells Dart to drop its strong reference when a weakly held instance has been collected.
package b2;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.prisaren.TaskRunnable;

public final class c_2 {
    public final A0.q_2 a;
    public final HashMap<Long, WeakReference<Object>> c = new HashMap<>();
    public final HashMap<Long, Object> d = new HashMap<>();
    public final ReferenceQueue<Object> e = new ReferenceQueue<>();
    public final HashMap<WeakReference<Object>, Long> f = new HashMap<>();
    public final Handler g = new Handler(Looper.getMainLooper());
    public final Runnable h = new TaskRunnable(5, this);
    public boolean j;
    public long k = 3000;

    public c_2(A0.q_2 listener) {
        this.a = listener;
        g.postDelayed(h, k);
    }
}
