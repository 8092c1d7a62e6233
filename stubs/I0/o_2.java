// Stand-in for Play services' Preconditions, with checkNotEmpty.
package I0;

public final class o_2 {
    public static String c(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
