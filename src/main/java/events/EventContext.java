package events;

/**
 * The context an event was raised in. Declares no members.
 */
public class EventContext {
}
