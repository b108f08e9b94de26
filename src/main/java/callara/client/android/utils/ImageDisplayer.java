/*
 * Turns a base image URL into size or format variants by appending a fixed suffix, and picks a
 * WebP variant for sharing from the screen width in pixels. Every helper returns an empty string
 * when the URL is null or empty, so no caller gets a bare suffix. The helpers are static and keep
 * no state.
 */
package callara.client.android.utils;

import android.content.Context;
import android.text.TextUtils;

public class ImageDisplayer {
    /**
     * The private constructor stops instances; callers use the static helpers only.
     */
    private ImageDisplayer(){}

    public static String useWebpShareImage(Context context, String shareContentUrl) {
        String imageUrlForShare;
        // The width comes from the current display metrics, so the same device can get a different
        // variant when it is rotated.
        int screenImageResolution = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 gives the "_webp" URL, 800 gives "_webp720", and 480 gives
        // "_webp480".
        if (screenImageResolution >= 960) {
            imageUrlForShare = getWebPPicUrl(shareContentUrl);
        } else if (screenImageResolution >= 720) {
            imageUrlForShare = getWebP720PicUrl(shareContentUrl);
        } else {
            imageUrlForShare = getWebP480PicUrl(shareContentUrl);
        }
        return imageUrlForShare;
    }

    public static String getSS300PicUrl(String picUrl) {
        // A null or empty URL yields "" and not "null_ss300" or "_ss300".
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_ss300";
    }

    public static String getSS600PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_ss600";
    }

    public static String getS60PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_s60";
    }

    public static String getS100PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_s100";
    }

    public static String getS150PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_s150";
    }

    public static String getWebP720PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp720";
    }

    public static String getWebP640PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp640";
    }

    public static String getWebP480PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp480";
    }

    public static String getWebP160PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp160";
    }

    public static String getWebP320PicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp320";
    }

    public static String getWebPPicUrl(String picUrl) {
        return TextUtils.isEmpty(picUrl) ? "" : picUrl + "_webp";
    }
}
