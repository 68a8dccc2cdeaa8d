// Stand-in for the AChartEngine charting library, which no registry serves: only the members the
// app calls, drawing the chart plainly.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    /**
     * A view drawing each series of the dataset with the renderer and type ("Bar" or "Line") at the
     * same index.
     */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, String[] types) {
        return new GraphicalView(context, dataset, renderer, types);
    }
}
