/*
 * Shows the verbs of one group in a list under a header with four exercise-type checkboxes. It
 * opens either a detail screen for a tapped verb or a trainer screen for the whole group. The
 * group id from the launching intent picks one of the shared verb-id lists in MainActivity, which
 * backs the list adapter. Tapping a verb runs loadVerb, which fills the definition, usage,
 * infinitive and remark fields from one database row, and then buildConjugationHtml, which reads
 * those fields plus the conjugation record to make a full HTML page for the detail screen. The
 * query text loadVerb needs comes from initQueryPrefix in onCreate, and whether the trainer
 * changed exercises is kept in exercisesUpdated and handed back when this screen closes.
 */
package com.lorrevo.verbentrainer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import data.VerbListAdapter;
import net.zetetic.database.sqlcipher.SQLiteCursor;
import util.VerbDatabase;

/**
 * Extends AppCompatActivity so that getSupportActionBar is available for the title and up arrow
 * set in onCreate.
 */
public class VerbGroupActivity extends AppCompatActivity
{

    /**
     * Opened in onCreate on the same preferences file that getSavedLanguage reads. loadVerb and
     * buildConjugationHtml read the translation language from it, so neither may run before
     * onCreate assigns it.
     */
    SharedPreferences preferences;

    /**
     * Starts false in onCreate and becomes true only when the trainer (request code 2) reports
     * that exercises changed. It is then sent back as the "actualizarejercicios" extra when this
     * screen closes.
     */
    boolean exercisesUpdated;

    /**
     * All four exercise types start enabled. Each checkbox listener updates its own flag, and the
     * start button stays enabled while at least one flag is true.
     */
    boolean type1Enabled = true, type2Enabled = true, type3Enabled = true, type4Enabled = true;
    CheckBox type1CheckBox, type2CheckBox, type3CheckBox, type4CheckBox;

    private Button startButton;

    private ListView verbsList;
    /**
     * Shared list taken from MainActivity according to groupId, not a copy made here. List
     * position p maps to index p - 1 because of the header view.
     */
    private ArrayList<String> verbIdList;
    private VerbListAdapter verbAdapter;

    String groupId;
    /**
     * Raw group string from the intent extra "grupo", passed on unchanged to the trainer as
     * "verbosIDs". The list shown on this screen comes from verbIdList instead.
     */
    String verbIds;
    String groupTitle;
    /**
     * These six fields are written by loadVerb and read by buildConjugationHtml, so each tap must
     * call the two in that order. If loadVerb finds no row, the fields keep the previous verb's
     * values.
     */
    private String infinitiveText;
    private String definition;
    private String usageList;
    private String remark1;
    private String remark2;
    private String remark3;

    private TextView typesExplanation;
    private TextView groupExplanation;

    /**
     * Filled once by initQueryPrefix. loadVerb appends a verb id to it and runs the result as a
     * database query.
     */
    public String queryPrefix;

    /**
     * Language applied by setLanguage in onCreate. onStart compares it with the saved one to
     * decide whether texts need reloading.
     */
    private String currentLanguage;

