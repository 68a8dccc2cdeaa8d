/*
 * Shows a stacked bar chart of target, loaded and to-go amounts per category, read from the
 * fragment arguments, under the definition's subtitle. The four arrays go to the chart's update
 * call together. Nothing here catches failures, so a missing definition or a mismatched view type
 * throws out of onCreateView.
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

public class ToGoFragmentLot extends Fragment{

    private BarChartStacked _chart;

    private ChartDefinition _chartDefinition;

    private String[] _categories;
    private double[] _targets;
    private double[] _loaded;
    private double[] _togo;

    public ToGoFragmentLot() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_togo_lot, container, false);

        _chartDefinition = getArguments().getParcelable("ARGS_DEFINITIONS");

        // A missing array key gives null here, and that null is passed on to the chart unchecked.
        _categories = getArguments().getStringArray("categories");
        _targets = getArguments().getDoubleArray("targets");
        _loaded = getArguments().getDoubleArray("loaded");
        _togo = getArguments().getDoubleArray("togo");

        TextView title = (TextView) rootView.findViewById(R.id.textview_title);
        title.setText(_chartDefinition.subTitle);

        _chart = (BarChartStacked) rootView.findViewById(R.id.bar_chart_stacked);

        // Both axes are turned on before update, so the chart draws them with the first data.
        _chart.setShowXAxis(true);
        _chart.setShowYAxis(true);

        _chart.update(_categories, _targets, _loaded, _togo);

        return rootView;
    }
}
