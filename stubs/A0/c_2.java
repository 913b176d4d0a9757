// Stand-in for a transport backend of the app's event transport library: it decorates a schedule
// context with its own entries.
package A0;

import D0.f_2;

import events.ScheduleContext;

import java.util.HashMap;
import java.util.Map;

public final class c_2 implements f_2 {
    public final Map<String, String> entries;

    public c_2(Map<String, String> entries) {
        this.entries = entries;
    }

    // A new context with the given one's entries and this backend's on top.
    public ScheduleContext a(ScheduleContext context) {
        Map<String, String> decorated = new HashMap<>(context.entries);
        decorated.putAll(entries);
        return new ScheduleContext(decorated);
    }
}
