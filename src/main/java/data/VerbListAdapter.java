/*
 * Builds list rows from verb ids. Each row reads its infinitive, translation and progress text
 * from static maps on MainActivity, keyed by that id, so those maps must be filled before the list
 * is drawn. The static selectedPosition picks the one highlighted row, and a change to it shows
 * only when the rows are drawn again.
 */
package data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrevo.verbentrainer.MainActivity;
import com.lorrevo.verbentrainer.R;

import java.util.ArrayList;

/**
 * Rows of a group's verbs: infinitive, translation in the chosen language and progress, by verb id.
 */
public class VerbListAdapter extends ArrayAdapter<String> {
    /**
     * The row last tapped, highlighted; -1 for none.
     */
    public static int selectedPosition = -1;
    private int resource;

    public VerbListAdapter(Context context, int resource, ArrayList<String> verbIds) {
        super(context, resource, verbIds);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        String verbId = getItem(position);
        TextView infinitive = (TextView) row.findViewById(R.id.INFINITIVO);
        TextView translation = (TextView) row.findViewById(R.id.TRADUCCION);
        TextView progress = (TextView) row.findViewById(R.id.PROGRESOVERBO);

        infinitive.setText(MainActivity.verbInfinitives.get(verbId));
        translation.setText(MainActivity.currentTranslations.get(verbId));
        // An id with no entry in the progress map reads 0% rather than an empty field.
        if (MainActivity.secondaryProgressPercent.get(verbId) != null)
            progress.setText(MainActivity.secondaryProgressPercent.get(verbId));
        else
            progress.setText("0%");

        // Recycled rows keep their old colour, so the background is set on every call and reset to
        // transparent for rows that are not selected. With -1, no row matches.
        row.setBackgroundColor(position == selectedPosition ? Color.parseColor("#d5e9fe") : Color.TRANSPARENT);
        return row;
    }
}
