/*
 * Fills a list from entries of the form "id-infinitive". Each row, inflated only when no recycled
 * view is given, shows the infinitive and is checked while the id is a key of the selection map.
 * The adapter keeps a reference to the map it was handed, so changes to that map show on the next
 * redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.lorrevo.verbentrainer.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the full verb list, entries "id-infinitive"; a row is checked while its id is a key of
 * the selection.
 */
public class GroupVerbAdapter extends ArrayAdapter<String> {
    private int resource;
    private Map<String, String> selectedVerbs;

    public GroupVerbAdapter(Context context, int resource, ArrayList<String> entries, Map<String, String> selectedVerbs) {
        super(context, resource, entries);
        this.resource = resource;
        this.selectedVerbs = selectedVerbs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        CheckedTextView verb = (CheckedTextView) row.findViewById(R.id.VERBO);
        // For example, "12-haben" shows "haben" and is checked by key "12". Only the pieces at
        // index 0 and 1 of the split are used, so an infinitive that itself holds a hyphen would
        // be cut at it.
        verb.setText(getItem(position).split("-")[1]);
        verb.setChecked(selectedVerbs.containsKey(getItem(position).split("-")[0]));
        return row;
    }
}
