package com.lorrevo.verbentrainer;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    TextView copyrightView, appNameView, versionView, loadingView;
    private String language;
    private ValueAnimator colorAnim;
    private Timer timer;

    public void setLanguage(String language) {
        if (language.equalsIgnoreCase("")) return;
        Locale locale = new Locale(language);
        // Writes the code back to the preferences with commit before switching the locale.
        saveLanguage(language);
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

    public void saveLanguage(String language) {
        SharedPreferences.Editor editor = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).edit();
        editor.putString("pref_idiomamostrar_valor", language);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        this.setLanguage(this.getSavedLanguage());
        this.language = this.getSavedLanguage();
        this.copyrightView = (TextView) this.findViewById(R.id.DERECHOS);
        this.appNameView = (TextView) this.findViewById(R.id.NOMBRE_APP_LARGO);
        this.versionView = (TextView) this.findViewById(R.id.VERSION);
        this.loadingView = (TextView) this.findViewById(R.id.LOADING);

        this.copyrightView.setText(R.string.INFO_DERECHOS);
        this.appNameView.setText("Verben-Trainer");

        // Any exception during the package lookup is caught, so the splash still starts with a
        // fallback label.
        PackageInfo pinfo = null;
        try {
            pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            this.versionView.setText("Ver " + pinfo.versionName);
        } catch (Exception e) {
            this.versionView.setText("Ver unknown");
        }

        this.loadingView.setText(R.string.cargando);

        // Create the animation to loading text
        colorAnim = ObjectAnimator.ofInt(this.loadingView, "textColor", 0xFFACACAC, 0xFFFF4040);
        // One second from the first colour to the second, then reversed, repeating without end
        // until onDestroy cancels it.
        colorAnim.setDuration(1000);
        // ArgbEvaluator blends each channel separately; plain int interpolation of packed colours
        // would pass through unrelated colours.
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();

        //Create a task of the thread
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; starting MainActivity and finishing from
                // there is what ends the splash.
                Intent intent = new Intent().setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };

        //Define the thread
        timer = new Timer();
        // Fires once, 3000 ms after onCreate.
        timer.schedule(task, 3000);
    }

    @Override
    public void onBackPressed() {
        // Leaving during the splash cancels the hand-over to MainActivity.
        timer.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the blinking and ends the timer's thread once the splash is gone.
        colorAnim.cancel();
        timer.cancel();
        super.onDestroy();
    }
}
