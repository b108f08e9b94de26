/*
 * Wraps ShareSDK so that callers name a platform by one of the constants below and get answers
 * through the sharelib listeners. Each platform action follows the same order: look the platform
 * up with ShareSDK.getPlatform, set a PlatformActionListener on it, then start authorize, showUser
 * or share. The SDK's callbacks are then turned into calls on the caller's listener, keyed by
 * platform.getName(). The SMS share is the one path that bypasses the SDK and goes through an
 * Android intent instead.
 */
package callara.client.android.sharelib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Shares and account calls for Weibo, QQ, QZone, WeChat and WeChat Moments through the share SDK.
 */
public class ShareUtils {
    /**
     * Names used to look platforms up in ShareSDK.
     */
    public static final String SINA_WEIBO = "SinaWeibo";
    public static final String QQ = "QQ";
    public static final String QZONE = "QZone";
    public static final String WECHAT = "Wechat";
    public static final String WECHAT_MOMENTS = "WechatMoments";

    /**
     * Each outcome carries the platform's name. OnAuthListener reuses this interface for sign-in.
     */
    public interface PlatformShareListener {
        void onComplete(String platform);

        void onError(String platform, Throwable throwable);

        void onCancel(String platform);
    }

    /**
     * INSTANCE is built the first time getInstance touches this holder class. JVM class
     * initialisation makes that happen once, even when several threads call at the same time.
     */
    private static class SingletonHolder {
        public static final ShareUtils INSTANCE = new ShareUtils();
    }

    public static ShareUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ShareUtils() {
    }

    public boolean checkWeiboClientValid(Activity activity) {
        return ShareSDK.getPlatform(SINA_WEIBO).isClientValid();
    }

    public boolean checkQQClientValid(Activity activity) {
        return ShareSDK.getPlatform(QQ).isClientValid();
    }

    public boolean checkWechatClientValid(Activity activity) {
        return ShareSDK.getPlatform(WECHAT).isClientValid();
    }

    public boolean checkQzoneClientValid(Activity activity) {
        return ShareSDK.getPlatform(QZONE).isClientValid();
    }

    /**
     * These answer synchronously from the SDK's sign-in state. The ...TokenExpired methods below
     * report the same isAuthValid result through a listener.
     */
    public boolean checkWeiboToken(Activity activity) {
        return ShareSDK.getPlatform(SINA_WEIBO).isAuthValid();
    }

    public boolean checkQZoneToken(Activity activity) {
        return ShareSDK.getPlatform(QZONE).isAuthValid();
    }

    public boolean checkQQToken(Activity activity) {
        return ShareSDK.getPlatform(QQ).isAuthValid();
    }

    public boolean checkWechatToken(Activity activity) {
        return ShareSDK.getPlatform(WECHAT).isAuthValid();
    }

    public void checkSinaTokenExpired(Activity activity, OnCheckTokenListener listener) {
        checkTokenExpired(SINA_WEIBO, listener);
    }

    public void checkQQTokenExpired(Activity activity, OnCheckTokenListener listener) {
        checkTokenExpired(QQ, listener);
    }

    public void checkWechatTokenExpired(Activity activity, OnCheckTokenListener listener) {
        checkTokenExpired(WECHAT, listener);
    }

    /**
     * With a null listener nothing is looked up. Otherwise exactly one callback runs, on the
     * calling thread, before this method returns.
     */
    private void checkTokenExpired(String platform, OnCheckTokenListener listener) {
        if (listener == null) {
            return;
        }
        if (ShareSDK.getPlatform(platform).isAuthValid()) {
            listener.onTokenValid(platform);
        } else {
            listener.onTokenExpired(platform);
        }
    }

    public void sinaAuth(Activity activity, OnAuthListener listener) {
        auth(SINA_WEIBO, listener);
    }

    public void qqAuth(Activity activity, OnAuthListener listener) {
        auth(QQ, listener);
    }

    public void qZoneAuth(Activity activity, OnAuthListener listener) {
        auth(QZONE, listener);
    }

    public void wechatAuth(Activity activity, OnAuthListener listener) {
        auth(WECHAT, listener);
    }

