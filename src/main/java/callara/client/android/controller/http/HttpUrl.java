/*
 * Public static, non-final endpoint addresses for start ads, recommendation ads, the version check
 * and a stats interface; they can be reassigned at runtime.
 */
package callara.client.android.controller.http;

public class HttpUrl {
    /** 获取开机广告 */
    public static String URL_getStartAds = "http://appclient.example/system/getStartAds";
    /** 获取推荐列表广告 */
    public static String URL_getRecommendAds = "http://appclient.example/system/getRecommendAds";
    /** 检查版本 */
    public static String URL_checkVersion = "http://appclient.example/system/checkVersion";

    public static String URL_Interface = "http://stats.example/interface";
}
