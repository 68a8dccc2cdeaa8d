package nz.co.c3.c3mobile.helpers;

public class DataHelper
{
    /**
     * Returns the largest element. For a null or empty series the result is Double.MIN_VALUE, the
     * smallest positive double, not zero.
     */
    public static double MAX(double[] series)
    {
        double max = Double.MIN_VALUE;
        if (series != null)
        for (int i = 0; i<series.length; i++)
        {
            if (series[i] > max) max = series[i];
        }
        return max;
    }

    /**
     * Rounds up to the next step, so up to 1,000,000 the scale is never below the value: 37 gives
     * 40, 450 gives 500, 0.04 gives 0.1 and 7.5 gives 8.
     */
    public static double ROUND(double maximum)
    {
        // Round up to the next step of the value's order of magnitude; values above 1,000,000 give 0
        if (maximum <= 1)
            return (0.1d * Math.ceil(maximum/0.1d));
        else
        if (maximum > 1 && maximum <= 10)
            return (1d * Math.ceil(maximum/1d));
        else
        if (maximum > 10 && maximum <= 100)
            return (10d * Math.ceil(maximum/10d));
        else
        if (maximum > 100 && maximum <= 1000)
            return (100d * Math.ceil(maximum/100d));
        else
        if (maximum > 1000 && maximum <= 10000)
            return (1000d * Math.ceil(maximum/1000d));
        else
        if (maximum > 10000 && maximum <= 100000)
            return (10000d * Math.ceil(maximum/10000d));
        else
        if (maximum > 100000 && maximum <= 1000000)
            return (100000d * Math.ceil(maximum/100000d));
        else
            return 0;
    }
}
