package callara.client.android.utils;

import android.graphics.Paint;
import android.text.TextUtils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * The width in pixels that the text takes at the given text size.
     */
    public static float getTextWidth(String text, float textSize) {
        if (isEmpty(text)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }
}
