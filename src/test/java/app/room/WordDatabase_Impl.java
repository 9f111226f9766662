/*
 * Supplies the concrete WordDatabase that Room's builder finds by this class name. Its open helper
 * comes from the configuration's factory at version 1, and its onCreate makes the single word
 * table. Its invalidation tracker watches that same table. The upgrade and clear-all methods do
 * nothing.
 */
package app.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What Room's annotation processor would write for WordDatabase; Room's builder looks it up by
 * this name.
 */
public class WordDatabase_Impl extends WordDatabase {

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        db.execSQL("CREATE TABLE word (name TEXT)");
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                })
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The table name here has to match the table created in onCreate.
        return new InvalidationTracker(this, "word");
    }

    @Override
    public void clearAllTables() {
    }
}
