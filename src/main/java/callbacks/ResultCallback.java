package callbacks;

import java.util.concurrent.CountDownLatch;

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

    // Blocks until complete has been called, then returns its result.
    public Object await() throws InterruptedException {
        this.completed.await();
        return this.result;
    }
}
