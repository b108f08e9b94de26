/*
 * A single shared executor with one daemon thread named async-queue, separate from AsyncExecutor's
 * four-thread pool, so its tasks never run at the same time.
 */
package callara.client.android.utils.executor;

/**
 * One background thread: tasks run in order.
 */
public class AsyncQueueExecutor extends AsyncExecutor {
    private static class SingletonHolder {
        public static final AsyncQueueExecutor INSTANCE = new AsyncQueueExecutor();
    }

    public static AsyncQueueExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to reach it.
     */
    private AsyncQueueExecutor() {
        super(1, "async-queue");
    }
}
