// Stand-in for the AChartEngine charting library, which no registry serves: how one series is
// drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int _color;
    private float _lineWidth = 1;

    public void setColor(int color) {
        _color = color;
    }

    public int getColor() {
        return _color;
    }

    public void setLineWidth(float lineWidth) {
        _lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    /**
     * The stand-in view draws no point markers, so these settings change nothing.
     */
    public void setPointStyle(PointStyle pointStyle) {}

    public void setFillPoints(boolean fillPoints) {}
}
