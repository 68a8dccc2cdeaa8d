/*
 * Draws one vertical stacked bar per category from parallel arrays of category names, targets,
 * loaded amounts and amounts still to go. update() stores the arrays, sets an axis maximum 10%
 * above the largest target and asks for a redraw. onDraw sizes the band under the bars from the
 * longest category name, then draws the loaded part of each bar up from a shared baseline. The
 * to-go part sits on top in yellow when it is non-negative, or in red over the loaded part when it
 * is negative. Optional names below the bars and numbers on the left are also drawn.
 */
package nz.co.c3.c3mobile.customcharts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import nz.co.c3.c3mobile.helpers.DataHelper;

public class BarChartStacked extends View {

    // by default in dp
    private int MARGIN = 7;
    private int Y_AXIS_WIDTH = 33;
    private int X_AXIS_HEIGHT = 60;
    private int MAX_BAR_THICKNESS = 133;
    private int TEXT_SIZE = 10;

    private Context _context;
    private boolean _hasData;
    private String[] _categories;
    /**
     * These arrays are indexed like _categories; onDraw reads _loaded and _togo for every
     * category, while _targets only sets the scale.
     */
    private double[] _targets;
    private double[] _loaded;
    private double[] _togo;
    private double _maximum;
    private Paint _paintBars;
    private Paint _paintText;
    /**
     * Fills the to-go part when it is zero or positive.
     */
    private Paint _paintRemaining;
    private Paint _paintObvious;
    private boolean _showXAxis;
    private boolean _showYAxis;
    private GestureDetectorCompat _detect;
    /**
     * Fills the to-go part when it is negative, drawn over the top of the loaded part.
     */
    private Paint _paintOver;

    public BarChartStacked(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    public BarChartStacked(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initialize();
    }

    public BarChartStacked(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        initialize();
    }

    private void initialize() {
        _hasData = false;
        adjustForDpi();
        _paintBars = new Paint();
        _paintBars.setColor( Color.rgb(0, 171, 250) );
        _paintRemaining = new Paint();
        _paintRemaining.setColor( Color.rgb(255, 255, 0) );
        _paintOver = new Paint();
        _paintOver.setColor( Color.rgb(255, 0, 0) );
        _paintText = new Paint();
        _paintText.setColor( Color.WHITE );
        _paintText.setTextSize(TEXT_SIZE);
        _paintText.setTextAlign(Paint.Align.LEFT);
        _paintObvious = new Paint();
        _paintObvious.setColor( Color.RED );
        _showXAxis = false;
        _showYAxis = false;
    }

    private void adjustForDpi() {

        Resources r = this.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN, displayMetrics);
        Y_AXIS_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Y_AXIS_WIDTH, displayMetrics);
        X_AXIS_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, X_AXIS_HEIGHT, displayMetrics);
        MAX_BAR_THICKNESS = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_BAR_THICKNESS, displayMetrics);
        TEXT_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE, displayMetrics);

    }

    public void setShowXAxis(boolean show) {
        _showXAxis = show;
    }

    public void setShowYAxis(boolean show) {
        _showYAxis = show;
    }

    public void update(String[] catagories, double[] targets, double[] loaded, double[] togo)
    {
        try {

            _categories = catagories;
            _targets = targets;
            _loaded = loaded;
            _togo = togo;

            // The scale comes from targets only; loaded values above the maximum are not clamped
            // and draw past the top of the canvas.
            _maximum = DataHelper.MAX(_targets)*1.1;
            _maximum = DataHelper.ROUND(_maximum);

            _hasData = true;
            invalidate();

        } catch(Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        double width = canvas.getWidth() - MARGIN;

        if(!_hasData) { return; }

        try {

            // xaxis text extent
            float len;
            float longestLength = 0;
            int i;
            for(i = 0; i< _categories.length; i++) {
                len = _paintText.measureText(_categories[i]);
                if(len > longestLength) { longestLength = len; }
            }
            // Recomputed on every draw from the pixel length of the longest name, because names
            // are drawn turned 90 degrees and their length becomes height; for example, 80.3 px
            // plus a 10 px margin gives 91. The dp default only applies before the first draw.
            X_AXIS_HEIGHT = (int)Math.ceil(longestLength) + MARGIN;

            // bars
            if( _showYAxis ) { width -= Y_AXIS_WIDTH; }
            int barWidthIncludingGap = (int)Math.floor(width / _categories.length);
            if(barWidthIncludingGap > MAX_BAR_THICKNESS) { barWidthIncludingGap = MAX_BAR_THICKNESS; }
            // The gap is 15% of each slot; a 100 px slot gives a 15 px gap and an 85 px bar.
            int barGap = (int)Math.floor( barWidthIncludingGap * 0.15 );
            int barWidth = barWidthIncludingGap - barGap;

            int top;
            int yzero = canvas.getHeight() - MARGIN;
            int mid;
            int bottom;
            int left = MARGIN;
            if( _showXAxis ) { yzero -= X_AXIS_HEIGHT; }
            if( _showYAxis ) { left += Y_AXIS_WIDTH; }

            for(i=0; i<_categories.length; i++ ) {
                bottom = yzero;
                // Heights scale against the distance from the canvas top to the baseline, so a
                // value equal to _maximum reaches y = 0; baseline 400, loaded 30 and maximum 60
                // give top 200.
                top = (int)(bottom - ( (_loaded[i] / _maximum) * bottom));
                // To-go is measured up from the top of the loaded part; with the numbers above,
                // to-go 6 gives mid 160, and -6 gives mid 240, inside the loaded part.
                mid = (int)(top - ( (_togo[i] / _maximum)) * bottom);
                if(top == mid) { mid++; } // at least a pixel high
                canvas.drawRect(left, top, left + barWidth, bottom, _paintBars);
                if( _togo[i] >= 0) {
                    canvas.drawRect(left, mid, left+barWidth, top, _paintRemaining);
                } else {
                    canvas.drawRect(left, top, left+barWidth, mid, _paintOver);
                }
                if( _showXAxis )
                {
                    // Turning the canvas about the bar's bottom-left corner makes the name run
                    // downward, starting MARGIN below the baseline, with its baseline along the
                    // middle of the bar. Turning back restores the canvas for the next bar.
                    canvas.rotate(90, left, bottom);
                    canvas.drawText(_categories[i], MARGIN + left, bottom - (barWidth/2), _paintText);
                    canvas.rotate(-90, left, bottom);
                }
                left += barWidthIncludingGap;
            }

            if( _showYAxis ) {
                // Draws five numbers upward from 0 in steps of one fifth of the maximum; a maximum
                // of 60 gives 0, 12, 24, 36, 48. The first number sits one text height above the
                // canvas bottom, and that point and the step both shrink by the axis band when it
                // is shown.
                int y = (int)(canvas.getHeight()-_paintText.getTextSize());
                int inc = canvas.getHeight()/5;
                if(_showXAxis) {
                    y -= X_AXIS_HEIGHT;
                    inc = (canvas.getHeight() - X_AXIS_HEIGHT)/5;
                }
                for(i=0; i<5; i++) {
                    canvas.drawText(Integer.toString((int)(i * (_maximum/5f))), MARGIN, y, _paintText);
                    y -= inc;
                }
            }

        } catch(Exception ex) { ex.printStackTrace(); }

    }

}
