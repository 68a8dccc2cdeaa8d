/*
 * Draws a vertical bar chart from parallel arrays of category names and values, and reports which
 * bar was double-tapped. update() stores the arrays, sets an axis maximum 10% above the largest
 * value and asks for a redraw. onDraw draws optional numbers on the left, then bars left to right
 * from a shared baseline with optional names turned below them, recording a touch column for each
 * bar. Touches go through a gesture detector to onDoubleTap, which finds the column under the
 * finger and passes that bar's category and value to the listener.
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

public class BarChartVertical extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    // by default in dp
    private int MARGIN = 7;
    private int Y_AXIS_WIDTH = 50;
    /**
     * Unlike in the stacked chart, this height stays fixed after the dp conversion and is not
     * recomputed from name lengths.
     */
    private int X_AXIS_HEIGHT = 47;
    private int MAX_BAR_THICKNESS = 133;
    private int TEXT_SIZE = 10;

    private Context _context;
    private boolean _hasData;
    private String[] _categories;
    private double[] _values;
    private String[] _labels;
    private double _maximum;
    /**
     * Holds one column per bar in drawing order, rebuilt on every draw, so index i lines up with
     * _categories[i] and _values[i] in onDoubleTap.
     */
    private ArrayList<Rect> _touchables;
    private Paint _paintBars;
    private Paint _paintText;
    private Paint _paintObvious;
    private boolean _showXAxis;
    private boolean _showYAxis;
    private BarTouchListener _barTouchListener;
    private GestureDetectorCompat _detect;

    public BarChartVertical(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    public BarChartVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        initialize();
    }

    public BarChartVertical(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        initialize();
    }

    private void initialize() {
        _hasData = false;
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
        // Touches go to the detector. Because onDown returns true, the detector goes on receiving
        // the gesture it needs to recognise a double tap.
        _detect.setOnDoubleTapListener(this);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return _detect.onTouchEvent(event);
            }
        });
    }

    private void adjustForDpi() {

        Resources r = this.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        // Converts dp to pixels in place, truncating, so this must run only once per instance.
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

    public void update(String[] catagories, double[] values)
    {
        try {

            _categories = catagories;
            _values = values;

            // Adds 10% headroom; for example, a largest value of 50 becomes 55 before
            // DataHelper.ROUND.
            _maximum = DataHelper.MAX(_values)*1.1;
            _maximum = DataHelper.ROUND(_maximum);
            _labels = new String[_categories.length];
            for(int i=0; i<_categories.length; i++) {
                // Each category needs a value at the same index; a shorter values array throws
                // here, and the exception is caught and printed.
                _labels[i] = _categories[i] + " (" + FormatHelper.toStandardString(_values[i]) + ")";
            }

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

            _touchables.clear();

            int i;
            // yaxis numbers
            if( _showYAxis ) {
                // Five numbers from 0 up to 4/5 of the maximum; with a 500 px canvas and a 70 px
                // axis band, the step is 430 / 5 = 86 px.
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

            // bars
            if( _showYAxis ) { width -= Y_AXIS_WIDTH; }
            // Each category gets an equal slot, capped at MAX_BAR_THICKNESS, with 15% of it as
            // gap; 400 px over 5 categories gives an 80 px slot, a 12 px gap and a 68 px bar.
            int barWidthIncludingGap = (int)Math.floor(width / _categories.length);
            if(barWidthIncludingGap > MAX_BAR_THICKNESS) { barWidthIncludingGap = MAX_BAR_THICKNESS; }
            int barGap = (int)Math.floor( barWidthIncludingGap * 0.15 );
            int barWidth = barWidthIncludingGap - barGap;
            // When the text is taller than the bar is wide, the size becomes the slot width; a 12
            // px slot with an 11 px bar turns 15 px text into 12 px. The new size stays on the
            // shared paint.
            if (_paintText.getTextSize() > barWidth) _paintText.setTextSize(barWidthIncludingGap);
            int top;
            int bottom = canvas.getHeight() - MARGIN;
            if( _showXAxis ) { bottom -= X_AXIS_HEIGHT; }
            int left = MARGIN;
            if( _showYAxis ) { left += Y_AXIS_WIDTH; }

            for(i=0; i<_categories.length; i++ ) {
                // Scales against the distance from the canvas top to the baseline, so a value at
                // the maximum reaches y = 0; baseline 430, value 27.5 and maximum 55 give top 215.
                top = (int)(bottom - ( (_values[i]/_maximum) * bottom));
                canvas.drawRect(left, top, left + barWidth, bottom, _paintBars);
                if( _showXAxis )
                {
                    canvas.rotate(90, left, bottom);
                    // After turning the canvas, the name runs downward, starting MARGIN below the
                    // baseline, with its baseline two fifths of the bar width in from the bar's
                    // left edge.
                    canvas.drawText(_categories[i], MARGIN + left, bottom - ((barWidth*2)/5), _paintText);
                    canvas.rotate(-90, left, bottom);
                }
                // The column runs from the canvas top to the baseline, so tapping the empty space
                // above a short bar also picks it. The gap between bars belongs to no column.
                _touchables.add(new Rect( left, 0, left + barWidth, bottom));
                left += barWidthIncludingGap;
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

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The detector passes the down event of the first tap. The first matching column wins, and
        // the method returns false whether or not a bar was found.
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
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
