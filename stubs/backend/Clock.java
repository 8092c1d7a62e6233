// Stand-in for datatransport's clock of the given kind (1 = the wall clock).
package backend;

public final class Clock {
    public final int kind;

    public Clock(int kind) {
        this.kind = kind;
    }
}
