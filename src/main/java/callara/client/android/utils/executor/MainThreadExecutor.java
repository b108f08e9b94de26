/*
 * Posts runnables to the main looper from any thread, either at once or after a delay, through one
 * shared Handler.
 */
package callara.client.android.utils.executor;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static class SingletonHolder {
        public static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    }

    public static MainThreadExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void execute(Runnable runnable) {
        // The runnable is always queued, even when called on the main thread, so it runs after the
        // current message finishes and never inline.
        mHandler.post(runnable);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        // The delay counts from the moment of posting, and the runnable still waits for whatever
        // is ahead of it in the main queue.
        mHandler.postDelayed(runnable, delayMillis);
    }
}
