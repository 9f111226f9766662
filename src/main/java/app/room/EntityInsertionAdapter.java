/*
 * Inserts entities through one shared compiled statement: a subclass supplies the SQL, and bind
 * copies each entity's fields into it before the insert.
 */
package app.room;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class EntityInsertionAdapter<T> extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase __db) {
        super(__db);
    }

    protected abstract void bind(SupportSQLiteStatement stmt, T value);

    public final void insert(T entity) {
        SupportSQLiteStatement stmt = this.acquire();

        try {
            this.bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            // Runs even if bind or the insert throws, so the shared statement is marked free
            // again.
            this.release(stmt);
        }

    }
}
