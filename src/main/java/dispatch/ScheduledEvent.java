package dispatch;

import events.ScheduleContext;
import events.TransportEvent;

import java.util.AbstractMap;

/**
 * Runs on the host's scheduler. kind selects the branch in run; kind 0 stores the event with its
 * decorated context in the host's list.
 */
public final class ScheduledEvent implements Runnable {
    public final int kind;
    public final Object payload1;
    public final Object payload2;
    public final Object payload3;

    public ScheduledEvent(PluginHost host, TransportEvent event, ScheduleContext decorated, int kind) {
        this.kind = kind;
        this.payload1 = host;
        this.payload2 = event;
        this.payload3 = decorated;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 0) {
            ((PluginHost) this.payload1).scheduled.add(
                new AbstractMap.SimpleImmutableEntry<>((TransportEvent) this.payload2, (ScheduleContext) this.payload3));
        }
    }
}
