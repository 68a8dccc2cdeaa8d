/*
 * Shows each Voyages.Item as a list row whose text is the branch name followed by the item count
 * in brackets.
 */
package nz.co.c3.c3mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.charts.data.Voyages;

public class VoyageArrayAdapter extends ArrayAdapter<Voyages.Item>{
    private Context _context;
    private List<Voyages.Item> _items;
    private LayoutInflater _vi;

    public VoyageArrayAdapter(Context context, int textViewResourceId,
                                    List<Voyages.Item> items) {
        super(context, textViewResourceId, items);
        _context = context;
        _items = items;
        _vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        Voyages.Item item = _items.get(position);

        if (item != null) {

            // A new row is inflated on every call, so convertView is never reused. If the item is
            // null, whatever convertView was passed in is returned unchanged.
            v = _vi.inflate(R.layout.fragment_list_item_voyages, null);

            TextView branchName = (TextView) v.findViewById(R.id.fragment_list_item_branch_vessels);
            // For example, branchName "Alpha" with count 3 shows as "Alpha (3)".
            branchName.setText(item.branchName + " ("+Integer.toString(item.count)+")");
        }

        return v;
    }
}
