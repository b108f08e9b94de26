package callara.client.android.utils.executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A pool of background threads. The queue executors below are the one-thread form of it, so their
 * tasks run in the order they were given.
 */
public class AsyncExecutor {
    private final ScheduledExecutorService mExecutor;

    private static class SingletonHolder {
        public static final AsyncExecutor INSTANCE = new AsyncExecutor(4, "async");
    }

    public static AsyncExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    protected AsyncExecutor(int threads, final String name) {
        mExecutor = Executors.newScheduledThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        mExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
