/*
 * Robolectric tests for VerbActivity, which is opened with a title and an HTML page in its intent.
 * The first test checks the action bar title, the data and base URL handed to the WebView, and the
 * OK result when Up is pressed. The second checks how each opening moves the interstitial counter
 * that MainActivity keeps both in a static field and in preferences.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerbActivityTest {

    /**
     * setup() runs the lifecycle through resume, so the title, the page load and the counter step
     * have all happened before the test looks.
     */
    private VerbActivity open() {
        Intent intent = new Intent()
                .putExtra("titulo", "Rules")
                .putExtra("conjugacion", "<HTML><BODY><h1>Rules</h1></BODY></HTML>");
        return Robolectric.buildActivity(VerbActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRulesPageAndReturnsOkOnUp() {
        // Static fields outlive a test, so the counter is reset before this opening.
        MainActivity.interstitialCounter = 0;
        VerbActivity activity = open();
        assertEquals("Rules", activity.getSupportActionBar().getTitle().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("<HTML><BODY><h1>Rules</h1></BODY></HTML>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The assets base URL lets the page refer to files in the app's assets folder.
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void countsTowardsTheSharedInterstitial() {
        MainActivity.interstitialAd = null;
        // Worked: the first opening moves 4 to 5 and saves it; the second reaches the limit and
        // resets the counter to 0.
        MainActivity.interstitialCounter = 4;
        open();
        // The default of -1 makes a missing key fail the check instead of passing as 0.
        assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).getInt("interstitial_contador", -1));
        open();
        assertEquals(0, MainActivity.interstitialCounter);
    }
}
