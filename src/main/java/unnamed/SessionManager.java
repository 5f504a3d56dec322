package unnamed;

import com.torvovo.gps.model.UserManager;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** Logs out: forgets the stored token and cid and the in-memory user. */
    public void clear() {
        // Token and cid are removed in one edit; other preferences, such as sp_smid, stay.
        PrefsHelper.getInstance().remove("sp_token", "sp_cid");
        UserManager.getInstance().clear();
    }
}
