// Stand-in for firebase-common's resolvable future (androidx.concurrent's AbstractResolvableFuture
// as DelegatingScheduledFuture uses it): value is set once, then the future completes.
package executors;

import java.util.concurrent.CompletableFuture;

public class SettableResult<V> extends CompletableFuture<V> {
    public volatile Object value;
}
