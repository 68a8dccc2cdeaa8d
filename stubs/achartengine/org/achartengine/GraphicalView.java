// Stand-in for the AChartEngine charting library, which no registry serves: a plain view that
// draws the series as bars or lines, with a grid and the X text labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Unlike AChartEngine's GraphicalView, which hands drawing to a chart object that also draws axes,
 * Y-axis labels and a legend and which supports pan and zoom, this stub draws only the margin
 * colour, grid lines, X text labels and the series. It scales them from the data and the axis
 * minimums.
 */
public class GraphicalView extends View {

    private XYMultipleSeriesDataset _dataset;
    private XYMultipleSeriesRenderer _renderer;
    private String[] _types;
    private Paint _paint = new Paint();

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
        super(context);
        _dataset = dataset;
        _renderer = renderer;
        _types = types;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(_renderer.getMarginsColor());

        double minX = _renderer.getXAxisMin(), maxX = minX + 1, maxY = _renderer.getYAxisMin() + 1;
        int points = 1;
        for (int s = 0; s < _dataset.getSeriesCount(); s++) {
            XYSeries series = _dataset.getSeriesAt(s);
            points = Math.max(points, series.getItemCount());
            for (int i = 0; i < series.getItemCount(); i++) {
                maxX = Math.max(maxX, series.getX(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        // Room on the right for the last bar: one point's share of the range.
        maxX += (maxX - minX) / points;

        float labels = _renderer.getLabelsTextSize();
        float width = getWidth(), height = getHeight() - labels * 1.5f;
        double scaleX = width / (maxX - minX), scaleY = height / (maxY - _renderer.getYAxisMin());

        _paint.setTextSize(labels);
        _paint.setColor(Color.GRAY);
        _paint.setStrokeWidth(1);
        for (Map.Entry<Double, String> label : _renderer.getXTextLabels().entrySet()) {
            float x = (float) ((label.getKey() - minX) * scaleX);
            if (_renderer.isShowGrid()) canvas.drawLine(x, 0, x, height, _paint);
            canvas.drawText(label.getValue(), x, height + labels, _paint);
        }

        float barWidth = (float) (width / points / (1 + _renderer.getBarSpacing()));
        for (int s = 0; s < _dataset.getSeriesCount(); s++) {
            XYSeries series = _dataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = _renderer.getSeriesRendererAt(s);
            _paint.setColor(seriesRenderer.getColor());
            _paint.setStrokeWidth(seriesRenderer.getLineWidth());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) ((series.getX(i) - minX) * scaleX);
                float y = height - (float) ((series.getY(i) - _renderer.getYAxisMin()) * scaleY);
                if ("Bar".equals(_types[s])) {
                    canvas.drawRect(x - barWidth / 2, y, x + barWidth / 2, height, _paint);
                } else if (i > 0) {
                    canvas.drawLine((float) ((series.getX(i - 1) - minX) * scaleX),
                            height - (float) ((series.getY(i - 1) - _renderer.getYAxisMin()) * scaleY), x, y, _paint);
                }
            }
        }
    }
}
