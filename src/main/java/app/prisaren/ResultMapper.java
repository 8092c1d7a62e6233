package app.prisaren;

import java.util.Arrays;

/**
 * Callback whose result depends on kind. Kinds 0 to 2 format a Byte as two lowercase hex digits.
 * All other kinds cast the event to kotlin.Result, and only kind 3 returns a non-null value.
 */
public final class ResultMapper implements kotlin.jvm.functions.Function1 {
    // Selects which of the bundled callbacks this instance performs.
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object event) {
        switch (this.kind) {
            case 0: {
                Byte value = (Byte) event;
                // Throws NullPointerException on a null event. A non-Byte event fails the cast
                // first.
                value.byteValue();
                // A negative byte is formatted as its unsigned value, so 10 gives "0a" and -1
                // gives "ff".
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 1: {
                Byte value = (Byte) event;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 2: {
                Byte value = (Byte) event;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(new Object[]{value}, 1));
            }
            case 3: {
                kotlin.Result result = (kotlin.Result) event;
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                kotlin.Result result = (kotlin.Result) event;
                return null;
            }
            case 5: {
                kotlin.Result result = (kotlin.Result) event;
                return null;
            }
            case 6: {
                kotlin.Result result = (kotlin.Result) event;
                return null;
            }
            case 7: {
                kotlin.Result result = (kotlin.Result) event;
                return null;
            }
            // Covers kind 8 and any kind not listed above.
            default: {
                kotlin.Result result = (kotlin.Result) event;
                return null;
            }
        }
    }
}
