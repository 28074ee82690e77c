/*
 * Keeps key-to-app rows in the SQLite file "shortcuts.db" at schema version 1, and creates the
 * single two-column text table on first open; onUpgrade does nothing. getAll, add and remove each
 * open the database themselves, so callers need no setup call first. getAll copies every row into
 * ContentValues, add inserts one row, and remove deletes by key.
 */
package navi.android.binary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcuts, kept in SQLite so they stay across restarts. Each row maps a binary key
 * ("binary_") to a package name or the "Show All Apps" marker ("app_").
 */
public class ShortcutStore extends SQLiteOpenHelper {

    static final String TABLE = "shortcuts";

    ShortcutStore(Context context) {
        super(context, "shortcuts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (binary_ TEXT, app_ TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    List<ContentValues> getAll() {
        List<ContentValues> list = new ArrayList<>();
        // The query has no selection and no ORDER BY, so every row comes back and the query fixes
        // no order.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"binary_", "app_"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValues val = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, val);
            list.add(val);
        }
        c.close();
        return list;
    }

    void add(String key, String app) {
        ContentValues val = new ContentValues();
        val.put("binary_", key);
        val.put("app_", app);
        // The table has no unique constraint, so adding a key that is already present adds a
        // second row.
        getWritableDatabase().insert(TABLE, null, val);
    }

    void remove(String key) {
        // The key is bound as an argument; every row with an equal key is deleted, and an unknown
        // key deletes nothing.
        getWritableDatabase().delete(TABLE, "binary_ = ?", new String[]{key});
    }
}
