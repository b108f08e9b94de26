package callara.client.android.sharelib;

import java.util.Map;

/**
 * ShareUtils' answer to a request for the signed-in account's details.
 */
public interface OnGetPlatformAccountInfoListener {
    void onComplete(String platform, Map<String, Object> accountInfo);

    void onError(String platform, Throwable throwable);
}
