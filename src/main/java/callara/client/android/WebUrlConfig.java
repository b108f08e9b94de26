/*
 * Holds server base URLs and share codes, and rewrites web URLs. getShareFromUrl turns a cached
 * asset or a relative path into a server URL and tags it with petShareFrom. It then hands the
 * result to addCommonParams, which appends petVer and petPlat when they are missing. Each active
 * constant points at its release value.
 */
package callara.client.android;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.utils.UriUtils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WebUrlConfig {
    /**
     * HOST_RELEASE is a compile-time constant, so this qualified forward reference reads its
     * literal value and not null.
     */
    public static final String HOST = WebUrlConfig.HOST_RELEASE;

    private static final String HOST_TEST = "http://appclient.petapp-test.example";

    private static final String HOST_RELEASE = "http://appclient.petapp.example";

    public static final String HOST_STATISTICS = WebUrlConfig.HOST_STATISTICS_RELEASE_SERVER;

    public static final String HOST_STATISTICS_RELEASE_SERVER = "http://stats.petapp.example";
    public static final String HOST_STATISTICS_TEST_SERVER = "http://www.petapp-test.example:8087";

    public static final String WEB_INDEX_PAGE = "http://www.petsite.example/";

    public static final String WEB_SERVER = WebUrlConfig.WEB_SERVER_RELEASE;
    public static final String WEB_SERVER_TEST = "http://www.petapp-test.example";
    public static final String WEB_SERVER_RELEASE = "http://www.petapp.example";

    public static final String ABOUT_WEB = "http://www.petapp.example/wap/";
    public static final String ABOUT_WEB_PAGE = "http://www.petsite.example/wap/";

    public static final String WEB_HELP = "/app/book/help/help.html";

    /**
     * Share source codes. They are not final, so other code can reassign them.
     */
    public static int SHARE_FROM_YCW = 1;
    public static int SHARE_FROM_WEIBO = 2;
    public static int SHARE_FROM_QQ = 3;
    public static int SHARE_FROM_WECHAT = 4;
    public static int SHARE_FROM_WECHAT_MOMENTS = 5;
    public static int SHARE_FROM_QZONE = 6;
    public static int SHARE_FROM_MOBILE = 7;

    public static String addCommonParams(String url) {
        Uri uri = UriUtils.parseUri(url);
        if(uri==null) {
            return url;
        }
        // Only URLs whose scheme starts with http, which includes https, are changed; unparseable
        // ones and other schemes come back unchanged.
        if(uri.getScheme()==null||!uri.getScheme().startsWith("http")) {
            return url;
        }
        // A last path segment without a dot is also left alone, while a URL with no path segment
        // goes on.
        if(uri.getLastPathSegment()!=null&&!uri.getLastPathSegment().contains(".")) {
            return url;
        }
        // Only the keys of the existing query are checked, so petVer or petPlat is never added
        // twice; the encoded values are not used.
        Map<String, String> params = new LinkedHashMap<String, String>();
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if(queryParameterNames!=null&&!queryParameterNames.isEmpty()) {
            for(String key : queryParameterNames) {
                String value = URLEncoder.encode(uri.getQueryParameter(key));
                params.put(key, value);
            }
        }

        StringBuilder sb = new StringBuilder(url);
        if(url.contains("?")) {
            if(!params.containsKey("petVer")) {
                sb.append("&petVer=").append(String.valueOf(100));
            }
            if(!params.containsKey("petPlat")) {
                sb.append("&petPlat=").append(String.valueOf(1));
            }
        } else {
            if(!params.containsKey("petVer")) {
                if (sb.toString().contains("?")) {
                    sb.append("&petVer=").append(String.valueOf(100));
                } else {
                    sb.append("?petVer=").append(String.valueOf(100));
                }
            }
            if(!params.containsKey("petPlat")) {
                if (sb.toString().contains("?")) {
                    sb.append("&petPlat=").append(String.valueOf(1));
                } else {
                    sb.append("?petPlat=").append(String.valueOf(1));
                }
            }
        }

        return sb.toString();
    }

    public static String getShareFromUrl(String originalUrl, int from) {
        if (TextUtils.isEmpty(originalUrl)) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            // A cached asset file prefix is replaced by WEB_SERVER, and a URL naming no known
            // server is treated as a path and gets WEB_SERVER in front.
            String dir = "file://" + BaseApplication.app.getCacheDir() + "/" + "assets";
            if(originalUrl.contains(dir)) {
                originalUrl = originalUrl.replaceAll(dir, WebUrlConfig.WEB_SERVER);
            } else if(!originalUrl.contains(WebUrlConfig.WEB_SERVER_TEST)&&!originalUrl.contains(WebUrlConfig.WEB_SERVER)&&!originalUrl.contains(WebUrlConfig.WEB_INDEX_PAGE)) {
                builder.append(WebUrlConfig.WEB_SERVER);
            }
            // Example: WEB_HELP with from 4 becomes WEB_SERVER plus the path plus ?petShareFrom=4,
            // and addCommonParams then appends &petVer=100&petPlat=1.
            if (originalUrl.contains("?")) {
                builder.append(originalUrl).append("&petShareFrom=").append(from);
            } else {
                builder.append(originalUrl).append("?petShareFrom=").append(from);
            }
            return addCommonParams(builder.toString());
        }
    }
}
