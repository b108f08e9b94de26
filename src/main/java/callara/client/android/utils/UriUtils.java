/*
 * Wraps Uri.parse so callers get null, rather than an exception or a parse of nothing, when the
 * input is empty.
 */
package callara.client.android.utils;

import android.net.Uri;

public class UriUtils {
    /**
     * Null for an empty or unparsable string.
     */
    public static Uri parseUri(String uriString) {
        if (StringUtils.isEmpty(uriString)) {
            return null;
        }
        try {
            return Uri.parse(uriString);
        } catch (Exception e) {
            return null;
        }
    }
}
