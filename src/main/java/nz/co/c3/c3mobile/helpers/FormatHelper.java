package nz.co.c3.c3mobile.helpers;

/**
 * Number formats for the charts and lists, in the default locale.
 */
public class FormatHelper
{
    /**
     * Whole number with thousands separators, e.g. 12345.6 gives "12,346".
     */
    public static String toStandardString(double value)
    {
        return String.format("%,.0f", value);
    }

    public static String toTwoDecimalPlaces(double value)
    {
        return String.format("%.2f", value);
    }

    public static String toThreeDecimalPlaces(double value)
    {
        return String.format("%.3f", value);
    }
}
