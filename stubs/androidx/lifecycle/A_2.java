// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: e started and f resumed activities,
// g pause sent, h stop sent, j its LifecycleRegistry.
package androidx.lifecycle;

public final class A_2 {
    public int e;
    public int f;
    public boolean g = true;
    public boolean h = true;
    public final Registry j = new Registry();

    public static final class Registry {
        public j_2 last;

        /** handleLifecycleEvent. */
        public void d(j_2 event) {
            last = event;
        }
    }
}
