/*
 * Shows one stacked bar chart of to-go figures. onCreateView inflates the layout, reads a chart
 * definition and four parallel arrays (categories, targets, loaded, togo) from the fragment
 * arguments, and titles the view with the definition's subtitle. It then hands the arrays to the
 * chart with both axes shown. The arguments Bundle must be set before the view is created, because
 * every value is read from it here.
 */
package nz.co.c3.c3mobile.charts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.customcharts.BarChartStacked;

public class ToGoFragmentSpec extends Fragment {

    private BarChartStacked _chart;

    private ChartDefinition _chartDefinition;
    private String[] _categories;
    private double[] _targets;
    private double[] _loaded;
    private double[] _togo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_togo_spec, container, false);

        _chartDefinition = getArguments().getParcelable("ARGS_DEFINITIONS");

        _categories = getArguments().getStringArray("categories");
        _targets = getArguments().getDoubleArray("targets");
        _loaded = getArguments().getDoubleArray("loaded");
        _togo = getArguments().getDoubleArray("togo");

        TextView title = rootView.findViewById(R.id.textview_title);
        title.setText(_chartDefinition.subTitle);

        _chart = rootView.findViewById(R.id.bar_chart_stacked);
        _chart.setShowXAxis(true);
        _chart.setShowYAxis(true);
        // The four arrays go to the chart exactly as read; their lengths are not checked or
        // matched against each other in this method.
        _chart.update(_categories, _targets, _loaded, _togo);


        return rootView;
    }

}
