/*
 * Robolectric tests of the screen that builds a custom verb group. Tapping a verb toggles its
 * check mark, and save is enabled only with both a name and a marked verb. Saving writes the group
 * into the first free "migrupoN" preference slot and into MainActivity's static group lists.
 * Before each test, MainActivity's static verb and group lists are filled, because the screen
 * reads them when it starts; the test then builds the activity and hands it a RoboMenu.
 */
package com.lorrevo.verbentrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest {

    private NewGroupActivity activity;
    private Menu menu;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void openNewGroup() {
        // What MainActivity's start loads before its hidden queries
        MainActivity.verbListWithInfinitive = new ArrayList<>(Arrays.asList("7-gehen", "9-sein", "12-haben"));
        // Five entries stand for the built-in groups, so a saved custom group lands at index 5.
        MainActivity.groupEntries = new ArrayList<>(Arrays.asList("1--arbeiten", "2--essen", "3--abholen", "4--abfahren", "5--abfahren"));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        list = (ListView) activity.findViewById(R.id.listadoverbos);
    }

    /**
     * Builds a fresh row, which reflects the current selection, and reads its check mark.
     */
    private boolean marked(int position) {
        return ((CheckedTextView) list.getAdapter().getView(position, null, list)).isChecked();
    }

    private void typeName(String name) {
        ((EditText) activity.findViewById(R.id.cajatexto)).setText(name);
    }

    @Test
    public void tappingAVerbMarksItAndTappingAgainUnmarksIt() {
        // Row 1 comes from "9-sein" and shows only the infinitive.
        assertEquals("sein", ((CheckedTextView) list.getAdapter().getView(1, null, list)).getText().toString());
        shadowOf(list).performItemClick(1);
        assertTrue(marked(1));
        assertFalse(marked(0));
        shadowOf(list).performItemClick(1);
        assertFalse(marked(1));
    }

    @Test
    public void saveNeedsANameAndAVerb() {
        // Menu item 1 is the save action; a name alone does not enable it.
        assertFalse(menu.findItem(1).isEnabled());
        typeName("Basics");
        assertFalse(menu.findItem(1).isEnabled());
        shadowOf(list).performItemClick(0);
        assertTrue(menu.findItem(1).isEnabled());
        typeName("");
        assertFalse(menu.findItem(1).isEnabled());
    }

    @Test
    public void aTypedNameSurvivesRecreation() {
        // Uses its own controller because recreate needs one. The name typed before recreation
        // must reappear in the new instance.
        ActivityController<NewGroupActivity> controller = Robolectric.buildActivity(NewGroupActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.cajatexto)).setText("Basics");
        controller.recreate();
        assertEquals("Basics", ((EditText) controller.get().findViewById(R.id.cajatexto)).getText().toString());
    }

    @Test
    public void savingFillsTheFirstFreeSlotAndASecondSaveRewritesIt() {
        // Saving gehen as "Basics" stores "7--Basics" in migrupo1 and "gehen" in migrupo1-desc. It
        // also appends "101--gehen--Basics--Basics" to the group list and fills customGroup1Verbs,
        // after which save is disabled again.
        shadowOf(list).performItemClick(0);
        typeName("Basics");
        activity.onOptionsItemSelected(menu.findItem(1));

        assertEquals("7--Basics", prefs.getString("migrupo1", null));
        assertEquals("gehen", prefs.getString("migrupo1-desc", null));
        assertEquals("101--gehen--Basics--Basics", MainActivity.groupEntries.get(5));
        assertEquals(Arrays.asList("7"), MainActivity.customGroup1Verbs);
        assertFalse(menu.findItem(1).isEnabled());

        // Tapping row 0 unmarks gehen and tapping row 1 marks sein. The second save rewrites slot
        // 1 and its entry in place: there is still no seventh entry and migrupo2 stays empty.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        typeName("Basic");
        activity.onOptionsItemSelected(menu.findItem(1));
        assertEquals("9--Basic", prefs.getString("migrupo1", null));
        assertEquals(6, MainActivity.groupEntries.size());
        assertEquals("101--sein--Basic--Basic", MainActivity.groupEntries.get(5));
        assertEquals(null, prefs.getString("migrupo2", null));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("nuevogrupo", false));
    }

    @Test
    public void aUsedSlotIsSkipped() {
        // Slot 1 is taken beforehand, so the group goes to migrupo2 with id 102. Its entry still
        // lands at index 5, since the list held only the five built-ins.
        prefs.edit().putString("migrupo1", "9--Old").commit();
        shadowOf(list).performItemClick(2);
        typeName("Have");
        activity.onOptionsItemSelected(menu.findItem(1));
        assertEquals("9--Old", prefs.getString("migrupo1", null));
        assertEquals("12--Have", prefs.getString("migrupo2", null));
        assertEquals("102--haben--Have--Have", MainActivity.groupEntries.get(5));
        assertEquals(Arrays.asList("12"), MainActivity.customGroup2Verbs);
    }
}
