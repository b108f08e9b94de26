/*
 * Gives the app's activities shared behaviour: once-only setup and teardown hooks, a foreground
 * flag kept by onResume and onPause, and shortcuts that hand Runnables to the app's main-thread
 * and background executors.
 */
package callara.client.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Base for the app's activities: onPostCreate runs once, after the subclass's onCreate has set its
 * content view, and onRelease runs from onDestroy.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Set on the first onPostCreate(Bundle) so the no-argument hook runs at most once per
     * instance, even if the framework method runs again.
     */
    private boolean mCalledOnPostCreate;
    private boolean mVisible;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onPostCreate();
        }
    }

    protected void onPostCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onRelease();
    }

    protected void onRelease() {
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isVisible() {
        return mVisible;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Returns the application context, not this activity, so the value outlives the activity.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * A null action is ignored; otherwise the action is posted to the main thread after
     * delayMillis.
     */
    public void runOnUiThread(Runnable action, long delayMillis) {
        if (action != null) {
            MainThreadExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    public void runOnBackgroundThread(Runnable action) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().execute(action);
        }
    }
}
