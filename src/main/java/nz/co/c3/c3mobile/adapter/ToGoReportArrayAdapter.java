/*
 * Draws to-go report rows. getView takes the DataToGo at the position from the list given to the
 * constructor and inflates a fresh row layout. It sets the supplier, a joined species, grade and
 * length, the lot, and three amounts formatted as whole numbers with grouping.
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
import nz.co.c3.c3mobile.helpers.FormatHelper;
import nz.co.c3.c3mobile.model.DataToGo;

/**
 * Report list adapter. Each row shows one to-go row of a vessel: supplier, species/grade/length,
 * lot, target, loaded and to go.
 */
public class ToGoReportArrayAdapter extends ArrayAdapter<DataToGo> {

    private Context _context;
    /**
     * This is the same list given to super, so getView reads the items the ArrayAdapter counts.
     */
    private List<DataToGo> _items;
    private LayoutInflater _vi;

    public ToGoReportArrayAdapter(Context context, int textViewResourceId,
            List<DataToGo> items) {
        super(context, textViewResourceId, items);
        _context = context;
        _items = items;
        _vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        DataToGo item = _items.get(position);

        if (item != null) {

            // A new row is inflated on each call, so every field is set from scratch.
            v = _vi.inflate(R.layout.fragment_list_item_togo_report, null);

            TextView tv = (TextView) v.findViewById(R.id.textViewSupplier);
            tv.setText(item.supplierCode);

            tv = (TextView) v.findViewById(R.id.textViewSpec);
            // The parts are joined with slashes, so species A, grade B and length 6 give "A/B/6";
            // a null part shows as the text null.
            tv.setText(item.species + "/" + item.grade + "/" + item.length);

            tv = (TextView) v.findViewById(R.id.textViewLot);
            tv.setText(item.lot);

            tv = (TextView) v.findViewById(R.id.textViewTarget);
            // Target, loaded and to-go all show as whole numbers with grouping, so 12000 shows as
            // 12,000.
            tv.setText(FormatHelper.toStandardString(item.target));

            tv = (TextView) v.findViewById(R.id.textViewLoaded);
            tv.setText(FormatHelper.toStandardString(item.loaded));

            tv = (TextView) v.findViewById(R.id.textViewToGo);
            tv.setText(FormatHelper.toStandardString(item.togo));
        }

        return v;
    }
}
