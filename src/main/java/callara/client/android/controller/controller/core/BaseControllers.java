/*
 * Turns a Callable into a tracked call: execute returns a Controller at once, while the Callable
 * runs on the shared AsyncQueueExecutor. Its result or failure is then posted back through
 * MainThreadExecutor.
 */
package callara.client.android.controller.controller.core;

import callara.client.android.utils.ClientException;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.concurrent.Callable;

/**
 * Runs each call on one background queue, in the order the calls were made, and delivers to its
 * Listener on the main thread: onStart, then onNext and onComplete, or onError.
 */
public class BaseControllers {

    protected <T> Controller execute(final Listener<T> listener, final Callable<T> call, Object... params) {
        final Controller controller = new Controller(listener, params);
        // onStart is posted before the work is queued, so it is handed to the main thread ahead of
        // any result.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(controller);
                }
            }
        });
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The work runs even with a null listener; only the deliveries are skipped.
                try {
                    final T result = call.call();
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onNext(controller, result);
                                listener.onComplete(controller);
                            }
                        }
                    });
                } catch (Throwable e) {
                    // Any Throwable, Errors included, ends up as a ClientException. One that
                    // already is a ClientException, such as an HTTP status failure, is passed on
                    // unchanged.
                    final ClientException error = e instanceof ClientException ? (ClientException) e : new ClientException(e);
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(controller, error);
                            }
                        }
                    });
                }
            }
        });
        return controller;
    }
}
