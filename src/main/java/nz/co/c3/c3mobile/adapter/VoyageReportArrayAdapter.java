/*
 * Shows vessel voyage summaries as list rows. getItem and getView both read the list given to the
 * constructor. getView inflates a new row each time and fills the voyage code, vessel name and
 * numeric fields, formatting the numbers through FormatHelper. It also rewrites the load-end
 * timestamp from a date-time string to day/month/year. Any exception while filling a row is
 * printed, and the row is returned with only the fields filled so far.
 */
package nz.co.c3.c3mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.helpers.FormatHelper;
import nz.co.c3.c3mobile.model.DataVesselSummary;

public class VoyageReportArrayAdapter extends ArrayAdapter<DataVesselSummary> {

    private Context _context;
    private List<DataVesselSummary> _items;
    private LayoutInflater _vi;

    /**
     * The two formats convert the load-end timestamp. _inDate parses the date-time text with a
     * literal 'T' separator, and _outDate writes the day, month and year.
     */
    private SimpleDateFormat _inDate;
    private SimpleDateFormat _outDate;

    public VoyageReportArrayAdapter(Context context, int textViewResourceId,
            List<DataVesselSummary> items) {
        super(context, textViewResourceId, items);
        _context = context;
        _items = items;
        _vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The input pattern has no zone part, so parsing uses the device default zone. Formatting
        // uses that same zone, so the calendar day does not shift between parse and format.
        _inDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        _outDate = new SimpleDateFormat("dd/MM/yyyy");

    }

    @Override
    public DataVesselSummary getItem(int position) {
        // Returns the element at this position from the list passed to the constructor.
        return _items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Everything after the row is inflated runs inside this try. An exception leaves the
        // remaining text views with whatever text the layout gives them.
        try {

            DataVesselSummary item = _items.get(position);

            if (item != null) {

                v = _vi.inflate(R.layout.activity_voyages_item, null);

                TextView tvVoyage = (TextView) v.findViewById(R.id.textViewVoyage);
                tvVoyage.setText(item.voyageCode);

                TextView tvVessel = (TextView) v.findViewById(R.id.textViewVessel);
                tvVessel.setText(item.vesselName);

                TextView tvLoadedEnded = (TextView) v.findViewById(R.id.textViewLoadingEnded);
                // If loadEndDateTime is null or does not match the input pattern, parse throws.
                // The load rate, lots, average volume, pieces and volume fields are then never
                // set.
                tvLoadedEnded.setText(_outDate.format(_inDate.parse(item.loadEndDateTime)));

                TextView tvLoadRate = (TextView) v.findViewById(R.id.textViewLR);
                // Load rate is shown to two decimal places and average volume to three. Pieces and
                // volume use the standard format.
                tvLoadRate.setText(FormatHelper.toTwoDecimalPlaces(item.loadRate));

                TextView tvLots = (TextView) v.findViewById(R.id.textViewLots);
                tvLots.setText(Integer.toString(item.totalLots));

                TextView tvAvgVol = (TextView) v.findViewById(R.id.textViewAvgVol);
                tvAvgVol.setText(FormatHelper.toThreeDecimalPlaces(item.avgVol));

                TextView tvPieces = (TextView) v.findViewById(R.id.textViewPieces);
                tvPieces.setText(FormatHelper.toStandardString(item.pieceCount));

                TextView tvVolume = (TextView) v.findViewById(R.id.textViewVolume);
                tvVolume.setText(FormatHelper.toStandardString(item.volume));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return v;
    }
}
