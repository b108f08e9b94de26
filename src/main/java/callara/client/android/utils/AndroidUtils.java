/*
 * Gives the user-visible Android release name of the running device, from Build.VERSION.RELEASE.
 */
package callara.client.android.utils;

import android.os.Build;

public class AndroidUtils {
    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
