/*
 * Runs the app's start-up as a JUnit method. It builds the launcher activity from the package's
 * launch intent and prints every visible, non-empty text in its view tree. It then waits up to 10
 * s for the intent that activity starts, builds MainActivity from that intent and prints its texts
 * too. A RuntimeException while starting MainActivity is caught and printed with only the frames
 * from the app's own package, so the run ends with a report instead of a failed test.
 */
package com.lorrevo.verbentrainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the launcher activity, its own 3 s timer and
 * the hand-over, printing what each screen shows. Not a test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Walks the view tree depth first. Only visible TextViews with text are printed, indented by
     * two spaces; groups are just descended into.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println(launcher.getComponent().getShortClassName() + " shows:");
        printTexts(splash.getWindow().getDecorView());

        Intent next = null;
        // The splash timer runs on real time, so this polls Robolectric's started-activity queue
        // every 100 ms for up to 10 s.
        for (int waited = 0; next == null && waited < 10000; waited += 100) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // isFinishing shows whether the splash closed itself along with the hand-over.
        System.out.println("After 3 s it starts " + next.getComponent().getShortClassName() + (splash.isFinishing() ? " and finishes." : "."));

        try {
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            System.out.println("MainActivity shows:");
            printTexts(main.getWindow().getDecorView());
        } catch (RuntimeException e) {
            System.out.println("MainActivity stops: " + e);
            for (StackTraceElement frame : e.getStackTrace()) {
                if (frame.getClassName().startsWith("com.lorrevo")) {
                    System.out.println("  at " + frame);
                }
            }
        }
    }
}
