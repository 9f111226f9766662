package app.room;

import androidx.room.RoomDatabase;

/**
 * A Room database of one table, word (name), for the tests of app.room.
 */
public abstract class WordDatabase extends RoomDatabase {
}
