/*
 * A separate one-thread executor named async-queue-http, so HTTP tasks queue behind each other but
 * not behind the tasks on async-queue.
 */
package callara.client.android.utils.executor;

/**
 * Another ordered background thread, for HTTP work.
 */
public class AsyncQueueExecutorWithHttp extends AsyncExecutor {
    private static class SingletonHolder {
        public static final AsyncQueueExecutorWithHttp INSTANCE = new AsyncQueueExecutorWithHttp();
    }

    public static AsyncQueueExecutorWithHttp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AsyncQueueExecutorWithHttp() {
        super(1, "async-queue-http");
    }
}
