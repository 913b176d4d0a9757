package events;

/**
 * An event to be sent through the transport backend registered under backendName.
 */
public final class TransportEvent {
    public final String backendName;

    public TransportEvent(String backendName) {
        this.backendName = backendName;
    }
}
