// Stand-in for AbstractResolvableFuture's static members: the null sentinel and the atomic setter.
package futures;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import executors.SettableResult;

public final class Sync {
    public static final Object NULL_VALUE = new Object();
    public static final Sync ATOMIC_HELPER = new Sync();
    private static final AtomicReferenceFieldUpdater<SettableResult, Object> VALUE =
            AtomicReferenceFieldUpdater.newUpdater(SettableResult.class, Object.class, "value");

    public boolean compareAndSetValue(SettableResult future, Object expect, Object update) {
        return VALUE.compareAndSet(future, expect, update);
    }

    public static void complete(SettableResult future) {
        Object value = future.value;
        future.complete(value == NULL_VALUE ? null : value);
    }
}
