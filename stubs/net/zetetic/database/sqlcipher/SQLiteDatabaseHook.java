package net.zetetic.database.sqlcipher;

/**
 * Stand-in for SQLCipher's hook around keying a database; the stand-in keys nothing.
 */
public interface SQLiteDatabaseHook {
}
