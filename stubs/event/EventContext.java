// Stand-in for datatransport's EventInternal: an event's metadata.
package event;

import java.util.Map;

public final class EventContext {
    public final Map<String, String> metadata;

    public EventContext(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
