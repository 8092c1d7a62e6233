// Stand-in for datatransport DefaultScheduler's critical section: persist the event. (The real one
// also schedules an upload job, which has nothing to upload to here.)
package app.provider;

import event.EventContext;
import event.PendingEvent;
import scheduler.EventScheduler;

public final class ScheduleTask implements Runnable {
    public final EventScheduler scheduler;
    public final PendingEvent event;
    public final EventContext context;

    public ScheduleTask(EventScheduler scheduler, PendingEvent event, EventContext context) {
        this.scheduler = scheduler;
        this.event = event;
        this.context = context;
    }

    @Override
    public void run() {
        scheduler.executor.persist(event, context);
    }
}
