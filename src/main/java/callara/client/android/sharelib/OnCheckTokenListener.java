package callara.client.android.sharelib;

/**
 * ShareUtils' answer to a token-expiry check.
 */
public interface OnCheckTokenListener {
    void onTokenValid(String platform);

    void onTokenExpired(String platform);
}
