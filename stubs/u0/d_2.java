// Stand-in for datatransport's CreationContextFactory: a context with its two clocks.
package u0;

import android.content.Context;

public final class d_2 {
    public final Context context;
    public final I0.f_2 wallClock;
    public final F0.g_2 monotonicClock;

    public d_2(Context context, I0.f_2 wallClock, F0.g_2 monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
