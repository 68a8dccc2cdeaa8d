/*
 * Draws to-go rows. getView takes the ToGo.Item at the position from the list given to the
 * constructor and inflates a fresh row layout. It fills in the branch, the vessel and the
 * formatted sum, and hides the branch view unless the item starts a section.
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
import nz.co.c3.c3mobile.charts.data.ToGo;
import nz.co.c3.c3mobile.helpers.FormatHelper;

/**
 * List adapter with one row per branch and vessel, showing the vessel's to-go. The first row of a
 * branch (isSection) also shows the branch name as a header.
 */
public class ToGoArrayAdapter extends ArrayAdapter<ToGo.Item> {
    private Context _context;
    /**
     * This is the same list given to super, so getView reads the items the ArrayAdapter counts.
     */
    private List<ToGo.Item> _items;
    private LayoutInflater _vi;

    public ToGoArrayAdapter(Context context, int textViewResourceId,
                            List<ToGo.Item> items) {
        super(context, textViewResourceId, items);
        _context = context;
        _items = items;
        _vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ToGo.Item item = _items.get(position);

        if (item != null) {

            // A new row is inflated on each call, so each row's text and header visibility are set
            // from scratch.
            v = _vi.inflate(R.layout.fragment_list_item_togo, null);

            TextView branch = (TextView) v.findViewById(R.id.textViewBranch);
            branch.setText(item.branchName);
            // GONE, unlike INVISIBLE, takes the header out of the layout, so the rows after a
            // branch's first row carry no blank space.
            branch.setVisibility(item.isSection ? View.VISIBLE : View.GONE);

            TextView vessel = (TextView) v.findViewById(R.id.textViewVessel);
            vessel.setText(item.vesselName);

            TextView toGo = (TextView) v.findViewById(R.id.textViewToGo);
            // The sum shows as a whole number with grouping, so 1500 shows as 1,500 in an English
            // locale.
            toGo.setText(FormatHelper.toStandardString(item.sum));
        }

        return v;
    }
}
