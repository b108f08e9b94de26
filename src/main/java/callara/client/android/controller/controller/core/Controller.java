/*
 * Carries one operation's listener and its varargs parameters, plus a tag fixed when the object is
 * made; the listener can be replaced later through setListener.
 */
package callara.client.android.controller.controller.core;

public class Controller {
    private boolean                 isCancel;
    /**
     * Volatile so that a listener set on one thread is seen by reads on another.
     */
    private volatile Listener<?>    mListener;
    private Object[]                mParams;
    private final String            mTag;

    public Controller(Listener<?> listener, Object... params) {
        mListener = listener;
        mParams = params;
        // The tag is the nanoTime reading as decimal text, so a reading of 123456789 becomes
        // "123456789".
        mTag = String.valueOf(System.nanoTime());
    }

    public Object[] getParams() {
        return mParams;
    }

    public Listener<?> getListener() {
        return mListener;
    }

    public void setListener(Listener<?> listener) {
        this.mListener = listener;
    }

    private void clearListener() {
        if (mListener != null) {
            mListener = null;
        }
    }

    public boolean isCancel() {
        return isCancel;
    }

    public String getTag() {
        return mTag;
    }
}
