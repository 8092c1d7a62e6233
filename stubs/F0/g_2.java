// Stand-in for datatransport's uptime clock.
package F0;

public final class g_2 {
}
