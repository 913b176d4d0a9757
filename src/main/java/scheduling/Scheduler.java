package scheduling;

import execution.Executor;

/**
 * Hands each Runnable to the java.util.concurrent.Executor it was made with.
 */
public final class Scheduler implements Executor {
    public final java.util.concurrent.Executor executor;

    public Scheduler(java.util.concurrent.Executor executor) {
        this.executor = executor;
    }

    @Override // execution.Executor
    public final void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
