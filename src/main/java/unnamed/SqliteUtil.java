/*
 * Keeps a single SQLite database for the process with one table of friends keyed by cid. Rows are
 * saved one at a time and replaced when the same cid comes again. Calling refresh before saving a
 * fresh list leaves only the people in that list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the people the user cares for.
 */
public class SqliteUtil extends SQLiteOpenHelper {

    /**
     * Built once by getInstance and kept for the life of the process.
     */
    private static SqliteUtil instance;

    private SqliteUtil(Context context) {
        // Database version 1. Raising it makes the platform call onUpgrade for installed copies.
        super(context, "gps.db", null, 1);
    }

    /**
     * synchronized so that two threads calling this at once still end up with one helper.
     */
    public static synchronized SqliteUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteUtil(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friends (cid TEXT PRIMARY KEY, nickname TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveFriend(String cid, String nickname, String phone) {
        ContentValues values = new ContentValues();
        values.put("cid", cid);
        values.put("nickname", nickname);
        values.put("phone", phone);
        // CONFLICT_REPLACE turns a second save for the same cid into an overwrite of that row.
        getWritableDatabase().insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Empties the table before the care list is reloaded and saved again. */
    public void refresh() {
        // Null selection arguments delete every row.
        getWritableDatabase().delete("friends", null, null);
    }
}
