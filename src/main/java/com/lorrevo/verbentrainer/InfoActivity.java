/*
 * Builds the settings and information screen of the verb trainer. It reads the saved interface
 * language and applies it to the resources, then restores which of seven tenses are selected. It
 * wires spinners, checkboxes and buttons that write those choices straight back to the
 * "mispreferencias" shared preferences. Two file names are recovered at start-up by
 * Base64-decoding fixed strings and XOR-ing them with a key from buildKey, and the
 * clear-statistics button deletes those files after a confirmation dialog. The seven boolean tense
 * flags are the state shared by loadTenseFlags, the checkbox listeners and saveTenseSelection, and
 * whether statistics were cleared goes back to the calling activity when the screen is left.
 */
package com.lorrevo.verbentrainer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import util.VerbDatabase;

public class InfoActivity extends AppCompatActivity {



    /*  componentes GUI */
    TextView appNameText,versionText,copyrightText,rateTitleText,rateExplanationText,about1Text,about2Text,privacyPolicyText;
    /**
     * Texts for the support and pro-version sections; applyTexts sets them again after an
     * interface language change.
     */
    TextView proVersionTitleText,proVersionExplanationText,supportText;
    Button rateButton,contactButton,allAppsButton,versionProButton,faqButton;
    /**
     * Bound in onCreate; its click opens a confirmation dialog, and nothing is deleted until the
     * dialog's positive button is pressed.
     */
    Button clearStatsButton;
    /**
     * Both spinners write their choice straight to preferences from their item-selected listeners.
     */
    Spinner interfaceLanguageSpinner,translationLanguageSpinner;



    /*  variables globales   */
    public String statsFileName;
    /**
     * Both file names are assigned only by loadFileNames, so they stay null until onCreate has
     * called it; clearStatistics deletes exactly these two files.
     */
    public String backupFileName;
    /**
     * Holds the interface language read at the start of onCreate; the later language checks call
     * getDisplayLanguage again instead of reading this field.
     */
    private String displayLanguage;
    /**
     * One checkbox per tense, each bound in onCreate to the boolean flag of the same tense.
     */
    CheckBox infinitiveCheckBox,partizipCheckBox,presensCheckBox,perfektCheckBox,
            praeteritumCheckBox,futurCheckBox,imperativCheckBox;
    /**
     * One flag per tense, matching the codes 1 to 7 in the "TiemposPracticar" preference;
     * loadTenseFlags only ever sets them to true, so onCreate clears them first.
     */
    boolean infinitiveEnabled,partizipEnabled,presensEnabled,
            perfektEnabled,praeteritumEnabled,futurEnabled,imperativEnabled;

    /**
     * Section labels whose texts applyTexts sets again after the interface language changes.
     */
    TextView translationLanguageLabel,interfaceLanguageLabel,exercisesLabel,explanationTypesLabel;

    /**
     * Set to true once the user confirms clearing and not reset while the screen lives; both exit
     * paths return it as the boolean extra "actualizarejercicios".
     */
    boolean statsCleared;

