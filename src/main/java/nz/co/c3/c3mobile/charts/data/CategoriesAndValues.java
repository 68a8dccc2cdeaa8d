/*
 * Pairs chart category labels with their values; both start out null.
 */
package nz.co.c3.c3mobile.charts.data;

public class CategoriesAndValues {

    public String[] categories = null;

    public double[] values = null;
}
