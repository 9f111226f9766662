/*
 * Lets the user pick verbs from a list and name them as a custom group, saved into one of five
 * preference slots. Tapping a row toggles the verb in the static selectedVerbs map, and the save
 * menu item is enabled only while a name and at least one verb are both present. The first save
 * fills the lowest empty slot, appends a group entry to MainActivity's list and records the slot
 * in groupSlot; later saves in the same visit rewrite that slot and replace the last list entry.
 * Leaving returns whether anything was saved under the extra "nuevogrupo".
 */
package com.lorrevo.verbentrainer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import adapter.GroupVerbAdapter;

public class NewGroupActivity extends AppCompatActivity {
    private GroupVerbAdapter adapter;
    private ListView listView;
    private String language;
    EditText nameBox;
    private Menu menu;
    private SharedPreferences prefs;
    /**
     * Static and shared with the adapter; keys are verb ids and values are their infinitives.
     * Cleared in onCreate so each visit starts with nothing selected.
     */
    public static Map<String, String> selectedVerbs = new HashMap<>();
    /**
     * Turns true on the first save; it decides whether a save picks a new slot or rewrites
     * groupSlot, and it is reported to the caller on exit.
     */
    boolean saved = false;
    /**
     * Slot 1 to 5 chosen by the first save; 0 until then.
     */
    int groupSlot = 0;

