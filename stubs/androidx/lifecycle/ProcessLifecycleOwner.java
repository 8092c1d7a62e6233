// Stand-in for androidx.lifecycle's ProcessLifecycleOwner: the started and resumed activity
// counters, whether pause and stop were sent, and its LifecycleRegistry.
package androidx.lifecycle;

public final class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final Registry registry = new Registry();

    public static final class Registry {
        public Lifecycle.Event last;

        public void handleLifecycleEvent(Lifecycle.Event event) {
            last = event;
        }
    }
}
