/*
 * Stand-in for the share SDK's callback, which no package registry serves: how a platform reports
 * the end of a share, a sign-in or an account request.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