    public void setLanguage(String language) {
        // An empty code returns early and changes nothing; otherwise the default locale and the
        // base context's resources both switch to it, so strings loaded afterwards use that
        // language.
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
        // Falls back to "en" when no language has been stored.
        return prefs.getString("pref_idiomamostrar_valor", "en");
    }
    @Override
    public void onBackPressed()
    {
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameBox.getWindowToken(), 0);
        // The keyboard is hidden first, then the result carries whether a group was saved during
        // this visit; RESULT_OK is sent either way.
        Intent intent = new Intent();
        intent.putExtra("nuevogrupo", saved);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevogrupo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stored language is applied before the title is set, so R.string.nuevogrupo resolves
        // in that language.
        language = getSavedLanguage();
        this.setLanguage(language);
        getSupportActionBar().setTitle(R.string.nuevogrupo);
        selectedVerbs.clear();
        saved = false;
        this.prefs = getSharedPreferences("mispreferencias", Context.MODE_PRIVATE);
        this.listView = findViewById(R.id.listadoverbos);
        // The adapter gets the same map object, so toggles made in the click handler appear after
        // notifyDataSetChanged without passing anything again.
        adapter = new GroupVerbAdapter(this, R.layout.layout_fila, MainActivity.verbListWithInfinitive, selectedVerbs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // List entries must contain '-'. The part before the first '-' is the key and the
                // part after it is the value, so "7-gehen" gives "7" and "gehen". An entry
                // without '-' fails when the value is read.
                String verbId = MainActivity.verbListWithInfinitive.get(position).split("-")[0];
                // Each tap toggles, so a second tap on the same row removes the verb again. Stored
                // values come from split and are never null, so get returning null means not
                // selected.
                if (selectedVerbs.get(verbId) != null) { //Deselect it
                    selectedVerbs.remove(verbId);
                } else {
                    selectedVerbs.put(verbId, MainActivity.verbListWithInfinitive.get(position).split("-")[1]);
                }
                adapter.notifyDataSetChanged();
                // Menu item 1 is the save item added in onCreateOptionsMenu; it is enabled only
                // when a name is typed and at least one verb is chosen.
                if (nameBox.length() > 0 && selectedVerbs.size() >0)
                    menu.findItem(1).setEnabled(true);
                else
                    menu.findItem(1).setEnabled(false);
            }
        });

        // Looked up after the list listener is set, which works because that listener reads
        // nameBox only when a row is tapped.
        nameBox = (EditText) findViewById(R.id.cajatexto);
        nameBox.setHint(R.string.hint);
        nameBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A name restored on recreation arrives before the menu exists, which starts
                // disabled anyway because onCreate cleared the selection.
                if (menu == null)
                    return;
                // Same rule as the row tap, checked against the new text.
                if (s.length() > 0 && selectedVerbs.size() >0) {
                    menu.findItem(1).setEnabled(true);
                } else {
                    menu.findItem(1).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Kept so the list and text listeners can toggle the save item later.
        this.menu = menu;

        MenuItem saveItem = menu.add(0, 1, 0, R.string.salvar);
        saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Starts disabled; the listeners enable it once a name and a verb exist.
        menu.findItem(1).setEnabled(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back: it hides the keyboard and reports the saved flag.
        if (id == android.R.id.home) {
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameBox.getWindowToken(), 0);
            Intent intent = new Intent();
            intent.putExtra("nuevogrupo", saved);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else if (id==1) {
            // First save of this visit: the first slot whose "migrupoN" key is absent gets the
            // group, and slot 5 is used when slots 1 to 4 are all taken, overwriting whatever it
            // held.
            if (!saved) {
                //Que grupo guardar
                int groupToSave = 0;

                //1
                if (prefs.getString("migrupo1", null) == null) {
                    // Each slot branch stores the ids with the name under "migrupoN" and the
                    // infinitives under "migrupoN-desc", appends a list entry with id 10N, and
                    // copies the ids into the matching customGroupNVerbs list.
                    groupToSave = 1;
                    // Stored as the verb ids joined by '-', then '--', then the name. For example,
                    // ids 7 and 9 with the name Basics give "7-9--Basics". Verb
                    // order follows HashMap iteration, not the order of selection.
                    prefs.edit().putString("migrupo1", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    // The infinitives are joined by ", " in the same map order as the ids; values
                    // gehen and sein give "gehen, sein".
                    prefs.edit().putString("migrupo1-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    // Entry format is slot id 101 to 105, then infinitives, name and the name
                    // again, each separated by '--'.
                    MainActivity.groupEntries.add("101--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    // A new list copy, so later toggles in selectedVerbs do not change the stored
                    // group.
                    MainActivity.customGroup1Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //2
                else if (prefs.getString("migrupo2", null) == null) {
                    groupToSave = 2;
                    prefs.edit().putString("migrupo2", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo2-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("102--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup2Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //3
                else if (prefs.getString("migrupo3", null) == null) {
                    groupToSave = 3;
                    prefs.edit().putString("migrupo3", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo3-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("103--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup3Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //4
                else if (prefs.getString("migrupo4", null) == null) {
                    groupToSave = 4;
                    prefs.edit().putString("migrupo4", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo4-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("104--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup4Verbs = new ArrayList<>(selectedVerbs.keySet());
                } else { //5
                    groupToSave = 5;
                    prefs.edit().putString("migrupo5", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo5-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("105--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup5Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                // Remembered so a repeat save targets the same slot instead of taking another
                // empty one.
                groupSlot = groupToSave;


            } else {
                // A repeat save removes the last list entry, then rewrites the slot named by
                // groupSlot with the current selection and name and appends its new entry.
                MainActivity.groupEntries.remove(MainActivity.groupEntries.size()-1);

                if (groupSlot == 1) {

                    prefs.edit().putString("migrupo1", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo1-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("101--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup1Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //2
                else if (groupSlot == 2) {

                    prefs.edit().putString("migrupo2", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo2-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("102--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup2Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //3
                else if (groupSlot == 3) {

                    prefs.edit().putString("migrupo3", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo3-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("103--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup3Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
                //4
                else if (groupSlot == 4) {

                    prefs.edit().putString("migrupo4", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo4-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("104--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup4Verbs = new ArrayList<>(selectedVerbs.keySet());
                } else { //5

                    prefs.edit().putString("migrupo5", TextUtils.join("-", selectedVerbs.keySet())+"--"+nameBox.getText()).commit();
                    prefs.edit().putString("migrupo5-desc", TextUtils.join(", ", selectedVerbs.values())).commit();
                    MainActivity.groupEntries.add("105--"+TextUtils.join(", ", selectedVerbs.values())+"--"+nameBox.getText()+"--"+nameBox.getText());
                    MainActivity.customGroup5Verbs = new ArrayList<>(selectedVerbs.keySet());
                }
            }
            // Disabled after saving; editing the name or the selection enables it again, which is
            // how a changed group gets saved once more.
            menu.findItem(1).setEnabled(false);
            saved=true;
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
