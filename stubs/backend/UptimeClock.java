// Stand-in for datatransport's uptime clock.
package backend;

public final class UptimeClock {
}
