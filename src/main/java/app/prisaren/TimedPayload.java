package app.prisaren;

import java.io.Serializable;
import java.net.URL;

/**
 * The two constructors take their arguments in different orders. payload holds either a String or
 * a URL.
 */
public final class TimedPayload {

    public final int code;
    public final Serializable payload;
    public final long timestamp;

    public TimedPayload(long timestamp, String payload, int code) {
        this.timestamp = timestamp;
        this.payload = payload;
        this.code = code;
    }

    public TimedPayload(int code, URL payload, long timestamp) {
        this.code = code;
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
