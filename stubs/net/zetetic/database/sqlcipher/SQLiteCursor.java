package net.zetetic.database.sqlcipher;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher's SQLiteCursor: the cursor of a query run by the SQLiteDatabase
 * stand-in on the platform's SQLite.
 */
public class SQLiteCursor extends CursorWrapper {

    SQLiteCursor(Cursor cursor) {
        super(cursor);
    }
}
