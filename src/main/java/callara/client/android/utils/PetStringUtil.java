/*
 * Resolves string resources through the shared application context, so callers need no Context.
 */
package callara.client.android.utils;

import callara.client.android.BaseApplication;

public class PetStringUtil {
    public static String getString(int resId) {
        return BaseApplication.app.getString(resId);
    }
}
