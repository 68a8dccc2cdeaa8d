// Stand-in for the AChartEngine charting library, which no registry serves: the chart's settings
// and the renderer of each series.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    private ArrayList<XYSeriesRenderer> _renderers = new ArrayList<XYSeriesRenderer>();
    private TreeMap<Double, String> _xTextLabels = new TreeMap<Double, String>();
    private boolean _showGrid;
    private int _marginsColor;
    private float _labelsTextSize = 10;
    private double _xAxisMin;
    private double _yAxisMin;
    private double _barSpacing;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        _renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return _renderers.get(index);
    }

    public void setShowGrid(boolean showGrid) {
        _showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return _showGrid;
    }

    public void setMarginsColor(int color) {
        _marginsColor = color;
    }

    public int getMarginsColor() {
        return _marginsColor;
    }

    /**
     * The stand-in view never pans, zooms, rounds labels or draws a legend, so these settings only
     * confirm that.
     */
    public void setPanEnabled(boolean x, boolean y) {}

    public void setZoomEnabled(boolean x, boolean y) {}

    public void setShowLegend(boolean showLegend) {}

    public void setXRoundedLabels(boolean rounded) {}

    public void setLabelsTextSize(float size) {
        _labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return _labelsTextSize;
    }

    public void setXAxisMin(double min) {
        _xAxisMin = min;
    }

    public double getXAxisMin() {
        return _xAxisMin;
    }

    public void setYAxisMin(double min) {
        _yAxisMin = min;
    }

    public double getYAxisMin() {
        return _yAxisMin;
    }

    public void setBarSpacing(double spacing) {
        _barSpacing = spacing;
    }

    public double getBarSpacing() {
        return _barSpacing;
    }

    public void addXTextLabel(double x, String text) {
        _xTextLabels.put(x, text);
    }

    public TreeMap<Double, String> getXTextLabels() {
        return _xTextLabels;
    }

    /**
     * The number of numeric X labels; the stand-in draws only the text labels.
     */
    public void setXLabels(int count) {}
}
