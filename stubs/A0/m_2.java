// Stand-in for the unidentified executor of z0.i_2: f runs the given work.
package A0;

public final class m_2 {
    public void f(Runnable work) {
        work.run();
    }
}
