/*
 * Main screen of a German verb trainer. On creation it opens a read-only content database and a
 * writable user database through VerbDatabase, then fills public static collections that other
 * activities read: verbs, translations, conjugation strings, group verb lists, rule texts and
 * style sheets. Order matters: initEncryptedQueries must set the query fields before any load
 * method runs, loadVerbs must run before loadConjugations, and loadVerbLists must run before
 * updateProgress. Tapping a group starts VerbGroupActivity with a drawn verb set, and results from
 * child activities refresh the progress shown by GroupAdapter. Up to five custom groups are kept
 * in SharedPreferences under "migrupo1" to "migrupo5"; menu item 1 is disabled while all five
 * exist.
 */
package com.lorrevo.verbentrainer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import util.GroupAdapter;
import util.VerbDatabase;

public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener
{
	/**
	 * Assigned in onCreate from "mispreferencias"; loadVerbLists and the delete dialog read custom
	 * group data from it.
	 */
	static SharedPreferences preferences;
	private GroupAdapter groupAdapter;
	private ListView listView;
	/**
	 * Maps verb id to infinitive and is filled by loadVerbs; buildFutureTense takes its infinitive
	 * from here.
	 */
	public static Map<String, String> verbInfinitives;
	public static ArrayList<String> verbList;
	/**
	 * Holds only the verbs whose third query column is 0, keyed and listed like verbInfinitives
	 * and verbList.
	 */
	public static Map<String, String> unflaggedInfinitives;
	public static ArrayList<String> unflaggedVerbs;
	/**
	 * Each entry has the form "id-infinitive".
	 */
	public static ArrayList<String> verbListWithInfinitive;
	/**
	 * Maps verb id to the "--"-separated block that loadConjugations builds.
	 */
	public static Map<String, String> conjugationTexts;
	/**
	 * Rows of the main list as "--"-separated strings. Part 0 is the group id: 1 to 5 for
	 * built-ins, 101 to 105 for custom groups. Custom rows carry their title in part 2.
	 */
	public static ArrayList<String> groupEntries;
	/**
	 * Both maps are keyed by group id string and rebuilt by updateProgress; groupProgressPercent
	 * holds the formatted text the list shows.
	 */
	public static Map<String, String> groupScores;
	public static Map<String, String> groupProgressPercent;
	/**
	 * Keyed by the first column of the secondary progress query and rebuilt by
	 * updateSecondaryProgress.
	 */
	public static Map<String, String> verbScores;
	public static Map<String, String> secondaryProgressPercent;
	
	public static ArrayList<String> group1Verbs;
	public static ArrayList<String> group2Verbs;
	public static ArrayList<String> group3Verbs;
	public static ArrayList<String> group4Verbs;
	/**
	 * Receives every row of both the group 3 and group 4 queries, so a verb returned by both
	 * appears twice.
	 */
	public static ArrayList<String> group5Verbs;
	/**
	 * Used as a set: each group 3 verb maps to "1".
	 */
	public static Map<String, String> regularVerbs;
	/**
	 * Verb ids of custom slots 1 to 5, parsed from the part of "migrupoN" before "--".
	 */
	public static ArrayList<String> customGroup1Verbs;
	public static ArrayList<String> customGroup2Verbs;
	public static ArrayList<String> customGroup3Verbs;
	public static ArrayList<String> customGroup4Verbs;
	public static ArrayList<String> customGroup5Verbs;
	/**
	 * Number of custom slots present; at 5, menu item 1 is disabled.
	 */
	int customGroupCount = 0;
	
	/**
	 * Points at one of the language maps selected by setTranslations; it is not filled on its own.
	 */
	public static Map<String, String> currentTranslations;
	public static Map<String, String> spanishTranslations;
	public static Map<String, String> englishTranslations;
	public static Map<String, String> frenchTranslations;
	public static Map<String, String> portugueseTranslations;
	public static Map<String, String> arabicTranslations;
	public static Map<String, String> persianTranslations;
	public static Map<String, String> defaultTranslations;
	public static Map<String, String> russianTranslations;
	
	private SQLiteDatabase userDatabase;
	private SQLiteDatabase mainDatabase;
	private Menu optionsMenu;
	/**
	 * Static; created only after the text-to-speech data check in onActivityResult succeeds.
	 */
	static TextToSpeech speechEngine;
	/**
	 * Locale applied when the activity was created; onStart compares it with the saved preference
	 * to detect a change.
	 */
	private String languageCode;
	// ADS
	static InterstitialAd interstitialAd;
	static AdRequest adRequest;
	/**
	 * Seeded from the "interstitial_contador" preference in onCreate.
	 */
	static int interstitialCounter;

	public static String conjugationCss;
	public static String rulesCss;
	/**
	 * Title and body pairs for regular and irregular rules, filled from the first row of each
	 * rules query.
	 */
	public static String regularRulesEn;
	public static String regularRulesDe;
	public static String regularRulesTitleDe;
	public static String regularRulesAr;
	public static String irregularRulesEn;
	public static String irregularRulesDe;
	public static String irregularRulesTitleDe;
	public static String irregularRulesAr;
	public static String regularRulesTitleEs;
	public static String regularRulesTitleEn;
	public static String regularRulesEs;
	public static String regularRulesTitleAr;
	public static String irregularRulesTitleEs;
	public static String irregularRulesTitleEn;
	public static String irregularRulesEs;
	public static String irregularRulesTitleAr;

	// Queries, decrypted in initEncryptedQueries()

	public String progressQuery;
	/**
	 * deleteGroup appends a group id to this string and executes the result on the user database.
	 */
	public String tablePrefix;
	public String verbDetailsQuery;
	public String verbsQuery;
	public String group1Query;
	public String group2Query;
	public String group3Query;
	public String group4Query;
	public String conjugationQuery;
	/**
	 * loadStyleSheets appends a numeric style sheet id to this prefix to form each query.
	 */
	public String styleSheetQueryPrefix;
	public String regularRulesQuery;
	public String irregularRulesQuery;
	public String secondaryProgressQuery;

	/**
	 * Reads only the first row of each rules query. The columns come as title/text pairs in the
	 * order Spanish, English, German, Arabic. When a query returns no row, the fields keep their
	 * earlier values, which are null on a first run.
	 */
	private void loadRules()
	{
		String sql = regularRulesQuery;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
				regularRulesTitleEs = new String(cursor.getString(0));
				regularRulesEs = new String(cursor.getString(1));
				regularRulesTitleEn = new String(cursor.getString(2));
				regularRulesEn = new String(cursor.getString(3));
				regularRulesTitleDe = new String(cursor.getString(4));
				regularRulesDe = new String(cursor.getString(5));
				regularRulesTitleAr = new String(cursor.getString(6));
				regularRulesAr = new String(cursor.getString(7));
		}
		
		cursor.close();
		sql = irregularRulesQuery;
		cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
				irregularRulesTitleEs = new String(cursor.getString(0));
				irregularRulesEs = new String(cursor.getString(1));
				irregularRulesTitleEn = new String(cursor.getString(2));
				irregularRulesEn = new String(cursor.getString(3));
				irregularRulesTitleDe = new String(cursor.getString(4));
				irregularRulesDe = new String(cursor.getString(5));
				irregularRulesTitleAr = new String(cursor.getString(6));
				irregularRulesAr = new String(cursor.getString(7));
		}
		
		cursor.close();
	}
	
	/**
	 * Appends and never clears, so a second call would duplicate every list entry. Column 0 is the
	 * verb id, 1 the infinitive, and 2 a flag where only 0 puts the verb into the unflagged
	 * collections.
	 */
	private void loadVerbs()
	{
		String sql = verbsQuery;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				String verbId = cursor.getString(0);
				String infinitive = cursor.getString(1);
				int favorito = cursor.getInt(2);
				verbListWithInfinitive.add(verbId+"-"+infinitive);
				verbInfinitives.put(verbId, infinitive);
				verbList.add(verbId);
				if (favorito == 0) {
					unflaggedInfinitives.put(verbId, infinitive);
					unflaggedVerbs.add(verbId);
				}
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Column 0 is the key. Columns 1 to 8 go to the Spanish, English, French, Portuguese, Arabic,
	 * Persian, default and Russian maps in that order. A repeated key overwrites the earlier row.
	 */
	private void loadVerbDetails()
	{
		String sql = verbDetailsQuery;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				spanishTranslations.put(cursor.getString(0), cursor.getString(1));
				englishTranslations.put(cursor.getString(0), cursor.getString(2));
				frenchTranslations.put(cursor.getString(0), cursor.getString(3));
				portugueseTranslations.put(cursor.getString(0), cursor.getString(4));
				arabicTranslations.put(cursor.getString(0), cursor.getString(5));
				persianTranslations.put(cursor.getString(0), cursor.getString(6));
				defaultTranslations.put(cursor.getString(0), cursor.getString(7));
				russianTranslations.put(cursor.getString(0), cursor.getString(8));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
	}

	/**
	 * Any decoding failure, such as malformed Base64, becomes an unchecked RuntimeException, so
	 * bad input stops onCreate.
	 */
	private byte[] decodeBase64(String input)
	{
		try {
		return Base64.decode(input, Base64.DEFAULT);
		} catch (Exception e) { throw new RuntimeException(e); }
	}
	
	/**
	 * The score and percent entries are removed before the statement runs. If the statement
	 * succeeds, all of groupScores is emptied, not just this id. Any failure is swallowed, and the
	 * map removals stay in place.
	 */
	private void deleteGroup(int id)
	{
		groupScores.remove(String.valueOf(id));
		groupProgressPercent.remove(String.valueOf(id));
		try {
		userDatabase.execSQL(tablePrefix+id);
		groupScores.clear();
		} catch(Exception e) {}
		
	}
	
	/**
	 * Each result is columns 0 and 1 joined with a space. If a query returns no row, the field
	 * keeps its earlier value.
	 */
	private void loadStyleSheets(int conjugationCssId, int rulesCssId)
	{
		String sql = styleSheetQueryPrefix + conjugationCssId;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
				conjugationCss = cursor.getString(0)+" "+cursor.getString(1);
		}
		
		cursor.close();
		sql = styleSheetQueryPrefix + rulesCssId;
		cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
				rulesCss = cursor.getString(0)+" "+cursor.getString(1);
		}
		
		cursor.close();
		// Rewrites relative image paths so they resolve beside the page. replaceAll takes regular
		// expressions, so each dot in these patterns matches any character.
		rulesCss = rulesCss.replaceAll("../fondo.png", "fondo.png").replaceAll("../icono_info.png", "icono_info.png").replaceAll("../icono_example.png", "icono_example.png");
	}
	
	/**
	 * The five fixed entries go first so that list positions 0 to 4 line up with the
	 * gruposprincipales string array used when a row is tapped. Each group 3 row also goes into
	 * regularVerbs and group5Verbs, and each group 4 row also goes into group5Verbs.
	 */
	private void loadVerbLists()
	{
		groupEntries.add("1--arbeiten, brauchen, glauben, kosten, leben, lernen, sagen, suchen, kaufen, machen");
		groupEntries.add("2--essen, fahren, gehen, haben, können, lesen, müssen, sehen, sein, wollen");
		groupEntries.add("3--abholen, absagen, abstellen, amüsieren, ändern, angucken, ankreuzen, anmachen, ansagen, anschalten, anschauen, arbeiten, aufräumen, auftanken, aufwachen, ausmachen, ausschalten, baden, bauen, beantworten, bedeuten, beeilen, bemalen, benutzen, besichtigen, besuchen, bewegen, bilden, brauchen, buchstabieren, danken, darstellen, dauern, duschen, einkaufen, einpacken");
		groupEntries.add("4--abfahren, abschließen, anbieten, anfangen, anrufen, ansehen, anstreichen, anziehen, aufschließen, aufstehen, aufsteigen, ausdenken, ausgeben, aussehen, aussteigen, beginnen, bekommen, bestehen, betreten, bieten, bitten, bleiben, bringen, denken, dürfen, einladen, einschlafen, einsteigen, empfehlen, entscheiden, entsprechen, entstehen, ergeben, erhalten, erkennen, erscheinen, essen, fahren");
		groupEntries.add("5--abfahren, abholen, absagen, abschließen, abstellen, amüsieren, anbieten, ändern, anfangen, angucken, ankreuzen, anmachen, anrufen, ansagen, anschalten, anschauen, ansehen, anstreichen, anziehen, arbeiten, aufräumen, aufschließen, aufstehen, aufsteigen, auftanken, aufwachen, ausdenken, ausgeben, ausmachen, ausschalten, aussehen, aussteigen, baden, bauen, beantworten, bedeuten");
		
		String sql = group1Query;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				group1Verbs.add(new String(cursor.getString(0)));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		
		sql = group2Query;
		cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				group2Verbs.add(new String(cursor.getString(0)));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		sql = group3Query;
		cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				group3Verbs.add(new String(cursor.getString(0)));
				regularVerbs.put(new String(cursor.getString(0)), "1");
				group5Verbs.add(new String(cursor.getString(0)));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		sql = group4Query;
		cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				group4Verbs.add(new String(cursor.getString(0)));
				group5Verbs.add(new String(cursor.getString(0)));
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
		
		customGroupCount = 0;
		
		// A stored value has the form "ids--title". For example, "12-40-7--Reisen" yields
		// customGroup1Verbs [12, 40, 7] and the entry "101--desc--Reisen--Reisen". A value without
		// "--" throws ArrayIndexOutOfBoundsException. Only present slots are added, so ids can
		// skip numbers after a deletion.
		if (preferences.getString("migrupo1", null) != null)
		{
		groupEntries.add("101--"+preferences.getString("migrupo1-desc", "")+"--"+preferences.getString("migrupo1", "").split("--")[1]+"--"+preferences.getString("migrupo1", "").split("--")[1]);
		customGroup1Verbs = new ArrayList<String>(Arrays.asList(preferences.getString("migrupo1", null).split("--")[0].split("-")));
		customGroupCount += 1;
		}
		if (preferences.getString("migrupo2", null) != null)
		{
		groupEntries.add("102--"+preferences.getString("migrupo2-desc", "")+"--"+preferences.getString("migrupo2", "").split("--")[1]+"--"+preferences.getString("migrupo2", "").split("--")[1]);
		customGroup2Verbs = new ArrayList<String>(Arrays.asList(preferences.getString("migrupo2", null).split("--")[0].split("-")));
		customGroupCount += 1;
		}
		if (preferences.getString("migrupo3", null) != null)
		{
		groupEntries.add("103--"+preferences.getString("migrupo3-desc", "")+"--"+preferences.getString("migrupo3", "").split("--")[1]+"--"+preferences.getString("migrupo3", "").split("--")[1]);
		customGroup3Verbs = new ArrayList<String>(Arrays.asList(preferences.getString("migrupo3", null).split("--")[0].split("-")));
		customGroupCount += 1;
		}
		if (preferences.getString("migrupo4", null) != null)
		{
		groupEntries.add("104--"+preferences.getString("migrupo4-desc", "")+"--"+preferences.getString("migrupo4", "").split("--")[1]+"--"+preferences.getString("migrupo4", "").split("--")[1]);
		customGroup4Verbs = new ArrayList<String>(Arrays.asList(preferences.getString("migrupo4", null).split("--")[0].split("-")));
		customGroupCount += 1;
		}
		if (preferences.getString("migrupo5", null) != null)
		{
		groupEntries.add("105--"+preferences.getString("migrupo5-desc", "")+"--"+preferences.getString("migrupo5", "").split("--")[1]+"--"+preferences.getString("migrupo5", "").split("--")[1]);
		customGroup5Verbs = new ArrayList<String>(Arrays.asList(preferences.getString("migrupo5", null).split("--")[0].split("-")));
		customGroupCount += 1;
		}
		
		// The options menu may not exist yet; onCreateOptionsMenu applies the limit then
		if (customGroupCount == 5 && optionsMenu != null)
		optionsMenu.findItem(1).setEnabled(false);
	}
	
	/**
	 * The score is column 1 minus column 2. Full progress means group size × 28 × 10 points. For
	 * example, 10 verbs with progress 1400 gives 1400×100/2800 = 50, shown as "50.0%". The integer
	 * check caps the result at 100. If getGroupSize returns 0 and progress is positive, the
	 * division throws ArithmeticException. Maps are cleared and refilled in place rather than
	 * replaced.
	 */
	private void updateProgress()
	{
		groupScores.clear();
		groupProgressPercent.clear();
		String sql = progressQuery;
		Cursor cursor = userDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				groupScores.put(cursor.getString(0), String.valueOf(cursor.getInt(1)-cursor.getInt(2)));
				int progress = cursor.getInt(1)-cursor.getInt(2);
				int grouplength = getGroupSize(Integer.parseInt(cursor.getString(0)));
				float percent = 0;
				if (progress <= 0)
					percent = 0;
				else if ( (progress*100/(grouplength*28*10))  > 100 )
					percent = 100;
				else
					percent = (float)(progress*100)/(float)(grouplength*28*10);
				// Formatting by range: below 10 uses two decimals (0 gives "0.00%"), 10 up to
				// below 100 uses one decimal, and exactly 100 gives "100%". String.format follows
				// the default locale, so the separator may be a comma.
				boolean short_num = true;
				boolean small_num = false;
				if (percent < 10)
					short_num = false;
				if (percent < 100)
					small_num = true;
				if (short_num & small_num)
					groupProgressPercent.put(cursor.getString(0), String.format("%.1f", percent)+"%");
				else
				{
					if (percent == 100)
						groupProgressPercent.put(cursor.getString(0), String.format("%.0f", percent)+"%");
					else
						groupProgressPercent.put(cursor.getString(0), String.format("%.2f", percent)+"%");
				}
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Works like updateProgress, but full progress is a fixed 280 points per key. For example,
	 * progress 70 gives 7000/280 = 25, shown as "25.0%".
	 */
	private void updateSecondaryProgress()
	{
		verbScores.clear();
		secondaryProgressPercent.clear();
		String sql = secondaryProgressQuery;
		Cursor cursor = userDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				verbScores.put(cursor.getString(0), String.valueOf(cursor.getInt(1)-cursor.getInt(2)));
				int progress = cursor.getInt(1)-cursor.getInt(2);
				float percent = 0;
				if (progress <= 0)
					percent = 0;
				else if ( (progress*100/(10*28))  > 100 )
					percent = 100;
				else
					percent = (float)(progress*100)/(float)(10*28);
				boolean short_num = true;
				boolean small_num = false;
				if (percent < 10)
					short_num = false;
				if (percent < 100)
					small_num = true;
				if (short_num & small_num)
					secondaryProgressPercent.put(cursor.getString(0), String.format("%.1f", percent)+"%");
				else
				{
					if (percent == 100)
						secondaryProgressPercent.put(cursor.getString(0), String.format("%.0f", percent)+"%");
					else
						secondaryProgressPercent.put(cursor.getString(0), String.format("%.2f", percent)+"%");
				}
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Column 0 selects the perfect auxiliary (0 for haben forms, anything else for sein). Columns
	 * 1 and 2 set the flags when they equal 1, column 3 needs at least five "--" parts, and column
	 * 4 is the verb id. The output is parts 0 to 2, the built perfect, part 3, the built future,
	 * part 4 and a final "1" or "0" reflexive marker. Part 1 also serves as the participle for the
	 * perfect.
	 */
	private void loadConjugations()
	{
		String sql = conjugationQuery;
		Cursor cursor = mainDatabase.rawQuery(sql, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			do {
				int haben = Integer.parseInt(cursor.getString(0));
				boolean reflexive = false;
				boolean separable = false;
				
				if (cursor.getInt(1) == 1)
					reflexive = true;
				if (cursor.getInt(2) == 1)
					separable = true;
				String presentWithInfo  = cursor.getString(3);
				String verb = cursor.getString(4);
				String conjugationResult = presentWithInfo.split("--")[0]+"--";
				conjugationResult += presentWithInfo.split("--")[1]+"--";
				conjugationResult += presentWithInfo.split("--")[2]+"--";
				
				// Perfect Tense:
				conjugationResult += buildPerfectTense(haben, reflexive, separable, presentWithInfo.split("--")[1])+"--";
				
				conjugationResult += presentWithInfo.split("--")[3]+"--";
				
				// Future Tense:
				conjugationResult += buildFutureTense(reflexive, separable, verbInfinitives.get(verb))+"--";
				
				conjugationResult += presentWithInfo.split("--")[4]+"--";
				
				// is it reflexive?
				if (reflexive)
					conjugationResult += "1";
				else
					conjugationResult += "0";
				
				conjugationTexts.put(verb, conjugationResult);
			}
			while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Removes every "sich " from the infinitive, then returns six forms, ich to sie, joined by
	 * "-". For example, reflexive "sich freuen" gives "werde mich freuen-wirst dich freuen-wird
	 * sich freuen-werden uns freuen-werdet euch freuen-werden sich freuen".
	 */
	private String buildFutureTense(boolean reflexive, boolean separable, String verb)
	{
		String result = "";
		verb = verb.replaceAll("sich ", "");
		if (reflexive)
		{
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[0]+" "+"mich-dich-sich-uns-euch-sich".split("-")[0]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[1]+" "+"mich-dich-sich-uns-euch-sich".split("-")[1]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[2]+" "+"mich-dich-sich-uns-euch-sich".split("-")[2]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[3]+" "+"mich-dich-sich-uns-euch-sich".split("-")[3]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[4]+" "+"mich-dich-sich-uns-euch-sich".split("-")[4]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[5]+" "+"mich-dich-sich-uns-euch-sich".split("-")[5]+" "+verb;
		}
		else
		{
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[0]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[1]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[2]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[3]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[4]+" "+verb+"-";
			result+="werde-wirst-wird-werden-werdet-werden".split("-")[5]+" "+verb;
		}
		
		return result;
		
		
	}
	
	
	/**
	 * The verb argument is the participle. When hab is 0 the haben forms are used, otherwise the
	 * sein forms. For example, hab 1 with "gegangen" gives "bin gegangen-bist gegangen-ist
	 * gegangen-sind gegangen-seid gegangen-sind gegangen". A reflexive verb gets the pronoun after
	 * the auxiliary, as in "habe mich gewaschen".
	 */
	private String buildPerfectTense(int hab, boolean reflexive, boolean separable, String verb)
	{
		String result = "";
		String haben;
		if (hab == 0)
			haben = "habe-hast-hat-haben-habt-haben";
		else
			haben = "bin-bist-ist-sind-seid-sind";
		if (reflexive)
		{
			result += haben.split("-")[0]+" "+"mich-dich-sich-uns-euch-sich".split("-")[0]+" "+verb+"-";
			result += haben.split("-")[1]+" "+"mich-dich-sich-uns-euch-sich".split("-")[1]+" "+verb+"-";
			result += haben.split("-")[2]+" "+"mich-dich-sich-uns-euch-sich".split("-")[2]+" "+verb+"-";
			result += haben.split("-")[3]+" "+"mich-dich-sich-uns-euch-sich".split("-")[3]+" "+verb+"-";
			result += haben.split("-")[4]+" "+"mich-dich-sich-uns-euch-sich".split("-")[4]+" "+verb+"-";
			result += haben.split("-")[5]+" "+"mich-dich-sich-uns-euch-sich".split("-")[5]+" "+verb;
		}
		else
		{
			result += haben.split("-")[0]+" "+verb+"-";
			result += haben.split("-")[1]+" "+verb+"-";
			result += haben.split("-")[2]+" "+verb+"-";
			result += haben.split("-")[3]+" "+verb+"-";
			result += haben.split("-")[4]+" "+verb+"-";
			result += haben.split("-")[5]+" "+verb;
		}
		
		return result;
		
	}
	
	/**
	 * Any id other than 1 to 5 or 101 to 105 yields 0.
	 */
	private int getGroupSize(int id)
	{
		ArrayList<String> temp;
		if (id == 1)
			temp = group1Verbs;
		else if (id == 2)
			temp = group2Verbs;
		else if (id == 3)
			temp = group3Verbs;
		else if (id == 4)
			temp = group4Verbs;
		else if (id == 5)
			temp = group5Verbs;
		else if (id == 101)
			temp = customGroup1Verbs;
		else if (id == 102)
			temp = customGroup2Verbs;
		else if (id == 103)
			temp = customGroup3Verbs;
		else if (id == 104)
			temp = customGroup4Verbs;
		else if (id == 105)
			temp = customGroup5Verbs;
		else
			return 0;
		
		
		return temp.size();
	}
	
	/**
	 * Both bounds are inclusive. If b is below a, nextInt throws IllegalArgumentException.
	 */
	public static int randomInt(int a, int b)
	{
		return new Random().nextInt(b-a+1)+a;
	}
	
	/**
	 * Ids 1 and 2 return their whole list joined by "--". Every other known id returns ten draws
	 * with replacement, so duplicates can occur, and an empty list makes randomInt throw. An
	 * unknown id returns an empty string.
	 */
	private String buildRandomGroup(int id)
	{
		String result = "";
		ArrayList<String> temp = group1Verbs;
		if (id == 1)
			temp = group1Verbs;
		else if (id == 2)
			temp = group2Verbs;
		else if (id == 3)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += group3Verbs.get(randomInt(0, group3Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 4)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += group4Verbs.get(randomInt(0, group4Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 5)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += group5Verbs.get(randomInt(0, group5Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 101)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += customGroup1Verbs.get(randomInt(0, customGroup1Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 102)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += customGroup2Verbs.get(randomInt(0, customGroup2Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 103)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += customGroup3Verbs.get(randomInt(0, customGroup3Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 104)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += customGroup4Verbs.get(randomInt(0, customGroup4Verbs.size()-1));
			
			}
			return result;
		}
		else if (id == 105)
		{
			for (int i = 0; i < 10;i++)
			{
				if (i != 0)
					result += "--";
				result += customGroup5Verbs.get(randomInt(0, customGroup5Verbs.size()-1));
			
			}
			return result;
		}
		else
			return result;
		
		result = TextUtils.join("--", temp);
		return result;
		
	}
	
	/**
	 * Codes not listed here, such as "de", fall back to defaultTranslations.
	 */
	private void setTranslations(String lang)
	{
		currentTranslations = defaultTranslations;
		if (lang.equals("es"))
			currentTranslations = spanishTranslations;
		else if (lang.equals("en"))
			currentTranslations = englishTranslations;
		else if (lang.equals("fr"))
			currentTranslations = frenchTranslations;
		else if (lang.equals("pt"))
			currentTranslations = portugueseTranslations;
		else if (lang.equals("ar"))
			currentTranslations = arabicTranslations;
		else if (lang.equals("fa"))
			currentTranslations = persianTranslations;
		else if (lang.equals("ru"))
			currentTranslations = russianTranslations;
	}
	
	/**
	 * The output has the length of a, and b repeats cyclically. For example, with a of 5 bytes and
	 * b of 2, b indices run 0,1,0,1,0. An empty b throws ArithmeticException from the modulo.
	 */
	private byte[] xorBytes(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) 
		{
			out[i] = (byte) (a[i] ^ b[i % b.length]);
		}
		return out;
	}
	
	public String buildKey(String key)
	{
		double[] numbers = {0.0, 0.0, 0.0, 0.0, 0.0};
		
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("zip");
		int total = 5;
		for (int i = (int)(total*0.1) ; i < -(int)(total*0.3); i++)
		{
			int d = (int)(Math.round(Math.toDegrees(numbers[i])));
			keyBuilder.append((char) d+key);
		}
		
		key = keyBuilder.append(key).toString();
		
		return key;
	}
	
	 /**
	  * An empty code returns at once. The change affects default locale and base-context resources
	  * from now on; views already showing text keep it, which is why onStart resets titles itself.
	  */
	 public void setLocale(String lang) 
	 {
		if (lang.equalsIgnoreCase(""))
			return;
		
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	 }
	
	/**
	 * Decodes the Base64 data and XORs it with the bytes of buildKey's result; both conversions
	 * use the platform default charset.
	 */
	public String decryptField(String data, String key2)
	{
		key2 += "";
		return new String(xorBytes(decodeBase64(data), buildKey(key2).getBytes()));
	}
	
	/**
	 * Fills every query field used by the load and progress methods, so it must run before any of
	 * them.
	 */
	public void initEncryptedQueries()
	{
		String vals1 = "";
		progressQuery = decryptField(vals1, "");
		String vals2 = "";
		tablePrefix = decryptField(vals2, "");
		String vals3 = "";
		verbDetailsQuery = decryptField(vals3, "");
		String vals4 = "";
		verbsQuery = decryptField(vals4, "");
		String vals4a = "";
		group1Query = decryptField(vals4a, "");
		String vals4b = "";
		group2Query = decryptField(vals4b, "");
		String vals4c = "";
		group3Query = decryptField(vals4c, "");
		String vals4d = "";
		group4Query = decryptField(vals4d, "");
		String vals5 = "";
		conjugationQuery = decryptField(vals5, "");
		String vals6 = "";
		styleSheetQueryPrefix = decryptField(vals6, "");
		String vals7 = "";
		regularRulesQuery = decryptField(vals7, "");
		String vals8 = "";
		irregularRulesQuery = decryptField(vals8, "");
		String vals9 = "";
		secondaryProgressQuery = decryptField(vals9, "");
	}
	
	
	/**
	 * Reads the display language preference, falling back to "en".
	 */
	public String getLanguagePreference()
	{
		return this.getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).getString("pref_idiomamostrar_valor", "en");
	}
	
	
	
	/**
	 * Request codes are 2 for VerbGroupActivity, 3 for InfoActivity, 4 for NewGroupActivity and
	 * 1234 for the speech data check. A child that returns RESULT_OK must send an Intent, because
	 * data is read without a null check.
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
					updateProgress();
					groupAdapter.notifyDataSetChanged();
				}
			}
		}
		if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				if (data.getBooleanExtra("actualizarejercicios", false))
				{
					updateProgress();
					groupAdapter.notifyDataSetChanged();
				}
			}
		}
		if (requestCode == 4)
		{
			if (resultCode == RESULT_OK)
			{
				// The default of true means only an explicit false skips this branch. The list
				// scrolls to its last row, and a fifth custom group disables menu item 1.
				if (data.getBooleanExtra("nuevogrupo", true))
				{
					groupAdapter.notifyDataSetChanged();
					listView.setSelection(groupAdapter.getCount() - 1);
                    customGroupCount += 1;
                    if (customGroupCount == 5)
					optionsMenu.findItem(1).setEnabled(false);
				}
			}
		}
		if (requestCode == 1234)
		{
			// Calling setLanguage here can come before the engine is ready, so onInit sets it
			// again.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				speechEngine = new TextToSpeech(this, this);
				speechEngine.setLanguage(Locale.GERMANY);
			}
			else
			{
				// Asks the system to install missing speech data; failing to start that screen is
				// ignored.
				try {
		            Intent installIntent = new Intent();
		            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		            startActivity(installIntent);
		        } catch(Exception e)
		        {
		        	
		        }
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupActionBar();
		
		
		
		String localeToSet = getLanguagePreference();
		
		setLocale(localeToSet);
		languageCode = localeToSet;
		
		verbInfinitives = new HashMap<String, String>();
		verbList = new ArrayList<String>();
		unflaggedInfinitives = new HashMap<String, String>();
		unflaggedVerbs = new ArrayList<String>();
		verbListWithInfinitive = new ArrayList<String>();
		conjugationTexts = new HashMap<String, String>();
		groupEntries = new ArrayList<String>();
		groupScores = new HashMap<String, String>();
		groupProgressPercent = new HashMap<String, String>();
		
		group1Verbs = new ArrayList<String>();
		group2Verbs = new ArrayList<String>();
		group3Verbs = new ArrayList<String>();
		regularVerbs = new HashMap<String, String>();
		group4Verbs = new ArrayList<String>();
		group5Verbs = new ArrayList<String>();
		customGroup1Verbs = new ArrayList<String>();
		customGroup2Verbs = new ArrayList<String>();
		customGroup3Verbs = new ArrayList<String>();
		customGroup4Verbs = new ArrayList<String>();
		customGroup5Verbs = new ArrayList<String>();
		verbScores = new HashMap<String, String>();
		secondaryProgressPercent = new HashMap<String, String>();
		spanishTranslations = new HashMap<String, String>();
		englishTranslations = new HashMap<String, String>();
		frenchTranslations = new HashMap<String, String>();
		portugueseTranslations = new HashMap<String, String>();
		arabicTranslations = new HashMap<String, String>();
		persianTranslations  = new HashMap<String, String>();
		defaultTranslations = new HashMap<String, String>();
		russianTranslations = new HashMap<String, String>();
		
		
		preferences = this.getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
		
		// Stores the default set of practice tenses only when none has been saved.
		if (preferences.getString("TiemposPracticar", null) == null)
		{
			preferences.edit().putString("TiemposPracticar","1-2-3-4-5-6-7").commit();
		}
		
		initEncryptedQueries();
		
		// The native SQLCipher library has to be loaded before either database is opened.
		System.loadLibrary("sqlcipher");
		
		String dbname = "DATA_A.009";
		
		VerbDatabase mainDbHelper = new VerbDatabase(this, dbname, true);
		
		dbname = "DATA_B.005" ;
		
		VerbDatabase userDbHelper = new VerbDatabase(this, dbname, false);
		
		
		// Failures are swallowed. The database fields then stay null, and the next rawQuery throws
		// NullPointerException.
		try {
		mainDatabase = mainDbHelper.openReadableDatabase();
		userDatabase = userDbHelper.openWritableDatabase();
		
		} catch (Exception e) {};
		
		// Once this flag is set, userDbHelper.initialize is skipped on later launches.
		if (!(preferences.getBoolean("", false)))
		{
			userDbHelper.initialize(DataFiles.names);
			preferences.edit().putBoolean("", true).commit();
		}
		
		initEncryptedQueries();
		
		loadStyleSheets(3, 5);
		loadVerbs();
		loadRules();
		loadConjugations();
		loadVerbDetails();
		// The translation language ("idiomatraducciones") is separate from the display language
		// read by getLanguagePreference.
		setTranslations(preferences.getString("idiomatraducciones", "en"));
		// Check Text-To-Speech settings:
		Intent intent = new Intent();
		// The check's answer arrives in onActivityResult under request code 1234. If no activity
		// can handle it, nothing happens.
		try {
		    intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		    startActivityForResult(intent, 1234);
		} catch(Exception exc) 
		{
				
		}

		
		// Group sizes must be known before updateProgress divides by them.
		loadVerbLists();
		updateProgress();
		updateSecondaryProgress();

		
		listView = (ListView) findViewById(R.id.mainListView);
		// updateProgress refills these same objects in place, so a later notifyDataSetChanged is
		// enough to redraw.
		groupAdapter = new GroupAdapter(MainActivity.this, R.layout.layout_fila_grupo, groupEntries, groupProgressPercent);
		listView.setAdapter(groupAdapter);
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				
				// The static position lets GroupAdapter mark the tapped row.
				GroupAdapter.selectedPosition = position;
				groupAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent (MainActivity.this, VerbGroupActivity.class);
                intent.putExtra("idGrupo", groupEntries.get(position).split("--")[0]);
                intent.putExtra("grupo", buildRandomGroup(Integer.parseInt(groupEntries.get(position).split("--")[0])));
                // Positions 0 to 4 are built-in groups titled from resources; other rows use part
                // 2 of their entry.
                if (position < 5)
                	intent.putExtra("tituloGrupo", getResources().getStringArray(R.array.gruposprincipales)[position]);
                else
                	intent.putExtra("tituloGrupo", groupEntries.get(position).split("--")[2]);
                
                startActivityForResult(intent, 2);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
            {
				// Only custom groups (id above 100) offer deletion. The long press is consumed
				// either way.
				final int groupId = Integer.parseInt(groupEntries.get(position).split("--")[0]);
				if (groupId > 100)
				{
				new AlertDialog.Builder(MainActivity.this)
				.setTitle(R.string.alertaborrargrupotitulo)
				.setMessage(R.string.alertaborrargrupomsg)
				 .setPositiveButton(R.string.alertaborrargrupoOK, new DialogInterface.OnClickListener()
				 {
				   public void onClick(DialogInterface dialog, int which) 
					{
						// The else branch handles id 105 and any other id above 104. The position
						// is the one captured at the long press.
						deleteGroup(groupId);
						if (groupId == 101)
						{
							groupEntries.remove(position);
							preferences.edit().remove("migrupo1-desc").commit();
							preferences.edit().remove("migrupo1").commit();
						}
						else if (groupId == 102)
						{
							groupEntries.remove(position);
							preferences.edit().remove("migrupo2-desc").commit();
							preferences.edit().remove("migrupo2").commit();
						}
						else if (groupId == 103)
						{
							groupEntries.remove(position);
							preferences.edit().remove("migrupo3-desc").commit();
							preferences.edit().remove("migrupo3").commit();
						}
						else if (groupId == 104)
						{
							groupEntries.remove(position);
							preferences.edit().remove("migrupo4-desc").commit();
							preferences.edit().remove("migrupo4").commit();
						}
						else
						{
							groupEntries.remove(position);
							preferences.edit().remove("migrupo5-desc").commit();
							preferences.edit().remove("migrupo5").commit();
						}
						groupAdapter.notifyDataSetChanged();
						customGroupCount -= 1;
						// With one slot freed, adding a new group is allowed again.
						optionsMenu.findItem(1).setEnabled(true);
				 }})
				 .setNegativeButton(R.string.alertaborrargrupoCANCEL, new DialogInterface.OnClickListener()
                 {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
                 }).setIcon(android.R.drawable.ic_dialog_info).show();
				}
					return true;
				}
		});
		
		// The first ten launches only count. Launches with the counter at 10 to 24 count and show
		// the dialog. "Rate Now" and "No" set the counter to 40, which neither branch matches.
		// "Remind me later" leaves it rising, so the dialog appears at most fifteen times.
		if (preferences.getInt("contadorparavotar", 0) < 10)
		{
			preferences.edit().putInt("contadorparavotar", preferences.getInt("contadorparavotar", 0)+1).commit(); 
		}
		else if (preferences.getInt("contadorparavotar", 0) > 9 && preferences.getInt("contadorparavotar", 0)  < 25)
		{
			preferences.edit().putInt("contadorparavotar", preferences.getInt("contadorparavotar", 0)+1).commit(); 
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Rate us")
					.setMessage("Please rate and review the app if you like it!\n")
					 .setPositiveButton("Rate Now", new DialogInterface.OnClickListener()
					 {
					   public void onClick(DialogInterface dialog, int which) 
						{
						   getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).edit().putInt("contadorparavotar", 40).commit(); 
						   Intent i = new Intent(Intent.ACTION_VIEW);
						    i.setData(Uri.parse("market://details?id=" +  getApplicationContext().getPackageName()));
						    // Tries the store app link first and falls back to the web page when
						    // no app handles it.
						    try {
						        startActivity(i);
						    } catch (Exception e) {
						        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +  getApplicationContext().getPackageName())));
						    }
						   
					 }})
					 .setNegativeButton("No,\nThanks", new DialogInterface.OnClickListener()
	                 {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).edit().putInt("contadorparavotar", 40).commit(); 
								
							}
	                 })
	                 .setNeutralButton("Remind me\nlater", new DialogInterface.OnClickListener()
	                 {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
	                 }).setIcon(android.R.drawable.ic_dialog_info).show();
						
				}
				
		// INTERSTITIAL ADS
		
		interstitialCounter = preferences.getInt("interstitial_contador", 0);

	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Menu item 0 opens InfoActivity (code 3), and item 1 opens NewGroupActivity (code 4). The
        // limit check here covers the case where loadVerbLists ran before the menu existed.
        super.onCreateOptionsMenu(menu);
        
        optionsMenu = menu;
        
        menu.add(0, 0, 1, R.string.EinstellungenMenu).setIcon(R.drawable.ic_menu_einstellungen);

        menu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        menu.add(0, 1, 2, R.string.nuevogrupo).setIcon(R.drawable.ic_menu_add_group);
        menu.findItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (customGroupCount == 5)
        	menu.findItem(1).setEnabled(false);
        
        return true;
    }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	     final int menuId = item.getItemId();

	     switch (menuId)
	     {
	     	case 0:
	     		Intent einstellungenIntent = new Intent (MainActivity.this, InfoActivity.class);
	            startActivityForResult(einstellungenIntent, 3);
	            break;
	     	case 1:
	     		Intent nuevogrupoIntent = new Intent (MainActivity.this, NewGroupActivity.class);
	            startActivityForResult(nuevogrupoIntent, 4);
	            break;
	     }
	     
	     return true;
	 }
	 
	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
        return true;
        
	}
	
	 /**
	  * On the first start languageCode already matches, so optionsMenu is only touched on later
	  * starts. recreate is only scheduled, so the following lines still run. The translation
	  * choice is applied again on every start because settings may have changed it.
	  */
	 @Override
	 protected void onStart()
	 {
		 super.onStart();
		 
		 if (!languageCode.equals(getLanguagePreference()))
		 {
			 if (languageCode.equals("ar") || getLanguagePreference().equals("ar"))
				 recreate();
			 setLocale(getLanguagePreference());
			 languageCode = getLanguagePreference();
			 groupAdapter.notifyDataSetChanged();
			 getSupportActionBar().setTitle(new String(" "+getResources().getString(R.string.temas)));
			 optionsMenu.findItem(0).setTitle(R.string.EinstellungenMenu);
			 optionsMenu.findItem(1).setTitle(R.string.nuevogrupo);
			 
		 }
		 
		 setTranslations(preferences.getString("idiomatraducciones", "en"));
		 
	}

	// Configuration of supportActionBar:
	
	private void setupActionBar()
	{
		// The title gets a leading space and uses the same string that onStart sets after a
		// language change.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.mipmap.ic_launcher);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayOptions(11);
		getSupportActionBar().setTitle(new String(" "+getResources().getString(R.string.temas)));
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xFF212121));
	}

	@Override
	public void onDestroy()
	{
		// The engine exists only if the speech data check passed.
		if (speechEngine != null) {
			speechEngine.stop();
		    speechEngine.shutdown();
		}
	super.onDestroy();
	}

	@Override
	public void onInit(int initStatus) {
		// The language can be set only once the engine has started.
		if (initStatus == TextToSpeech.SUCCESS)
			speechEngine.setLanguage(Locale.GERMANY);
	}

	
}
