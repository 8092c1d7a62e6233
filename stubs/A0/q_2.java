// Stand-in for the PigeonInstanceManager's finalization listener; f is the instance manager's
// Pigeon API (b2.e_2) that tells Dart of a released instance.
package A0;

public final class q_2 {
    public final Object f;

    public q_2(Object api) {
        this.f = api;
    }
}
