/*
 * Robolectric tests of the settings screen: its language spinners, tense checkboxes,
 * clear-statistics dialog and link buttons. Each is checked by what it writes to the
 * "mispreferencias" preferences, the result it sends back, or the intent it starts. The
 * before-hook opens that preferences file and a fully started activity. The after-hook sets the
 * default locale back to English so that a language picked in one test does not carry into the
 * next.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private InfoActivity activity;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * The selection callback arrives through the main looper, so the looper is idled before
     * anything is checked.
     */
    private void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(activity.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void choosingSpanishStoresItAndRelabelsTheScreen() {
        // The screen starts in English. Position 0 of the interface spinner stores "es", and the
        // title and labels switch to Spanish at once.
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        select(R.id.SELECTIDIOMAINTERFAZ, 0);
        assertEquals("es", prefs.getString("pref_idiomamostrar_valor", null));
        assertEquals("Ajustes", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Idioma de la interfaz", text(R.id.IDIOMAINTERFAZTITULO));
        assertEquals("Borrar estadísticas", text(R.id.BORRARESTADISTICAS));
    }

    @Test
    public void choosingATranslationLanguageStoresIt() {
        // The translation spinner starts at position 1; position 7 stores "ru".
        assertEquals(1, ((Spinner) activity.findViewById(R.id.SELECTIDIOMATRADUCCIONES)).getSelectedItemPosition());
        select(R.id.SELECTIDIOMATRADUCCIONES, 7);
        assertEquals("ru", prefs.getString("idiomatraducciones", null));
    }

    @Test
    public void tenseBoxesStoreTheChoiceAndInfinitivStaysOnWhenTheLastIsUnchecked() {
        // All seven boxes start checked. Unchecking 2, 4, 5 and 6 stores the remaining tense
        // numbers joined by hyphens: "1-3-7".
        int[] boxes = {R.id.TIPO2, R.id.TIPO4, R.id.TIPO5, R.id.TIPO6};
        for (int box : boxes) {
            click(box);
        }
        assertEquals("1-3-7", prefs.getString("TiemposPracticar", null));
        // Unchecking 1 and 3 leaves "7". Unchecking that last box then stores "1" and checks box 1
        // again instead of leaving the choice empty.
        click(R.id.TIPO1);
        click(R.id.TIPO3);
        assertEquals("7", prefs.getString("TiemposPracticar", null));
        click(R.id.TIPO7);
        assertEquals("1", prefs.getString("TiemposPracticar", null));
        assertTrue(((CheckBox) activity.findViewById(R.id.TIPO1)).isChecked());
    }

    @Test
    public void clearingStatisticsAsksFirstAndOnlyOkIsReported() {
        click(R.id.BORRARESTADISTICAS);
        // The button first opens a dialog with the alertaborrarmsg text. Cancelling it and going
        // back sends actualizarejercicios as false.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alertaborrarmsg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        activity.onBackPressed();
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("actualizarejercicios", true));

        click(R.id.BORRARESTADISTICAS);
        // Confirming, then leaving through the action-bar home item, returns RESULT_OK with
        // actualizarejercicios true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("actualizarejercicios", false));
    }

    /**
     * Takes the data of the next intent from Robolectric's started-activity queue, so each call
     * sees the following start.
     */
    private Uri opened() {
        return shadowOf(activity).getNextStartedActivity().getData();
    }

    @Test
    public void storeLinksOpenTheStoreOrElseTheWebPage() {
        String pkg = activity.getPackageName();
        // With checkActivities on, an intent that nothing resolves is not started, so the web
        // pages are registered to a fake browser. With only those resolvable, the rate button
        // opens the store's web page, and the pro-version button opens the same developer page as
        // the all-apps button.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String page : new String[] {"https://play.google.com/store/apps/details?id=" + pkg, "https://play.google.com/store/apps/developer?id=Sample%20Developer"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }

        click(R.id.VOTAR);
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, opened().toString());
        click(R.id.TODASMISAPPS);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Developer", opened().toString());
        click(R.id.VERSIONPRO);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample%20Developer", opened().toString());

        // Once the market: scheme also resolves, the rate button prefers it to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)), browser);
        click(R.id.VOTAR);
        assertEquals("market://details?id=" + pkg, opened().toString());
    }

    @Test
    public void faqContactAndPrivacyOpenTheirPagesOrMail() {
        // FAQ and privacy open their pages directly. Contact wraps a mailto intent, with the app
        // name as subject, in a chooser.
        click(R.id.FAQ);
        assertEquals("https://www.appmaker.example/p/android-faq.html", opened().toString());
        click(R.id.PRIVACYPOLICY);
        assertEquals("https://www.appmaker.example/p/privacy-policy.html", opened().toString());
        click(R.id.CONTACTAR);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@appmaker.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Verben-Trainer", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
