/*
 * Reads the Wi-Fi MAC address, the subscriber id, the default locale's language and the device
 * model, each call standalone and keeping no state.
 */
package callara.client.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts for the statistics. Each gives an empty string when the platform refuses it.
 */
public class DeviceUtils {
    public static String getMac(Context context) {
        // Any exception, such as a refused permission or a null manager, is caught and turned into
        // an empty string.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // The language code of the default locale, for example "en".
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = manager.getSubscriberId();
            // A null subscriber id, for example with no SIM, reads as empty, the same as a refused
            // call.
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            return "";
        }
    }
}
