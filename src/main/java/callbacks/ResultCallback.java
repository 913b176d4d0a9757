package callbacks;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Records the first result it is completed with. Later completions are ignored.
 */
public class ResultCallback {
    private final CountDownLatch completed = new CountDownLatch(1);
    private Object result;

    public synchronized void complete(Object result) {
        if (this.completed.getCount() == 0) {
            return;
        }
        this.result = result;
        this.completed.countDown();
    }

    // Waits until complete has been called, then returns its result.
    public Object await(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (!this.completed.await(timeout, unit)) {
            throw new TimeoutException("Not completed");
        }
        return this.result;
    }
}
