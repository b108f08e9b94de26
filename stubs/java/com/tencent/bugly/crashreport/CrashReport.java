/*
 * Stand-in for Bugly's crash reporter. The served SDK installs a process-wide crash handler that
 * exits the JVM and phones home, so it can't run inside the host; this one keeps the settings it
 * is given and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String sAppId;
    private static UserStrategy sStrategy;

    public static class UserStrategy {
        private String mAppChannel;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            mAppChannel = appChannel;
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
    }
}
