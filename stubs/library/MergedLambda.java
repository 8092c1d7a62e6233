// Stand-in for an unidentified merged lambda class; only its kind 24 is reached (TaskRunnable's
// default case, which nothing in the project builds), and that body is not known.
package library;

public final class MergedLambda implements Runnable {
    public final int kind;
    public final Object target;

    public MergedLambda(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
