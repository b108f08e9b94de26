/*
 * Answers connectivity questions from ConnectivityManager's active network and names the SIM
 * operator. Both network checks go through one helper, which yields null for a null context or
 * manager.
 */
package callara.client.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active without yet being connected, for example while it is still
        // connecting; only a connected network counts.
        return info != null && info.isConnected();
    }

    /**
     * The active network's ConnectivityManager type (1 Wi-Fi, 0 mobile), or -1 with none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null ? info.getType() : -1;
    }

    public static String getSimOperatorInfo(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getSimOperatorName();
            // No SIM, or a refused call, gives an empty string rather than null.
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
