package callara.client.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

public class Helper {
    private static Typeface sTypeface;
    private static Application sCheckedApplication;

    /**
     * The default colour when the string does not parse.
     */
    public static int parseColor(String colorString, int defaultColor) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            return defaultColor;
        }
    }

    /**
     * The app's one typeface, made once. No font file ships, so it is the system's default.
     */
    public static Typeface getCustomTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.DEFAULT;
        }
        return sTypeface;
    }

    /**
     * False the first time in a run of the application and true after, so an optional update is
     * offered once.
     */
    public static synchronized boolean isCheckedVersion(Activity activity) {
        boolean checked = sCheckedApplication == activity.getApplication();
        sCheckedApplication = activity.getApplication();
        return checked;
    }
}
