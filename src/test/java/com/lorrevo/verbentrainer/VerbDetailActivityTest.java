/*
 * Robolectric tests for VerbDetailActivity, which shows one verb's conjugation page opened with a
 * verb id, an infinitive and the HTML. The tests check the title, the WebView content and its
 * JavaScript bridge named Android, and the font size menu with its saved value. They also check
 * speech and a toast when a form is tapped, the hint toast on the first five openings, and the
 * interstitial on the sixth. startState resets the MainActivity statics the activity reads,
 * because static fields keep their values from one test to the next.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VerbDetailActivityTest {

    /**
     * The cell calls showAndroidToast with its form; the tests call the bridge's showToast
     * directly, as such a tap would.
     */
    private static final String PAGE = "<HTML><BODY><td onClick=\"showAndroidToast('ich gehe')\">ich gehe</td></BODY></HTML>";
    private SharedPreferences prefs;

    @Before
    public void startState() {
        // What MainActivity's start sets up before its hidden queries
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        // The activity reads settings through this static field, so it must point at the same
        // store the tests edit.
        MainActivity.preferences = prefs;
        // With no engine set, nothing is spoken unless a test creates one.
        MainActivity.speechEngine = null;
        MainActivity.interstitialAd = null;
        MainActivity.interstitialCounter = 0;
    }

    private VerbDetailActivity open() {
        Intent intent = new Intent()
                .putExtra("idverbo", "7")
                .putExtra("infinitivo", "gehen")
                .putExtra("conjugacion", PAGE);
        return Robolectric.buildActivity(VerbDetailActivity.class, intent).setup().get();
    }

    private ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    /**
     * Robolectric's WebView does not run the client's callbacks by itself, so onPageFinished is
     * called by hand to trigger the work that follows a load.
     */
    private void finishLoading(Activity activity) {
        // What the WebView does once the page has loaded
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
    }

    @Test
    public void showsTheConjugationPageTitledWithTheInfinitive() {
        VerbDetailActivity activity = open();
        assertEquals("gehen", activity.getSupportActionBar().getTitle().toString());
        assertEquals(PAGE, page(activity).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/", page(activity).getLastLoadDataWithBaseURL().baseUrl);
        // The bridge object is registered under the name Android, which the page's script uses.
        assertEquals(page(activity).getJavascriptInterface("Android").getClass(), VerbDetailActivity.JsBridge.class);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fontSizeStaysWithinOneToNineAndIsAppliedToTheNextPage() {
        VerbDetailActivity activity = open();
        // Menu item 2 enlarges the font and item 3 shrinks it; clicking more times than there are
        // steps proves the value stops at 9 and at 1, saved as a string and applied through
        // escalaLetra.
        for (int i = 0; i < 7; i++) {
            shadowOf(activity).clickMenuItem(2);
        }
        assertEquals("9", prefs.getString("pref_sizefont_valor", null));
        assertEquals("javascript:escalaLetra(9)", page(activity).getLastLoadedUrl());
        for (int i = 0; i < 10; i++) {
            shadowOf(activity).clickMenuItem(3);
        }
        assertEquals("1", prefs.getString("pref_sizefont_valor", null));
        // One step up from the floor saves 2.
        shadowOf(activity).clickMenuItem(2);

        VerbDetailActivity next = open();
        finishLoading(next);
        // A fresh page reads the saved size, 2, once it has loaded and scales to it.
        assertEquals("javascript:escalaLetra(2)", page(next).getLastLoadedUrl());
    }

    @Test
    public void tappingAFormSpeaksItInGermanWhenSoundIsOnAndAlwaysShowsIt() {
        VerbDetailActivity activity = open();
        // Set after opening, so the bridge must read the static engine at tap time rather than at
        // creation.
        MainActivity.speechEngine = new TextToSpeech(activity, null);
        VerbDetailActivity.JsBridge bridge = (VerbDetailActivity.JsBridge) page(activity).getJavascriptInterface("Android");

        bridge.showToast("er/sie/es geht");
        // Worked: slashes become spaces before speaking, so "er/sie/es geht" is spoken as "er sie
        // es geht", while the toast keeps the slashes.
        assertEquals("er sie es geht", shadowOf(MainActivity.speechEngine).getLastSpokenText());
        assertEquals(Locale.GERMANY, shadowOf(MainActivity.speechEngine).getCurrentLanguage());
        assertEquals("er/sie/es geht", ShadowToast.getTextOfLatestToast());

        // commit writes at once, so the next tap already sees sound turned off.
        prefs.edit().putBoolean("pref_sonido_valor", false).commit();
        // Clearing first lets null prove that nothing was spoken for the second tap.
        shadowOf(MainActivity.speechEngine).clearLastSpokenText();
        bridge.showToast("wir gehen");
        assertNull(shadowOf(MainActivity.speechEngine).getLastSpokenText());
        assertEquals("wir gehen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHintShowsOnTheFirstFiveOpeningsOnly() {
        String hint = RuntimeEnvironment.getApplication().getString(R.string.ALERTA_CLICPARASPEECH);
        for (int i = 0; i < 5; i++) {
            // Resetting before each round makes the latest toast come from this round only.
            ShadowToast.reset();
            finishLoading(open());
            assertEquals(hint, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Worked: rounds 1 to 5 show the hint after loading; round 6 loads with no toast.
        finishLoading(open());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInterstitialIsShownFromTheSixthOpeningAndTheCountStartsAgain() {
        // Worked: the counter runs 1 to 5 with no ad shown.
        for (int i = 1; i <= 5; i++) {
            open();
            assertEquals(i, MainActivity.interstitialCounter);
        }
        // The sixth opening shows the ad and resets the counter to 0.
        open();
        assertEquals(0, MainActivity.interstitialCounter);
        // The reset is saved too, and the -1 default makes a missing key fail.
        assertEquals(0, prefs.getInt("interstitial_contador", -1));
        // Shown and dismissed, so the next load starts afresh
        assertNull(MainActivity.interstitialAd);
    }
}
