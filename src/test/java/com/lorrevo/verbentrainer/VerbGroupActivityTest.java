/*
 * Robolectric tests for VerbGroupActivity, the screen of one verb group. openCustomGroup fills the
 * MainActivity maps the rows read by verb id (infinitive, translation, progress) and opens the
 * screen with a group id, verb ids joined by "--" and a title. The tests then check the rows, how
 * the exercise-type checkboxes enable the start button, the extras passed to TrainerActivity,
 * relabelling after a language change, and the result sent back on Back. The controller is kept so
 * a test can drive the lifecycle.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class VerbGroupActivityTest {

    private VerbGroupActivity activity;
    private ActivityController<VerbGroupActivity> controller;

    @Before
    public void openCustomGroup() {
        // What MainActivity's start loads before its hidden queries
        MainActivity.customGroup1Verbs = new ArrayList<>(Arrays.asList("7", "9"));
        MainActivity.verbInfinitives = new HashMap<>();
        MainActivity.verbInfinitives.put("7", "gehen");
        MainActivity.verbInfinitives.put("9", "sein");
        MainActivity.currentTranslations = new HashMap<>();
        MainActivity.currentTranslations.put("7", "to go");
        MainActivity.currentTranslations.put("9", "to be");
        MainActivity.secondaryProgressPercent = new HashMap<>();
        // Only verb 7 gets a progress entry, so verb 9's row shows 0%.
        MainActivity.secondaryProgressPercent.put("7", "12.5%");

        Intent intent = new Intent()
                .putExtra("idGrupo", "101")
                .putExtra("grupo", "7--9--7")
                .putExtra("tituloGrupo", "Basics");
        // setup() runs through resume; the controller is kept so a later test can pause, stop and
        // restart the activity.
        controller = Robolectric.buildActivity(VerbGroupActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Reads the text of a row's child view found by id.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheGroupsVerbsWithInfinitiveTranslationAndProgress() {
        assertEquals("Basics", activity.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.LISTADOVERBOSGRUPO);
        // Position 0 is the header with the exercise types
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("gehen", text(first, R.id.INFINITIVO));
        assertEquals("to go", text(first, R.id.TRADUCCION));
        assertEquals("12.5%", text(first, R.id.PROGRESOVERBO));
        View second = list.getAdapter().getView(2, null, list);
        assertEquals("sein", text(second, R.id.INFINITIVO));
        assertEquals("to be", text(second, R.id.TRADUCCION));
        assertEquals("0%", text(second, R.id.PROGRESOVERBO));
    }

    @Test
    public void startIsDisabledWithNoExerciseTypeAndOpensTheTrainerWithTheChosenTypes() {
        Button start = (Button) activity.findViewById(R.id.BOTONSTART);
        int[] types = {R.id.TIPO1, R.id.TIPO2, R.id.TIPO3, R.id.TIPO4};
        // Every box starts checked, so one click on each unchecks all four.
        for (int type : types) {
            ((CheckBox) activity.findViewById(type)).performClick();
        }
        // With no exercise type chosen, the start button is disabled.
        assertFalse(start.isEnabled());
        ((CheckBox) activity.findViewById(R.id.TIPO3)).performClick();
        // Checking any one type again enables it.
        assertTrue(start.isEnabled());

        start.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainerActivity.class.getName(), started.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(started.getBooleanExtra("tipo1", true));
        assertFalse(started.getBooleanExtra("tipo2", true));
        assertTrue(started.getBooleanExtra("tipo3", false));
        assertFalse(started.getBooleanExtra("tipo4", true));
        assertEquals("Basics", started.getStringExtra("tituloGrupo"));
        assertEquals("101", started.getStringExtra("idGrupo"));
        // The ids string is passed on as received, the repeated 7 included.
        assertEquals("7--9--7", started.getStringExtra("verbosIDs"));
    }

    @Test
    public void aLanguageChosenElsewhereRelabelsTheScreenOnReturn() {
        assertEquals("Scratch card", ((CheckBox) activity.findViewById(R.id.TIPO1)).getText().toString());
        // Stopping before the edit mimics leaving for another screen where the language is
        // changed.
        controller.pause().stop();
        activity.getSharedPreferences("mispreferencias", Context.MODE_PRIVATE).edit().putString("pref_idiomamostrar_valor", "de").commit();
        // The labels are re-read on the way back through restart and resume, so German text
        // appears without recreating the activity.
        controller.restart().resume();
        assertEquals("Rubbelkarte", ((CheckBox) activity.findViewById(R.id.TIPO1)).getText().toString());
        assertEquals("Starten", ((Button) activity.findViewById(R.id.BOTONSTART)).getText().toString());
    }

    @Test
    public void backReportsWhetherTheTrainerChangedResults() {
        // All four types are still checked from setup, so start is enabled.
        activity.findViewById(R.id.BOTONSTART).performClick();
        Intent changed = new Intent().putExtra("actualizarejercicios", true);
        // Worked: the trainer returns OK with actualizarejercicios true; Back then passes OK and
        // the same flag to whoever opened the group.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, changed);
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("actualizarejercicios", false));
    }
}
