/*
 * Puts a drawable above a TextView's text, either from a Drawable or from a resource id that is
 * looked up and passed on to the first form.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ViewUtils {
    public static void setTopDrawable(TextView textView, Drawable drawable) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so its bounds are
            // set to its intrinsic size here; a null drawable just clears the top slot.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    public static void setTopDrawable(TextView textView, int drawableResId) {
        setTopDrawable(textView, textView.getResources().getDrawable(drawableResId));
    }
}
