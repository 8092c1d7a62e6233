// Stand-in for an unidentified merged lambda class; only its kind 24 is reached (TaskRunnable's
// default case, which nothing in the project builds), and that body is not known.
package A1;

public final class g_2 implements Runnable {
    public final int kind;
    public final Object target;

    public g_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
