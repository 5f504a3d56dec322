/*
 * Initialises the app-wide preferences once, when the process starts.
 */
package unnamed;

import android.app.Application;

public class GpsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // PrefsHelper.getInstance returns null until this has run, so nothing may read preferences
        // before it.
        PrefsHelper.init(this);
    }
}
