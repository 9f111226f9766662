/*
 * Compiles one SQL statement lazily and lends it to one caller at a time, guarded by an atomic
 * flag; a caller that finds it busy gets a freshly compiled, uncached statement instead. Each
 * acquire is meant to be paired with release on the returned statement.
 */
package app.room;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private final RoomDatabase database;
    private volatile SupportSQLiteStatement stmt;

    public SharedSQLiteStatement(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement createNewStatement() {
        String query = this.createQuery();
        return this.database.compileStatement(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        SupportSQLiteStatement statement;
        if (canUseCached) {
            if (this.stmt == null) {
                this.stmt = this.createNewStatement();
            }

            statement = this.stmt;
        } else {
            statement = this.createNewStatement();
        }

        return statement;
    }

    public SupportSQLiteStatement acquire() {
        this.assertNotSuspended();
        // compareAndSet succeeds only for the caller that flips the flag from false to true, so a
        // concurrent second caller compiles its own statement.
        return this.getStatement(this.inUse.compareAndSet(false, true));
    }

    protected void assertNotSuspended() {
        this.database.assertNotMainThread();
    }

    protected abstract String createQuery();

    public void release(SupportSQLiteStatement statement) {
        // Only the cached statement clears the flag; releasing an uncached one changes nothing.
        if (statement == this.stmt) {
            this.inUse.set(false);
        }

    }
}