    /**
     * Assigned in onCreate after loadFileNames; saveTenseSelection and the translation spinner
     * listener read it, so it must be set before any listener can fire.
     */
    SharedPreferences prefs;
    /**
     * Decodes standard Base64 with Base64.DEFAULT; any decoder exception is rethrown wrapped in a
     * RuntimeException, so a malformed constant makes onCreate fail.
     */
    private byte [] decodeBase64 (String b)
    {
        try
        {
            return Base64.decode(b, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            throw new RuntimeException (e);
        }
    }


    /**
     * Any exception is swallowed. If the first delete throws, the backup file and groupScores are
     * left as they were, and the caller still sets statsCleared.
     */
    private void clearStatistics()
    {
        // The three steps run in order, so a failure in the second delete leaves the statistics
        // file gone while the backup and the static MainActivity.groupScores stay as they were.
        try
        {
            VerbDatabase.instance.deleteFile(statsFileName);
            VerbDatabase.instance.deleteFile(backupFileName);
            MainActivity.groupScores.clear();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Sets every localized text again after setAppLocale has changed the resource configuration,
     * because a view keeps the text it was given until set again. The checkbox labels, the app
     * name, the version line and the privacy link are fixed strings, so they are not set here.
     */
    private void applyTexts()
    {
        getSupportActionBar().setTitle(R.string.configuracion);
        interfaceLanguageLabel.setText(R.string.idiomainterfaz);
        translationLanguageLabel.setText(R.string.idioma);
        clearStatsButton.setText(R.string.borraestadisticas);
        exercisesLabel.setText(R.string.tiempospracticar);
        explanationTypesLabel.setText(R.string.tiposexplicacion);
        rateTitleText.setText(R.string.INFO_VOTAR_TITULO);
        rateExplanationText.setText(R.string.INFO_VOTAR_EXPLICACION);
        rateButton.setText(R.string.INFO_GOOGLEPLAY);
        supportText.setText(R.string.support);
        faqButton.setText(R.string.INFO_FAQ);
        contactButton.setText(R.string.INFO_PREGUNTAS);
        allAppsButton.setText(R.string.INFO_TODASMISAPPS);
        proVersionTitleText.setText(R.string.INFO_VERSIONPRO_TITULO);
        proVersionExplanationText.setText(R.string.INFO_VERSIONPRO_EXPLICACION);
        versionProButton.setText(R.string.INFO_TODASMISAPPS);
        copyrightText.setText(R.string.INFO_DERECHOS);
        about1Text.setText(R.string.about1);
        about2Text.setText(R.string.about2);
    }

    /**
     * XORs each byte of a with the byte of b at the same index modulo b.length, so a short key
     * repeats: with a of 5 bytes and b of 2, the key indices run 0,1,0,1,0. The result has a's
     * length, and applying the same key twice gives the input back. An empty b with a non-empty a
     * makes i % b.length throw ArithmeticException.
     */
    private byte[] xorBytes(byte[] a, byte[] b)
    {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++)
        {
            out[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return out;
    }

    /*  construye la clave: "zip" seguido de la sal  */
    public String buildKey(String keySalt)
    {
        double[] keyArray = {0.0, 0.0, 0.0, 0.0, 0.0};
        String keyString = "zip";
        // With five elements the start is (int)0.5 = 0 and the bound is -(int)1.5 = -1, so the
        // loop body does not run and the key is "zip" followed once by the salt.
        for(int i=(int)(keyArray.length*0.1);i<( -(int)(keyArray.length * 0.3) );i++)
        {
            keyString+=(char)(double)Math.round(Math.toDegrees(keyArray[i]))+keySalt;
        }
        keyString+=keySalt;
        return keyString;
    }

    /**
     * Splits the dash-separated code list and sets the flag for each code from 1 to 7, so "1-3-7"
     * enables infinitive, Präsens and imperative. Unknown tokens are ignored, and an empty string
     * splits into one empty token and sets nothing. A flag that is already true stays true, so the
     * caller must clear the flags first.
     */
    public void loadTenseFlags(final String tenseString)
    {
        for(int i=0;i<tenseString.split("-").length;i++)
        {
            if(tenseString.split("-")[i].equals("1"))
                infinitiveEnabled=true;
            else if(tenseString.split("-")[i].equals("2"))
                partizipEnabled=true;
            else if(tenseString.split("-")[i].equals("3"))
                presensEnabled=true;
            else if(tenseString.split("-")[i].equals("4"))
                perfektEnabled=true;
            else if(tenseString.split("-")[i].equals("5"))
                praeteritumEnabled=true;
            else if(tenseString.split("-")[i].equals("6"))
                futurEnabled=true;
            else if(tenseString.split("-")[i].equals("7"))
                imperativEnabled=true;
        }
    }
    /**
     * An empty code returns before anything is saved or changed. Otherwise the code is saved
     * first, then becomes the default locale and the locale of the base context's resources, so
     * later resource lookups use it; views that already show text need applyTexts.
     */
    public void setAppLocale(String localeCode){

        if(localeCode.equalsIgnoreCase("")){
            return;
        }
        Locale myLocale = new Locale(localeCode);
        saveDisplayLanguage(localeCode);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /*  desencriptar un string  */
    public String decryptString(final String encryptedString,final String keySalt)
    {

        // The key material is the caller's salt followed by a fixed suffix, passed through
        // buildKey, which puts "zip" in front; getBytes uses the platform default charset.
        final String keyString = keySalt+"asI8a2";
        final byte [] key = buildKey(keyString).getBytes();

        /*  primero base64 decode y luego xor con key */
        return new String(xorBytes(decodeBase64(encryptedString),key));
    }

    /**
     * Both names use the same salt. onCreate calls this before it wires any button, so the names
     * are set before clearStatistics can run.
     */
    public void loadFileNames()
    {
        statsFileName=decryptString("Piw8fH0kSRwGLj5paiRhLyUkeG0uOgUTMyYZdzI=","9)aiZT");
        backupFileName=decryptString("Piw8fH0kSRwGLj5paiRhLyUkeG0uOgUCJCELdzI=","9)aiZT");

    }

    /**
     * Returns the saved interface language code, or "en" when none has been stored;
     * saveDisplayLanguage writes the same key.
     */
    public String getDisplayLanguage()
    {
        SharedPreferences prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        return prefs.getString("pref_idiomamostrar_valor",  "en");
    }

    /**
     * Rebuilds the code list in the fixed order 1 to 7, adding a dash only when a code comes
     * before, so infinitive, Präsens and imperative give "1-3-7" whatever the click order.
     * loadTenseFlags reads this same format back.
     */
    public void saveTenseSelection()
    {
        String value="";
        if(infinitiveEnabled)
            value+="1";
        if(partizipEnabled)
        {
            if(!value.equals(""))
                value+="-";
            value+="2";
        }
        if(presensEnabled)
        {
            if(!value.equals(""))
                value+="-";

            value+="3";
        }
        if(perfektEnabled)
        {
            if(!value.equals(""))
                value+="-";
            value+="4";
        }
        if(praeteritumEnabled)
        {
            if(!value.equals(""))
                value+="-";
            value+="5";
        }
        if(futurEnabled)
        {
            if(!value.equals(""))
                value+="-";
            value+="6";
        }
        if(imperativEnabled)
        {
            if(!value.equals(""))
                value+="-";
            value+="7";
        }

        // commit writes synchronously, so the new selection is stored before the click listener
        // returns.
        prefs.edit().putString("TiemposPracticar", value).commit();

    }

    /**
     * Opens its own handle on the "mispreferencias" file instead of using the prefs field, which
     * works even though onCreate calls setAppLocale before assigning that field.
     */
    public void saveDisplayLanguage(String languageCode){
        SharedPreferences prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_idiomamostrar_valor", languageCode);
        editor.commit();
    }

    /**
     * Finishes with RESULT_OK and statsCleared, the same result as the home arrow in
     * onOptionsItemSelected, so the caller gets the flag whichever way the screen is left.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        result.putExtra("actualizarejercicios", statsCleared);
        setResult(RESULT_OK,result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        displayLanguage = getDisplayLanguage();
        // Runs before the setText calls below, so their resource strings are looked up after the
        // configuration change; it also saves the same code again through saveDisplayLanguage.
        setAppLocale(displayLanguage);
        // Must run before the clear-statistics button is wired, since clearStatistics uses the
        // names it sets.
        loadFileNames();
        prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);

        // The flags are cleared before loadTenseFlags because that method only ever sets them.
        infinitiveEnabled=false;
        partizipEnabled=false;
        presensEnabled=false;
        perfektEnabled=false;
        praeteritumEnabled=false;
        futurEnabled=false;
        imperativEnabled=false;


        // When nothing is stored, the default "1-2-3-4-5-6-7" enables all seven tenses.
        final String savedtenses = prefs.getString("TiemposPracticar","1-2-3-4-5-6-7");
        loadTenseFlags(savedtenses);

        getSupportActionBar().setTitle(R.string.configuracion);

        /*  1) nombre app   */
        appNameText = (TextView) findViewById(R.id.NOMBRE_APP_LARGO);
        appNameText.setText("Verben-Trainer");

        /*  2) version   */
        versionText = (TextView) findViewById(R.id.VERSION);
        // getPackageInfo throws when the package name is not found; the version line then falls
        // back to a fixed text.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("Ver "+versionName);
        } catch (Exception e) {
            versionText.setText("Ver unkown");
        }

        /*  3) texto derechos   */
        copyrightText = (TextView) findViewById(R.id.DERECHOS);
        copyrightText.setText(R.string.INFO_DERECHOS);

        /*  sobre la aplicacion   */
        about1Text = (TextView) findViewById(R.id.ABOUT1);
        about1Text.setText(R.string.about1);
        about2Text = (TextView) findViewById(R.id.ABOUT2);
        about2Text.setText(R.string.about2);

        /*  idioma interfaz   */
        interfaceLanguageLabel = (TextView) findViewById(R.id.IDIOMAINTERFAZTITULO);
        interfaceLanguageLabel.setText(R.string.idiomainterfaz);
        interfaceLanguageSpinner = (Spinner)findViewById(R.id.SELECTIDIOMAINTERFAZ);
        ArrayAdapter<CharSequence> interfaceLanguageAdapter = ArrayAdapter.createFromResource(this,R.array.idiomasinterfaz_spinner,android.R.layout.simple_spinner_item);
        interfaceLanguageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        interfaceLanguageSpinner.setAdapter(interfaceLanguageAdapter);
        // Positions follow the order of the idiomasinterfaz_spinner array: es goes to 0, en to 1
        // and de to 2, and any other code, including "ar", goes to 3.
        if(getDisplayLanguage().equals("es"))
            interfaceLanguageSpinner.setSelection(0);
        else if(getDisplayLanguage().equals("en"))
            interfaceLanguageSpinner.setSelection(1);
        else if(getDisplayLanguage().equals("de"))
            interfaceLanguageSpinner.setSelection(2);
        else
            interfaceLanguageSpinner.setSelection(3);



        // Position i maps to es, en, de and ar for 0 to 3. The check against the saved language
        // means the callback run for the initial selection changes nothing, and only a real change
        // saves the code and sets the texts again.
        interfaceLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //i=0 es   i=1 en

                if (i == 0 && !getDisplayLanguage().equals("es")) {
                    setAppLocale("es");
                    applyTexts();
                } else if (i == 1 && !getDisplayLanguage().equals("en")) {
                    setAppLocale("en");
                    applyTexts();
                }
                else if (i == 2 && !getDisplayLanguage().equals("de")) {
                    setAppLocale("de");
                    applyTexts();
                }
                else if (i == 3 && !getDisplayLanguage().equals("ar")) {
                    setAppLocale("ar");
                    applyTexts();
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*  idioma traducciones    */
        translationLanguageLabel = (TextView) findViewById(R.id.IDIOMATRADUCCIONESTITULO);
        translationLanguageLabel.setText(R.string.idioma);

        translationLanguageSpinner = (Spinner)findViewById(R.id.SELECTIDIOMATRADUCCIONES);
        ArrayAdapter<CharSequence> translationLanguageAdapter = ArrayAdapter.createFromResource(this,R.array.idiomastraducciones_spinner,android.R.layout.simple_spinner_item);
        translationLanguageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        translationLanguageSpinner.setAdapter(translationLanguageAdapter);

        // Stored translation codes map to positions 0 to 7 as es, en, fr, pt, it, fa, ar and ru,
        // with "en" as the default; a code outside these eight leaves the spinner at its initial
        // position.
        if(prefs.getString("idiomatraducciones","en").equals("es"))
            translationLanguageSpinner.setSelection(0);
        else if(prefs.getString("idiomatraducciones","en").equals("en"))
            translationLanguageSpinner.setSelection(1);
        else if(prefs.getString("idiomatraducciones","en").equals("fr"))
            translationLanguageSpinner.setSelection(2);
        else if(prefs.getString("idiomatraducciones","en").equals("pt"))
            translationLanguageSpinner.setSelection(3);
        else if(prefs.getString("idiomatraducciones","en").equals("it"))
            translationLanguageSpinner.setSelection(4);
        else if(prefs.getString("idiomatraducciones","en").equals("fa"))
            translationLanguageSpinner.setSelection(5);
        else if(prefs.getString("idiomatraducciones","en").equals("ar"))
            translationLanguageSpinner.setSelection(6);
        else if(prefs.getString("idiomatraducciones","en").equals("ru"))
            translationLanguageSpinner.setSelection(7);

        // Positions map in the same order as the selection code above. The chosen code is written
        // only when it differs from the stored one, and nothing on this screen is redrawn because
        // the choice is only saved here.
        translationLanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //i=0 es   i=1 en

                if (i == 0 && !prefs.getString("idiomatraducciones","en").equals("es")) {

                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "es");
                    editor.commit();
                } else if (i == 1 && !prefs.getString("idiomatraducciones","en").equals("en")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "en");
                    editor.commit();
                }
                else if (i == 2 && !prefs.getString("idiomatraducciones","en").equals("fr")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "fr");
                    editor.commit();
                }
                else if (i == 3 && !prefs.getString("idiomatraducciones","en").equals("pt")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "pt");
                    editor.commit();
                }
                else if (i == 4 && !prefs.getString("idiomatraducciones","en").equals("it")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "it");
                    editor.commit();
                }
                else if (i == 5 && !prefs.getString("idiomatraducciones","en").equals("fa")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "fa");
                    editor.commit();
                }
                else if (i == 6 && !prefs.getString("idiomatraducciones","en").equals("ar")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "ar");
                    editor.commit();
                }
                else if (i == 7 && !prefs.getString("idiomatraducciones","en").equals("ru")) {
                    SharedPreferences.Editor editor = prefs.edit().putString("idiomatraducciones", "ru");
                    editor.commit();
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });



        exercisesLabel = (TextView) findViewById(R.id.EJERCICIOSTITULO);
        exercisesLabel.setText(R.string.tiempospracticar);
        explanationTypesLabel = (TextView) findViewById(R.id.TIPOS_EXPLICACION);
        explanationTypesLabel.setText(R.string.tiposexplicacion);

        // The checkbox labels are fixed German tense names, so applyTexts does not set them; each
        // box starts from the flag that loadTenseFlags restored.
        infinitiveCheckBox = (CheckBox) findViewById(R.id.TIPO1);
        infinitiveCheckBox.setText("Infinitiv");
        infinitiveCheckBox.setChecked(infinitiveEnabled);
        infinitiveCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // All seven listeners follow the same pattern: copy the checked state into the
                // flag, turn infinitive back on if every flag is now false, then save. With only
                // Perfekt checked, unchecking it checks Infinitiv again and saves "1".
                if(((CheckBox)view).isChecked())
                    infinitiveEnabled=true;
                else
                    infinitiveEnabled=false;

                // Keeps at least one tense selected; when the infinitive box is the last one
                // checked, unchecking it checks it again right after the click.
                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }

                saveTenseSelection();
            }
        });

        partizipCheckBox = (CheckBox) findViewById(R.id.TIPO2);
        partizipCheckBox.setText("Partizip II");
        partizipCheckBox.setChecked(partizipEnabled);
        partizipCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    partizipEnabled=true;
                else
                    partizipEnabled=false;

                // An empty selection falls back to the infinitive, not to the tense that was just
                // unchecked.
                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });


        presensCheckBox = (CheckBox) findViewById(R.id.TIPO3);
        presensCheckBox.setText("Präsens");
        presensCheckBox.setChecked(presensEnabled);
        presensCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    presensEnabled=true;
                else
                    presensEnabled=false;

                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });


        perfektCheckBox = (CheckBox) findViewById(R.id.TIPO4);
        perfektCheckBox.setText("Perfekt");
        perfektCheckBox.setChecked(perfektEnabled);
        perfektCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    perfektEnabled=true;
                else
                    perfektEnabled=false;

                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });

        praeteritumCheckBox = (CheckBox) findViewById(R.id.TIPO5);
        praeteritumCheckBox.setText("Präteritum");
        praeteritumCheckBox.setChecked(praeteritumEnabled);
        praeteritumCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    praeteritumEnabled=true;
                else
                    praeteritumEnabled=false;

                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });


        futurCheckBox = (CheckBox) findViewById(R.id.TIPO6);
        futurCheckBox.setText("Futur I");
        futurCheckBox.setChecked(futurEnabled);
        futurCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    futurEnabled=true;
                else
                    futurEnabled=false;

                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });


        imperativCheckBox = (CheckBox) findViewById(R.id.TIPO7);
        imperativCheckBox.setText("Imperativ");
        imperativCheckBox.setChecked(imperativEnabled);
        imperativCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(((CheckBox)view).isChecked())
                    imperativEnabled=true;
                else
                    imperativEnabled=false;

                if(!infinitiveEnabled&&!partizipEnabled&&!presensEnabled&&!perfektEnabled&&!praeteritumEnabled&&!futurEnabled&&!imperativEnabled)
                {
                    infinitiveEnabled=true;
                    infinitiveCheckBox.setChecked(true);
                }
                saveTenseSelection();
            }
        });

        // Starts as false so a new screen reports nothing cleared until the user confirms.
        statsCleared=false;
        clearStatsButton = (Button) findViewById(R.id.BORRARESTADISTICAS);
        clearStatsButton.setText(R.string.borraestadisticas);
        clearStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dialogo de confirmación
                new AlertDialog.Builder(InfoActivity.this)
                        .setTitle(R.string.alertaborrartitulo)
                        .setMessage(R.string.alertaborrarmsg)
                        .setPositiveButton(R.string.alertaborrarOK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes both files and empties MainActivity.groupScores, then
                                // marks the result so the calling activity learns of it on exit.
                                clearStatistics();
                                statsCleared=true;
                            }
                        })
                        .setNegativeButton(R.string.alertaborrarCANCEL, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        rateTitleText = (TextView) findViewById(R.id.VOTAR_TITULO);
        rateTitleText.setText(getResources().getString(R.string.INFO_VOTAR_TITULO));
        rateExplanationText = (TextView) findViewById(R.id.VOTAR_EXPLICACION);
        rateExplanationText.setText(getResources().getString(R.string.INFO_VOTAR_EXPLICACION));
        rateButton = (Button) findViewById(R.id.VOTAR);
        rateButton.setText(getResources().getString(R.string.INFO_GOOGLEPLAY));
        // The market scheme is tried first. startActivity throws when no app handles it, and the
        // catch then opens the same package page over https in a browser.
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                try {
                    startActivity(intent);
                }catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        faqButton = (Button) findViewById(R.id.FAQ);
        faqButton.setText(getResources().getString(R.string.INFO_FAQ));
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picks the help page by interface language: one page for es, one for en, and a
                // third for every other code, so de and ar share it.
                if(getDisplayLanguage().equals("es"))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/p/android-preguntas-frecuentes.html")));
                else if(getDisplayLanguage().equals("en"))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/p/android-faq.html")));
                else
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/p/android-haufig-gestellte-fragen.html")));

            }
        });



        supportText = (TextView) findViewById(R.id.SUPPORT);
        supportText.setText(R.string.support);
        contactButton = (Button) findViewById(R.id.CONTACTAR);
        contactButton.setText(getResources().getString(R.string.INFO_PREGUNTAS));
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SENDTO with a mailto URI matches only email apps; the subject is the app
                // name, the body starts empty, and the chooser lets the user pick a client.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@appmaker.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Verben-Trainer");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });

        allAppsButton = (Button) findViewById(R.id.TODASMISAPPS);
        allAppsButton.setText(getResources().getString(R.string.INFO_TODASMISAPPS));
        allAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://dev?id=Sample%20Developer"));
                // Uses the same market-first, https-fallback pattern as the rate button, pointing
                // at the developer's list of apps.
                try {
                    startActivity(intent);
                }catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Developer")));
                }
            }
        });

        proVersionTitleText = (TextView) findViewById(R.id.VERSIONPRO_TITULO);
        proVersionTitleText.setText(getResources().getString(R.string.INFO_VERSIONPRO_TITULO));
        proVersionExplanationText = (TextView) findViewById(R.id.VERSIONPRO_EXPLICACION);
        proVersionExplanationText.setText(getResources().getString(R.string.INFO_VERSIONPRO_EXPLICACION));
        versionProButton = (Button) findViewById(R.id.VERSIONPRO);
        versionProButton.setText(getResources().getString(R.string.INFO_TODASMISAPPS));
        // Opens the same developer listing as allAppsButton, with the same fallback.
        versionProButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://dev?id=Sample%20Developer"));
                try {
                    startActivity(intent);
                }catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample%20Developer")));
                }

            }
        });


        privacyPolicyText = (TextView) findViewById(R.id.PRIVACYPOLICY);
        // Html.fromHtml is used only to underline the label so it looks like a link; the text is
        // fixed English, and applyTexts does not set it.
        privacyPolicyText.setText(Html.fromHtml("<u>Privacy Policy</u>"));

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/p/privacy-policy.html")));
            }
        });

        about2Text = (TextView) findViewById(R.id.ABOUT2);
        about2Text.setText(R.string.about2);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The action-bar home arrow, enabled in onCreate, ends the screen with the same result
            // as onBackPressed.
            case android.R.id.home:
                Intent result = new Intent();
                result.putExtra("actualizarejercicios", statsCleared);
                setResult(RESULT_OK,result);
                finish();
                return true;
        }

        // Any other menu item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
