/*
 * Shows one portrait bar chart built from the fragment arguments and drills into a further screen
 * when a bar is touched. onCreateView reads the categories, values and ChartDefinition, shows the
 * definition's subtitle and feeds a horizontal chart. The chart labels each bar with its category
 * and value, and this fragment is registered as its touch listener. onBarTouched follows the
 * definition's next link, names that definition's subtitle after the touched category and loads
 * its data through reflection. It then starts the configured activity with the new categories,
 * values, definition and selectors.
 */
package nz.co.c3.c3mobile.charts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.customcharts.BarChartHorizontal;

public class PortraitBarChart extends Fragment implements BarTouchListener {

    public static final String ARG_CATEGORIES = "categories";
    public static final String ARG_VALUES = "values";
    private ChartDefinition _chartDefinition;

    private String[] _categories;
    private double[] _values;

    public PortraitBarChart() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        try {

            rootView = inflater.inflate(R.layout.fragment_portrait_bar_chart, container, false);

            Bundle args = this.getArguments();

            _categories = args.getStringArray(ARG_CATEGORIES);
            _values = args.getDoubleArray(ARG_VALUES);
            _chartDefinition = args.getParcelable("ARGS_DEFINITIONS");

            TextView tv;
            tv = (TextView) rootView.findViewById(R.id.textview_sub_title);
            tv.setText(_chartDefinition.subTitle);

            BarChartHorizontal chart = (BarChartHorizontal) rootView.findViewById(R.id.bar_chart_horizontal);

            chart.setShowXAxis(true);
            // Each bar is labelled with both its category and its value.
            chart.setBarLabelType(BarChartHorizontal.BAR_LABEL_CATEGORY_VALUE);
            chart.setOnBarTouchListener(this);

            chart.update(_categories, _values);

        } catch (Exception ex) {
            // Failures are printed, and rootView may be returned as null if inflation failed.
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onBarTouched(String category, double value) {
        try {

            Log.d("C3MOBILE", "PortraitBarChart:onBarTouched" );

            // Portrait drill-down follows next rather than secondaryNext. A null link throws here
            // and is caught below.
            ChartDefinition def = _chartDefinition.next;
            // The subtitle is written into the shared next definition before the dataClass check,
            // so it changes even at the last level. Touching "Alpha" makes the next screen's
            // subtitle "Alpha".
            def.subTitle = category;

            if (def.dataClass != null) {

                // load the next chart's data through the configured class and method
                Class contentClass = Class.forName(def.dataClass);
                Object content = contentClass.newInstance();
                // The data method must be public, accept one ArrayList and return a Bundle holding
                // "categories" and "values".
                Method method = contentClass.getMethod(def.dataMethod, ArrayList.class);

                ArrayList<String> selectors = new ArrayList<String>();
                // The selector list holds only the touched category, and it is passed on so the
                // next screen can narrow its data further.
                selectors.add(category);

                Bundle bundle = (Bundle) method.invoke(content, selectors);

                Intent intent = new Intent(getActivity(), Class.forName(def.activityClass));

                String[] categories = bundle.getStringArray("categories");
                double[] values = bundle.getDoubleArray("values");

                intent.putExtra("categories", categories);
                intent.putExtra("values", values);
                intent.putExtra("ARGS_DEFINITIONS", def);
                intent.putExtra("selectors", selectors);

                startActivity(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
