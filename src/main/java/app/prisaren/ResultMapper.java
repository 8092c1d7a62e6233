package app.prisaren;

import java.util.Arrays;

/**
 * Callback whose result depends on kind. Kinds 0 to 2 format a Byte as two lowercase hex digits.
 * All other kinds cast the event to e2.e_2, and only kind 3 returns a non-null value.
 */
public final class ResultMapper implements o2.l_2 {
    // Selects which of the bundled callbacks this instance performs.
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override // o2.l_2
    public final Object j(Object event) {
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
                e2.e_2 result = (e2.e_2) event;
                int ignored = b2.f_2.e;
                return e2.h_2.a;
            }
            case 4: {
                e2.e_2 result = (e2.e_2) event;
                return null;
            }
            case 5: {
                e2.e_2 result = (e2.e_2) event;
                int ignored = b2.U_2.h;
                return null;
            }
            case 6: {
                e2.e_2 result = (e2.e_2) event;
                int ignored = b2.Y_2.d;
                return null;
            }
            case 7: {
                e2.e_2 result = (e2.e_2) event;
                int ignored = b2.a0_2.c;
                return null;
            }
            // Covers kind 8 and any kind not listed above.
            default: {
                e2.e_2 result = (e2.e_2) event;
                int ignored = b2.e0_2.h;
                return null;
            }
        }
    }
}
