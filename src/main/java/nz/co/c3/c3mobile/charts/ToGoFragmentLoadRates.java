/*
 * Shows a vessel's load-rate figures: five averages as text, a list of per-gang load rates and a
 * combined chart over time. In the chart, trend values are drawn as bars and load rates as a line.
 * The vessel points from the arguments are sorted, and points that share a timestamp are merged by
 * summing their load rate and trend. The merged list is written back to the arguments before it
 * feeds both chart series and the x-axis labels. AddXAxisLabels chooses how often to label from
 * the number of points, and getTimeString formats each label.
 */
package nz.co.c3.c3mobile.charts;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.adapter.ToGoLoadRatesArrayAdapter;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.helpers.FormatHelper;
import nz.co.c3.c3mobile.model.DataLoadRateGang;
import nz.co.c3.c3mobile.model.DataLoadRateVessel;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ToGoFragmentLoadRates extends Fragment{

    private ToGoLoadRatesArrayAdapter _adapter;

    private GraphicalView _chart;

    private ChartDefinition _chartDefinition;

    /**
     * These averages are read from the arguments in onCreateView. Bundle.getDouble gives 0.0 for a
     * missing key.
     */
    private double _avgloadRateLast60 = 0.0;
    private double _avgloadRateAvg = 0.0;
    private double _avgliftsPerHour = 0.0;
    private double _avgliftSizeAvg = 0.0;
    private double _avgpieceSizeAvg = 0.0;

    /**
     * _dfHM gives hour:minute labels, and _dfDHM adds the weekday for labels at hour zero.
     */
    private DateFormat _dfHM = new SimpleDateFormat("HH:mm");
    private DateFormat _dfDHM = new SimpleDateFormat("EEE HH:mm");

    public ToGoFragmentLoadRates() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_togo_load_rates, container, false);

        // There is no try block here, so a missing definition makes the subtitle call below throw.
        _chartDefinition = getArguments().getParcelable("ARGS_DEFINITIONS");

        _avgloadRateLast60 = getArguments().getDouble("avg_load_rate_last_60");
        _avgloadRateAvg = getArguments().getDouble("avg_load_rate_avg");
        _avgliftsPerHour = getArguments().getDouble("avg_lifts_per_hour");
        _avgliftSizeAvg = getArguments().getDouble("avg_lift_size_avg");
        _avgpieceSizeAvg = getArguments().getDouble("avg_piece_size_avg");


        TextView title = (TextView) rootView.findViewById(R.id.textview_title);
        title.setText(_chartDefinition.subTitle);

        ListView lv = (ListView) rootView.findViewById(R.id.listLoadRates);

        Bundle bundle = getArguments();

        ArrayList<DataLoadRateGang> data = bundle.getParcelableArrayList("values");

        TextView tv;

        tv = (TextView) rootView.findViewById(R.id.textview_avg_lr60);
        tv.setText(FormatHelper.toStandardString(_avgloadRateLast60));

        tv = (TextView) rootView.findViewById(R.id.textview_avg_lravg);
        tv.setText(FormatHelper.toStandardString(_avgloadRateAvg));

        tv = (TextView) rootView.findViewById(R.id.textview_avg_liftsph);
        // The first two averages go through FormatHelper, but these three are shown raw by
        // Double.toString, so 12.5 reads "12.5".
        tv.setText(Double.toString(_avgliftsPerHour));

        tv = (TextView) rootView.findViewById(R.id.textview_avg_liftsize);
        tv.setText(Double.toString(_avgliftSizeAvg));

        tv = (TextView) rootView.findViewById(R.id.textview_avg_piecesize);
        tv.setText(Double.toString(_avgpieceSizeAvg));

        _adapter = new ToGoLoadRatesArrayAdapter(getActivity(), 0, data);

        lv.setAdapter(_adapter);

        double barSpacing = 0.5;

        //Vessel Load Rate
        ArrayList<DataLoadRateVessel> rawVesselLoadRatePoints = bundle.getParcelableArrayList("vessel_load_rate_points");
        XYSeries seriesVesselLoadRate = new XYSeries("Vessel Load Rate");

        XYSeries barSeries = new XYSeries("Vessel Load Rate Bar Chart");

        long firstPointOffset = -1;

        // The merge loop compares each point only with the last point it kept, so it relies on
        // this sort placing equal times next to each other.
        Collections.sort(rawVesselLoadRatePoints, DataLoadRateVessel.DataLoadRateVesselComparator);

        ArrayList<DataLoadRateVessel> vesselLoadRatePoints = new ArrayList<>();

        //consolidate any points which exist at the same date time
        for(DataLoadRateVessel point: rawVesselLoadRatePoints) {
            // Worked case: sorted points at times t, t and t+30min with load rates 10, 5 and 8
            // merge into t:15 and t+30min:8. Trend values are summed the same way.
            DataLoadRateVessel lastPoint = null;
            if (vesselLoadRatePoints.size() > 0)
                lastPoint = vesselLoadRatePoints.get(vesselLoadRatePoints.size() - 1);

            if (lastPoint != null) {
                // Dates compare equal only when they match to the millisecond.
                if (lastPoint.time.compareTo(point.time) == 0) {
                    // consolidate value
                    lastPoint.loadRate += point.loadRate;
                    lastPoint.loadRateTrend += point.loadRateTrend;
                } else {
                    vesselLoadRatePoints.add(point);
                }
            } else {
                vesselLoadRatePoints.add(point);
            }
        }
        // The sums went into the argument points: keep only the consolidated ones, so a re-created
        // view does not add them up again.
        bundle.putParcelableArrayList("vessel_load_rate_points", vesselLoadRatePoints);

        // Each merged point adds one x value in milliseconds to both series, so every bar sits
        // under its line point.
        for(DataLoadRateVessel point: vesselLoadRatePoints) {

            // Only the first point in list order sets the offset, because the offset stays
            // negative until then.
            if (firstPointOffset < 0)
            {
                // With barSpacing 0.5, the proportion is 1/1.5 ≈ 0.667 of 1,800,000 ms, or
                // 1,200,000 ms. The axis therefore starts 20 minutes before the first point, which
                // leaves room for the first bar.
                double proportionOfBarPreceeding = (1 / (1 + barSpacing));
                double timePeriod = (1000 * 60 * 30); //30 mins
                double moveTimeBack = (timePeriod * proportionOfBarPreceeding);
                firstPointOffset = point.time.getTime() - ((int)moveTimeBack);
            }

            seriesVesselLoadRate.add(point.time.getTime(), point.loadRate); //store both times as time in milliseconds since 1970

            //bar chart
            barSeries.add(point.time.getTime(), point.loadRateTrend);
        }

        // The order of the series here must match the renderer order below and the {"Bar", "Line"}
        // type array. Index 0 is the bar series in all three.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(barSeries);
        dataset.addSeries(seriesVesselLoadRate);

        XYSeriesRenderer seriesVesselLoadRateRenderer = new XYSeriesRenderer();
        seriesVesselLoadRateRenderer.setColor(Color.RED);
        seriesVesselLoadRateRenderer.setPointStyle(PointStyle.DIAMOND);
        seriesVesselLoadRateRenderer.setLineWidth(6);
        seriesVesselLoadRateRenderer.setFillPoints(true);

        //bar trend
        XYSeriesRenderer barSeriesRenderer = new XYSeriesRenderer();
        barSeriesRenderer.setColor(Color.rgb(0,171,250)); //light blue
        barSeriesRenderer.setPointStyle(PointStyle.DIAMOND);
        barSeriesRenderer.setLineWidth(5);
        barSeriesRenderer.setFillPoints(true);

        //chart properties..
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        mRenderer.setShowGrid(true); //show grid
        mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1)); // transparent margins
        mRenderer.setPanEnabled(false,false);
        mRenderer.setZoomEnabled(false,false);
        mRenderer.setLabelsTextSize(25);
        mRenderer.setShowLegend(false);
        mRenderer.setXRoundedLabels(false);
        // With no points, firstPointOffset stays -1 and becomes the axis minimum.
        mRenderer.setXAxisMin(firstPointOffset); //set min X point
        mRenderer.setYAxisMin(0);
        mRenderer.setBarSpacing(barSpacing); //line graph overlay with bar of history of bars (based on trend values)

        // Custom labels are added first. setXLabels(0) then turns off the automatic numeric
        // labels, so only these time labels show.
        AddXAxisLabels(vesselLoadRatePoints, mRenderer);
        mRenderer.setXLabels(0);

        //add the series to the renderer
        mRenderer.addSeriesRenderer(barSeriesRenderer);
        mRenderer.addSeriesRenderer(seriesVesselLoadRateRenderer);

        LinearLayout chart_container = (LinearLayout) rootView.findViewById(R.id.linear_layout_vessel_load_rate);

        // Each entry in the type array sets the chart type of the dataset series at the same
        // index.
        _chart = ChartFactory.getCombinedXYChartView(getActivity(), dataset, mRenderer,new String[] {"Bar", "Line"});

        chart_container.addView(_chart);

        return rootView;
    }

    private String getTimeString(Date time) {
        // Points at hour zero carry the weekday, such as "Mon 00:00", so a change of day shows on
        // the axis. Date.getHours uses the default time zone.
        if (time.getHours() == 0) {
            return _dfDHM.format(time);
        }
        return _dfHM.format(time);
    }

    /**
     * Label density falls as points grow. Up to 12 points, every even hour is labelled; up to 24,
     * every fourth hour; up to 72, every sixth hour; beyond that, every twelfth hour. With 20
     * points, hours 0, 4, 8 and so on are labelled. Minutes are ignored, so points at 02:00 and
     * 02:30 both get a label when hour 2 qualifies.
     */
    private void AddXAxisLabels(ArrayList<DataLoadRateVessel> vesselLoadRatePoints, XYMultipleSeriesRenderer mRenderer) {

        int iNumberOfPoints = vesselLoadRatePoints.size();

        for(DataLoadRateVessel point: vesselLoadRatePoints) {

            if (iNumberOfPoints <= 12 )
            {
                if ((point.time.getHours() % 2) == 0) {
                    mRenderer.addXTextLabel(point.time.getTime(), getTimeString(point.time));
                }
            }
            else if (iNumberOfPoints <= 24) {

                if ((point.time.getHours() % 4) == 0) {
                    mRenderer.addXTextLabel(point.time.getTime(), getTimeString(point.time));
                }
            }
            else if (iNumberOfPoints <= 72) {

                if ((point.time.getHours() % 6) == 0) {
                    mRenderer.addXTextLabel(point.time.getTime(), getTimeString(point.time));
                }
            }
            else
            {
                if ((point.time.getHours() % 12) == 0) {
                    mRenderer.addXTextLabel(point.time.getTime(), getTimeString(point.time));
                }
            }
        }
    }
}
