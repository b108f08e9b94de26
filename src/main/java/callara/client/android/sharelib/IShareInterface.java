/*
 * Declares the sharing and account calls a host provides for Weibo, QQ, QZone and WeChat: app
 * checks, stored sign-in checks, sign-in, account lookup, sharing, SMS and sign-out. The methods
 * line up with ShareUtils' public ones, minus the Activity argument and with a few names spelled
 * differently. The boolean checks answer at once. Expiry checks, sign-in, account lookup and the
 * platform shares report back only through the listener they are given.
 */
package callara.client.android.sharelib;

/**
 * What a host offers its pages for sharing and for the platforms' accounts.
 */
public interface IShareInterface {
    /**
     * The client checks ask about the platform's app on the device. The token checks below ask
     * about a sign-in the SDK has stored.
     */
    boolean checkWeiboClientValid();

    boolean checkQQClientValid();

    boolean checkWechatClientValid();

    boolean checkQzoneClientValid();

    boolean checkWeiboToken();

    boolean checkQZoneToken();

    boolean checkQQToken();

    boolean checkWechatToken();

    /**
     * These give the same kind of answer as the token checks above, but through a listener rather
     * than a return value.
     */
    void checkWeiboTokenExpired(OnCheckTokenListener listener);

    void checkQQTokenExpired(OnCheckTokenListener listener);

    void checkWechatTokenExpired(OnCheckTokenListener listener);

    void weiboAuth(OnAuthListener listener);

    void qqAuth(OnAuthListener listener);

    void qZoneAuth(OnAuthListener listener);

    void wechatAuth(OnAuthListener listener);

    void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    /**
     * Weibo takes only text and an image path. The other platform shares also take a title and a
     * link.
     */
    void shareToWeibo(String sinaShareStr, String weiboImgPath, ShareUtils.PlatformShareListener platformShareListener);

    void shareToQQ(String qqShareTitle, String qqShareStr, String shareImgUrl, String shareUrl, boolean isLocal, ShareUtils.PlatformShareListener platformShareListener);

    void shareToQZone(String qZoneShareTitle, String qZoneShareStr, String shareImgUrl, String shareUrl, boolean isLocal, ShareUtils.PlatformShareListener platformShareListener);

    void shareToWechat(String wechatShareTitle, String wechatShareStr, String shareImage, String shareUrl, int shareType, ShareUtils.PlatformShareListener platformShareListener);

    void shareToWechatMoments(String wechatShareTitle, String wechatShareStr, String shareImage, String shareUrl, int shareType, ShareUtils.PlatformShareListener platformShareListener);

    /**
     * This takes no listener, so the caller learns nothing of the outcome.
     */
    void shareToShortMessage(String shortMessageShareMobile, String shareStr);

    void clearQQAuth();

    void clearWeiboAuth();

    void clearWechatAuth();
}
