// Stand-in for datatransport's TransportContext: the backend an event goes to.
package event;

public final class PendingEvent {
    public final String backendName;

    public PendingEvent(String backendName) {
        this.backendName = backendName;
    }
}
