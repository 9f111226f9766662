/*
 * Holds a SQL string with its positional arguments, each recorded as a type code plus a value in
 * the matching array, and replays them onto a real statement in bindTo. Instances are pooled in a
 * static map keyed by capacity. acquire takes the smallest pooled query with enough room or makes
 * a new one, and recycle puts it back and trims the pool. All pool access locks the map itself.
 */
package app.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class RoomSQLiteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Keyed by capacity, so ceilingEntry finds the smallest query whose arrays can hold a given
     * argument count; put replaces any query already stored under the same capacity.
     */
    static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();
    private volatile String sql;
    int argCount;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;
    private final int[] bindingTypes;
    final int capacity;

    private RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        // Binding indexes are 1-based, so slot 0 is never used and each array gets capacity + 1
        // entries; capacity 3 gives arrays of length 4 for indexes 1 to 3.
        int limit = capacity + 1;
        this.bindingTypes = new int[limit];
        this.longArgs = new long[limit];
        this.doubleArgs = new double[limit];
        this.stringArgs = new String[limit];
        this.blobArgs = new byte[limit][];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        synchronized (queryPool) {
            // With pooled capacities 2 and 8, a request for 5 arguments takes the capacity-8
            // query; argCount is still set to 5, so bindTo replays indexes 1 to 5 only.
            Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argumentCount);
            RoomSQLiteQuery sqliteQuery;
            if (entry != null) {
                queryPool.remove(entry.getKey());
                sqliteQuery = entry.getValue();
                sqliteQuery.init(query, argumentCount);
                return sqliteQuery;
            }
        }

        // Nothing pooled is large enough, so a query is sized exactly to the request; it is built
        // outside the lock.
        RoomSQLiteQuery sqliteQuery = new RoomSQLiteQuery(argumentCount);
        sqliteQuery.init(query, argumentCount);
        return sqliteQuery;
    }

    // Once the pool holds more than 15 queries, drops the largest ones until 10 remain.
    private static void trimPool() {
        if (queryPool.size() > 15) {
            int toRemove = queryPool.size() - 10;
            Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();

            while (true) {
                if (toRemove <= 0) {
                    break;
                }
                --toRemove;

                iterator.next();
                iterator.remove();
            }
        }

    }

    @Override
    public void bindNull(int index) {
        this.bindingTypes[index] = 1;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        for (int index = 1; index <= argCount; ++index) {
            // Codes set by the bind methods: 1 null, 2 long, 3 double, 4 string, 5 blob; any other
            // code skips that index.
            switch (bindingTypes[index]) {
                case 1:
                    statement.bindNull(index);
                    break;
                case 2:
                    statement.bindLong(index, longArgs[index]);
                    break;
                case 3:
                    statement.bindDouble(index, doubleArgs[index]);
                    break;
                case 4:
                    statement.bindString(index, stringArgs[index]);
                    break;
                case 5:
                    statement.bindBlob(index, blobArgs[index]);
            }
        }

    }

    @Override
    public int getArgCount() {
        return this.argCount;
    }

    @Override
    public String getSql() {
        return this.sql;
    }

    @Override
    public void close() {
    }

    // Back to the state of a new query: every code 0, so bindTo binds nothing.
    @Override
    public void clearBindings() {
        Arrays.fill(this.bindingTypes, 0);
        Arrays.fill(this.stringArgs, null);
        Arrays.fill(this.blobArgs, null);
    }

    @Override
    public void bindString(int index, String value) {
        this.bindingTypes[index] = 4;
        this.stringArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindingTypes[index] = 3;
        this.doubleArgs[index] = value;
    }

    void init(String query, int argumentCount) {
        this.sql = query;
        this.argCount = argumentCount;
    }

    public void recycle() {
        synchronized (queryPool) {
            queryPool.put(this.capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindingTypes[index] = 2;
        this.longArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindingTypes[index] = 5;
        this.blobArgs[index] = value;
    }
}
