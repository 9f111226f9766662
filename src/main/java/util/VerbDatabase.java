package util;

import android.content.Context;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens one of the app's databases through SQLCipher and hands it to the screens: the data
 * database that is opened readable as translationDatabase (with its helper as instance), the
 * user's statistics database that is opened writable as database.
 */
public class VerbDatabase {
    public static VerbDatabase instance;
    public static SQLiteDatabase translationDatabase;
    public static SQLiteDatabase database;

    private final Context context;
    private final String name;
    private SQLiteDatabase db;

    /**
     * readOnly marks the app's data database, which is only read; the user database is written.
     */
    public VerbDatabase(Context context, String name, boolean readOnly) {
        this.context = context;
        this.name = name;
    }

    private SQLiteDatabase open() {
        if (db == null) {
            File file = context.getDatabasePath(name);
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, "", null, null);
        }
        return db;
    }

    public SQLiteDatabase openReadableDatabase() {
        translationDatabase = open();
        instance = this;
        return translationDatabase;
    }

    public SQLiteDatabase openWritableDatabase() {
        database = open();
        return database;
    }

    /**
     * First-run set-up: runs the SQL statements of each named data file in the assets, in order.
     */
    public void initialize(String[] names) {
        for (String fileName : names) {
            for (String statement : readAsset(fileName).split(";")) {
                if (statement.trim().length() > 0) {
                    open().execSQL(statement);
                }
            }
        }
    }

    private String readAsset(String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Cursor query(String sql, String[] args) {
        return open().rawQuery(sql, args);
    }

    public boolean deleteFile(String fileName) {
        return context.deleteFile(fileName);
    }
}
