/*
 * Stand-in for the share SDK's entry point, which no package registry serves. It keeps the
 * application context and hands out the platforms that ShareUtils names.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * "SinaWeibo", "QQ", "QZone", "Wechat" or "WechatMoments".
     */
    public static Platform getPlatform(String name) {
        return new Platform(sContext, name);
    }
}
