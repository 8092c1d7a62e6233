// Stand-in for the unidentified executor of library.ExecutorTask: execute runs the given work.
package library;

public final class SimpleExecutor {
    public void execute(Runnable work) {
        work.run();
    }
}
