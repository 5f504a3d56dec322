/*
 * Keeps the device's last position in static fields, starting from fixed default coordinates, and
 * turns it into an address. Once enabled, requestLocation takes the newest last-known fix from GPS
 * or network. If there is none, it asks the first enabled provider for one new fix. located stores
 * the fix and passes it to getAddress, which asks AddressUtil for a single address. Every outcome
 * reaches the callback with a code, a message and an address that is "" on failure.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.torvovo.gps.model.response.ResRegeocode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device's own position: the last fix (Beijing until one arrives) and its address.
 */
public class DefaultLocation {

    /**
     * Overwritten by each fix in located; until the first one arrives, readers see these defaults.
     */
    public static double latitude = 39.908823;
    public static double longitude = 116.397470;
    public static int locationType = 0;

    /**
     * False until setEnabled(true), and while false requestLocation fails without touching the
     * location service.
     */
    private static boolean enabled;

    public interface LocationCallback {
        void onLocated(int code, String msg, String address);
    }

    public interface AddressCallback {
        void onResult(int errId, String msg, String address);
    }

    /** Locating stays off until the user has agreed at start. */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Fixes the device (last known, else one new fix), stores it, and answers its address. */
    @SuppressLint("MissingPermission")
    public static void requestLocation(final Context context, int type, String tag, final LocationCallback callback) {
        if (!enabled) {
            callback.onLocated(-1, "定位未开启", "");
            return;
        }
        List<String> providers = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                // With a GPS fix at time 1000 and a network fix at 5000, the network fix is used.
                // The comparison is strict, so on equal times the GPS fix is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                located(context, best, callback);
                return;
            }
            // GPS is tried before network, and only the first enabled provider gets a request.
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    // The update is delivered once on the main looper, so the callback runs after
                    // requestLocation has returned.
                    manager.requestSingleUpdate(provider, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            located(context, location, callback);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    }, Looper.getMainLooper());
                    return;
                }
            }
            // Reached when there is no cached fix and both providers are off.
            callback.onLocated(-1, "无法获取位置", "");
        } catch (Exception e) {
            // SecurityException without the location permission
            callback.onLocated(-1, "" + e.getMessage(), "");
        }
    }

    private static void located(Context context, Location location, final LocationCallback callback) {
        // Stored before the address lookup, so the new coordinates stay even if the lookup fails.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        getAddress(context, new LatLonPoint(latitude, longitude), "", new AddressCallback() {
            @Override
            public void onResult(int errId, String msg, String address) {
                callback.onLocated(errId, msg, address);
            }
        });
    }

    public static void getAddress(Context context, LatLonPoint point, String tag, final AddressCallback callback) {
        // AddressUtil expects longitude first, as "lng,lat".
        AddressUtil.regeocode(context, Collections.singletonList(point.getLongitude() + "," + point.getLatitude()), new AddressUtil.Callback() {
            @Override
            public void onResult(int code, String msg, String data) {
                List<ResRegeocode> list = code == 0 ? JSON.parseArray(data, ResRegeocode.class) : null;
                if (list == null || list.isEmpty()) {
                    // A transport or API failure keeps its own code. A code of 0 with nothing
                    // parsed becomes -1, so 0 is only sent along with a parsed element.
                    callback.onResult(code == 0 ? -1 : code, msg, "");
                } else {
                    callback.onResult(0, "", list.get(0).getFormatted_address());
                }
            }
        });
    }
}