    /**
     * The action listener is set before authorize() so the SDK's answer has a receiver. A null
     * listener is accepted because every callback in actionListener checks for it.
     */
    private void auth(String name, OnAuthListener listener) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(actionListener(listener));
        platform.authorize();
    }

    public void getSinaPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        getPlatformInfo(SINA_WEIBO, listener);
    }

    public void getQQPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        getPlatformInfo(QQ, listener);
    }

    public void getWeChatPlatformInfo(Activity activity, OnGetPlatformAccountInfoListener listener) {
        getPlatformInfo(WECHAT, listener);
    }

    /**
     * Unlike actionListener, a cancel is reported here as onError with a null throwable. Listeners
     * must therefore allow throwable to be null.
     */
    private void getPlatformInfo(String name, final OnGetPlatformAccountInfoListener listener) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (listener != null) {
                    listener.onComplete(platform.getName(), result);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (listener != null) {
                    listener.onError(platform.getName(), throwable);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (listener != null) {
                    listener.onError(platform.getName(), null);
                }
            }
        });
        platform.showUser(null);
    }

    /**
     * No title or link is set for Weibo, only text and a local image path.
     */
    public void shareToWeibo(Activity activity, String text, String imagePath, PlatformShareListener listener) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setImagePath(imagePath);
        share(SINA_WEIBO, params, listener);
    }

    /**
     * isLocal decides whether image is sent as a device path or as a web address; see makeParams.
     */
    public void shareToQQ(Activity activity, String title, String text, String image, String url, boolean isLocal, PlatformShareListener listener) {
        share(QQ, makeParams(title, text, image, url, isLocal), listener);
    }

    public void shareToQZone(Activity activity, String title, String text, String image, String url, boolean isLocal, PlatformShareListener listener) {
        share(QZONE, makeParams(title, text, image, url, isLocal), listener);
    }

    /**
     * WeChat always passes isLocal true, so imagePath is set as a file path and never as an image
     * URL.
     */
    public void shareToWechat(Activity activity, String title, String text, String imagePath, String url, int shareType, PlatformShareListener listener) {
        share(WECHAT, makeParams(title, text, imagePath, url, true), listener);
    }

    public void shareToWechatMoments(Activity activity, String title, String text, String imagePath, String url, int shareType, PlatformShareListener listener) {
        share(WECHAT_MOMENTS, makeParams(title, text, imagePath, url, true), listener);
    }

    /**
     * Exactly one image field is set. With isLocal true the string becomes the image path; with
     * false the same string becomes the image URL.
     */
    private Platform.ShareParams makeParams(String title, String text, String image, String url, boolean isLocal) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(url);
        if (isLocal) {
            params.setImagePath(image);
        } else {
            params.setImageUrl(image);
        }
        return params;
    }

    /**
     * The same order as auth: the listener is set first, then the share starts.
     */
    private void share(String name, Platform.ShareParams params, PlatformShareListener listener) {
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(actionListener(listener));
        platform.share(params);
    }

    /**
     * Hands the platform's answer on to the listener, by the platform's name.
     */
    private PlatformActionListener actionListener(final PlatformShareListener listener) {
        // The action code and the result map are dropped. Only the name reported by the platform
        // reaches the listener.
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (listener != null) {
                    listener.onComplete(platform.getName());
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (listener != null) {
                    listener.onError(platform.getName(), throwable);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (listener != null) {
                    listener.onCancel(platform.getName());
                }
            }
        };
    }

    /**
     * Opens the SMS composer for the number with the text.
     */
    public void shareToShortMessage(Activity activity, String mobile, String text) {
        // A null number becomes an empty smsto: address. Without this check, string concatenation
        // would make it the text "null".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (mobile == null ? "" : mobile)));
        intent.putExtra("sms_body", text);
        // If no installed app handles ACTION_SENDTO, startActivity throws
        // ActivityNotFoundException, and that exception reaches the caller.
        activity.startActivity(intent);
    }

    /**
     * removeAccount drops the SDK's stored account for this platform.
     */
    public void clearQQAuth(Activity activity) {
        ShareSDK.getPlatform(QQ).removeAccount(true);
    }

    public void clearWeiBoAuth(Activity activity) {
        ShareSDK.getPlatform(SINA_WEIBO).removeAccount(true);
    }

    public void clearWechatAuth(Activity activity) {
        ShareSDK.getPlatform(WECHAT).removeAccount(true);
    }
}
