/*
 * Draws load rate rows. getView takes the DataLoadRateGang at the position from the list given to
 * the constructor, inflates a fresh row layout and sets six text views. The two rates use whole
 * numbers with grouping, lifts per hour uses two decimals and both sizes use three, all through
 * FormatHelper.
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
import nz.co.c3.c3mobile.model.DataLoadRateGang;

/**
 * Load rate list adapter. Each row shows one gang: details, load rate last hour and average, lifts
 * per hour, average lift size and average piece size.
 */
public class ToGoLoadRatesArrayAdapter extends ArrayAdapter<DataLoadRateGang> {

    private Context _context;
    /**
     * This is the same list given to super, so getView reads the items the ArrayAdapter counts.
     */
    private List<DataLoadRateGang> _items;
    private LayoutInflater _vi;

    public ToGoLoadRatesArrayAdapter(Context context, int textViewResourceId,
            List<DataLoadRateGang> items) {
        super(context, textViewResourceId, items);
        _context = context;
        _items = items;
        _vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        DataLoadRateGang item = _items.get(position);

        if (item != null) {

            // A new row is inflated on each call, so every field is set from scratch.
            v = _vi.inflate(R.layout.fragment_list_item_load_rate, null);

            // One TextView variable is reused for each of the six fields in turn.
            TextView tv = (TextView) v.findViewById(R.id.textViewGang);
            tv.setText(item.gangDetails);

            tv = (TextView) v.findViewById(R.id.textViewLR60);
            // Both load rates show as whole numbers with grouping, so 2500.4 shows as 2,500.
            tv.setText(FormatHelper.toStandardString(item.loadRateLastHour));

            tv = (TextView) v.findViewById(R.id.textViewLRAvg);
            tv.setText(FormatHelper.toStandardString(item.loadRateAvg));

            tv = (TextView) v.findViewById(R.id.textViewLiftsPH);
            // Two decimals, so 12.5 shows as 12.50.
            tv.setText(FormatHelper.toTwoDecimalPlaces(item.liftsPerHour));

            tv = (TextView) v.findViewById(R.id.textViewLiftSize);
            // Lift and piece sizes show three decimals, so 1.5 shows as 1.500, with the decimal
            // mark following the default locale.
            tv.setText(FormatHelper.toThreeDecimalPlaces(item.avgLiftSize));

            tv = (TextView) v.findViewById(R.id.textViewPieceSize);
            tv.setText(FormatHelper.toThreeDecimalPlaces(item.avgPieceSize));
        }

        return v;
    }
}
