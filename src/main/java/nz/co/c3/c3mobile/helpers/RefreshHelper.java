/*
 * Decides when data is due for an automatic refresh, using a private preferences file named by
 * R.string.refresh_file_key. That file holds the time of the last successful refresh and, for
 * Wi-Fi and for cellular, an index into options that picks the refresh interval. isDueRefresh
 * checks the current connection type, picks the matching index and compares the time since the
 * last refresh with that interval. clearRefreshData wipes every key in the file at once.
 */
package nz.co.c3.c3mobile.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.model.PeriodItem;

public class RefreshHelper
{

    public static void clearRefreshData(Context context)
    {
        // Clear any refresh settings, so everything refreshes next time
        SharedPreferences refresh_settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor refresh_editor = refresh_settings.edit();
        // With the timestamp gone, getLastRefresh returns 0 and isDueRefresh reports due on the
        // next check, unless the interval in use is Never. Both interval settings fall back to their
        // defaults, and the cellular default is Never.
        refresh_editor.clear();
        refresh_editor.commit();
    }


    /**
     * The timestamp is compared in isDueRefresh against System.currentTimeMillis, so callers must
     * pass epoch milliseconds.
     */
    public static void setLastRefresh(Context context, long timestamp)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(LAST_SUCCESSFUL_REFRESH, timestamp);
        editor.commit();
    }

    public static long getLastRefresh(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        // Returns 0 when no refresh has been recorded, so any finite interval has already elapsed.
        return settings.getLong(LAST_SUCCESSFUL_REFRESH, 0);
    }


    /*
           Auto refresh options
     */

    public static boolean isDueRefresh(Context context)
    {
        long refresh_setting;

        // Only an active mobile connection uses the cellular setting. Wi-Fi, other network types
        // and no connection at all fall through to the Wi-Fi setting. A stored index outside 0 to
        // 7 throws ArrayIndexOutOfBoundsException.
        if (isConnectedMobile(context)) refresh_setting = options[getCellularRefresh(context)].getMilliseconds();
        else
        refresh_setting = options[getWifiRefresh(context)].getMilliseconds();

        long previous = getLastRefresh(context);

        long time = System.currentTimeMillis();

        // The comparison is strict, so an elapsed time exactly equal to the interval is not yet
        // due. With Never the interval is Long.MAX_VALUE, no difference can exceed it, and the
        // result is false. Example: the 15 minute option is 900,000 ms, so a refresh 1,000,000 ms
        // ago is due.
        return ((time - previous) > refresh_setting);
    }

    private final static String WIFI_REFRESH_SETTING = "WIFI_REFRESH_SETTING";
    public static int getWifiRefresh(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        // Default index 3 selects the 15 minute option.
        return settings.getInt(WIFI_REFRESH_SETTING, 3);
    }

    public static void setWifiRefresh(Context context, int value)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(WIFI_REFRESH_SETTING, value);
        editor.commit();
    }

    private final static String CELLULAR_REFRESH_SETTING = "CELLULAR_REFRESH_SETTING";
    public static int getCellularRefresh(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        // Default index 0 selects Never, so cellular auto refresh stays off until an interval is
        // stored.
        return settings.getInt(CELLULAR_REFRESH_SETTING, 0);
    }

    public static void setCellularRefresh(Context context, int value)
    {
        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.refresh_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CELLULAR_REFRESH_SETTING, value);
        editor.commit();
    }

    private final static String LAST_SUCCESSFUL_REFRESH = "LAST_SUCCESSFUL_REFRESH";

    /**
     * The stored Wi-Fi and cellular settings are positions in this array, so reordering or
     * inserting entries changes the meaning of values already saved. Each period is in
     * milliseconds.
     */
    public static PeriodItem[] options = new PeriodItem[] {
            new PeriodItem("Never", Long.MAX_VALUE),
            new PeriodItem("5 Minutes", 5 * 60 * 1000L),
            new PeriodItem("10 Minutes", 10 * 60 * 1000L),
            new PeriodItem("15 Minutes", 15 * 60 * 1000L),
            new PeriodItem("30 Minutes", 30 * 60 * 1000L),
            new PeriodItem("1 Hour", 60 * 60 * 1000L),
            new PeriodItem("1.5 Hours", 90 * 60 * 1000L),
            new PeriodItem("2 Hours", 120 * 60 * 1000L)
    };

    public static boolean isConnectedWifi(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which reports false.
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }
}
