/*
 * Static helper that starts the system location settings screen from a given Context.
 */
package com.torvovo.gps.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingUtil {

    /** Opens the system location settings. */
    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
