package util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrevo.verbentrainer.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the group list. Entries are "id--verbs" for the five built-in groups and
 * "id--verbs--name--name" for custom groups; progress is looked up by group id.
 */
public class GroupAdapter extends ArrayAdapter<String> {
    /**
     * The row last tapped, highlighted.
     */
    public static int selectedPosition = -1;
    private int resource;
    private Map<String, String> groupProgress;

    public GroupAdapter(Context context, int resource, ArrayList<String> entries, Map<String, String> groupProgress) {
        super(context, resource, entries);
        this.resource = resource;
        this.groupProgress = groupProgress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        String[] entry = getItem(position).split("--");
        TextView title = (TextView) row.findViewById(R.id.TITULOGRUPO);
        TextView verbs = (TextView) row.findViewById(R.id.VERBOSGRUPO);
        TextView progress = (TextView) row.findViewById(R.id.PROGRESOGRUPO);

        // The same titles as MainActivity's click handler hands on
        if (position < 5)
            title.setText(getContext().getResources().getStringArray(R.array.gruposprincipales)[position]);
        else
            title.setText(entry[2]);
        verbs.setText(entry[1]);
        if (groupProgress.get(entry[0]) != null)
            progress.setText(groupProgress.get(entry[0]));
        else
            progress.setText("0%");

        row.setBackgroundColor(position == selectedPosition ? Color.parseColor("#d5e9fe") : Color.TRANSPARENT);
        return row;
    }
}
