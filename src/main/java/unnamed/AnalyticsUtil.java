/*
 * Builds the common attributes sent with analytics events: app version, app label and package
 * name. It reads them through the application context that PrefsHelper holds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtil {
    /** Attributes sent with every MobclickAgent event. */
    public static Map<String, Object> getEventParams(String eventId) {
        Map<String, Object> params = new HashMap<>();
        Context context = PrefsHelper.appContext;
        // Until PrefsHelper.appContext is set, the map comes back empty instead of failing.
        if (context != null) {
            params.put("appver", getAppVersion(context));
            params.put("product", getProductName(context));
            params.put("proid", getProductId(context));
        }
        return params;
    }

    public static String getAppVersion(Context context) {
        try {
            // The manifest's versionName, or "" if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getProductId(Context context) {
        return context.getPackageName();
    }

    public static String getProductName(Context context) {
        // loadLabel gives the label the launcher shows, which may be localized.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
