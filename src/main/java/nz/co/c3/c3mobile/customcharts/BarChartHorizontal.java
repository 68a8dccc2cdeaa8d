/*
 * Draws a horizontal bar chart from parallel arrays of category names and values, and reports
 * which bar was double-tapped. update() stores the arrays, sets an axis maximum 20% above the
 * largest value, builds one label per bar and asks for a redraw. onDraw stacks the bars from the
 * top, with an optional name column on the left and an optional number row below, and records one
 * touch rectangle per bar. Touches go through a gesture detector to onDoubleTap, which finds the
 * rectangle under the finger and passes that bar's category and value to the listener.
 * setBarLabelType must be called before update(), because labels are only built there.
 */
package nz.co.c3.c3mobile.customcharts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import nz.co.c3.c3mobile.charts.BarTouchListener;
import nz.co.c3.c3mobile.helpers.DataHelper;
import nz.co.c3.c3mobile.helpers.FormatHelper;

public class BarChartHorizontal extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    // by default in dp
    private int MARGIN = 7;
    /**
     * adjustForDpi converts these fields in place, so after construction they hold pixels rather
     * than dp.
     */
    private int Y_AXIS_WIDTH = 50;
    private int X_AXIS_HEIGHT = 33;
    private int MARGIN_TEXT = 3;
    private int MAX_BAR_THICKNESS = 100;
    private int TEXT_SIZE = 10;

    private Context _context;
    private boolean _hasData;
    private String[] _categories;
    private double[] _values;
    private String[] _labels;
    private double _maximum;
    /**
     * Holds one rectangle per bar in drawing order, rebuilt on every draw, so index i lines up
     * with _categories[i] and _values[i] in onDoubleTap. It stays empty until the first draw, so
     * earlier taps match nothing.
     */
    private ArrayList<Rect> _touchables;
    private Paint _paintBars;
    private Paint _paintText;
    private Paint _paintObvious;
    private boolean _showXAxis;
    private boolean _showYAxis;
    private BarTouchListener _barTouchListener;
    private GestureDetectorCompat _detect;
    /**
     * Read only inside update(), so a change takes effect on the next update() call.
     */
    private int _barLabelType;

    public static final int BAR_LABEL_VALUE = 1;
    public static final int BAR_LABEL_CATEGORY_VALUE = 2;

    public BarChartHorizontal(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    public BarChartHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initialize();
    }

    public BarChartHorizontal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        initialize();
    }

    private void initialize() {
        _hasData = false;
        // Must run before TEXT_SIZE is given to the text paint, or the text size would be the
        // unscaled dp number.
        adjustForDpi();
        _paintBars = new Paint();
        _paintBars.setColor( Color.rgb(0, 171, 250) );
        _paintText = new Paint();
        _paintText.setColor( Color.WHITE );
        _paintText.setTextSize(TEXT_SIZE);
        _paintText.setTextAlign(Paint.Align.LEFT);
        _paintObvious = new Paint();
        _paintObvious.setColor( Color.RED );
        _touchables = new ArrayList<Rect>();
        _showXAxis = false;
        _showYAxis = false;
        // detect touching
        _detect = new GestureDetectorCompat(_context, this);
        _detect.setOnDoubleTapListener(this);
        // The detector's result is returned. Because onDown returns true, the detector goes on
        // receiving the rest of the gesture, which it needs to recognise a double tap.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return _detect.onTouchEvent(event);
            }
        });
        _barLabelType = BAR_LABEL_VALUE;
    }

    private void adjustForDpi() {

        Resources r = this.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // applyDimension scales by screen density and the cast truncates; for example, 7 dp at
        // density 1.5 gives 10.5, stored as 10 px. Running this again would scale the values a
        // second time.
        MARGIN = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN, displayMetrics);
        Y_AXIS_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Y_AXIS_WIDTH, displayMetrics);
        X_AXIS_HEIGHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, X_AXIS_HEIGHT, displayMetrics);
        MARGIN_TEXT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_TEXT, displayMetrics);
        MAX_BAR_THICKNESS = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_BAR_THICKNESS, displayMetrics);
        TEXT_SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE, displayMetrics);

    }

    public void setShowXAxis(boolean show) {
        _showXAxis = show;
    }

    public void setShowYAxis(boolean show) {
        _showYAxis = show;
    }

    public void setBarLabelType(int type)
    {
        _barLabelType = type;
    }

    /**
     * Each category needs a value at the same index; a shorter values array throws inside the
     * label loop. The exception is caught and printed, which leaves _hasData and the older labels
     * unchanged.
     */
    public void update(String[] catagories, double[] values)
    {
        try {

            _categories = catagories;
            _values = values;

            // Adds 20% headroom, so the longest bar does not reach the right edge; for example, a
            // largest value of 50 becomes 60 before DataHelper.ROUND.
            _maximum = DataHelper.MAX(_values)*1.2;
            _maximum = DataHelper.ROUND(_maximum);
            _labels = new String[_categories.length];
            for(int i=0; i<_categories.length; i++) {
                // BAR_LABEL_CATEGORY_VALUE gives text like "Name (12)"; any other type shows only
                // the formatted value.
                if( _barLabelType == BAR_LABEL_CATEGORY_VALUE ) {
                    _labels[i] = _categories[i] + " (" + FormatHelper.toStandardString(_values[i]) + ")";
                } else {
                    _labels[i] = FormatHelper.toStandardString(_values[i]);
                }
            }

            _hasData = true;
            invalidate();

        } catch(Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Read before the data check, but only used once there is data to draw.
        double height = canvas.getHeight();

        if(!_hasData) { return; }

        try {

            _touchables.clear();

            // bars
            if( _showXAxis ) { height -= X_AXIS_HEIGHT; }
            // Each category gets an equal slot, capped at MAX_BAR_THICKNESS; for example, 300 px
            // of height with 4 categories gives 75 px per slot.
            int barHeightIncludingGap = (int)Math.floor(height / _categories.length);
            if(barHeightIncludingGap > MAX_BAR_THICKNESS) { barHeightIncludingGap = MAX_BAR_THICKNESS; }
            // The bar fills about two thirds of its slot, rounded down to an even number; a 75 px
            // slot gives floor(24.975) = 24, doubled to 48 px, leaving a 27 px gap.
            int barHeight = ((int)Math.floor( barHeightIncludingGap * 0.333 )) * 2;
            // Text shrinks to fit the bar height. The smaller size stays on the shared paint for
            // later draws, even if bars get thicker again.
            if (_paintText.getTextSize() > barHeight) _paintText.setTextSize(barHeight);

            int left = MARGIN;
            // A bar at the maximum ends exactly at the canvas's right edge, because left starts at
            // MARGIN and the available width is the canvas width minus MARGIN.
            int availableBarWidth = canvas.getWidth() - MARGIN;

            if( _showYAxis ) {
                left += Y_AXIS_WIDTH;
                availableBarWidth -= Y_AXIS_WIDTH;
            }

            int i;
            int x;
            int y = MARGIN;
            for(i=0; i<_categories.length; i++) {

                // Scales linearly; for example, value 30 with maximum 60 and 400 px available
                // gives 200 px to the right of left.
                x = (int)( (_values[i] / _maximum) * availableBarWidth ) + left;
                // Clamps values above the axis maximum to the full width.
                if(x > left + availableBarWidth) { x = left + availableBarWidth; }
                // Makes a zero value still draw a one-pixel sliver instead of an empty rectangle.
                if (left == x) { x++; }
                canvas.drawRect(left, y, x, y + barHeight, _paintBars);
                // Puts the baseline at half the bar height plus a third of the text size, to
                // centre the text; a 48 px bar with 15 px text gives 24 + 5 = 29.
                float textOffset = barHeight / 2f + (float) (_paintText.getTextSize() / 3.0);

                canvas.drawText(_labels[i], MARGIN_TEXT + left, y + textOffset, _paintText);
                if( _showYAxis ) { canvas.drawText(_categories[i], MARGIN, y + textOffset, _paintText); }
                // The touch area spans the whole row from MARGIN to the right edge, including the
                // name column, so tapping a category name also picks its bar.
                _touchables.add(new Rect(MARGIN, y, canvas.getWidth(), y + barHeight));

                // Moves down by the full slot, so each gap sits below its bar.
                y += barHeightIncludingGap;
            }

            if( _showXAxis ) {
                int tickX = MARGIN;
                if(_showYAxis) { tickX += Y_AXIS_WIDTH; }
                // Five axis labels are drawn, truncated to integers. A maximum of 57 gives 0, 11,
                // 22, 33, 44, because each step adds 11.4 to the truncated previous tick.
                int tickSpacing = availableBarWidth / 5;
                int tick = 0;
                for(i=0; i<5; i++) {
                    // The baseline sits MARGIN below the height, which was already reduced by
                    // X_AXIS_HEIGHT, so the numbers fall in the band freed for the axis.
                    canvas.drawText(Integer.toString(tick), tickX, (float)height+MARGIN, _paintText);
                    // With spacing of one fifth of the width, the fifth label lands at 4/5 of the
                    // bar area, so no number marks the right edge.
                    tickX += tickSpacing;
                    tick = (int)(tick + _maximum / 5.0);
                }
            }

        } catch(Exception ex) { ex.printStackTrace(); }

    }

    public void setOnBarTouchListener(BarTouchListener listener) {
        _barTouchListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * The detector passes the down event of the first tap, so its position is tested against the
     * rectangles. Rows do not overlap, so at most one bar matches; the method returns false either
     * way.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        int x = (int)e.getX();
        int y = (int)e.getY();
        Rect r;
        String category;
        double value;
        for(int i=0; i<_touchables.size(); i++) {
            r = _touchables.get(i);
            if(r.contains(x, y)) {
                category = _categories[i];
                value = _values[i];
                if(_barTouchListener != null) { _barTouchListener.onBarTouched(category, value); }
                break;
            }
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }
}
