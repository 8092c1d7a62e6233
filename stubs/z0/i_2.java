// Stand-in for an unidentified library task whose d is the executor it reposts itself on
// (app.prisaren.TaskRunnable's default case; nothing in the project builds that case).
package z0;

public final class i_2 {
    public Object d;
}
