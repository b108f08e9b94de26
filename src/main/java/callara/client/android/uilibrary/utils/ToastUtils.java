/*
 * Shows a toast with the given text, short by default; a null context makes either call do nothing
 * instead of failing.
 */
package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        if (context != null) {
            Toast.makeText(context, text, duration).show();
        }
    }
}
