// Stand-in for the AChartEngine charting library, which no registry serves: a titled list of
// points.
package org.achartengine.model;

import java.util.ArrayList;

public class XYSeries {

    private String _title;
    private ArrayList<double[]> _points = new ArrayList<double[]>();

    public XYSeries(String title) {
        _title = title;
    }

    public void add(double x, double y) {
        _points.add(new double[] {x, y});
    }

    public int getItemCount() {
        return _points.size();
    }

    public double getX(int index) {
        return _points.get(index)[0];
    }

    public double getY(int index) {
        return _points.get(index)[1];
    }
}
