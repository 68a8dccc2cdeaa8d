// Stand-in for the AChartEngine charting library, which no registry serves: the point styles used.
package org.achartengine.chart;

public enum PointStyle {
    DIAMOND
}
