/*
 * Reads two device states for reporting: battery charge and a short label for the active network.
 * Any exception, such as a missing system service, makes a method return its fallback, 0 or "",
 * instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

public class NetworkUtil {

    /** Battery charge in percent, 0 when unknown. */
    public static int getBatteryLevel(Context context) {
        try {
            BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // Math.max turns any negative reading into 0, so callers only see 0 to 100.
            return Math.max(0, battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        } catch (Exception e) {
            return 0;
        }
    }

    /** "WIFI", "2G", "3G", "4G", "5G", another connection's type name, or "" when offline. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is still connecting, counts as offline.
            if (info == null || !info.isConnected()) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            // Connections that are neither Wi-Fi nor mobile, such as Ethernet, report the
            // platform's type name as is.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return info.getTypeName();
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                // Any mobile subtype not listed above, including UMTS, HSPA and an unknown
                // subtype, reports "3G".
                default:
                    return "3G";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
