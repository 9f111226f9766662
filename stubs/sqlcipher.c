/*
 * Stand-in for SQLCipher's native library (libsqlcipher.so). MainActivity calls
 * System.loadLibrary("sqlcipher"); the SQLCipher stand-in in this folder hands its work to the
 * platform's SQLite, so this library is empty and only has to load.
 */
