// Stand-in for datatransport's CctTransportBackend: decorates an event with the device's metadata.
package backend;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import event.EventContext;

public final class Backend {
    public EventContext transform(EventContext event) {
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        metadata.put("device", Build.DEVICE);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("tz-offset", String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000));
        metadata.put("country", Locale.getDefault().getCountry());
        metadata.put("locale", Locale.getDefault().getLanguage());
        return new EventContext(metadata);
    }
}
