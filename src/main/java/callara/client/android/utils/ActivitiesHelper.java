package callara.client.android.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the last resumed activity; BaseApplication's lifecycle callbacks feed it.
 */
public class ActivitiesHelper {
    private WeakReference<Activity> mTopActivity;

    private static class SingletonHolder {
        public static final ActivitiesHelper INSTANCE = new ActivitiesHelper();
    }

    public static ActivitiesHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTopActivity(Activity activity) {
        mTopActivity = new WeakReference<Activity>(activity);
    }

    public void removeActivity(Activity activity) {
        if (mTopActivity != null && mTopActivity.get() == activity) {
            mTopActivity = null;
        }
    }

    /**
     * The last resumed activity that is still alive, or null.
     */
    public Activity getTopActivity() {
        Activity activity = mTopActivity != null ? mTopActivity.get() : null;
        return activity != null && !activity.isFinishing() ? activity : null;
    }
}
