/*
 * Runs one drill round of twenty German verb exercises for the group of verb IDs passed in the
 * launching intent, mixing four kinds: a scratch-to-reveal card (type 1), picking the right
 * infinitive for a translation from nine buttons (type 2), and spelling a conjugated form letter
 * by letter, either with an audio prompt (type 3) or with verb, tense and person shown (type 4).
 * buildExercises fills four parallel lists indexed by the shared position counter, and
 * advanceExercise either shows the exercise at that position or, once position reaches the list
 * size, shows the completion dialog. Each answer handler moves position forward, writes the
 * outcome to the encrypted results tables and to the score maps held by MainActivity, then calls
 * advanceExercise again. wrongCount, poorAnswerCount and resultsChanged carry the scoring between
 * these steps, and resultsChanged is handed back to the caller whenever the screen closes.
 */
package com.lorrevo.verbentrainer;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteCursor;

import util.VerbDatabase;

/**
 * Expects the intent extras idGrupo, verbosIDs, tipo1 to tipo4 and tituloGrupo, and finishes with
 * RESULT_OK plus the boolean extra actualizarejercicios. It reads verb data from the static maps
 * in MainActivity, which must already be filled when this screen starts.
 */
public class TrainerActivity extends AppCompatActivity {

    /**
     * Holds the banner; loadBannerAd empties it and adds a new AdView each time it runs.
     */
    private FrameLayout adContainer;
    private AdView adView;
    private Menu optionsMenu;
    /**
     * Group ID from the idGrupo extra; it is appended as the key to every group-level query and
     * update.
     */
    private String groupId;
    private SharedPreferences preferences;
    /**
     * Dash-separated tense numbers from 1 to 7 taken from the TiemposPracticar preference,
     * "1-2-3-4-5-6-7" when unset; buildExercises draws one entry per spelling exercise.
     */
    private String tenseSelection;
    /**
     * Filled by loadVerbDetails from the column matching the chosen translation language and shown
     * by the type 1 and type 2 screens and in the conjugation page.
     */
    private String translation;
    /**
     * Filled by loadVerbDetails, with "sich " in front for reflexive verbs; the type 1 audio
     * button speaks it and the conjugation menu passes it on.
     */
    private String infinitive;
    /**
     * Bulleted HTML list built from the row's note columns, or null when the first of those
     * columns is blank.
     */
    private String notesHtml;
    private String note1;
    private String note2;
    private String note3;
    /**
     * Verb IDs joined by "--", from the verbosIDs extra; buildExercises samples twenty of them
     * with replacement.
     */
    String verbIdsRaw;
    /**
     * Twenty sampled verb IDs; verbIds, answerList, optionList and exerciseTypes are parallel
     * lists, so entry i of each describes exercise i.
     */
    private ArrayList<String> verbIds;
    /**
     * Expected answer per exercise: a single space for type 1, the verb label for type 2, and the
     * conjugated form to spell for types 3 and 4.
     */
    private ArrayList<String> answerList;
    /**
     * Per-exercise data: a single space for type 1, nine "id-label" pairs joined by "--" for type
     * 2, and "label-tense-person" (for example "gehen-3-2") for types 3 and 4.
     */
    private ArrayList<String> optionList;
    /**
     * Exercise type per slot as the strings "1" to "4"; advanceExercise and onConfigurationChanged
     * switch on these strings, not on numbers.
     */
    private ArrayList<String> exerciseTypes;
    /**
     * Index of the current exercise and the primary progress value; it equals the list size once
     * the round is done, and every handler increments it before writing results, which is why they
     * read verbIds at position - 1.
     */
    private int position;
    /**
     * Set by each verb result write and returned to the caller so it knows whether to reload its
     * exercise data.
     */
    boolean resultsChanged;
    /**
     * Number of exercises in this round finished only after more than two mistakes; it is the
     * secondary progress value, and below 3 selects the good completion message.
     */
    int poorAnswerCount;
    /**
     * Which exercise kinds this round may use; kept so the "other exercises" dialog button can
     * rebuild a round with the same choice.
     */
    boolean tipo1Enabled;
    boolean tipo2Enabled;
    boolean tipo3Enabled;
    boolean tipo4Enabled;

    private String uiLanguage;
    /**
     * Stops the type 1 polling runnable once the user leaves; advanceExercise clears it again for
     * each new type 1 card.
     */
    boolean exitRequested;
    private ViewFlipper flipper;
    /**
     * Scratch cover over the type 1 answer; its getPathLength value is polled to decide when the
     * next button unlocks.
     */
    ScratchView tipo1Overlay;
    TextView tipo1Statement;
    TextView tipo1Id;
    TextView tipo1Translation;
    TextView tipo1Explanation;
    ImageButton tipo1Audio;
    Button tipo1NextButton;
    /**
     * Main-thread handler that reposts the type 1 polling runnable every second.
     */
    Handler handler;
    ProgressBar progressBar;
    TextView tipo2Explanation;
    TextView tipo2Translation;
    TextView tipo2Id;
    ImageView tipo2Smile;
    Button tipo2Option1;
    Button tipo2Option2;
    Button tipo2Option3;
    Button tipo2Option4;
    Button tipo2Option5;
    Button tipo2Option6;
    Button tipo2Option7;
    Button tipo2Option8;
    Button tipo2Option9;
    /**
     * Mistakes on the current exercise, reset by advanceExercise; it picks the smiley image and,
     * with at most two mistakes, the answer still counts as correct.
     */
    int wrongCount;
    RelativeLayout tipo3Layout;
    TextView tipo3Explanation;
    TextView tipo3Id;
    TextView tipo3Answer;
    ImageButton tipo3Audio;
    Button tipo3Option1;
    Button tipo3Option2;
    Button tipo3Option3;
    Button tipo3Option4;
    Button tipo3Option5;
    Button tipo3Option6;
    Button tipo3Option7;
    Button tipo3Option8;
    Button tipo3Option9;
    Button tipo3Option10;
    ImageView tipo3Smile;
    /**
     * Type 3 spelling state: charIndex counts letters already typed correctly, remainingLetters
     * holds the distinct letters from near that point onward, and offeredLetters holds the first
     * ten or fewer of them, which are the real letters among the buttons.
     */
    String remainingLetters;
    int charIndex;
    String offeredLetters;
    RelativeLayout tipo4Layout;
    TextView tipo4Explanation;
    TextView tipo4Id;
    TextView tipo4Answer;
    TextView tipo4Verb;
    TextView tipo4Tense;
    TextView tipo4Pronoun;
    TextView tipo4VerbLabel;
    TextView tipo4TenseLabel;
    TextView tipo4PronounLabel;
    ImageView tipo4Smile;
    Button tipo4Option1;
    Button tipo4Option2;
    Button tipo4Option3;
    Button tipo4Option4;
    Button tipo4Option5;
    Button tipo4Option6;
    Button tipo4Option7;
    Button tipo4Option8;
    Button tipo4Option9;
    Button tipo4Option10;
    /**
     * Type 4 spelling state, kept the same way as the type 3 fields above but separately, so both
     * flows can be changed independently.
     */
    String verbLetters;
    int verbCharIndex;
    String verbOfferedLetters;

    /**
     * SQL fragments filled by loadQueryStrings; each is concatenated with a group or verb ID, the
     * two query prefixes and the word prefix go to rawQuery, the update strings to execSQL.
     */
    public String groupQueryPrefix;
    public String groupCorrectUpdate;
    public String groupWrongUpdate;
    public String verbCorrectUpdate;
    public String verbWrongUpdate;
    public String verbQueryPrefix;
    public String wordQueryPrefix;

    /**
     * Makes the nine choices for a type 2 exercise: the correct verb as "id-label", then eight
     * random unflagged verbs with their infinitives, shuffled and joined by "--". Random picks may
     * repeat and may equal the correct verb. For correct verb 12 labelled gehen, one result could
     * start "40-kommen--12-gehen--...".
     */
    private String buildOptions(String verbId) {
        // The size comes from the infinitive map but indexes the unflagged verb list, so both
        // collections must hold the same number of entries; an empty map makes randomInt(1, 0)
        // throw.
        int n = MainActivity.unflaggedInfinitives.size();

        ArrayList<String> opciones = new ArrayList<>();
        opciones.add(verbId + "-" + getVerbLabel(verbId));

        for (int i = 0; i < 8; i++) {
            // randomInt(1, n) - 1 yields an index from 0 to n - 1, so every list entry can be
            // picked.
            String idRandom = MainActivity.unflaggedVerbs.get(randomInt(1, n) - 1);
            opciones.add(idRandom + "-" + MainActivity.unflaggedInfinitives.get(idRandom));
        }

        // Shuffling puts the correct answer in a random button slot; advanceExercise assigns slot
        // k of this string to button k.
        Collections.shuffle(opciones);
        return TextUtils.join("--", opciones);
    }

    /**
     * Returns the builder's fixed literal followed by inputkey; decryptString turns this into the
     * XOR key bytes.
     */
    public String deriveKey(String inputkey) {
        double[] serie = {0.0, 0.0, 0.0, 0.0, 0.0};
        StringBuilder clavegenerada = new StringBuilder();
        clavegenerada.append("KEY_PLACEHOLDER");
        // With length 5 the loop starts at (int) 0.5 = 0 and limit is (int) 1.5 = 1, so the test 0
        // < -1 fails at once.
        double length = 5;
        int limit = (int) (length * 0.3);
        // the upper bound is negative, so the loop body never runs
        for (int i = (int) (0.1 * length); i < -limit; i++) {
            clavegenerada.append((char) (int) (double) Math.round(Math.toDegrees(serie[i])) + inputkey);
        }
        return clavegenerada.append(inputkey).toString();
    }

    /**
     * Reads the display language chosen in the shared "mispreferencias" file, "en" when none is
     * stored; onCreate applies it as the locale.
     */
    public String getDisplayLanguage() {
        SharedPreferences preferences = getSharedPreferences("mispreferencias", MODE_PRIVATE);
        return preferences.getString("pref_idiomamostrar_valor", "en");
    }

