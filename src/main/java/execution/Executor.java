package execution;

/**
 * Runs a Runnable, now or later.
 */
public interface Executor {
    void execute(Runnable runnable);
}
