/*
 * Started service that listens to both the GPS and the network provider and copies every fix into
 * static fields. onCreate seeds the values from each provider's last known location and then
 * registers for updates; onDestroy unregisters the listener. onBind returns null, so clients
 * cannot bind to it.
 */
package com.torvovo.gps.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.DefaultLocation;

/**
 * Keeps the last device fix (GPS and network) in lastLatitude / lastLongitude while it runs, and
 * hands it to DefaultLocation as the device position.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Static and volatile, so any thread can read the latest value without a reference to the
     * service; both fields read 0.0 until the first fix arrives.
     */
    public static volatile double lastLatitude;
    public static volatile double lastLongitude;

    private LocationManager manager;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS is handled first, so when both providers have a last known fix, the network fix
        // overwrites it.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Each provider has its own try block, so if one provider throws, the other is still
            // registered.
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                // Asks for updates no more often than every 10000 ms (10 s) and only after a move
                // of at least 10 metres.
                manager.requestLocationUpdates(provider, 10000L, 10F, this);
            } catch (Exception e) {
                // provider missing, or no location permission
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the manager stops calling this listener once the
        // service ends.
        manager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLatitude = DefaultLocation.latitude = location.getLatitude();
        lastLongitude = DefaultLocation.longitude = location.getLongitude();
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
}