    /**
     * Treats a screen with a physical diagonal of at least 6.5 inches as a tablet. For 1080 by
     * 2340 pixels at 400 dpi the sides are 2.7 and 5.85 inches, giving about 6.44 inches, so that
     * device counts as a phone.
     */
    private boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel counts are ints and dpi values floats, so these divisions keep their fraction.
        float l = dm.heightPixels / dm.ydpi;
        float w = dm.widthPixels / dm.xdpi;
        double diag = Math.sqrt(w * w + l * l);
        return (diag >= 6.5);
    }

    /**
     * Builds the rules page shown by the first menu item, choosing title and body by regular
     * versus irregular verb and by the UI language es, en, de or ar. Any other language returns
     * just the head and an empty body.
     */
    private String buildRulesHtml(boolean isRegularVerb) {
        StringBuilder htmlText = new StringBuilder();
        htmlText.append("<HTML><HEAD><title>verb</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">");
        htmlText.append(MainActivity.rulesCss);
        htmlText.append("</style>");
        htmlText.append("</HEAD><BODY>");

        String rules;
        String title;
        if (isRegularVerb && uiLanguage.equals("es")) {
            title = MainActivity.regularRulesTitleEs;
            rules = MainActivity.regularRulesEs;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (isRegularVerb && uiLanguage.equals("en")) {
            title = MainActivity.regularRulesTitleEn;
            rules = MainActivity.regularRulesEn;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (isRegularVerb && uiLanguage.equals("de")) {
            title = MainActivity.regularRulesTitleDe;
            rules = MainActivity.regularRulesDe;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (isRegularVerb && uiLanguage.equals("ar")) {
            title = MainActivity.regularRulesTitleAr;
            rules = MainActivity.regularRulesAr;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (!isRegularVerb && uiLanguage.equals("es")) {
            title = MainActivity.irregularRulesTitleEs;
            rules = MainActivity.irregularRulesEs;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (!isRegularVerb && uiLanguage.equals("en")) {
            title = MainActivity.irregularRulesTitleEn;
            rules = MainActivity.irregularRulesEn;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (!isRegularVerb && uiLanguage.equals("de")) {
            title = MainActivity.irregularRulesTitleDe;
            rules = MainActivity.irregularRulesDe;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        } else if (isRegularVerb || !uiLanguage.equals("ar")) {
            htmlText.append("</BODY></HTML>");
            return htmlText.toString();
        } else {
            title = MainActivity.irregularRulesTitleAr;
            rules = MainActivity.irregularRulesAr;
            htmlText.append("<h1><span>" + title + "</span></h1>");
        }
        htmlText.append(rules);
        htmlText.append("</BODY></HTML>");
        return htmlText.toString();
    }

    /**
     * Builds the full conjugation page for the second menu item. The verb's conjugation string is
     * split on "--": field 1 holds the participle, fields 2 to 5 six dash-separated forms each,
     * field 6 the imperative forms, and the headings come from the seven-name tense list by index.
     * bluePart and greenPart are scratch builders, flushed into htmlText and cleared with
     * setLength(0) after each section.
     */
    private String buildConjugationHtml(int verbId, String verbInfinitive) {
        boolean hasTranslation = false;
        boolean hasTimeName = false;
        boolean hasVerbForm = false;
        StringBuilder htmlText = new StringBuilder();
        StringBuilder bluePart = new StringBuilder();
        StringBuilder greenPart = new StringBuilder();

        // Looks the verb up by its ID as a string, the same key format buildExercises and
        // getVerbForm use.
        String conjugations = MainActivity.conjugationTexts.get(String.valueOf(verbId));
        htmlText.append("<HTML><HEAD><title>verb</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"><style type=\"text/css\">");
        htmlText.append(MainActivity.conjugationCss);
        htmlText.append("</style>");
        htmlText.append("<script type='text/javascript'> function showAndroidToast(toast) { Android.showToast(toast); } </script>");
        htmlText.append("<script src='SearchWebView.js' type='text/javascript'></script>");
        htmlText.append("<script src='zoomTexto.js' type='text/javascript'></script>");
        htmlText.append("</HEAD><BODY>");

        // Each supported translation language adds a definition row with its flag image, the
        // infinitive and, further down, the translation; ar and fa open a right-to-left cell. Any
        // other language leaves hasVerbForm false and no definition section is written.
        if (preferences.getString("idiomatraducciones", "en").equals("es")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='es2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("en")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='en2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("fr")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='fr2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("pt")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='pt2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("ar")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='ar2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td dir='rtl' align='right'>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("fa")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='fa2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td dir='rtl' align='right'>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("it")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='it2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }
        else if (preferences.getString("idiomatraducciones", "en").equals("ru")) {
            greenPart.append("<tr><td>");
            greenPart.append("<img src='ru2.png'/>");
            greenPart.append("<b>" + verbInfinitive + " </b>");
            greenPart.append("</td>");
            greenPart.append("<td>");
            hasVerbForm = true;
        }

        // The three flags chain the definition row into a table and then into a full-width row,
        // each step clearing its builder so later sections start empty.
        if (hasVerbForm) {
            greenPart.append(translation);
            greenPart.append("</td></tr>");
            hasTranslation = true;
        }
        if (hasTranslation) {
            bluePart.append("<table class=\"definicion\">" + greenPart + "</table>");
            greenPart.setLength(0);
            hasTimeName = true;
            hasTranslation = false;
        }
        if (hasTimeName) {
            htmlText.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + bluePart + "</div></div>");
            bluePart.setLength(0);
            hasTimeName = false;
        }

        // Only notes with visible text get a box; if all three are blank no row is added at all.
        if (note1 != null && note1.trim().length() > 0) {
            bluePart.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + note1 + "</div>");
            hasTimeName = true;
        }
        if (note2 != null && note2.trim().length() > 0) {
            bluePart.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + note2 + "</div>");
            hasTimeName = true;
        }
        if (note3 != null && note3.trim().length() > 0) {
            bluePart.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + note3 + "</div>");
            hasTimeName = true;
        }
        if (hasTimeName) {
            htmlText.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + bluePart + "</div></div>");
            bluePart.setLength(0);
            hasTimeName = false;
        }

        // The list built by loadVerbDetails gets its own row after the three single notes.
        if (notesHtml != null && notesHtml.trim().length() > 0) {
            bluePart.append("<div style=\"margin:10px;border-top:1px solid #dddddd;border-bottom:1px solid #dddddd;font-weight:normal;font-size:13px;color:#00;text-align:left;padding:15px;background-color: #f9f9f9;\">" + notesHtml + "</div>");
            hasTimeName = true;
        }
        if (hasTimeName) {
            htmlText.append("<div class=\"row\"><div class=\"col-12 col-sm-12 col-lg-12\">" + bluePart + "</div></div>");
            bluePart.setLength(0);
        }

        // Indexes 0 and 1 of the tense-name list label the infinitive and participle columns,
        // grouped under one INFINITIV - PARTIZIP header.
        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"nopersonalestitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[0]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody  class=\"nopersonaleselementos\">");
        greenPart.append("<tr><td onClick=\"showAndroidToast('" + infinitive + "");
        greenPart.append(infinitive);
        greenPart.append("</td></tr></tbody></table></div>");

        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"nopersonalestitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[1]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody  class=\"nopersonaleselementos\">");
        greenPart.append("<tr><td onClick=\"showAndroidToast('" + conjugations.split("--")[1] + "");
        greenPart.append(conjugations.split("--")[1]);
        greenPart.append("</td></tr></tbody></table></div>");
        bluePart.append("<div class=\"row fondoelementos\">" + greenPart + "</div>");
        greenPart.setLength(0);

        // The section header goes into htmlText before bluePart, so headers always precede their
        // tables.
        htmlText.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"nopersonalestitulogrupo\">" + "INFINITIV - PARTIZIP" + "</th></tr></thead></table></div></div>" + bluePart);
        bluePart.setLength(0);

        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"indicativotitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[2]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody class=\"indicativoelementos\">");
        // Each tense table has six rows, one per person, taken from dash-separated field 2, 3, 4
        // or 5 of the conjugation string.
        for (int i = 0; i < 6; i++) {
            greenPart.append("<tr><td onClick=\"showAndroidToast('" + "".split("-")[i] + " " + conjugations.split("--")[2].split("-")[i] + "");
            greenPart.append("".split("-")[i] + " " + conjugations.split("--")[2].split("-")[i]);
            greenPart.append("</td></tr>");
        }
        greenPart.append("</tbody></table></div>");

        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"indicativotitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[3]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody class=\"indicativoelementos\">");
        for (int i = 0; i < 6; i++) {
            greenPart.append("<tr><td onClick=\"showAndroidToast('" + "".split("-")[i] + " " + conjugations.split("--")[3].split("-")[i] + "");
            greenPart.append("".split("-")[i] + " " + conjugations.split("--")[3].split("-")[i]);
            greenPart.append("</td></tr>");
        }
        greenPart.append("</tbody></table></div>");

        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"indicativotitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[4]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody class=\"indicativoelementos\">");
        for (int i = 0; i < 6; i++) {
            greenPart.append("<tr><td onClick=\"showAndroidToast('" + "".split("-")[i] + " " + conjugations.split("--")[4].split("-")[i] + "");
            greenPart.append("".split("-")[i] + " " + conjugations.split("--")[4].split("-")[i]);
            greenPart.append("</td></tr>");
        }
        greenPart.append("</tbody></table></div>");
        // The first three indicative tables share one row; the fourth (field 5) goes into its own
        // row below.
        bluePart.append("<div class=\"row fondoelementos\">" + greenPart + "</div>");
        greenPart.setLength(0);

        greenPart.append("<div class=\"col-12 col-sm-4 col-lg-4\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"indicativotitulo\">");
        greenPart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[5]);
        greenPart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody class=\"indicativoelementos\">");
        for (int i = 0; i < 6; i++) {
            greenPart.append("<tr><td onClick=\"showAndroidToast('" + "".split("-")[i] + " " + conjugations.split("--")[5].split("-")[i] + "");
            greenPart.append("".split("-")[i] + " " + conjugations.split("--")[5].split("-")[i]);
            greenPart.append("</td></tr>");
        }
        greenPart.append("</tbody></table></div>");
        bluePart.append("<div class=\"row fondoelementos\">" + greenPart + "</div>");
        greenPart.setLength(0);

        htmlText.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"indicativotitulogrupo\">" + "INDIKATIV" + "</th></tr></thead></table></div></div>" + bluePart);
        bluePart.setLength(0);

        bluePart.append("<div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead>" +
                "<tr>" +
                "<th class=\"imperativotitulo\">");
        bluePart.append("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[6]);
        bluePart.append("</th>" +
                "</tr>" +
                "</thead>" +
                "<tbody class=\"imperativoelementos\">");
        // The imperative table gets rows only when field 6 has text; its forms vary in count, so
        // the loop runs over however many there are, and only forms 0 and 2 get the (du) and (ihr)
        // labels appended.
        if (conjugations.split("--")[6] != null && conjugations.split("--")[6].trim().length() > 0) {
            for (int i = 0; i < conjugations.split("--")[6].split("-").length; i++) {
                if (i == 0) {
                    bluePart.append("<tr><td onClick=\"showAndroidToast('" + conjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[0] + "");
                    bluePart.append(conjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[0]);
                } else if (i == 2) {
                    bluePart.append("<tr><td onClick=\"showAndroidToast('" + conjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[2] + "");
                    bluePart.append(conjugations.split("--")[6].split("-")[i] + " " + "(du)-wir-(ihr)-Sie".split("-")[2]);
                } else {
                    bluePart.append("<tr><td onClick=\"showAndroidToast('" + conjugations.split("--")[6].split("-")[i] + "");
                    bluePart.append(conjugations.split("--")[6].split("-")[i]);
                }
                bluePart.append("</td></tr>");
            }
        }
        bluePart.append("</tbody></table></div>");
        htmlText.append("<div class=\"row fondotitulo\"><div class=\"col-12 col-sm-12 col-lg-12\"><table class=\"table\"><thead><tr><th class=\"imperativotitulogrupo\">" + "IMPERATIV" + "</th></tr></thead></table></div></div>" + "<div class=\"row fondoelementos\">" + bluePart + "</div>");
        bluePart.setLength(0);

        htmlText.append("</BODY></HTML>");
        return htmlText.toString();
    }

    /**
     * Both indexes are 1-based: tense 3, person 2 reads "--" field 2 and then dash item 1 of that
     * field.
     */
    private String getVerbForm(String verboId, int timeIndex, int personIndex) {
        return MainActivity.conjugationTexts.get(verboId).split("--")[timeIndex - 1].split("-")[personIndex - 1];
    }

    /**
     * Switches the default locale and the base context resources to the given language code; an
     * empty code leaves them unchanged.
     */
    public void setLocale(String lang) {
        if(lang.equalsIgnoreCase(""))
            return;

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns a value from a to b, both included: randomInt(1, 4) maps nextInt(4) of 0 to 3 onto 1
     * to 4. If b is below a the bound is not positive and nextInt throws.
     */
    public static int randomInt(int a, int b) {
        Random random = new Random();
        return random.nextInt(b - a + 1) + a;
    }

    /**
     * Decodes value from Base64, XORs it with the bytes of deriveKey(encryptionKey) and turns the
     * result into a String with the platform default charset.
     */
    public String decryptString(String value, String encryptionKey) {
        encryptionKey = encryptionKey + "";
        byte[] key = deriveKey(encryptionKey).getBytes();
        byte[] data = base64Decode(value);
        byte[] decryptedData = xorBytes(data, key);
        return new String(decryptedData);
    }

    /**
     * Must run before any database access, since every result and word lookup concatenates one of
     * these fields with an ID; onCreate calls it before advanceExercise.
     */
    public void loadQueryStrings() {
        groupQueryPrefix=decryptString("","");
        groupCorrectUpdate=decryptString("","");
        groupWrongUpdate=decryptString("","");
        verbCorrectUpdate=decryptString("","");
        verbWrongUpdate=decryptString("","");
        verbQueryPrefix=decryptString("","");
        wordQueryPrefix=decryptString("","");
    }

    /**
     * Results from the rules screen (request 2) and the conjugation screen (request 1) are not
     * used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sets exitRequested first so a pending type 1 poll stops, then hands resultsChanged back to
     * the caller; the same sequence is used by the dialog's back button and the home menu item.
     */
    @Override
    public void onBackPressed() {
        exitRequested = true;

        Intent intent = new Intent();
        intent.putExtra("actualizarejercicios", resultsChanged);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Orientation changes alter the size and placement rules of the exercise views, so the current
     * exercise is laid out again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullscreen();

        // no exercise is shown once the round is complete
        if (position >= exerciseTypes.size()) {
            return;
        }
        // Type 1 has no orientation-dependent layout code, so only types 2 to 4 are redone.
        if (exerciseTypes.get(position).equals("2")) {
            sizeTipo2Buttons();
        }
        if (exerciseTypes.get(position).equals("3")) {
            layoutTipo3();
        }
        if (exerciseTypes.get(position).equals("4")) {
            layoutTipo4();
        }
    }

    /**
     * Only phones are affected: landscape hides the action bar and goes fullscreen to win vertical
     * space, portrait restores both; tablets keep the default.
     */
    private void updateFullscreen() {
        if (!isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getSupportActionBar().hide();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getSupportActionBar().show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Sizes the nine type 2 buttons as a 3 by 3 grid, each cell a third of the usable width and
     * height minus a 10 dp margin.
     */
    private void sizeTipo2Buttons() {
        float dpi = getResources().getDisplayMetrics().density;
        int width, height;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape cw is the longer screen side and ch the shorter one, whichever way the
            // system reports them.
            int cw = (getScreenWidth() > getScreenHeight()) ? getScreenWidth() : getScreenHeight();
            int ch = (getScreenWidth() > getScreenHeight()) ? getScreenHeight() : getScreenWidth();
            cw = cw - (int) (40 * dpi);
            // Subtracts 169 dp of fixed chrome from the height. At density 2.75 on a 1080 by 2340
            // screen, ch is 1080 - 463 = 617, so cells are 743 by 205 px and buttons 716 by 178 px
            // after the 27 px margin.
            ch = ch - (int) (20 * dpi) - (int) (25 * dpi) - (int) (6 * dpi) - (int) (40 * dpi) - (int) (30 * dpi) - (int) (48 * dpi);
            // Tablets lose another 130 dp of height in landscape.
            ch = isTablet() ? ch - (int) (90 * dpi) - (int) (40 * dpi) : ch;
            width = cw / 3;
            height = ch / 3;
        } else {
            // In portrait both cw and ch start from the shorter screen side, so the grid stays
            // square apart from the tablet deduction.
            int cw = (getScreenWidth() > getScreenHeight()) ? getScreenHeight() : getScreenWidth();
            int ch = (getScreenWidth() > getScreenHeight()) ? getScreenHeight() : getScreenWidth();
            ch = isTablet() ? ch - (int) (90 * dpi) : ch;
            cw = cw - (int) (40 * dpi);
            ch = ch - (int) (40 * dpi);
            width = cw / 3;
            height = ch / 3;
        }

        ViewGroup.LayoutParams opcion1Params = tipo2Option1.getLayoutParams();
        opcion1Params.width = width - (int) (10 * dpi);
        opcion1Params.height = height - (int) (10 * dpi);
        tipo2Option1.setLayoutParams(opcion1Params);

        ViewGroup.LayoutParams opcion2Params = tipo2Option2.getLayoutParams();
        opcion2Params.width = width - (int) (10 * dpi);
        opcion2Params.height = height - (int) (10 * dpi);
        tipo2Option2.setLayoutParams(opcion2Params);

        ViewGroup.LayoutParams opcion3Params = tipo2Option3.getLayoutParams();
        opcion3Params.width = width - (int) (10 * dpi);
        opcion3Params.height = height - (int) (10 * dpi);
        tipo2Option3.setLayoutParams(opcion3Params);

        ViewGroup.LayoutParams opcion4Params = tipo2Option4.getLayoutParams();
        opcion4Params.width = width - (int) (10 * dpi);
        opcion4Params.height = height - (int) (10 * dpi);
        tipo2Option4.setLayoutParams(opcion4Params);

        ViewGroup.LayoutParams opcion5Params = tipo2Option5.getLayoutParams();
        opcion5Params.width = width - (int) (10 * dpi);
        opcion5Params.height = height - (int) (10 * dpi);
        tipo2Option5.setLayoutParams(opcion5Params);

        ViewGroup.LayoutParams opcion6Params = tipo2Option6.getLayoutParams();
        opcion6Params.width = width - (int) (10 * dpi);
        opcion6Params.height = height - (int) (10 * dpi);
        tipo2Option6.setLayoutParams(opcion6Params);

        ViewGroup.LayoutParams opcion7Params = tipo2Option7.getLayoutParams();
        opcion7Params.width = width - (int) (10 * dpi);
        opcion7Params.height = height - (int) (10 * dpi);
        tipo2Option7.setLayoutParams(opcion7Params);

        ViewGroup.LayoutParams opcion8Params = tipo2Option8.getLayoutParams();
        opcion8Params.width = width - (int) (10 * dpi);
        opcion8Params.height = height - (int) (10 * dpi);
        tipo2Option8.setLayoutParams(opcion8Params);

        ViewGroup.LayoutParams opcion9Params = tipo2Option9.getLayoutParams();
        opcion9Params.width = width - (int) (10 * dpi);
        opcion9Params.height = height - (int) (10 * dpi);
        tipo2Option9.setLayoutParams(opcion9Params);
    }

    /**
     * Landscape places the type 3 audio button to the right of the explanation at the top;
     * portrait moves it under the explanation, centred, and adds 20 dp bottom padding. Passing 0
     * to addRule clears the rule the other orientation set.
     */
    private void layoutTipo3() {
        float dpi = getResources().getDisplayMetrics().density;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams tipo3ImagenParams = (RelativeLayout.LayoutParams) tipo3Audio.getLayoutParams();
            tipo3ImagenParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO3_EXPLICACION);
            tipo3ImagenParams.addRule(RelativeLayout.BELOW, 0);
            tipo3ImagenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            tipo3ImagenParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            tipo3Audio.setLayoutParams(tipo3ImagenParams);
            tipo3Layout.setPadding((int) (20 * dpi), 0, (int) (20 * dpi), 0);
        } else {
            RelativeLayout.LayoutParams tipo3ImagenParams = (RelativeLayout.LayoutParams) tipo3Audio.getLayoutParams();
            tipo3ImagenParams.addRule(RelativeLayout.RIGHT_OF, 0);
            tipo3ImagenParams.addRule(RelativeLayout.BELOW, R.id.TIPO3_EXPLICACION);
            tipo3ImagenParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            tipo3ImagenParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tipo3Audio.setLayoutParams(tipo3ImagenParams);
            tipo3Layout.setPadding((int) (20 * dpi), 0, (int) (20 * dpi), (int) (20 * dpi));
        }
    }

    /**
     * Landscape lines up the verb, tense and pronoun labels and values in one row beneath the
     * explanation, each with 20 dp left padding; portrait stacks verb and tense on the left and
     * places the pronoun pair right of the spacer, baseline-aligned with the tense pair.
     */
    private void layoutTipo4() {
        float dpi = getResources().getDisplayMetrics().density;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams tipo4VerboValorParams = (RelativeLayout.LayoutParams) tipo4Verb.getLayoutParams();
            tipo4VerboValorParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO4_VERBO_ENUNCIADO);
            tipo4VerboValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4VerboValorParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_EXPLICACION);
            tipo4Verb.setLayoutParams(tipo4VerboValorParams);

            RelativeLayout.LayoutParams tipo4TiempoEnunciadoParams = (RelativeLayout.LayoutParams) tipo4TenseLabel.getLayoutParams();
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO4_VERBO);
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_EXPLICACION);
            tipo4TenseLabel.setLayoutParams(tipo4TiempoEnunciadoParams);

            RelativeLayout.LayoutParams tipo4TiempoValorParams = (RelativeLayout.LayoutParams) tipo4Tense.getLayoutParams();
            tipo4TiempoValorParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO4_TIEMPO_ENUNCIADO);
            tipo4TiempoValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4TiempoValorParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_EXPLICACION);
            tipo4Tense.setLayoutParams(tipo4TiempoValorParams);

            RelativeLayout.LayoutParams tipo4PronombreEnunciadoParams = (RelativeLayout.LayoutParams) tipo4PronounLabel.getLayoutParams();
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO4_TIEMPO);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.ALIGN_BASELINE, 0);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_EXPLICACION);
            tipo4PronounLabel.setLayoutParams(tipo4PronombreEnunciadoParams);

            RelativeLayout.LayoutParams tipo4PronombreValorParams = (RelativeLayout.LayoutParams) tipo4Pronoun.getLayoutParams();
            tipo4PronombreValorParams.addRule(RelativeLayout.RIGHT_OF, R.id.TIPO4_PRONOMBRE_ENUNCIADO);
            tipo4PronombreValorParams.addRule(RelativeLayout.ALIGN_BASELINE, 0);
            tipo4PronombreValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4PronombreValorParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_EXPLICACION);
            tipo4Pronoun.setLayoutParams(tipo4PronombreValorParams);

            tipo4Verb.setPadding((int) (20 * dpi), 0, 0, 0);
            tipo4TenseLabel.setPadding((int) (20 * dpi), 0, 0, 0);
            tipo4Tense.setPadding((int) (20 * dpi), 0, 0, 0);
            tipo4PronounLabel.setPadding((int) (20 * dpi), 0, 0, 0);
            tipo4Pronoun.setPadding((int) (20 * dpi), 0, 0, 0);
            tipo4Layout.setPadding((int) (20 * dpi), 0, (int) (20 * dpi), 0);
        } else {
            RelativeLayout.LayoutParams tipo4VerboValorParams = (RelativeLayout.LayoutParams) tipo4Verb.getLayoutParams();
            tipo4VerboValorParams.addRule(RelativeLayout.RIGHT_OF, 0);
            tipo4VerboValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tipo4VerboValorParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_VERBO_ENUNCIADO);
            tipo4Verb.setLayoutParams(tipo4VerboValorParams);

            RelativeLayout.LayoutParams tipo4TiempoEnunciadoParams = (RelativeLayout.LayoutParams) tipo4TenseLabel.getLayoutParams();
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.RIGHT_OF, 0);
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tipo4TiempoEnunciadoParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_VERBO);
            tipo4TenseLabel.setLayoutParams(tipo4TiempoEnunciadoParams);

            RelativeLayout.LayoutParams tipo4TiempoValorParams = (RelativeLayout.LayoutParams) tipo4Tense.getLayoutParams();
            tipo4TiempoValorParams.addRule(RelativeLayout.RIGHT_OF, 0);
            tipo4TiempoValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            tipo4TiempoValorParams.addRule(RelativeLayout.BELOW, R.id.TIPO4_TIEMPO_ENUNCIADO);
            tipo4Tense.setLayoutParams(tipo4TiempoValorParams);

            RelativeLayout.LayoutParams tipo4PronombreEnunciadoParams = (RelativeLayout.LayoutParams) tipo4PronounLabel.getLayoutParams();
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.RIGHT_OF, R.id.spacer);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.TIPO4_TIEMPO_ENUNCIADO);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4PronombreEnunciadoParams.addRule(RelativeLayout.BELOW, 0);
            tipo4PronounLabel.setLayoutParams(tipo4PronombreEnunciadoParams);

            RelativeLayout.LayoutParams tipo4PronombreValorParams = (RelativeLayout.LayoutParams) tipo4Pronoun.getLayoutParams();
            tipo4PronombreValorParams.addRule(RelativeLayout.RIGHT_OF, R.id.spacer);
            tipo4PronombreValorParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.TIPO4_TIEMPO);
            tipo4PronombreValorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            tipo4PronombreValorParams.addRule(RelativeLayout.BELOW, 0);
            tipo4Pronoun.setLayoutParams(tipo4PronombreValorParams);

            tipo4Verb.setPadding(0, 0, 0, 0);
            tipo4TenseLabel.setPadding(0, 0, 0, 0);
            tipo4Tense.setPadding(0, 0, 0, 0);
            tipo4PronounLabel.setPadding(0, 0, 0, 0);
            tipo4Pronoun.setPadding(0, 0, 0, 0);
            tipo4Layout.setPadding((int) (20 * dpi), 0, (int) (20 * dpi), (int) (20 * dpi));
        }
    }

    /**
     * Reads the system display metrics, not this window's, so the value ignores window insets.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Converts the display width from pixels to dp for the adaptive banner: 1080 px at density
     * 2.75 gives 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Each call builds a fresh AdView and replaces whatever the container held, so repeated calls
     * do not stack banners.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("");
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        // One AdRequest is built lazily and shared through MainActivity for all later loads.
        if (MainActivity.adRequest == null) {
            MainActivity.adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(MainActivity.adRequest);
    }

    /**
     * Keeps the first occurrence of each character in order: "lassen" becomes "lasen".
     */
    private String uniqueChars(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            if (!result.contains(String.valueOf(text.charAt(i)))) result += String.valueOf(text.charAt(i));
        }
        return result;
    }

    /**
     * Turns target's characters into dash-separated choices, pads them with random letters from
     * the 30-letter alphabet (a to z plus ä, ö, ü, ß) up to ten, then sorts. Padding may repeat a
     * letter. Callers pass at most ten characters, so the result always has ten items.
     */
    private String buildLetterChoices(String target) {
        String choices = "";
        int index = 0;
        for (int i = 0; i < target.length(); i++) {
            if (index != 0) choices += '-';
            index++;
            choices += target.charAt(i);
        }
        String alphabet = "abcdefghijklmnopqrstuvwxyzäöüß";
        // pad with random letters up to ten choices
        for (int i = 0; i < (10 - index); i++) {
            choices += "-" + alphabet.charAt(randomInt(0, alphabet.length() - 1));
        }
        // Arrays.sort compares UTF-16 values, so ä, ö, ü and ß sort after z.
        String[] choiceItems = choices.split("-");
        Arrays.sort(choiceItems);
        return TextUtils.join("-", choiceItems);
    }

    /**
     * Shows the first correctPrefix letters and an underscore for each remaining one, each
     * followed by a space: ("gehst", 2) gives "g e _ _ _ ".
     */
    private String maskWord(String word, int correctPrefix) {
        String pattern = "";
        for (int i = 0; i < correctPrefix; i++) pattern += word.charAt(i) + " ";
        for (int i = correctPrefix; i < word.length(); i++) pattern += "_ ";
        return pattern;
    }

    /**
     * Refills the ten type 3 buttons from the distinct letters of the answer starting one before
     * charIndex (or at 0). For "gegangen" at charIndex 0 the distinct letters are "gean", so four
     * real letters and six random ones appear, sorted.
     */
    private void updateTipo3Buttons() {
        String source = answerList.get(position);
        int from = (charIndex == 0) ? 0 : charIndex - 1;
        String fragment = uniqueChars(source.substring(from));
        int len = fragment.length();
        // Caps the offered letters at ten, the number of buttons.
        len = (10 > len) ? fragment.length() : 10;
        remainingLetters = fragment;
        offeredLetters = remainingLetters.substring(0, len);
        String variants = new String(buildLetterChoices(offeredLetters));
        tipo3Option1.setText(variants.split("-")[0]);
        tipo3Option2.setText(variants.split("-")[1]);
        tipo3Option3.setText(variants.split("-")[2]);
        tipo3Option4.setText(variants.split("-")[3]);
        tipo3Option5.setText(variants.split("-")[4]);
        tipo3Option6.setText(variants.split("-")[5]);
        tipo3Option7.setText(variants.split("-")[6]);
        tipo3Option8.setText(variants.split("-")[7]);
        tipo3Option9.setText(variants.split("-")[8]);
        tipo3Option10.setText(variants.split("-")[9]);
    }

    /**
     * Same letter refresh as updateTipo3Buttons, driven by verbCharIndex and writing to the type 4
     * buttons.
     */
    private void updateTipo4Buttons() {
        String source = answerList.get(position);
        int from = (verbCharIndex == 0) ? 0 : verbCharIndex - 1;
        String fragment = uniqueChars(source.substring(from));
        int len = fragment.length();
        len = (10 > len) ? fragment.length() : 10;
        verbLetters = fragment;
        verbOfferedLetters = verbLetters.substring(0, len);
        String variants = new String(buildLetterChoices(verbOfferedLetters));
        tipo4Option1.setText(variants.split("-")[0]);
        tipo4Option2.setText(variants.split("-")[1]);
        tipo4Option3.setText(variants.split("-")[2]);
        tipo4Option4.setText(variants.split("-")[3]);
        tipo4Option5.setText(variants.split("-")[4]);
        tipo4Option6.setText(variants.split("-")[5]);
        tipo4Option7.setText(variants.split("-")[6]);
        tipo4Option8.setText(variants.split("-")[7]);
        tipo4Option9.setText(variants.split("-")[8]);
        tipo4Option10.setText(variants.split("-")[9]);
    }

    /**
     * Rebuilds the parallel lists for a new round of twenty exercises. At least one flag must be
     * true, because the type draw retries until it hits an enabled type. Types 3 and 4 both take
     * the spelling branch, which picks a tense from tenseSelection and a person for it.
     */
    public void buildExercises(boolean tipo1, boolean tipo2, boolean tipo3, boolean tipo4) {
        verbIds.clear();
        answerList.clear();
        optionList.clear();
        exerciseTypes.clear();
        for (int i = 0; i < 20; i++) {
            // Samples with replacement, so a verb can appear several times in one round.
            verbIds.add(verbIdsRaw.split("--")[randomInt(0, verbIdsRaw.split("--").length - 1)]);
        }
        int exerciseType = 1;
        for (int i = 0; i < 20; i++) {
            boolean matched = false;
            while (!matched) {
                exerciseType = randomInt(1, 4);
                if ((tipo1 && exerciseType == 1) || (tipo2 && exerciseType == 2) || (tipo3 && exerciseType == 3) || (tipo4 && exerciseType == 4)) {
                    matched = true;
                }
            }
            exerciseTypes.add(Integer.toString(exerciseType));
        }
        for (int i = 0; i < 20; i++) {
            if (exerciseTypes.get(i).equals("1")) {
                answerList.add(" ");
                optionList.add(" ");
            } else if (exerciseTypes.get(i).equals("2")) {
                answerList.add(getVerbLabel(verbIds.get(i)));
                optionList.add(buildOptions(verbIds.get(i)));
            } else {
                // randomIndex runs from 1 to the number of selected tenses; with "3-7" it picks
                // tense 3 or 7.
                int randomIndex = randomInt(1, tenseSelection.split("-").length);
                int tenseType = Integer.parseInt(tenseSelection.split("-")[(randomIndex - 1)]);

                // fall back when the verb has no imperative forms
                if ((tenseType == 7 && MainActivity.conjugationTexts.get(verbIds.get(i)).split("--").length - 1 != "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-").length) ||
                        (tenseType == 7 && MainActivity.conjugationTexts.get(verbIds.get(i)).split("--")[6].trim().length() == 0))
                    tenseType--;

                // Infinitive and Partizip II have one form, so they always use person 1; Imperativ
                // draws from the four imperative persons, other tenses from the length of the
                // other person list.
                int personIndex;

                if (("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[(tenseType - 1)].equals("Infinitiv")) ||
                        ("Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[(tenseType - 1)].equals("Partizip II")))
                    personIndex = 1;
                else {
                    personIndex = randomInt(1, "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[(tenseType - 1)].equals("Imperativ") ? "(du)-wir-(ihr)-Sie".split("-").length : "".split("-").length);
                }

                String verbForm = getVerbForm(verbIds.get(i), tenseType, personIndex);
                answerList.add(verbForm);
                // Stored as "label-tense-person" so advanceExercise can show verb, tense name and
                // pronoun without looking them up again.
                optionList.add(getVerbLabel(verbIds.get(i)) + "-" + tenseType + "-" + personIndex);
            }
        }
    }

    /**
     * Field 7 of the conjugation string set to "1" marks a reflexive verb, so "waschen" becomes
     * "sich waschen".
     */
    private String getVerbLabel(String verbId) {
        String prefix = MainActivity.conjugationTexts.get(verbId).split("--")[7].equals("1") ? "sich " : "";
        return prefix + MainActivity.verbInfinitives.get(verbId);
    }

    /**
     * Fills translation, notesHtml, infinitive and note1 to note3 from the first row returned for
     * verbId. Translation column indexes are 0 to 6 for es, en, fr, pt, it, fa, ar, 16 for ru, and
     * 1 for any other language. With no row, every field keeps the previous verb's value.
     */
    private void loadVerbDetails(int verbId) {
        String storedLanguages = preferences.getString("idiomatraducciones", "en");
        int baseIndex = 0;
        SQLiteCursor c = (SQLiteCursor) VerbDatabase.translationDatabase.rawQuery(wordQueryPrefix + verbId, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            if (storedLanguages.equals("es")) {
                baseIndex = 0;
            } else if (storedLanguages.equals("en")) {
                baseIndex = 1;
            } else if (storedLanguages.equals("fr")) {
                baseIndex = 2;
            } else if (storedLanguages.equals("pt")) {
                baseIndex = 3;
            } else if (storedLanguages.equals("it")) {
                baseIndex = 4;
            } else if (storedLanguages.equals("fa")) {
                baseIndex = 5;
            } else if (storedLanguages.equals("ar")) {
                baseIndex = 6;
            } else if (storedLanguages.equals("ru")) {
                baseIndex = 16;
            } else {
                baseIndex = 1;
            }
            translation = c.getString(baseIndex);
            // Columns 7 to 11 become list items, but only when column 7 has text; later blank
            // columns are skipped.
            if (c.getString(7) != null && c.getString(7).trim().length() > 0) {
                notesHtml = "<ul>";
                notesHtml += "<li>" + c.getString(7) + "</li>";
                if (c.getString(8) != null && c.getString(8).trim().length() > 0)
                    notesHtml += "<li>" + c.getString(8) + "</li>";
                if (c.getString(9) != null && c.getString(9).trim().length() > 0)
                    notesHtml += "<li>" + c.getString(9) + "</li>";
                if (c.getString(10) != null && c.getString(10).trim().length() > 0)
                    notesHtml += "<li>" + c.getString(10) + "</li>";
                if (c.getString(11) != null && c.getString(11).trim().length() > 0)
                    notesHtml += "<li>" + c.getString(11) + "</li>";
                notesHtml += "</ul>";
            } else {
                notesHtml = null;
            }
            // Column 12 is the infinitive; the reflexive prefix uses the same field 7 check as
            // getVerbLabel.
            infinitive = (MainActivity.conjugationTexts.get(String.valueOf(verbId)).split("--")[7].equals("1") ? "sich " : "") + c.getString(12);
            note1 = c.getString(13);
            note2 = c.getString(14);
            note3 = c.getString(15);
        }
        c.close();
    }

    /**
     * Wraps any decode failure in an unchecked exception, so malformed Base64 ends the calling
     * method.
     */
    private byte[] base64Decode(String value) {
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Repeats the key cyclically: with a 4-byte key, data byte 5 is XORed with key byte 1.
     */
    private byte[] xorBytes(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for(int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return result;
    }

    /**
     * Counts one answer for a verb: increments richtig or falsch on an existing row (also storing
     * the exercise type), or inserts a new row with 1 and 0. It then adjusts the in-memory score
     * in MainActivity and recomputes the secondary progress label shown elsewhere.
     */
    private void updateVerbResults(boolean correcto, int tipo, String verbId) {

        // The verb ID is matched against the ID_GRUPO column of RESULTADOS_VERBOS.
        String qUpdateR = "UPDATE RESULTADOS_VERBOS SET richtig"+" =richtig"+"+1, tipo = "+tipo+"  WHERE ID_GRUPO =";
        String qUpdateW = "UPDATE RESULTADOS_VERBOS SET falsch"+" =falsch"+"+1, tipo = "+tipo+"  WHERE ID_GRUPO =";
        // Set before writing so any verb result, right or wrong, tells the caller to reload.
        resultsChanged = true;

        Cursor c = VerbDatabase.database.rawQuery(verbQueryPrefix+verbId, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            VerbDatabase.database.execSQL(correcto?qUpdateR+verbId:qUpdateW+verbId);
        } else {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("ID_GRUPO", verbId);
            nuevoRegistro.put("TIPO", tipo);
            nuevoRegistro.put("RICHTIG", correcto? 1: 0);
            nuevoRegistro.put("FALSCH", correcto? 0: 1);
            VerbDatabase.database.insert("RESULTADOS_VERBOS", null, nuevoRegistro);
        }
        c.close();

        // Scores move by +1 per correct and -1 per wrong answer, starting from 0 for a verb not
        // yet in the map.
        if(MainActivity.verbScores.get(verbId) != null) {
            MainActivity.verbScores.put(verbId, String.valueOf(Integer.parseInt(MainActivity.verbScores.get(verbId))+(correcto?1:-1)));
        } else {
            MainActivity.verbScores.put(verbId, String.valueOf(correcto?1:-1));
        }

        // Maps a score to a percentage of 280 (20 * 2 * 7), 0 for scores at or below zero and 100
        // once the integer ratio exceeds 100. A score of 7 gives 700 / 280.0 = 2.5, a score of 42
        // gives 15.0.
        float percentl = Integer.parseInt(MainActivity.verbScores.get(verbId))<=0?0:(Integer.parseInt(MainActivity.verbScores.get(verbId))*100)/(20*2*7)>100?100:(Integer.parseInt(MainActivity.verbScores.get(verbId))*100)/(20*2*7.0F);
        // Under 10 percent prints two decimals, 10 to under 100 one decimal, exactly 100 none: 2.5
        // becomes "2.50%", 15 becomes "15.0%". String.format follows the default locale setLocale
        // installed, so with de the output uses a decimal comma.
        if(percentl>=10 & percentl<100) {
            MainActivity.secondaryProgressPercent.put(verbId, String.format("%." + "1" + "f", percentl)+"%");
        } else if(percentl==100) {
            MainActivity.secondaryProgressPercent.put(verbId, String.format("%." + "0" + "f", percentl)+"%");
        } else {
            MainActivity.secondaryProgressPercent.put(verbId, String.format("%." + "2" + "f", percentl)+"%");
        }

    }

    /**
     * Counts one answer for the current group: an existing row gets one of four update fragments,
     * chosen by correct and by esVerdadero, while a missing row gets a new RESULTADOS_GRUPOS row
     * whose counts ignore esVerdadero. Type 1 passes false, types 2 to 4 pass true.
     */
    private void updateGroupResults(boolean correcto, boolean esVerdadero) {

        Cursor c = VerbDatabase.database.rawQuery(groupQueryPrefix+groupId, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            if(esVerdadero) {
                if(correcto) {
                    VerbDatabase.database.execSQL(verbCorrectUpdate+groupId);
                } else {
                    VerbDatabase.database.execSQL(verbWrongUpdate+groupId);
                }
            } else {
                if(correcto) {
                    VerbDatabase.database.execSQL(groupCorrectUpdate+groupId);
                } else {
                    VerbDatabase.database.execSQL(groupWrongUpdate+groupId);
                }
            }
        } else {
            ContentValues nuevoRegistro = new ContentValues();
            nuevoRegistro.put("ID_GRUPO", groupId);
            nuevoRegistro.put("RICHTIG", correcto? 1: 0);
            nuevoRegistro.put("FALSCH", correcto? 0: 1);
            VerbDatabase.database.insert("RESULTADOS_GRUPOS", null, nuevoRegistro);
        }
        c.close();
    }

    /**
     * Handles a type 2 choice. A correct pick ends the exercise, scoring it as right only if there
     * were at most two wrong picks before; a wrong pick only raises wrongCount and changes the
     * smiley, leaving the exercise open.
     */
    private void recordAnswer(boolean correct) {
        if (correct) {
            // position moves before the writes, so the finished exercise is at position - 1.
            position++;
            progressBar.setProgress(position);
            updateVerbResults(wrongCount <= 2, 2, verbIds.get(position - 1));
            updateGroupResults(wrongCount <= 2, true);
            // answers with more than two mistakes count against the final rating
            if (wrongCount > 2) {
                poorAnswerCount++;
            }
            progressBar.setSecondaryProgress(poorAnswerCount);
            advanceExercise();
        } else {
            wrongCount++;
            // First mistake shows smile2, second smile3, any further one smile4.
            if (wrongCount == 1) {
                tipo2Smile.setImageResource(R.drawable.smile2);
            } else if (wrongCount == 2) {
                tipo2Smile.setImageResource(R.drawable.smile3);
            } else {
                tipo2Smile.setImageResource(R.drawable.smile4);
            }
        }
    }

    /**
     * Shows the exercise at position, or when position has passed the last exercise, a dialog to
     * repeat the same twenty, build new ones or go back. Every exercise branch first reloads verb
     * details and resets wrongCount so scoring starts fresh.
     */
    private void advanceExercise() {
        if (exerciseTypes.size() <= position) {
            // Fewer than three poorly answered exercises selects the good message; three or more
            // the average one.
            String message = poorAnswerCount<3?new String(getResources().getString(R.string.alertacompletadomsgBIEN)):new String(getResources().getString(R.string.alertacompletadomsgREGULAR));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alertacompletadotitulo)
                    .setMessage(message)
                    .setPositiveButton(R.string.entrenador_repetirejercicios, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Repeating keeps the lists, so the same exercises run again in the
                            // same order, including the same type 2 choices.
                            position = 0;
                            poorAnswerCount = 0;
                            progressBar.setProgress(position);
                            progressBar.setSecondaryProgress(poorAnswerCount);
                            advanceExercise();
                        }
                    })
                    .setNegativeButton(R.string.entrenador_otrosejercicios, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a new round with the exercise types chosen at launch before
                            // the counters reset.
                            buildExercises(tipo1Enabled, tipo2Enabled, tipo3Enabled, tipo4Enabled);
                            position = 0;
                            poorAnswerCount = 0;
                            progressBar.setProgress(position);
                            progressBar.setSecondaryProgress(poorAnswerCount);
                            advanceExercise();
                        }
                    })
                    .setNeutralButton(R.string.entrenador_atras, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Leaves exactly as onBackPressed does, returning resultsChanged.
                            exitRequested = true;

                            Intent intent = new Intent();
                            intent.putExtra("actualizarejercicios", resultsChanged);

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_menu_info_details)
                    .show();
        } else {
            String type = exerciseTypes.get(position);
            wrongCount = 0;
            if (type.equals("1")) {

                // Loads translation and infinitive before any view reads them; types 2 to 4 do the
                // same.
                loadVerbDetails(Integer.parseInt(verbIds.get(position)));

                tipo1Id.setText(verbIds.get(position));
                tipo1Statement.setText(infinitive);
                tipo1Translation.setText(translation);
                // The next button stays disabled until the polling runnable sees enough
                // scratching.
                tipo1NextButton.setEnabled(false);
                tipo1Overlay.clear();
                // Cleared so the new poll runs; leaving the screen sets it again and the runnable
                // then stops reposting.
                exitRequested = false;
                // enable the next button once enough of the cover has been scratched away
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (type.equals("1")) {
                            if (!exitRequested) {
                                // Polls once a second and enables the button once the scratched
                                // path exceeds 500; until then it reposts itself.
                                if (tipo1Overlay.getPathLength() > 500) {
                                    tipo1NextButton.setEnabled(true);
                                } else {
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }
                    }
                }, 1000);
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.relativelayoutTIPO1)));
            } else if (type.equals("2")) {

                loadVerbDetails(Integer.parseInt(verbIds.get(position)));

                tipo2Id.setText(verbIds.get(position));
                tipo2Smile.setImageResource(R.drawable.smile1);
                tipo2Translation.setText(translation);
                // Slot k shows the label part of the k-th "id-label" pair built by buildOptions.
                tipo2Option1.setText(optionList.get(position).split("--")[0].split("-")[1]);
                tipo2Option2.setText(optionList.get(position).split("--")[1].split("-")[1]);
                tipo2Option3.setText(optionList.get(position).split("--")[2].split("-")[1]);
                tipo2Option4.setText(optionList.get(position).split("--")[3].split("-")[1]);
                tipo2Option5.setText(optionList.get(position).split("--")[4].split("-")[1]);
                tipo2Option6.setText(optionList.get(position).split("--")[5].split("-")[1]);
                tipo2Option7.setText(optionList.get(position).split("--")[6].split("-")[1]);
                tipo2Option8.setText(optionList.get(position).split("--")[7].split("-")[1]);
                tipo2Option9.setText(optionList.get(position).split("--")[8].split("-")[1]);
                // Buttons disabled by wrong picks on the previous type 2 exercise are enabled
                // again here.
                tipo2Option1.setEnabled(true);
                tipo2Option2.setEnabled(true);
                tipo2Option3.setEnabled(true);
                tipo2Option4.setEnabled(true);
                tipo2Option5.setEnabled(true);
                tipo2Option6.setEnabled(true);
                tipo2Option7.setEnabled(true);
                tipo2Option8.setEnabled(true);
                tipo2Option9.setEnabled(true);
                sizeTipo2Buttons();
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.relativelayoutTIPO2)));
            } else if (type.equals("3")) {

                loadVerbDetails(Integer.parseInt(verbIds.get(position)));

                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.relativelayoutTIPO3)));
                tipo3Id.setText(verbIds.get(position));
                tipo3Smile.setImageResource(R.drawable.smile1);
                tipo3Audio.setImageResource(R.drawable.altavoz);
                tipo3Audio.setAdjustViewBounds(true);
                String pronoun = (Integer.parseInt(optionList.get(position).split("-")[1]) == 7 ? "(du)-wir-(ihr)-Sie".split("-")[Integer.parseInt(optionList.get(position).split("-")[2]) - 1] : "".split("-")[Integer.parseInt(optionList.get(position).split("-")[2]) - 1]);
                // Spelling starts at the first letter, with the answer fully masked.
                charIndex = 0;
                tipo3Answer.setText(maskWord(answerList.get(position), charIndex));
                updateTipo3Buttons();
                // Buttons are squares of one fifth of the shorter screen side minus 40 dp, less 2
                // dp. With 1080 px and density 2.75: 970 / 5 = 194, so each button is 189 px
                // square.
                int cw = (getScreenWidth() > getScreenHeight()) ? getScreenHeight() : getScreenWidth();
                float dpi = getResources().getDisplayMetrics().density;
                cw = cw - (int) (40 * dpi);
                int width = cw / 5;
                ViewGroup.LayoutParams opcion1Params = tipo3Option1.getLayoutParams();
                ViewGroup.LayoutParams opcion2Params = tipo3Option2.getLayoutParams();
                ViewGroup.LayoutParams opcion3Params = tipo3Option3.getLayoutParams();
                ViewGroup.LayoutParams opcion4Params = tipo3Option4.getLayoutParams();
                ViewGroup.LayoutParams opcion5Params = tipo3Option5.getLayoutParams();
                ViewGroup.LayoutParams opcion6Params = tipo3Option6.getLayoutParams();
                ViewGroup.LayoutParams opcion7Params = tipo3Option7.getLayoutParams();
                ViewGroup.LayoutParams opcion8Params = tipo3Option8.getLayoutParams();
                ViewGroup.LayoutParams opcion9Params = tipo3Option9.getLayoutParams();
                ViewGroup.LayoutParams opcion10Params = tipo3Option10.getLayoutParams();
                opcion1Params.width = width - (int) (2 * dpi);
                opcion1Params.height = width - (int) (2 * dpi);
                tipo3Option1.setLayoutParams(opcion1Params);
                opcion2Params.width = width - (int) (2 * dpi);
                opcion2Params.height = width - (int) (2 * dpi);
                tipo3Option2.setLayoutParams(opcion2Params);
                opcion3Params.width = width - (int) (2 * dpi);
                opcion3Params.height = width - (int) (2 * dpi);
                tipo3Option3.setLayoutParams(opcion3Params);
                opcion4Params.width = width - (int) (2 * dpi);
                opcion4Params.height = width - (int) (2 * dpi);
                tipo3Option4.setLayoutParams(opcion4Params);
                opcion5Params.width = width - (int) (2 * dpi);
                opcion5Params.height = width - (int) (2 * dpi);
                tipo3Option5.setLayoutParams(opcion5Params);
                opcion6Params.width = width - (int) (2 * dpi);
                opcion6Params.height = width - (int) (2 * dpi);
                tipo3Option6.setLayoutParams(opcion6Params);
                opcion7Params.width = width - (int) (2 * dpi);
                opcion7Params.height = width - (int) (2 * dpi);
                tipo3Option7.setLayoutParams(opcion7Params);
                opcion8Params.width = width - (int) (2 * dpi);
                opcion8Params.height = width - (int) (2 * dpi);
                tipo3Option8.setLayoutParams(opcion8Params);
                opcion9Params.width = width - (int) (2 * dpi);
                opcion9Params.height = width - (int) (2 * dpi);
                tipo3Option9.setLayoutParams(opcion9Params);
                opcion10Params.width = width - (int) (2 * dpi);
                opcion10Params.height = width - (int) (2 * dpi);
                tipo3Option10.setLayoutParams(opcion10Params);
                // Applies the orientation-dependent placement after the sizes are set.
                layoutTipo3();
            } else if (type.equals("4")) {

                loadVerbDetails(Integer.parseInt(verbIds.get(position)));

                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.relativelayoutTIPO4)));
                tipo4Id.setText(verbIds.get(position));
                tipo4Smile.setImageResource(R.drawable.smile1);

                String verbValue = optionList.get(position).split("-")[0];
                // The tense number stored in optionList selects the tense name, 1-based: 3 gives
                // the third name.
                String timeValue = "Infinitiv-Partizip II-Präsens-Perfekt-Präteritum-Futur I-Imperativ".split("-")[Integer.parseInt(optionList.get(position).split("-")[1]) - 1];
                String pronounValue = (Integer.parseInt(optionList.get(position).split("-")[1]) == 7 ? "(du)-wir-(ihr)-Sie".split("-")[Integer.parseInt(optionList.get(position).split("-")[2]) - 1] : "".split("-")[Integer.parseInt(optionList.get(position).split("-")[2]) - 1]);

                // Tenses 1 and 2 have no person, so the pronoun row is hidden; the other tenses
                // show it again because an earlier exercise may have hidden it.
                if (Integer.parseInt(optionList.get(position).split("-")[1]) == 1 || Integer.parseInt(optionList.get(position).split("-")[1]) == 2) {
                    tipo4Verb.setText(verbValue);
                    tipo4Tense.setText(timeValue);
                    tipo4Pronoun.setVisibility(View.GONE);
                    tipo4PronounLabel.setVisibility(View.GONE);
                } else {
                    tipo4Verb.setText(verbValue);
                    tipo4Tense.setText(timeValue);
                    tipo4Pronoun.setText(pronounValue);
                    tipo4Pronoun.setVisibility(View.VISIBLE);
                    tipo4PronounLabel.setVisibility(View.VISIBLE);
                }

                // Type 4 keeps its own letter counter, reset here like type 3's.
                verbCharIndex = 0;
                tipo4Answer.setText(maskWord(answerList.get(position), verbCharIndex));
                updateTipo4Buttons();
                int cw = (getScreenWidth() > getScreenHeight()) ? getScreenHeight() : getScreenWidth();
                float dpi = getResources().getDisplayMetrics().density;
                cw = cw - (int) (40 * dpi);
                int width = cw / 5;
                ViewGroup.LayoutParams opcion1Params = tipo4Option1.getLayoutParams();
                ViewGroup.LayoutParams opcion2Params = tipo4Option2.getLayoutParams();
                ViewGroup.LayoutParams opcion3Params = tipo4Option3.getLayoutParams();
                ViewGroup.LayoutParams opcion4Params = tipo4Option4.getLayoutParams();
                ViewGroup.LayoutParams opcion5Params = tipo4Option5.getLayoutParams();
                ViewGroup.LayoutParams opcion6Params = tipo4Option6.getLayoutParams();
                ViewGroup.LayoutParams opcion7Params = tipo4Option7.getLayoutParams();
                ViewGroup.LayoutParams opcion8Params = tipo4Option8.getLayoutParams();
                ViewGroup.LayoutParams opcion9Params = tipo4Option9.getLayoutParams();
                ViewGroup.LayoutParams opcion10Params = tipo4Option10.getLayoutParams();
                opcion1Params.width = width - (int) (2 * dpi);
                opcion1Params.height = width - (int) (2 * dpi);
                tipo4Option1.setLayoutParams(opcion1Params);
                opcion2Params.width = width - (int) (2 * dpi);
                opcion2Params.height = width - (int) (2 * dpi);
                tipo4Option2.setLayoutParams(opcion2Params);
                opcion3Params.width = width - (int) (2 * dpi);
                opcion3Params.height = width - (int) (2 * dpi);
                tipo4Option3.setLayoutParams(opcion3Params);
                opcion4Params.width = width - (int) (2 * dpi);
                opcion4Params.height = width - (int) (2 * dpi);
                tipo4Option4.setLayoutParams(opcion4Params);
                opcion5Params.width = width - (int) (2 * dpi);
                opcion5Params.height = width - (int) (2 * dpi);
                tipo4Option5.setLayoutParams(opcion5Params);
                opcion6Params.width = width - (int) (2 * dpi);
                opcion6Params.height = width - (int) (2 * dpi);
                tipo4Option6.setLayoutParams(opcion6Params);
                opcion7Params.width = width - (int) (2 * dpi);
                opcion7Params.height = width - (int) (2 * dpi);
                tipo4Option7.setLayoutParams(opcion7Params);
                opcion8Params.width = width - (int) (2 * dpi);
                opcion8Params.height = width - (int) (2 * dpi);
                tipo4Option8.setLayoutParams(opcion8Params);
                opcion9Params.width = width - (int) (2 * dpi);
                opcion9Params.height = width - (int) (2 * dpi);
                tipo4Option9.setLayoutParams(opcion9Params);
                opcion10Params.width = width - (int) (2 * dpi);
                opcion10Params.height = width - (int) (2 * dpi);
                tipo4Option10.setLayoutParams(opcion10Params);
                layoutTipo4();
            } else {
                flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.relativelayoutTIPO4)));

            }
        }
    }

    /**
     * Setup runs in a fixed order: locale, query strings, lists, preferences and extras first,
     * then the round is built, views and listeners are wired, and advanceExercise comes last
     * because it needs all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_entrenador);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String languageToLoad = getDisplayLanguage();
        uiLanguage = languageToLoad;
        setLocale(languageToLoad);

        // Has to precede advanceExercise, whose first exercise already queries the database.
        loadQueryStrings();

        verbIds = new ArrayList<>();
        answerList = new ArrayList<>();
        optionList = new ArrayList<>();
        exerciseTypes = new ArrayList<>();

        preferences = getSharedPreferences("mispreferencias", MODE_PRIVATE);
        tenseSelection = new String(preferences.getString("TiemposPracticar", "1-2-3-4-5-6-7"));
        resultsChanged = false;

        // getExtras is used without a null check, so the activity must be started with extras.
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getString("idGrupo");
        verbIdsRaw = bundle.getString("verbosIDs");
        tipo1Enabled = bundle.getBoolean("tipo1");
        tipo2Enabled = bundle.getBoolean("tipo2");
        tipo3Enabled = bundle.getBoolean("tipo3");
        tipo4Enabled = bundle.getBoolean("tipo4");
        String groupTitle = bundle.getString("tituloGrupo");
        getSupportActionBar().setTitle(groupTitle);

        // Needs verbIdsRaw and tenseSelection, which are read just above.
        buildExercises(tipo1Enabled, tipo2Enabled, tipo3Enabled, tipo4Enabled);
        position = 0;
        poorAnswerCount = 0;

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        adContainer = findViewById(R.id.ad_view_container);
        // Deferring to the container's message queue lets onCreate finish before the banner is
        // created.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        flipper = (ViewFlipper) findViewById(R.id.viewflipperEntrenador);
        progressBar = (ProgressBar) findViewById(R.id.PROGRESO);
        progressBar.setProgress(position);
        progressBar.setSecondaryProgress(poorAnswerCount);
        tipo1Explanation = (TextView) findViewById(R.id.TIPO1_EXPLICACION);
        tipo1Explanation.setText(R.string.tipo1explicacion);
        tipo1Statement = (TextView) findViewById(R.id.TIPO1_ENUNCIADO);
        tipo1Id = (TextView) findViewById(R.id.TIPO1_ID);
        tipo1Translation = (TextView) findViewById(R.id.TIPO1_TRADUCCION);
        tipo1Audio = (ImageButton) findViewById(R.id.TIPO1_IMAGEN);
        tipo1Audio.setImageResource(R.drawable.playgrande);
        tipo1Audio.setAdjustViewBounds(true);
        tipo1Audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.speechEngine != null) {
                    MainActivity.speechEngine.setLanguage(Locale.GERMANY);
                    MainActivity.speechEngine.speak(infinitive, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        // Brought to the front so the cover stays over the type 1 answer views.
        tipo1Overlay = (ScratchView) findViewById(R.id.TIPO1_VISTATAPA);
        tipo1Overlay.bringToFront();
        tipo1NextButton = (Button) findViewById(R.id.TIPO1_BOTONSIGUIENTEBIEN);
        tipo1NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Type 1 always counts as correct and is sent to the group table with esVerdadero
                // false, unlike types 2 to 4.
                position++;
                progressBar.setProgress(position);
                progressBar.setSecondaryProgress(poorAnswerCount);
                updateVerbResults(true, 1, verbIds.get(position - 1));
                updateGroupResults(true, false);
                advanceExercise();
            }
        });
        tipo1NextButton.setText(getResources().getString(R.string.Siguiente));
        handler = new Handler();
        tipo2Explanation = (TextView) findViewById(R.id.TIPO2_EXPLICACION);
        tipo2Explanation.setText(new String("\u2794" + getResources().getString(R.string.tipo2explicacion)));
        tipo2Translation = (TextView) findViewById(R.id.TIPO2_TRADUCCION);
        tipo2Id = (TextView) findViewById(R.id.TIPO2_ID);
        tipo2Smile = (ImageView) findViewById(R.id.TIPO2_SMILE);
        tipo2Option1 = (Button) findViewById(R.id.TIPO2_OPCION1);
        tipo2Option1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Compares the button's text with the label stored in answerList; a button already
                // showing a clue no longer matches, and it is disabled anyway.
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    // Replaces the wrong button's text with its label plus, in small type, the
                    // translation stored in MainActivity for that pair's verb ID.
                    String clue = optionList.get(position).split("--")[0].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[0].split("-")[0]) + ")</small>";
                    tipo2Option1.setText(Html.fromHtml(clue));
                    tipo2Option1.setEnabled(false);
                }
            }
        });
        tipo2Option2 = (Button) findViewById(R.id.TIPO2_OPCION2);
        tipo2Option2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[1].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[1].split("-")[0]) + ")</small>";
                    tipo2Option2.setText(Html.fromHtml(clue));
                    tipo2Option2.setEnabled(false);
                }
            }
        });
        tipo2Option3 = (Button) findViewById(R.id.TIPO2_OPCION3);
        tipo2Option3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[2].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[2].split("-")[0]) + ")</small>";
                    tipo2Option3.setText(Html.fromHtml(clue));
                    tipo2Option3.setEnabled(false);
                }
            }
        });
        tipo2Option4 = (Button) findViewById(R.id.TIPO2_OPCION4);
        tipo2Option4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[3].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[3].split("-")[0]) + ")</small>";
                    tipo2Option4.setText(Html.fromHtml(clue));
                    tipo2Option4.setEnabled(false);
                }
            }
        });
        tipo2Option5 = (Button) findViewById(R.id.TIPO2_OPCION5);
        tipo2Option5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[4].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[4].split("-")[0]) + ")</small>";
                    tipo2Option5.setText(Html.fromHtml(clue));
                    tipo2Option5.setEnabled(false);
                }
            }
        });
        tipo2Option6 = (Button) findViewById(R.id.TIPO2_OPCION6);
        tipo2Option6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[5].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[5].split("-")[0]) + ")</small>";
                    tipo2Option6.setText(Html.fromHtml(clue));
                    tipo2Option6.setEnabled(false);
                }
            }
        });
        tipo2Option7 = (Button) findViewById(R.id.TIPO2_OPCION7);
        tipo2Option7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[6].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[6].split("-")[0]) + ")</small>";
                    tipo2Option7.setText(Html.fromHtml(clue));
                    tipo2Option7.setEnabled(false);
                }
            }
        });
        tipo2Option8 = (Button) findViewById(R.id.TIPO2_OPCION8);
        tipo2Option8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[7].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[7].split("-")[0]) + ")</small>";
                    tipo2Option8.setText(Html.fromHtml(clue));
                    tipo2Option8.setEnabled(false);
                }
            }
        });
        tipo2Option9 = (Button) findViewById(R.id.TIPO2_OPCION9);
        tipo2Option9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (answerList.get(position).split("-")[0].equals(((Button) v).getText().toString())) {
                    recordAnswer(true);
                } else {
                    recordAnswer(false);
                    String clue = optionList.get(position).split("--")[8].split("-")[1] + "<br/><small>(" + MainActivity.currentTranslations.get(optionList.get(position).split("--")[8].split("-")[0]) + ")</small>";
                    tipo2Option9.setText(Html.fromHtml(clue));
                    tipo2Option9.setEnabled(false);
                }
            }
        });
        tipo3Layout = (RelativeLayout) findViewById(R.id.relativelayoutTIPO3);
        tipo3Explanation = (TextView) findViewById(R.id.TIPO3_EXPLICACION);
        tipo3Explanation.setText(new String("\u2794" + getResources().getString(R.string.tipo3explicacion)));
        tipo3Id = (TextView) findViewById(R.id.TIPO3_ID);
        tipo3Smile = (ImageView) findViewById(R.id.TIPO3_SMILE);
        tipo3Answer = (TextView) findViewById(R.id.TIPO3_RESPUESTA);
        tipo3Audio = (ImageButton) findViewById(R.id.TIPO3_IMAGEN);
        tipo3Audio.setImageResource(R.drawable.playgrande);
        tipo3Audio.setAdjustViewBounds(true);
        tipo3Audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.speechEngine != null) {
                    MainActivity.speechEngine.setLanguage(Locale.GERMANY);
                    MainActivity.speechEngine.speak(answerList.get(position), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
        tipo3Option1 = (Button) findViewById(R.id.TIPO3_OPCION1);
        tipo3Option1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option2 = (Button) findViewById(R.id.TIPO3_OPCION2);
        tipo3Option2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option3 = (Button) findViewById(R.id.TIPO3_OPCION3);
        tipo3Option3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option4 = (Button) findViewById(R.id.TIPO3_OPCION4);
        tipo3Option4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option5 = (Button) findViewById(R.id.TIPO3_OPCION5);
        tipo3Option5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option6 = (Button) findViewById(R.id.TIPO3_OPCION6);
        tipo3Option6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option7 = (Button) findViewById(R.id.TIPO3_OPCION7);
        tipo3Option7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option8 = (Button) findViewById(R.id.TIPO3_OPCION8);
        tipo3Option8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option9 = (Button) findViewById(R.id.TIPO3_OPCION9);
        tipo3Option9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo3Option10 = (Button) findViewById(R.id.TIPO3_OPCION10);
        tipo3Option10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo3Choice((Button) v);
            }
        });
        tipo4Layout = (RelativeLayout) findViewById(R.id.relativelayoutTIPO4);
        tipo4Explanation = (TextView) findViewById(R.id.TIPO4_EXPLICACION);
        tipo4Explanation.setText(new String("\u2794" + getResources().getString(R.string.tipo4explicacion)));
        tipo4Id = (TextView) findViewById(R.id.TIPO4_ID);
        tipo4Smile = (ImageView) findViewById(R.id.TIPO4_SMILE);
        tipo4Answer = (TextView) findViewById(R.id.TIPO4_RESPUESTA);
        tipo4VerbLabel = (TextView) findViewById(R.id.TIPO4_VERBO_ENUNCIADO);
        tipo4Verb = (TextView) findViewById(R.id.TIPO4_VERBO);
        tipo4TenseLabel = (TextView) findViewById(R.id.TIPO4_TIEMPO_ENUNCIADO);
        tipo4Tense = (TextView) findViewById(R.id.TIPO4_TIEMPO);
        tipo4PronounLabel = (TextView) findViewById(R.id.TIPO4_PRONOMBRE_ENUNCIADO);
        tipo4Pronoun = (TextView) findViewById(R.id.TIPO4_PRONOMBRE);
        tipo4VerbLabel.setText(R.string.tipo4verbo);
        tipo4TenseLabel.setText(R.string.tipo4tiempo);
        tipo4PronounLabel.setText(R.string.tipo4pronombre);
        tipo4Option1 = (Button) findViewById(R.id.TIPO4_OPCION1);
        tipo4Option1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option2 = (Button) findViewById(R.id.TIPO4_OPCION2);
        tipo4Option2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option3 = (Button) findViewById(R.id.TIPO4_OPCION3);
        tipo4Option3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option4 = (Button) findViewById(R.id.TIPO4_OPCION4);
        tipo4Option4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option5 = (Button) findViewById(R.id.TIPO4_OPCION5);
        tipo4Option5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option6 = (Button) findViewById(R.id.TIPO4_OPCION6);
        tipo4Option6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option7 = (Button) findViewById(R.id.TIPO4_OPCION7);
        tipo4Option7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option8 = (Button) findViewById(R.id.TIPO4_OPCION8);
        tipo4Option8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option9 = (Button) findViewById(R.id.TIPO4_OPCION9);
        tipo4Option9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        tipo4Option10 = (Button) findViewById(R.id.TIPO4_OPCION10);
        tipo4Option10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleTipo4Choice((Button) v);
            }
        });
        // Applied before the first exercise so the layout code sees the final orientation state.
        updateFullscreen();
        // Shows exercise 0; position and poorAnswerCount were reset right after buildExercises.
        advanceExercise();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        // Item 0 opens the rules page and item 1 the conjugation page; both stay visible in the
        // action bar.
        optionsMenu.add(0, 0, 0, R.string.menureglas).setIcon(R.drawable.ic_dashboard_black_24dp);
        optionsMenu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        optionsMenu.findItem(0).setEnabled(true);
        optionsMenu.add(0, 1, 0, R.string.menuconjugacion).setIcon(R.drawable.ic_reader_liked);
        optionsMenu.findItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        optionsMenu.findItem(1).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 0: {
                Intent intent = new Intent(this, VerbActivity.class);
                intent.putExtra("titulo", new String(getResources().getString(R.string.menureglas)));
                // A verb counts as regular when MainActivity.regularVerbs has an entry for the
                // current verb ID.
                intent.putExtra("conjugacion", buildRulesHtml(MainActivity.regularVerbs.get(verbIds.get(position)) != null));
                startActivityForResult(intent, 2);
                return true;
            }
            case 1: {
                Intent intent = new Intent(this, VerbDetailActivity.class);
                intent.putExtra("idverbo", verbIds.get(position));
                intent.putExtra("infinitivo", infinitive);
                // The HTML is built from the fields loadVerbDetails filled for the exercise on
                // screen.
                intent.putExtra("conjugacion", buildConjugationHtml(Integer.parseInt(verbIds.get(position)), infinitive));
                startActivityForResult(intent, 1);
                return true;
            }
            case android.R.id.home: {
                // The up button leaves just like the back key, so the caller also gets
                // resultsChanged.
                exitRequested = true;

                Intent intent = new Intent();
                intent.putExtra("actualizarejercicios", resultsChanged);

                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks one tapped letter against the next expected letter of the type 3 answer. A match
     * unmasks it and either finishes the exercise when the word is complete or refreshes the
     * buttons when the following letter is not among those offered; a miss raises wrongCount and
     * the smiley.
     */
    private void handleTipo3Choice(Button selectedButton) {
        // charIndex is always below the answer length here, because reaching the length ends the
        // exercise before another tap.
        char expected = answerList.get(position).charAt(charIndex);
        String chosen = selectedButton.getText().toString();
        boolean shouldAdvance = false;
        if (expected == chosen.charAt(0)) {
            charIndex++;
            tipo3Answer.setText(maskWord(answerList.get(position), charIndex));
            // The word is complete: the exercise is scored as right with at most two misses,
            // otherwise it also adds to poorAnswerCount.
            if (answerList.get(position).length() == charIndex) {
                position++;
                progressBar.setProgress(position);
                updateVerbResults(wrongCount <= 2, 3, verbIds.get(position - 1));
                updateGroupResults(wrongCount <= 2, true);
                if (wrongCount > 2) {
                    poorAnswerCount++;
                }
                progressBar.setSecondaryProgress(poorAnswerCount);
                shouldAdvance = true;
            } else if (offeredLetters.indexOf(answerList.get(position).charAt(charIndex)) < 0) {
                // next letter is not among the offered choices
                updateTipo3Buttons();
            }
        } else {
            wrongCount++;
            if (wrongCount == 1) {
                tipo3Smile.setImageResource(R.drawable.smile2);
            } else if (wrongCount == 2) {
                tipo3Smile.setImageResource(R.drawable.smile3);
            } else {
                tipo3Smile.setImageResource(R.drawable.smile4);
            }
        }
        // Advancing after all state is written keeps the results tied to the finished exercise.
        if (shouldAdvance) advanceExercise();
    }

    /**
     * Type 4 counterpart of handleTipo3Choice, using verbCharIndex and verbOfferedLetters and
     * recording the result with exercise type 4.
     */
    private void handleTipo4Choice(Button selectedButton) {
        char expected = answerList.get(position).charAt(verbCharIndex);
        String chosen = selectedButton.getText().toString();
        boolean shouldAdvance = false;
        if (expected == chosen.charAt(0)) {
            verbCharIndex++;
            tipo4Answer.setText(maskWord(answerList.get(position), verbCharIndex));
            // When the whole form is spelled, position moves on and the result is written for the
            // verb at position - 1.
            if (answerList.get(position).length() == verbCharIndex) {
                position++;
                progressBar.setProgress(position);
                updateVerbResults(wrongCount <= 2, 4, verbIds.get(position - 1));
                updateGroupResults(wrongCount <= 2, true);
                if (wrongCount > 2) {
                    poorAnswerCount++;
                }
                progressBar.setSecondaryProgress(poorAnswerCount);
                shouldAdvance = true;
            } else if (verbOfferedLetters.indexOf(answerList.get(position).charAt(verbCharIndex)) < 0) {
                // The next letter is not on any button, so a new set is built from the remaining
                // letters.
                updateTipo4Buttons();
            }
        } else {
            wrongCount++;
            if (wrongCount == 1) {
                tipo4Smile.setImageResource(R.drawable.smile2);
            } else if (wrongCount == 2) {
                tipo4Smile.setImageResource(R.drawable.smile3);
            } else {
                tipo4Smile.setImageResource(R.drawable.smile4);
            }
        }
        if (shouldAdvance) advanceExercise();
    }

}
