/*
 * Reads the device id, Wi-Fi MAC address and carrier name for the user agent. Each method catches
 * exceptions and turns null into "".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device identifiers for the user agent; each answers "" rather than throwing.
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {

    // The IMEI is tried first; if it is empty or refused, ANDROID_ID is used instead.
    public static String getDeviceId(Context context) {
        try {
            // Android 10+ refuses the IMEI to ordinary apps (SecurityException)
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            // fall through to ANDROID_ID
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // On Android 8 and later, ANDROID_ID differs for each app signing key on the same
            // device.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is taken from the application context rather than the caller's
            // context.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // Android 6+ answers this fixed placeholder, which identifies no device
            return mac == null || "02:00:00:00:00:00".equals(mac) ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCarrierName(Context context) {
        try {
            String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            // The name can be empty, for example with no SIM or no network registration.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
