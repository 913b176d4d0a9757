package dispatch;

import D0.f_2;

import events.ScheduleContext;
import events.TransportEvent;

import scheduling.Scheduler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * The transport backends by name, the scheduler that runs their events, and the events scheduled
 * so far, each with the context its backend decorated.
 */
public final class PluginHost {
    public static Logger LOGGER = Logger.getLogger(PluginHost.class.getName());

    public final Map<String, f_2> backends;
    public final Scheduler scheduler;
    public final List<Map.Entry<TransportEvent, ScheduleContext>> scheduled = new CopyOnWriteArrayList<>();

    public PluginHost(Map<String, f_2> backends, Scheduler scheduler) {
        this.backends = backends;
        this.scheduler = scheduler;
    }
}
