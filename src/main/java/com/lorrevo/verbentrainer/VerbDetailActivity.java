/*
 * Shows one verb's conjugation, passed in as HTML in the intent extras, inside a WebView whose
 * font scale the user adjusts from the action bar. onCreate applies the saved language, starts the
 * ad SDK, defers the banner load, and decides whether to show a sound hint. It then loads the
 * page, after which the WebViewClient pushes the stored font scale into the page script. A visit
 * counter held in static MainActivity fields and mirrored to preferences decides when an
 * interstitial is loaded and when it is shown. Page script calls back through JsBridge to speak
 * and toast a tapped form.
 */
package com.lorrevo.verbentrainer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public class VerbDetailActivity extends AppCompatActivity {
    SharedPreferences prefs;
    WebView webView;
    int verbId;
    String infinitive;
    boolean showHint = true;
    private AdView adView;
    private FrameLayout adContainer;
    private String language;

    /**
     * The adaptive banner expects a width in density-independent units, so pixels are divided by
     * density and truncated. For example, 1080 px at density 2.75 gives 392.7, stored as 392.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Skips loading while MainActivity already holds an ad. The shared field is cleared on
     * dismissal, on a failure to show, or on a failed load, so a later eligible screen starts a
     * fresh load.
     */
    private void loadInterstitialAd() {
        if (MainActivity.interstitialAd == null) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        MainActivity.interstitialAd = ad;
                        MainActivity.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                MainActivity.interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() { }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                MainActivity.interstitialAd = null;
                            }

                            @Override
                            public void onAdImpression() { }

                            @Override
                            public void onAdClicked() { }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        MainActivity.interstitialAd = null;
                    }
                });
        }
    }

    /**
     * Builds a new AdView on every call and replaces whatever the container held. The AdRequest is
     * built once and then reused through the shared MainActivity field.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        if (MainActivity.adRequest == null) {
            MainActivity.adRequest = new AdRequest.Builder().build();
        }
        // The request is reused from the static field, so every screen sends the same request
        // object.
        adView.loadAd(MainActivity.adRequest);
    }

    /**
     * An empty code leaves the locale untouched. Otherwise the process default and the base
     * context's resources switch, so resources read after this call use the new language.
     */
    public void setLocale(String lang) {
        if (lang.equalsIgnoreCase("")) {
            return;
        } else {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Falls back to "en" when no language has been stored.
     */
    public String getSavedLanguage() {
        SharedPreferences prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        return prefs.getString("pref_idiomamostrar_valor", "en");
    }

    /**
     * Returns RESULT_OK with an empty intent, the same result the Up button produces.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_verbo);

        // Runs after setContentView, so the already inflated layout is not re-localized. Only
        // later lookups, such as the hint toast text, use this locale.
        language = getSavedLanguage();
        setLocale(language);

        prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
        adContainer = findViewById(R.id.ad_view_container);
        // Posting runs the banner load after onCreate returns, on the UI thread.
        adContainer.post(new Runnable() { @Override public void run() { loadBannerAd(); } });

        // Hint for pressing button to hear the sound
        if (prefs.getInt("contadorparatoast3", 0) == 5) {
            // The counter stops at 5. Stored values 0 to 4 show the hint and are bumped by one, so
            // the hint appears on the first five visits only.
            showHint = false;
        } else {
            int counter = prefs.getInt("contadorparatoast3", 0);
            prefs.edit().putInt("contadorparatoast3", counter + 1).commit();
            showHint = true;
        }

        Bundle data = getIntent().getExtras();
        // Extras must exist and "idverbo" must be a numeric string, or this line throws.
        verbId = Integer.parseInt(data.getString("idverbo"));
        infinitive = data.getString("infinitivo");
        String conjugation = data.getString("conjugacion");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(infinitive);

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is needed both for the escalaLetra calls and for the "Android" bridge.
        webView.getSettings().setJavaScriptEnabled(true);

        // Font size from preferences
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so the stored scale is reapplied to freshly loaded
                // HTML. The scale defaults to 4 when unset.
                super.onPageFinished(view, url);
                // Obtenemos el tamaño de la letra desde las preferencias
                int sizeFont = Integer.parseInt(prefs.getString("pref_sizefont_valor", "4"));
                // Ejecutamos la función de JavaScript que redimensiona la letra
                webView.loadUrl("javascript:escalaLetra(" + String.valueOf(sizeFont) + ")");
                // The hint toast appears on each finished page load while showHint is true.
                if (showHint) { Toast.makeText(VerbDetailActivity.this, getResources().getString(R.string.ALERTA_CLICPARASPEECH), Toast.LENGTH_LONG).show(); }
            }
        });
        // Page script reaches JsBridge.showToast under the global name "Android".
        webView.addJavascriptInterface(new JsBridge(VerbDetailActivity.this), "Android");
        // The asset base URL lets relative links in the conjugation HTML resolve against the app's
        // bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/", conjugation, "text/html", "UTF-8" , null);

        // Interstitial ad
        MainActivity.interstitialCounter++;
        // The counter is persisted, but this screen reads only the static copy.
        prefs.edit().putInt("interstitial_contador", MainActivity.interstitialCounter).commit();
        // Loading starts one visit before showing is allowed. For example, a count of 5 starts a
        // load, and a count of 6 shows the ad if it arrived and resets the count to 0. If no ad is
        // ready yet, the count keeps rising and each later visit retries both steps.
        if (MainActivity.interstitialCounter > 4) {
            loadInterstitialAd();
        }
        if (MainActivity.interstitialAd != null && MainActivity.interstitialCounter > 5) {
            MainActivity.interstitialCounter = 0;
            prefs.edit().putInt("interstitial_contador", MainActivity.interstitialCounter).commit();
            MainActivity.interstitialAd.show(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 3 and 2 must match the A- and A+ cases in onOptionsItemSelected. Both items are
        // always shown in the action bar.
        menu.add(0, 3, 0, "A-").setIcon(android.R.drawable.btn_minus);
        menu.findItem(3).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, "A+").setIcon(android.R.drawable.btn_plus);
        menu.findItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scale is stored as a string and clamped to the range 1 to 9, so A+ at 9 and A- at 1
        // leave it unchanged. Each change is committed and pushed to the page at once.
        int sizeFont = 0;
        switch (item.getItemId()) {
            // A+
            case 2:
                sizeFont = Integer.parseInt(prefs.getString("pref_sizefont_valor", "4"));
                if (sizeFont < 9) sizeFont++;
                prefs.edit().putString("pref_sizefont_valor", String.valueOf(sizeFont)).commit();
                webView.loadUrl("javascript:escalaLetra(" + String.valueOf(sizeFont) + ")");
                return true;
            // A-
            case 3:
                sizeFont = Integer.parseInt(prefs.getString("pref_sizefont_valor", "4"));
                if (sizeFont > 1) sizeFont--;
                prefs.edit().putString("pref_sizefont_valor", String.valueOf(sizeFont)).commit();
                webView.loadUrl("javascript:escalaLetra(" + String.valueOf(sizeFont) + ")");
                return true;
            // The Up arrow finishes the screen exactly like onBackPressed.
            case android.R.id.home:
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // JS interface
    public class JsBridge {
        /**
         * The context is used only to show toasts.
         */
        Context mContext;

        JsBridge(Context c){
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast){
            // Speech plays only when the sound preference is on (default true) and MainActivity's
            // engine exists. The language is forced to German on every call. Slashes become spaces
            // for speech only, so "ich/du" is spoken as "ich du" but toasted unchanged.
            // QUEUE_FLUSH cuts off any form still being spoken.
            if (MainActivity.preferences.getBoolean("pref_sonido_valor", true)) {
                if (MainActivity.speechEngine != null) {
                    MainActivity.speechEngine.setLanguage(Locale.GERMANY);
                    MainActivity.speechEngine.speak(toast.replaceAll("/", " "), TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is released with the screen; it is built in a posted task, so it may not
        // exist yet.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }
}
