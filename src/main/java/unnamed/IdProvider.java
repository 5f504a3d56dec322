package unnamed;

import android.content.Context;

/**
 * The device-ID service's id, stored by WelcomeActivity under "sp_smid".
 */
public class IdProvider {

    /**
     * Returns an empty string while no id has been stored.
     */
    public static String getId(Context context) {
        return PrefsHelper.getInstance().getString("sp_smid", "");
    }
}
