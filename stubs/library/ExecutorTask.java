// Stand-in for an unidentified library task whose executor it reposts itself on
// (app.prisaren.TaskRunnable's default case; nothing in the project builds that case).
package library;

public final class ExecutorTask {
    public Object executor;
}
