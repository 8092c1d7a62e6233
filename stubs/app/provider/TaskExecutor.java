// Stand-in for datatransport's event store (SQLiteEventStore, also its SynchronizationGuard): the
// persisted events of each transport context, kept in memory.
package app.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.EventContext;
import event.PendingEvent;

public final class TaskExecutor {
    public final Map<PendingEvent, List<EventContext>> events = new HashMap<>();

    /** runCriticalSection. */
    public synchronized void execute(ScheduleTask task) {
        task.run();
    }

    public synchronized void persist(PendingEvent event, EventContext context) {
        events.computeIfAbsent(event, key -> new ArrayList<>()).add(context);
    }
}