    /**
     * Decodes Base64 text with default flags. Any decoding error, such as the
     * IllegalArgumentException Base64.decode throws on bad input, is rethrown unchecked, so
     * callers need no catch.
     */
    private byte[] decodeBase64(String s)
    {
        try
        {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the XOR key as "zip", then the loop output, then offset. With five entries in data,
     * loops is (int)(0.5) = 0 and extra is (int)(1.5) = 1, so the test 0 < -1 fails at once and
     * the loop body never runs. The returned key is therefore just "zip" followed by offset.
     */
    public String buildKey(String offset) {
        double[] data = {1.80861, 1.91913, 1.96854, 1.77343, 1.94593};

        StringBuilder sb = new StringBuilder();
        sb.append("zip");

        int loops = (int)(data.length * 0.1);
        int extra = (int)(data.length * 0.3);

        for (int i = loops; i < -extra; i++) {
            int value = (int) Math.round(Math.toDegrees(data[i]));
            sb.append((char)value + offset);
        }

        sb.append(offset);
        return sb.toString();
    }

    /**
     * XORs each input byte with the key byte at the same position modulo the key length, so a key
     * shorter than the data repeats. For example, with a 3-byte key, data index 4 uses key index
     * 1. The result has the same length as data, and an empty key would make i % 0 throw
     * ArithmeticException.
     */
    private byte[] xorBytes(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            result[i] = (byte)(data[i] ^ key[i % key.length]);
        }

        return result;
    }

    /**
     * Switches the process default locale and this context's resource configuration, so later
     * setText(R.string...) calls pick that language. An empty code returns with no change. Views
     * already showing text are not updated, which is why onCreate and onStart set texts again
     * afterwards.
     */
    public void setLanguage(String language)
    {
        if(language.equalsIgnoreCase(""))
        {
            return;
        }
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Appends a fixed suffix to keyPart, passes the result through buildKey, and XORs the
     * Base64-decoded input with the key's bytes. Both getBytes and new String use the platform
     * default charset, so key bytes and output text depend on that charset.
     */
    public String decryptString(String input, String keyPart) {
        String fullKey = keyPart + "asI8a2";
        byte[] encrypted = decodeBase64(input);
        byte[] keyBytes = buildKey(fullKey).getBytes();
        byte[] decrypted = xorBytes(encrypted, keyBytes);

        return new String(decrypted);
    }

    /**
     * Sets queryPrefix from the stored Base64 text and key part. onCreate calls it before the list
     * is shown, and loadVerb relies on it being set.
     */
    public void initQueryPrefix() {
        String encrypted = "KSw8fGo1SQ4GIDcceyJ7NScvfHpNSQ4GIDcceyJ7NScvfGdNSQ4GIDcceyJ7NScvf3tNSQ4GIDcceyJ7NScvaX1NSQ4GIDcceyJ7NScvcH1NSQ4GIDcceyJ7NScvf2hNSQ4GIDcceyJ7NScveHtNSRwGICAMCU0SPDsxamxTRXoSMzIafVIeWi8ieHokXXZ0JyEIayQHVkkmeGUuO3Z0IjwEfS9mOzs5dnpNSRkVMjxlGDFgPzk/amAiIBUaTVMdaiB2LyozcGYvNggBQRU7VwwSPCA+eGU+LRsALiAWaDN9Wh4YXFsESTMwXA==";
        String keyPart = "9)aiZT";

        queryPrefix = decryptString(encrypted, keyPart);
    }

    /**
     * Reads the display language code from the "mispreferencias" file and falls back to "en" when
     * none is saved.
     */
    public String getSavedLanguage() {
        SharedPreferences savedPrefs = getSharedPreferences("mispreferencias", MODE_PRIVATE);
        return savedPrefs.getString("pref_idiomamostrar_valor", "en");
    }

    /**
     * Runs the per-verb query built from queryPrefix and verbId, then copies the first row's
     * columns into the fields used by buildConjugationHtml. Only the first row is read, and with
     * no row nothing is assigned.
     */
    private void loadVerb(int verbId)
    {
        final SQLiteCursor cursor;
        String transLang;

        // The translation language picks which definition column to read. It defaults to "en".
        transLang = preferences.getString("idiomatraducciones", "en");
        cursor = (SQLiteCursor) VerbDatabase.instance.query(queryPrefix + verbId, null);
        cursor.moveToFirst();

        if(!cursor.isAfterLast())
        {
            // Columns 0 to 6 hold definitions for es, en, fr, pt, it, fa and ar in that order, and
            // column 16 holds ru. Any other code falls back to column 1, the same as en; for
            // example "de" reads column 1.
            if(transLang.equals("es"))
            {
                definition = cursor.getString(0);
            }
            else if(transLang.equals("en"))
            {
                definition = cursor.getString(1);
            }
            else if(transLang.equals("fr"))
            {
                definition = cursor.getString(2);
            }
            else if(transLang.equals("pt"))
            {
                definition = cursor.getString(3);
            }
            else if(transLang.equals("it"))
            {
                definition = cursor.getString(4);
            }
            else if(transLang.equals("fa"))
            {
                definition = cursor.getString(5);
            }
            else if(transLang.equals("ar"))
            {
                definition = cursor.getString(6);
            }
            else if(transLang.equals("ru"))
            {
                definition = cursor.getString(16);
            }
            else
            {
                definition = cursor.getString(1);
            }

            // Usage examples sit in columns 7 to 11. The list is built only if column 7 has
            // non-blank text. Later columns are added one by one when non-blank, so a blank column
            // 9 is skipped while 10 and 11 can still appear. A blank column 7 sets usageList to
            // null, which the page builder treats as no usage section.
            if(cursor.getString(7) != null && cursor.getString(7).trim().length() > 0)
            {
                usageList = "<ul>";
                usageList += "<li>" + cursor.getString(7) + "</li>";
                if(cursor.getString(8) != null && cursor.getString(8).trim().length() > 0)
                {
                    usageList += "<li>" + cursor.getString(8) + "</li>";
                }
                if(cursor.getString(9) != null && cursor.getString(9).trim().length() > 0)
                {
                    usageList += "<li>" + cursor.getString(9) + "</li>";
                }
                if(cursor.getString(10) != null && cursor.getString(10).trim().length() > 0)
                {
                    usageList += "<li>" + cursor.getString(10) + "</li>";
                }
                if(cursor.getString(11) != null && cursor.getString(11).trim().length() > 0)
                {
                    usageList += "<li>" + cursor.getString(11) + "</li>";
                }

                usageList += "</ul>";
            }
            else
            {
                usageList = null;
            }

            // Index 7 of the "--"-split conjugation record requires the record to have at least
            // eight fields, or the lookup throws ArrayIndexOutOfBoundsException.
            if(MainActivity.conjugationTexts.get(String.valueOf(verbId)).split("--")[7].equals("1"))//si el verbo es pronominal se antepone la partícula 'sich'
            {
                infinitiveText = "sich " + cursor.getString(12);
            }
            else
            {
                infinitiveText = cursor.getString(12);//si no, mostramos el infinitivo sin modificar
            }

            // Columns 13 to 15 are free-text remarks. Null or blank ones are skipped when the page
            // is built.
            remark1 = cursor.getString(13);
            remark2 = cursor.getString(14);
            remark3 = cursor.getString(15);
        }

        // Closed after reading, so the cursor is released on the normal path, including when no
        // row was found.
        cursor.close();
    }

    /**
     * The record in MainActivity.conjugationTexts is split on "--" into positional fields. Index 1
     * is the Partizip II, indexes 2 to 5 are the four tenses (each split on "-" into six forms), 6
     * is the imperative, and 7 is the reflexive flag. String.split drops trailing empty strings, so
     * an empty last field would make these index lookups throw.
     */
    private String buildConjugationHtml(int verbId, String verbInfinitive)
    {
        String transLang;
        final StringBuilder dataSb = new StringBuilder();
        final StringBuilder dataHtml = new StringBuilder();
        final StringBuilder dataElementsHtml = new StringBuilder();
        String verbConjugations;
        boolean anyCategoryAdded;

        verbConjugations = MainActivity.conjugationTexts.get(String.valueOf(verbId));
        anyCategoryAdded = false;
        // The head embeds MainActivity.conjugationCss and loads SearchWebView.js and zoomTexto.js
        // by relative path. showAndroidToast forwards to a script object named Android, which must
        // be exposed by the view that loads this page, or a tap on a cell raises a script error.
        dataHtml.append("<HTML><HEAD><title>verb</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">");
        dataHtml.append(MainActivity.conjugationCss);
        dataHtml.append("</style>");
        dataHtml.append("<script type='text/javascript'> function showAndroidToast(toast) { Android.showToast(toast); } </script>");
        dataHtml.append("<script src='SearchWebView.js' type='text/javascript'></script>");
        dataHtml.append("<script src='zoomTexto.js' type='text/javascript'></script>");
        dataHtml.append("</HEAD><BODY>");

        transLang = preferences.getString("idiomatraducciones", "en");

        // Each branch adds one table row with the flag image for the translation language, the
        // bold verbInfinitive argument and the definition from loadVerb; ar and fa also
        // right-align the definition with dir='rtl'. A language not listed, such as "de", adds no
        // row and leaves anyCategoryAdded false, so the definition table is skipped. The name
        // shown here is the argument, not infinitiveText, so the "sich" prefix from loadVerb is
        // not added to it.
        if(transLang.equals("es"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='es2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("en"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='en2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("fr"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='fr2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("pt"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='pt2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("it"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='it2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("ru"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='ru2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("ar"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='ar2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td dir='rtl' align='right'>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }
        else if(transLang.equals("fa"))
        {
            dataElementsHtml.append("<tr><td>");
            dataElementsHtml.append("<img src='fa2.png'/>");
            dataElementsHtml.append("<b>" + verbInfinitive + " </b>");
            dataElementsHtml.append("</td>");
            dataElementsHtml.append("<td dir='rtl' align='right'>");
            dataElementsHtml.append(definition);
            dataElementsHtml.append("</td></tr>");
            anyCategoryAdded = true;
        }

        //si alguna categoría ha sido añadida
        if(anyCategoryAdded)
        {
            // The collected row is wrapped in a table in dataSb. dataElementsHtml is cleared
            // because it is reused for the conjugation tables below.
            dataSb.append("<table class=\"definicion\">" + dataElementsHtml + "</table>");//agregamos la definicion
            dataElementsHtml.setLength(0);
        }

        // Every section follows the same pattern: content gathers in dataSb, is wrapped in one
        // full-width row only when anyCategoryAdded is true, and then dataSb and the flag are
        // reset so the next section starts empty.
        if(anyCategoryAdded)
        {
            dataHtml.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + dataSb + "</div></div>");
            dataSb.setLength(0);
            anyCategoryAdded = false;
        }

        // Each non-blank remark becomes its own boxed div, and all remarks share one row.
        if(remark1 != null && remark1.trim().length() > 0)
        {
            dataSb.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + remark1 + "</div>");
            anyCategoryAdded = true;
        }

        if(remark2 != null && remark2.trim().length() > 0)
        {
            dataSb.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + remark2 + "</div>");
            anyCategoryAdded = true;
        }

        if(remark3 != null && remark3.trim().length() > 0)
        {
            dataSb.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + remark3 + "</div>");
            anyCategoryAdded = true;
        }

        if(anyCategoryAdded)
        {
            dataHtml.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + dataSb + "</div></div>");
            dataSb.setLength(0);
            anyCategoryAdded = false;
        }

        // usageList already holds a <ul> from loadVerb, or null when the first usage column was
        // blank.
        if(usageList != null && usageList.trim().length() > 0)
        {
            dataSb.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + usageList + "</div>");
            anyCategoryAdded = true;
        }

        if(anyCategoryAdded)
        {
            dataHtml.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + dataSb + "</div></div>");
            dataSb.setLength(0);
            anyCategoryAdded = false;
        }

        // Column headers come from splitting the fixed label string on "-": index 0 Infinitiv, 1
        // Partizip II, 2 Präsens, 3 Perfekt, 4 Präteritum, 5 Futur I, 6 Imperativ.
        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"nopersonalestitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[0] + "</th></tr></thead>" + "<tbody  class=\"nopersonaleselementos\">");
        // Each cell repeats its text inside showAndroidToast, so a tap passes exactly that text to
        // the page's toast function.
        dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + infinitiveText + "')\">");
        dataElementsHtml.append(infinitiveText);
        dataElementsHtml.append("</td></tr></tbody></table></div>");

        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"nopersonalestitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[1] + "</th></tr></thead>" + "<tbody  class=\"nopersonaleselementos\">");
        // Partizip II comes from record field 1. The record is split again at every use rather
        // than being stored once.
        dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + verbConjugations.split("--")[1] + "')\">");
        dataElementsHtml.append(verbConjugations.split("--")[1]);
        dataElementsHtml.append("</td></tr></tbody></table></div>");

        dataSb.append("<div class=\"row fondoelementos\">" + dataElementsHtml + "</div>");
        dataElementsHtml.setLength(0);

        // The infinitive and participle row is added under its group title, and then dataSb is
        // cleared for the Indikativ block.
        dataHtml.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"nopersonalestitulogrupo\">INFINITIV - PARTIZIP</th></tr></thead></table></div></div>" +
                dataSb);

        dataSb.setLength(0);

        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"indicativotitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[2] + "</th></tr></thead>" + "<tbody class=\"indicativoelementos\">");
        // The pronoun string splits into six entries, so each tense loop reads forms 0 to 5 of its
        // field. A tense with fewer than six "-"-separated forms throws
        // ArrayIndexOutOfBoundsException. For example, Präsens row 2 joins "er/sie/es" with form 2
        // of field 2.
        for (int i=0;i<"ich-du-er/sie/es-wir-ihr-sie/Sie".split("-").length;i++)
        {
            dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + "ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[2].split("-")[i] + "')\">");
            dataElementsHtml.append("ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[2].split("-")[i]);
            dataElementsHtml.append("</td></tr>");
        }
        dataElementsHtml.append("</tbody>" + "</table></div>");

        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"indicativotitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[3] + "</th></tr></thead>" + "<tbody class=\"indicativoelementos\">");
        for (int i=0;i<"ich-du-er/sie/es-wir-ihr-sie/Sie".split("-").length;i++)
        {
            dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + "ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[3].split("-")[i] + "')\">");
            dataElementsHtml.append("ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[3].split("-")[i]);
            dataElementsHtml.append("</td></tr>");
        }
        dataElementsHtml.append("</tbody>" + "</table></div>");

        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"indicativotitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[4] + "</th></tr></thead>" + "<tbody class=\"indicativoelementos\">");
        for (int i=0;i<"ich-du-er/sie/es-wir-ihr-sie/Sie".split("-").length;i++)
        {
            dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + "ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[4].split("-")[i] + "')\">");
            dataElementsHtml.append("ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[4].split("-")[i]);
            dataElementsHtml.append("</td></tr>");
        }
        dataElementsHtml.append("</tbody>" + "</table></div>");

        dataSb.append("<div class=\"row fondoelementos\">" + dataElementsHtml + "</div>");
        dataElementsHtml.setLength(0);

        dataElementsHtml.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\">" + "<thead><tr><th class=\"indicativotitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[5] + "</th></tr></thead>" + "<tbody class=\"indicativoelementos\">");
        for (int i=0;i<"ich-du-er/sie/es-wir-ihr-sie/Sie".split("-").length;i++)
        {
            dataElementsHtml.append("<tr><td onClick=\"showAndroidToast('" + "ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[5].split("-")[i] + "')\">");
            dataElementsHtml.append("ich-du-er/sie/es-wir-ihr-sie/Sie".split("-")[i] + " " + verbConjugations.split("--")[5].split("-")[i]);
            dataElementsHtml.append("</td></tr>");
        }
        dataElementsHtml.append("</tbody>" + "</table></div>");

        dataSb.append("<div class=\"row fondoelementos\">" + dataElementsHtml + "</div>");
        dataElementsHtml.setLength(0);

        // Both Indikativ rows go in under one title, after which dataSb is cleared for the
        // imperative.
        dataHtml.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"indicativotitulogrupo\">INDIKATIV</th></tr></thead></table></div></div>" +
                dataSb);

        dataSb.setLength(0);

        // Unlike the other sections, the imperative table is built directly in dataSb and is
        // always emitted, even when it has no rows, so the IMPERATIV title always appears.
        dataSb.append("<div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\">" + "<thead><tr><th class=\"imperativotitulo\">" + "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[6] + "</th></tr></thead>" + "<tbody class=\"imperativoelementos\">");

        // A blank field 6 leaves the table with only its header. Otherwise each "-"-separated form
        // becomes a row: form 0 gets "(du)" appended, form 2 gets "(ihr)", and all other forms
        // stay as they are. For example, forms a-b-c-d give the rows "a (du)", "b", "c (ihr)" and
        // "d".
        if (verbConjugations.split("--")[6] != null && verbConjugations.split("--")[6].trim().length() > 0)
        {
            for (int i = 0; i < verbConjugations.split("--")[6].split("-").length; i++)
            {
                if (i == 0)
                {
                    dataSb.append("<tr><td onClick=\"showAndroidToast('" + verbConjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[0] + "')\">");
                    dataSb.append(verbConjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[0]);
                }
                else if (i == 2)
                {
                    dataSb.append("<tr><td onClick=\"showAndroidToast('" + verbConjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[2] + "')\">");
                    dataSb.append(verbConjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[2]);
                }
                else
                {
                    dataSb.append("<tr><td onClick=\"showAndroidToast('" + verbConjugations.split("--")[6].split("-")[i] + "')\">");
                    dataSb.append(verbConjugations.split("--")[6].split("-")[i]);
                }
                dataSb.append("</td></tr>");
            }
        }

        dataSb.append("</tbody>" + "</table></div>");

        dataHtml.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"imperativotitulogrupo\">IMPERATIV</th></tr></thead></table></div></div>");
        dataHtml.append("<div class=\"row fondoelementos\">" + dataSb + "</div>");

        dataSb.setLength(0);
        dataHtml.append("</BODY></HTML>");

         return dataHtml.toString();
    }

    /**
     * Only results from the trainer (request code 2) are handled, so the detail screen opened with
     * request code 1 is ignored. When the trainer reports updated exercises, the flag is kept for
     * this screen's own result and the adapter redraws its rows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                if (data.getBooleanExtra("actualizarejercicios", false))
                {
                    exercisesUpdated = true;
                    verbAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Resets the static VerbListAdapter.selectedPosition to -1 so the value set by a list tap does
     * not carry over, then returns exercisesUpdated to the caller. The home branch of
     * onOptionsItemSelected repeats these steps, so the two exits must be kept in step.
     */
    @Override
    public void onBackPressed()
    {
        VerbListAdapter.selectedPosition = -1;
        Intent intent = new Intent();
        intent.putExtra("actualizarejercicios", exercisesUpdated);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Order matters here. The saved locale is applied before the checkbox, button and explanation
     * texts are set in code, and queryPrefix and preferences are ready before any listener can
     * fire. The launching intent must carry the "idGrupo", "grupo" and "tituloGrupo" extras,
     * because a missing idGrupo makes groupId.equals throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preentrenador);

        currentLanguage = getSavedLanguage();
        setLanguage(currentLanguage);
        initQueryPrefix();

        preferences = getSharedPreferences("mispreferencias", MODE_PRIVATE);
        exercisesUpdated = false;
        Bundle extras = getIntent().getExtras();
        groupId = extras.getString("idGrupo");
        verbIds = extras.getString("grupo");
        groupTitle = extras.getString("tituloGrupo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(groupTitle);

        //lista de verbos del grupo
        verbsList = findViewById(R.id.LISTADOVERBOSGRUPO);
        // Any id not listed here falls back to customGroup5Verbs.
        if(groupId.equals("1"))
        {
            verbIdList = MainActivity.group1Verbs;
        }
        else if(groupId.equals("2"))
        {
            verbIdList = MainActivity.group2Verbs;
        }
        else if(groupId.equals("3"))
        {
            verbIdList = MainActivity.group3Verbs;
        }
        else if(groupId.equals("4"))
        {
            verbIdList = MainActivity.group4Verbs;
        }
        else if(groupId.equals("5"))
        {
            verbIdList = MainActivity.group5Verbs;
        }
        else if(groupId.equals("101"))
        {
            verbIdList = MainActivity.customGroup1Verbs;
        }
        else if(groupId.equals("102"))
        {
            verbIdList = MainActivity.customGroup2Verbs;
        }
        else if(groupId.equals("103"))
        {
            verbIdList = MainActivity.customGroup3Verbs;
        }
        else if(groupId.equals("104"))
        {
            verbIdList = MainActivity.customGroup4Verbs;
        }
        else
        {
            verbIdList = MainActivity.customGroup5Verbs;
        }

        // The header is inflated with the list as parent for layout parameters but not attached,
        // then added as a non-selectable header. It shifts every data row down by one, which is
        // why the click handler uses position - 1.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.preentrenador_header, verbsList, false);
        verbsList.addHeaderView(header, null, false);

        verbAdapter = new VerbListAdapter(VerbGroupActivity.this, R.layout.layout_fila_azul, verbIdList);
        verbsList.setAdapter(verbAdapter);
        verbsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)
           {
               // Marks the tapped row in the adapter's shared selection and redraws. loadVerb must
               // run before buildConjugationHtml because the page reads the fields it sets. The
               // finished HTML travels whole in the "conjugacion" extra, with request code 1.
               VerbListAdapter.selectedPosition = position-1;
               verbAdapter.notifyDataSetChanged();
               loadVerb(Integer.parseInt(verbIdList.get(position-1)));
               Intent intent = new Intent(VerbGroupActivity.this, VerbDetailActivity.class);
               intent.putExtra("idverbo", verbIdList.get(position-1));
               intent.putExtra("infinitivo", MainActivity.verbInfinitives.get(verbIdList.get(position-1)));
               intent.putExtra("conjugacion", buildConjugationHtml(Integer.parseInt(verbIdList.get(position-1)), MainActivity.verbInfinitives.get(verbIdList.get(position-1))));
               startActivityForResult(intent, 1);
           }
        });

        typesExplanation = findViewById(R.id.EXPLICACIONTIPOS);
        typesExplanation.setText(R.string.explicaciontipos);

        //tipo 1
        type1CheckBox = findViewById(R.id.TIPO1);
        // Each of the four checkbox blocks follows the same steps. It sets the label and the
        // initial checked state from its flag, uses blue text when enabled and black when not, and
        // adds a listener that copies the new state into the flag.
        type1CheckBox.setText(R.string.tipo1);
        type1CheckBox.setChecked(type1Enabled);
        if(type1Enabled)
        {
            type1CheckBox.setTextColor(Color.parseColor("#2c91fb"));
        }
        else
        {
            type1CheckBox.setTextColor(Color.parseColor("#000000"));
        }
        // startButton is assigned further down in onCreate. The listener only touches it on a
        // click, which happens after onCreate finishes, so by then it is set.
        type1CheckBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(((CheckBox)v).isChecked())
                {
                    type1Enabled = true;
                    type1CheckBox.setTextColor(Color.parseColor("#2c91fb"));
                }
                else
                {
                    type1Enabled = false;
                    type1CheckBox.setTextColor(Color.parseColor("#000000"));
                }

                // Disables start when this click left all four types off and re-enables it as soon
                // as any is on. For example, unchecking type 1 while types 2 to 4 are already off
                // disables it.
                if(type1Enabled || type2Enabled || type3Enabled || type4Enabled)
                {
                    startButton.setEnabled(true);
                }
                else
                {
                    startButton.setEnabled(false);
                }

            }
        });

        //tipo 2
        type2CheckBox = findViewById(R.id.TIPO2);
        type2CheckBox.setText(R.string.tipo2);
        type2CheckBox.setChecked(type2Enabled);
        if(type2Enabled)
        {
            type2CheckBox.setTextColor(Color.parseColor("#2c91fb"));
        }
        else
        {
            type2CheckBox.setTextColor(Color.parseColor("#000000"));
        }
        type2CheckBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(((CheckBox)v).isChecked())
                {
                    type2Enabled = true;
                    type2CheckBox.setTextColor(Color.parseColor("#2c91fb"));
                }
                else
                {
                    type2Enabled = false;
                    type2CheckBox.setTextColor(Color.parseColor("#000000"));
                }

                if(type1Enabled || type2Enabled || type3Enabled || type4Enabled)
                {
                    startButton.setEnabled(true);
                }
                else
                {
                    startButton.setEnabled(false);
                }

            }
        });

        //tipo 3
        type3CheckBox = findViewById(R.id.TIPO3);
        type3CheckBox.setText(R.string.tipo3);
        type3CheckBox.setChecked(type3Enabled);
        if(type3Enabled)
        {
            type3CheckBox.setTextColor(Color.parseColor("#2c91fb"));
        }
        else
        {
            type3CheckBox.setTextColor(Color.parseColor("#000000"));
        }
        type3CheckBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(((CheckBox)v).isChecked())
                {
                    type3Enabled = true;
                    type3CheckBox.setTextColor(Color.parseColor("#2c91fb"));
                }
                else
                {
                    type3Enabled = false;
                    type3CheckBox.setTextColor(Color.parseColor("#000000"));
                }

                if(type1Enabled || type2Enabled || type3Enabled || type4Enabled)
                {
                    startButton.setEnabled(true);
                }
                else
                {
                    startButton.setEnabled(false);
                }

            }
        });

        //tipo 4
        type4CheckBox = findViewById(R.id.TIPO4);
        type4CheckBox.setText(R.string.tipo4);
        type4CheckBox.setChecked(type4Enabled);
        if(type4Enabled)
        {
            type4CheckBox.setTextColor(Color.parseColor("#2c91fb"));
        }
        else
        {
            type4CheckBox.setTextColor(Color.parseColor("#000000"));
        }
        type4CheckBox.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(((CheckBox)v).isChecked())
                {
                    type4Enabled = true;
                    type4CheckBox.setTextColor(Color.parseColor("#2c91fb"));
                }
                else
                {
                    type4Enabled = false;
                    type4CheckBox.setTextColor(Color.parseColor("#000000"));
                }

                if(type1Enabled || type2Enabled || type3Enabled || type4Enabled)
                {
                    startButton.setEnabled(true);
                }
                else
                {
                    startButton.setEnabled(false);
                }

            }
        });

        startButton = findViewById(R.id.BOTONSTART);
        startButton.setText(R.string.empezar);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecks the same condition as the checkbox listeners, so nothing starts when no
                // type is on.
                if(type1Enabled || type2Enabled || type3Enabled || type4Enabled)
                {
                    // Passes the four flags, the title, the group id and the raw verbIds string.
                    // Request code 2 is the one onActivityResult listens for.
                    Intent intent = new Intent(VerbGroupActivity.this, TrainerActivity.class);
                    intent.putExtra("tipo1", type1Enabled);
                    intent.putExtra("tipo2", type2Enabled);
                    intent.putExtra("tipo3", type3Enabled);
                    intent.putExtra("tipo4", type4Enabled);
                    intent.putExtra("tituloGrupo", groupTitle);
                    intent.putExtra("idGrupo", groupId);
                    intent.putExtra("verbosIDs", verbIds);
                    startActivityForResult(intent, 2);
                }
            }
        });

        // This text is set only here, so the language refresh in onStart does not reload it.
        groupExplanation = findViewById(R.id.EXPLICACIONVERBOSGRUPO);
        groupExplanation.setText(R.string.grupoverbo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow closes the screen the same way as onBackPressed, returning the
            // exercisesUpdated flag.
            case android.R.id.home:
                VerbListAdapter.selectedPosition = -1;
                Intent intent = new Intent();
                intent.putExtra("actualizarejercicios", exercisesUpdated);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // This runs again when the screen returns from another one, where the saved language may
        // have changed. The new locale is applied, then only these texts are reloaded.
        if(!currentLanguage.equals(getSavedLanguage()))
        {
            // Stores the new code first, so the next onStart compares against it and does not
            // reload again.
            currentLanguage = getSavedLanguage();
            setLanguage(currentLanguage);
            type1CheckBox.setText(R.string.tipo1);
            type2CheckBox.setText(R.string.tipo2);
            type3CheckBox.setText(R.string.tipo3);
            type4CheckBox.setText(R.string.tipo4);
            startButton.setText(R.string.empezar);
            typesExplanation.setText(R.string.explicaciontipos);
        }
    }
}
