// Stand-in for the AChartEngine charting library, which no registry serves: the series of a chart.
package org.achartengine.model;

import java.util.ArrayList;

public class XYMultipleSeriesDataset {

    private ArrayList<XYSeries> _series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries series) {
        _series.add(series);
    }

    public int getSeriesCount() {
        return _series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return _series.get(index);
    }
}
