/*
 * Checks that opening the data database read-only and the user database writable fills
 * VerbDatabase's static fields with the right handles. It also checks that initialize gives the
 * user database exactly the two RESULTADOS tables, and that inserts and an in-place update work on
 * them. firstRow flattens the first row of any query into comma-joined text, so each check is a
 * single string compare.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.VerbDatabase;

@RunWith(RobolectricTestRunner.class)
public class VerbDatabaseTest {

    /**
     * Joins every column of the first row with commas; a NULL column comes back from getString as
     * null and is appended as the text null.
     */
    private String firstRow(String sql) {
        Cursor cursor = VerbDatabase.database.rawQuery(sql, null);
        cursor.moveToFirst();
        String row = "";
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row += (i > 0 ? "," : "") + cursor.getString(i);
        }
        cursor.close();
        return row;
    }

    @Test
    public void firstRunSetUpGivesTheUserDatabaseTheResultTablesThatTheTrainerWrites() {
        Context context = RuntimeEnvironment.getApplication();
        // As MainActivity opens both databases and sets up the user database on a first start
        VerbDatabase dataDatabase = new VerbDatabase(context, "DATA_A.009", true);
        VerbDatabase userDatabase = new VerbDatabase(context, "DATA_B.005", false);
        SQLiteDatabase data = dataDatabase.openReadableDatabase();
        SQLiteDatabase user = userDatabase.openWritableDatabase();
        // Creates the result tables in the user database; the inserts below fail without them.
        userDatabase.initialize(DataFiles.names);

        // Each open stores its handle in a static field, so the rest of the app reaches both
        // databases without the helpers; instance ends up holding the data database's helper.
        assertEquals(data, VerbDatabase.translationDatabase);
        assertEquals(dataDatabase, VerbDatabase.instance);
        assertEquals(user, VerbDatabase.database);
        // group_concat over the names sorted by name yields one string, so both tables must exist
        // and no third table may start with RESULTADOS.
        assertEquals("RESULTADOS_GRUPOS,RESULTADOS_VERBOS", firstRow("SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'RESULTADOS%' ORDER BY name)"));

        // TrainerActivity's insert and update of a verb's and a group's results
        ContentValues verb = new ContentValues();
        verb.put("ID_GRUPO", "7");
        verb.put("TIPO", 2);
        verb.put("RICHTIG", 1);
        verb.put("FALSCH", 0);
        VerbDatabase.database.insert("RESULTADOS_VERBOS", null, verb);
        // Worked: the row inserted as 7,2,1,0 gets FALSCH 0+1=1 and TIPO 3, giving 7,3,1,1. The
        // lower-case column names still match, as SQLite names ignore case.
        VerbDatabase.database.execSQL("UPDATE RESULTADOS_VERBOS SET falsch" + " =falsch" + "+1, tipo = " + 3 + "  WHERE ID_GRUPO =" + "7");
        assertEquals("7,3,1,1", firstRow("SELECT ID_GRUPO, TIPO, RICHTIG, FALSCH FROM RESULTADOS_VERBOS"));

        ContentValues group = new ContentValues();
        group.put("ID_GRUPO", "101");
        group.put("RICHTIG", 0);
        group.put("FALSCH", 1);
        VerbDatabase.database.insert("RESULTADOS_GRUPOS", null, group);
        // The group table is checked without a TIPO column.
        assertEquals("101,0,1", firstRow("SELECT ID_GRUPO, RICHTIG, FALSCH FROM RESULTADOS_GRUPOS"));
    }
}
