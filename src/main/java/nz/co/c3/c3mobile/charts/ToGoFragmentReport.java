/*
 * Shows a to-go report as a list with three totals. It reads the ChartDefinition subtitle, the
 * target, loaded and to-go totals and a list of DataToGo rows from the fragment arguments. The
 * totals are written as text through FormatHelper, and the rows are bound through
 * ToGoReportArrayAdapter.
 */
package nz.co.c3.c3mobile.charts;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.adapter.ToGoReportArrayAdapter;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.helpers.FormatHelper;
import nz.co.c3.c3mobile.model.DataToGo;

public class ToGoFragmentReport extends ListFragment {

    private ToGoReportArrayAdapter _adapter;

    private ChartDefinition _chartDefinition;

    public ToGoFragmentReport() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_togo_report, container, false);

        _chartDefinition = getArguments().getParcelable("ARGS_DEFINITIONS");

        TextView title = (TextView) rootView.findViewById(R.id.textview_title);
        title.setText(_chartDefinition.subTitle);

        // A ListFragment with its own layout needs a ListView with the id android.R.id.list. Here
        // the adapter is set on that view directly.
        ListView lv = (ListView) rootView.findViewById(android.R.id.list);

        Bundle bundle = getArguments();

        ArrayList<DataToGo> data = bundle.getParcelableArrayList("values");

        // Bundle.getDouble gives 0.0 for a missing key, so an absent total shows as zero.
        double total_target = bundle.getDouble("total_target");
        double total_loaded = bundle.getDouble("total_loaded");
        double total_togo = bundle.getDouble("total_togo");

        TextView tv;

        tv = (TextView) rootView.findViewById(R.id.textview_total_target);
        tv.setText(FormatHelper.toStandardString(total_target));

        tv = (TextView) rootView.findViewById(R.id.textview_total_loaded);
        tv.setText(FormatHelper.toStandardString(total_loaded));

        tv = (TextView) rootView.findViewById(R.id.textview_total_togo);
        tv.setText(FormatHelper.toStandardString(total_togo));

        // The adapter takes the row list as given from the arguments. It is null if the "values"
        // key is missing.
        _adapter = new ToGoReportArrayAdapter(getActivity(), 0,
                data);

        lv.setAdapter(_adapter);

        return rootView;
    }
}
