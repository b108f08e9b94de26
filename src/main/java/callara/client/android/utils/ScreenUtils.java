/*
 * Describes the screen as one string of its width and height in pixels, read from the display
 * metrics of the context's resources.
 */
package callara.client.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Width and height in pixels, e.g. "1080*1920".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
