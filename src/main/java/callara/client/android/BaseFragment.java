/*
 * Base fragment that adds lifecycle hooks, page analytics, a refresh on network recovery and
 * thread helpers for subclasses. The first onResume calls onPostCreate once, and every onResume
 * calls onCheckData. A connectivity receiver is registered in onResume and removed in onPause; it
 * calls onCheckData again when the network goes from unavailable to available. onDestroy calls
 * onRelease, which resets the once-only flag. The runOn* methods hand non-null Runnables to shared
 * executors.
 */
package callara.client.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public class BaseFragment extends Fragment {
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Network state from the last check, first set in onCreate. Only a change from offline to
     * online triggers a refresh.
     */
    private boolean mLastNetworkStatus;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    /**
     * Guards onPostCreate so it runs on the first onResume only; onRelease clears it.
     */
    private boolean mCalledOnPostCreate;
    private View mRootView;

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    public Context getContext() {
        // Always returns an application-level context: the activity's one while attached,
        // otherwise the static application instance.
        return getActivity() != null ? getActivity().getApplicationContext() : BaseApplication.app;
    }

    /**
     * Runs on every resume and creates a new receiver each time; onPause unregisters it, so
     * registrations stay paired. Any exception, such as getActivity() returning null, is caught
     * and ignored.
     */
    private void registerNetworkReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            filter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            getActivity().registerReceiver(mNetworkBroadcastReceiver, filter);
        } catch(Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Running onPostCreate here rather than in onCreate means subclasses already have the
        // views built in onViewCreated.
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onPostCreate();
        }
        onCheckData();
        registerNetworkReceiver();
    }

    protected void onPostCreate() {
    }

    protected void onCheckData() {
    }

    public void checkData() {
        onCheckData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that isn't
            // registered; the catch absorbs that case and a null activity.
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch(Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onRelease();
    }

    protected void onRelease() {
        mCalledOnPostCreate = false;
    }

    /**
     * Checks attachment again when the runnable runs on the UI thread, so it is dropped if the
     * fragment detached in between.
     */
    protected void runOnUiThread(final Runnable runnable) {
        if (runnable != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    public void runOnUiThread(Runnable action, long delayMillis) {
        if(action != null) {
            MainThreadExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    public void runOnBackgroundThread(Runnable action) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().execute(action);
        }
    }

    public void runOnBackgroundThread(Runnable action, long delayMillis) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    public void runOnAsyncThread(Runnable action) {
        if (action != null) {
            AsyncExecutor.getInstance().execute(action);
        }
    }

    public void runOnAsyncThread(Runnable action, long delayMillis) {
        if (action != null) {
            AsyncExecutor.getInstance().executeDelayed(action, delayMillis);
        }
    }

    // Re-checks data when the network becomes available again
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Example: false at the last check and true now calls onCheckData; true to true,
                // or any change to false, only updates the stored state.
                if (!mLastNetworkStatus && currentNetworkStatus) {
                    onCheckData();
                }
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }
}
