// Stand-in for datatransport's clock of the given kind (1 = the wall clock).
package I0;

public final class f_2 {
    public final int kind;

    public f_2(int kind) {
        this.kind = kind;
    }
}
