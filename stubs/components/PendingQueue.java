// Stand-in for firebase-components' LazySet: providers queued until the set is materialised.
package components;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Provider;

public final class PendingQueue {
    public volatile Set<Provider<Object>> pending = ConcurrentHashMap.newKeySet();
    public volatile Set<Object> results;
}
