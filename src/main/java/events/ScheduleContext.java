package events;

import java.util.Map;

/**
 * What a transport backend decorates before an event is scheduled. entries holds what decorating
 * added.
 */
public final class ScheduleContext {
    public final Map<String, String> entries;

    public ScheduleContext(Map<String, String> entries) {
        this.entries = entries;
    }
}
