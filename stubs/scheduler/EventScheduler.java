// Stand-in for datatransport's DefaultScheduler: the backends by name and the event store.
package scheduler;

import java.util.Map;
import java.util.logging.Logger;

import app.provider.TaskExecutor;
import backend.Backend;

public final class EventScheduler {
    public static final Logger logger = Logger.getLogger("DefaultScheduler");
    public final Map<String, Backend> backends;
    public final TaskExecutor executor;

    public EventScheduler(Map<String, Backend> backends, TaskExecutor executor) {
        this.backends = backends;
        this.executor = executor;
    }
}
