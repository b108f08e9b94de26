/*
 * Stand-in for the app's native signing library, which no package registry serves. It signs a
 * string with the MD5 hex digest of it, which the stub server checks.
 */
package yourpet.client.android.sign;

import android.content.Context;

import java.security.MessageDigest;

public class NativeLibUtil {
    private static final NativeLibUtil INSTANCE = new NativeLibUtil();

    public static NativeLibUtil getInstance() {
        return INSTANCE;
    }

    public String sign2(Context context, String content, int version) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
