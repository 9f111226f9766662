/*
 * Robolectric tests of the launch screen. Started from the launcher intent, it shows the app name,
 * version, rights and loading texts, stores English as the interface language, and starts
 * MainActivity when its timer runs out. Pressing back before then finishes it, and nothing is
 * started.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheSplashStoresEnglishAndHandsOverToMainAfterThreeSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        assertEquals("Verben-Trainer", ((TextView) splash.findViewById(R.id.NOMBRE_APP_LARGO)).getText().toString());
        assertEquals("Ver 1.0", ((TextView) splash.findViewById(R.id.VERSION)).getText().toString());
        assertEquals(context.getString(R.string.INFO_DERECHOS), ((TextView) splash.findViewById(R.id.DERECHOS)).getText().toString());
        assertEquals("Loading…", ((TextView) splash.findViewById(R.id.LOADING)).getText().toString());
        assertEquals("en", context.getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).getString("pref_idiomamostrar_valor", null));

        Intent next = null;
        // The timer runs on real time, so the test sleeps in 100 ms steps, up to 6 s, until an
        // intent is queued.
        for (int waited = 0; next == null && waited < 6000; waited += 100) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backDuringTheSplashLeavesWithoutOpeningMain() throws Exception {
        // Built without the launcher intent. The 3.5 s wait outlasts the 3 s timer, so the empty
        // queue shows that back cancelled the hand-over.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        Thread.sleep(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
