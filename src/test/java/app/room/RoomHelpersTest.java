/*
 * Robolectric tests for this package's Room helpers: the pooled RoomSQLiteQuery,
 * SharedSQLiteStatement, and its subclass EntityInsertionAdapter, each run against an in-memory
 * WordDatabase. Every test starts from an emptied query pool and a fresh database. insertName
 * builds the insert statement that the statement tests share.
 */
package app.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RoomHelpersTest {

    private WordDatabase database;

    @Before
    public void openDatabase() {
        // The pool is static, so it is emptied first; otherwise queries recycled by an earlier
        // test could be handed out here and upset the identity checks.
        RoomSQLiteQuery.queryPool.clear();
        // allowMainThreadQueries lets statements run on the test thread; the strict test builds
        // its own database without it.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WordDatabase.class)
                .allowMainThreadQueries().build();
    }

    /**
     * Anonymous insertion adapter with one placeholder; bind writes the given name into it as a
     * string.
     */
    private SharedSQLiteStatement insertName(WordDatabase db) {
        return new EntityInsertionAdapter<String>(db) {
            @Override
            protected String createQuery() {
                return "INSERT INTO word (name) VALUES (?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, String value) {
                stmt.bindString(1, value);
            }
        };
    }

    /**
     * Reads column 0 of the first row as a long, which suits count(*) queries.
     */
    private long count(String sql) {
        Cursor cursor = database.getOpenHelper().getReadableDatabase().query(sql);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    @Test
    public void pooledQueriesAreHandedOutByCapacityAndTrimmedToTen() {
        // A query recycled with capacity 5 serves a later request for 2 arguments and takes on the
        // new SQL and argument count. Once it has been taken, a request for 1 argument gets a
        // different object.
        RoomSQLiteQuery five = RoomSQLiteQuery.acquire("SELECT ?", 5);
        five.recycle();
        RoomSQLiteQuery two = RoomSQLiteQuery.acquire("SELECT ?, ?", 2);
        assertSame(five, two);
        assertEquals(2, two.getArgCount());
        assertEquals("SELECT ?, ?", two.getSql());
        assertNotSame(two, RoomSQLiteQuery.acquire("SELECT ?", 1));

        // Recycling capacities 1 to 16 leaves exactly the ten keys 1 to 10, in ascending order, so
        // the pool stays bounded and the larger capacities are gone.
        for (int capacity = 1; capacity <= 16; capacity++) {
            RoomSQLiteQuery.acquire("SELECT 1", capacity).recycle();
        }
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, RoomSQLiteQuery.queryPool.keySet().toArray());
    }

    @Test
    public void bindToReplaysTheBoundValuesOntoARealStatement() {
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // One row holding each kind of value (null, integer, real, text and blob) to match the
        // five bind methods below.
        db.execSQL("CREATE TABLE value (n, l, d, s, b)");
        db.execSQL("INSERT INTO value VALUES (NULL, 7, 2.5, 'gehen', x'0102')");

        // "n IS ?" matches the bound null, which "=" would not.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM value WHERE n IS ? AND l = ? AND d = ? AND s = ? AND b = ?", 5);
        query.bindNull(1);
        query.bindLong(2, 7);
        query.bindDouble(3, 2.5);
        query.bindString(4, "gehen");
        query.bindBlob(5, new byte[] {1, 2});
        Cursor cursor = db.query(query);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();

        // Rebinding index 4 and running the same query object again uses the new value, so the row
        // no longer matches and the count drops to 0.
        query.bindString(4, "sein");
        cursor = db.query(query);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void theCachedStatementGoesToOneUserAtATime() {
        // Two acquires in a row give two different statements. Releasing the second does not make
        // it the cached one; only releasing the first lets the next acquire return it again.
        SharedSQLiteStatement shared = insertName(database);
        SupportSQLiteStatement first = shared.acquire();
        SupportSQLiteStatement second = shared.acquire();
        assertNotSame(first, second);
        shared.release(second);
        assertNotSame(first, shared.acquire());
        shared.release(first);
        assertSame(first, shared.acquire());
    }

    @Test
    public void statementsAreRefusedOnTheMainThreadUnlessAllowed() {
        // Built without allowMainThreadQueries, so acquiring a statement on the test thread must
        // throw IllegalStateException.
        WordDatabase strict = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WordDatabase.class).build();
        try {
            insertName(strict).acquire();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void insertsRowsAndAFailedBindStillFreesTheStatement() {
        // The cast holds because insertName builds an EntityInsertionAdapter.
        EntityInsertionAdapter<String> adapter = (EntityInsertionAdapter<String>) insertName(database);
        adapter.insert("gehen");
        adapter.insert("sein");
        try {
            // Binding null through bindString throws. The insert after it still succeeds, exactly
            // three rows exist, and the cached statement is handed back again below.
            adapter.insert(null);
            fail();
        } catch (NullPointerException expected) {
        }
        adapter.insert("haben");
        assertEquals(3, count("SELECT count(*) FROM word"));
        assertEquals(1, count("SELECT count(*) FROM word WHERE name = 'haben'"));

        SupportSQLiteStatement cached = adapter.acquire();
        adapter.release(cached);
        assertSame(cached, adapter.acquire());
    }
}
