/*
 * Carries a timestamped load rate and its trend for a vessel at a branch, can pass as a Parcel,
 * and has a comparator for sorting. writeToParcel and the private Parcel constructor handle the
 * five fields in one fixed order, and the Date travels as epoch milliseconds.
 * DataLoadRateVesselComparator orders by branch, then vessel, time, load rate and trend.
 */
package nz.co.c3.c3mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.Date;

public class DataLoadRateVessel implements Parcelable
{

    public static final String TABLE_LOAD_RATE_VESSEL = "loadratevessel";

    public String branchCode;

    public String vesselCode;

    public Date time;

    public double loadRate;

    public double loadRateTrend;

    public static Comparator<DataLoadRateVessel> DataLoadRateVesselComparator = new Comparator<DataLoadRateVessel>()
    {
        public int compare(DataLoadRateVessel lv, DataLoadRateVessel rv)
        {
            // Sort by branch, vessel, time, then load rate and trend
            String b1 = lv.branchCode.toUpperCase();
            // Codes are upper-cased before comparing, so letter case never affects order. A null
            // code or time throws NullPointerException.
            String b2 = rv.branchCode.toUpperCase();
            int rtv = b1.compareTo(b2);

            if (rtv == 0)
            {
                String v1 = lv.vesselCode.toUpperCase();
                String v2 = rv.vesselCode.toUpperCase();
                rtv = v1.compareTo(v2);

                if (rtv == 0)
                {
                    // Code comparison came back with a match
                    rtv = lv.time.compareTo(rv.time);

                    if (rtv == 0)
                    {
                        // Compare double
                        double test = lv.loadRate - rv.loadRate;
                        // Only the sign of the difference is used, so small fractional gaps still
                        // order correctly. Example: 2.4 minus 2.1 gives 0.3, so the result is 1.
                        if (test != 0) rtv = (test > 0 ? 1 : -1);
                        else
                        {
                            // Compare double
                            test = lv.loadRateTrend - rv.loadRateTrend;
                            if (test != 0) rtv = (test > 0 ? 1 : -1);
                        }
                    }
                }

            }



            // The result is zero only when all five keys match.
            return rtv;
        }
    };

    public DataLoadRateVessel() { }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        try {
            out.writeString(this.branchCode);
            out.writeString(this.vesselCode);
            // The Date is written as epoch milliseconds for the Parcel constructor to rebuild. If
            // time is null, the exception is caught and loadRate and loadRateTrend are not
            // written.
            out.writeLong(this.time.getTime());
            out.writeDouble(this.loadRate);
            out.writeDouble(this.loadRateTrend);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static final Creator<DataLoadRateVessel> CREATOR = new Creator<DataLoadRateVessel>()
    {
        @Override
        public DataLoadRateVessel createFromParcel(Parcel in) {
            return new DataLoadRateVessel(in);
        }
        public DataLoadRateVessel[] newArray(int size) {
            return new DataLoadRateVessel[size];
        }
    };

    private DataLoadRateVessel(Parcel in)
    {
        try
        {
            this.branchCode = in.readString();
            this.vesselCode = in.readString();
            // Rebuilds the Date from the milliseconds that writeToParcel wrote.
            this.time = new Date(in.readLong());
            this.loadRate = in.readDouble();
            this.loadRateTrend = in.readDouble();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
