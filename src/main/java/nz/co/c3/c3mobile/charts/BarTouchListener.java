/*
 * Callback through which a bar chart reports the category and value of the bar that was touched.
 */
package nz.co.c3.c3mobile.charts;

public interface BarTouchListener {
    public void onBarTouched(String category, double value);
}
