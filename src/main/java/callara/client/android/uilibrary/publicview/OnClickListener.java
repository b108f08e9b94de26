package callara.client.android.uilibrary.publicview;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within half a second of the last one it accepted, so
 * a double tap acts once.
 */
public abstract class OnClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        if (isNotFastClick()) {
            onClickNotFast(v);
        }
    }

    public abstract void onClickNotFast(View v);

    /**
     * True, and counted as the last accepted click, unless the last one was a moment ago.
     */
    public boolean isNotFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return true;
    }
}
