// Stand-in for datatransport's CreationContextFactory: a context with its two clocks.
package backend;

import android.content.Context;

public final class CreationContextFactory {
    public final Context context;
    public final Clock wallClock;
    public final UptimeClock monotonicClock;

    public CreationContextFactory(Context context, Clock wallClock, UptimeClock monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
