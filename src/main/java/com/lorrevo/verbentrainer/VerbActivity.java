/*
 * Shows one verb's conjugation, passed as HTML in the launching intent, in a WebView under the
 * given title, with an adaptive banner ad below. Each opening bumps a counter shared through
 * MainActivity and stored in the preferences. Past four openings an interstitial is requested, and
 * past five a ready one is shown and the counter resets. Back and the up arrow both return
 * RESULT_OK with an empty intent.
 */
package com.lorrevo.verbentrainer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;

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

public class VerbActivity extends AppCompatActivity {
    private String language;
    private AdView adView;
    private FrameLayout adContainer;
    SharedPreferences prefs;
    String title;

    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The banner width is the display width in pixels divided by density; 1080 px at density
        // 2.75 gives 392 dp after the int cast.
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // determine the optimal AdSize using the AdSize class and return it.
        int adWidth = (int) (widthPixels / density);
        // The SDK picks the banner height for that width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadInterstitialAd() {
        // A load starts only when MainActivity.interstitialAd is empty; a loaded ad is stored
        // there, where onCreate checks for it.
        if (MainActivity.interstitialAd == null) {
            InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // MainActivity.interstitialAd stays null until
                            // an ad is loaded.
                            MainActivity.interstitialAd = interstitialAd;
                            interstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback(){
                                        @Override
                                        public void onAdClicked() {
                                            // Called when a click is recorded for an ad.
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when ad is dismissed.
                                            MainActivity.interstitialAd = null;

                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            // Called when ad fails to show.
                                            MainActivity.interstitialAd = null;

                                        }

                                        @Override
                                        public void onAdImpression() {
                                            // Called when an impression is recorded for an ad.
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Called when ad is shown.
                                        }
                                    });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            MainActivity.interstitialAd = null;
                        }
                    });
        }
    }

    private void loadBannerAd() {

        // Create the adView.
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // Emptied first so a repeat call does not stack a second banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // Determine the screen width (less decorations) to use for the ad width.

        AdSize adSize = buildAdSize();

        // Set the adView's dimensions dynamically.
        adView.setAdSize(adSize);
        // Create an ad request and load the adaptive banner ad.
        if (MainActivity.adRequest == null)
            MainActivity.adRequest = new AdRequest.Builder().build();
        // The request is built once, kept in MainActivity.adRequest and reused by later banners.
        adView.loadAd(MainActivity.adRequest);
    }

    WebView webView;
    public void setLanguage(String language) {
        // An empty code returns without touching the locale; otherwise the default locale and the
        // resources switch to it.
        if (language.equalsIgnoreCase("")) return;
        Locale locale = new Locale(language);

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

    }

    public String getSavedLanguage() {
        SharedPreferences prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        return prefs.getString("pref_idiomamostrar_valor", "en");
    }

    @Override
    public void onBackPressed()
    {
        // The result intent carries no extras.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_verbo);
        language = getSavedLanguage();
        this.setLanguage(language);
        prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);

        // Initialization runs asynchronously; the empty listener means nothing waits for it before
        // ads load.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Start loading the ad.
        adContainer = findViewById(R.id.ad_view_container);
        // Posted to the container's message queue, so the banner is built after onCreate returns
        // rather than inside it.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        // The launching intent must carry extras: "titulo" becomes the bar title and "conjugacion"
        // the page's HTML. With no extras at all, bundle is null and getString throws.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("titulo");
        String conjugation = bundle.getString("conjugacion");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Using the assets folder as base URL lets the HTML refer to bundled files by relative
        // paths; JavaScript is enabled for the page.
        webView.loadDataWithBaseURL("file:///android_asset/", conjugation, "text/html", "UTF-8", null);
        // Counts every opening and is written at once under "interstitial_contador".
        MainActivity.interstitialCounter ++;
        prefs.edit().putInt("interstitial_contador", MainActivity.interstitialCounter).commit();

        // Openings 5 and 6 each request a load if no ad is held; at count 6 a held ad is shown and
        // the count returns to 0. If no ad is ready yet, the count keeps climbing and the check
        // repeats on each later opening.
        if (MainActivity.interstitialCounter > 4)
            loadInterstitialAd();
        if (MainActivity.interstitialAd != null && MainActivity.interstitialCounter > 5) {
            MainActivity.interstitialCounter = 0;
            prefs.edit().putInt("interstitial_contador", MainActivity.interstitialCounter).commit();
            // Shown over this screen; the dismiss and failure callbacks clear the field so a later
            // round loads a new ad.
            MainActivity.interstitialAd.show(this);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; the up arrow comes from the action bar and is handled in
        // onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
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
