// Stand-in for the Firebase SDK's AutoInit event handler (data collection default changes).
package u1;

public final class o_2 {
    public final L1.b_2 a;

    public o_2(L1.b_2 autoInit) {
        this.a = autoInit;
    }
}
