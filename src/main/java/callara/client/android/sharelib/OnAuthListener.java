package callara.client.android.sharelib;

/**
 * ShareUtils' answer to a sign-in request.
 */
public interface OnAuthListener {
    void onComplete(String platform);

    void onError(String platform, Throwable throwable);

    void onCancel(String platform);
}
