/*
 * Keeps a single SharedPreferences file for the process behind a static instance. init must run
 * first; until then getInstance returns null.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide preferences; GpsApplication calls init before anything reads them. */
public class PrefsHelper {
    static Context appContext;
    private static PrefsHelper instance;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("gps_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept instead of the caller's, so a short-lived activity is
        // not held by the static field.
        appContext = context.getApplicationContext();
        instance = new PrefsHelper(appContext);
    }

    public static PrefsHelper getInstance() {
        return instance;
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply writes in the background and returns at once. A read right after still sees the
        // new value through the same preferences object.
        prefs.edit().putString(key, value).apply();
    }

    public void saveToken(String token) {
        putString("sp_token", token);
    }

    /**
     * All keys are removed in one editor and committed with a single apply.
     */
    void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
