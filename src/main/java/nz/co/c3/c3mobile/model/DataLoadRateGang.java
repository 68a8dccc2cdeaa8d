/*
 * Carries load rate figures for one gang on a vessel at a branch and lets them pass between
 * Android components as a Parcel. writeToParcel and the private Parcel constructor handle the nine
 * fields in the same fixed order. CREATOR is the static hook the platform uses to rebuild
 * instances from a parcel.
 */
package nz.co.c3.c3mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataLoadRateGang implements Parcelable
{

    public static final String TABLE_LOAD_RATE_GANG = "loadrategang";

    public String branchCode;

    public String vesselCode;

    public int gangId;

    public String gangDetails;

    public double loadRateLastHour;

    public double loadRateAvg;

    public double liftsPerHour;

    public double avgLiftSize;

    public double avgPieceSize;


    /**
     * The no-argument constructor leaves strings null and numbers 0, for callers that set fields
     * directly.
     */
    public DataLoadRateGang() { }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Fields go out in the exact order the Parcel constructor reads them, because reading is
        // positional. Changing one side without the other shifts every later value.
        try {
            out.writeString(this.branchCode);
            out.writeString(this.vesselCode);
            out.writeInt(this.gangId);
            out.writeString(this.gangDetails);
            out.writeDouble(this.loadRateLastHour);
            out.writeDouble(this.loadRateAvg);
            out.writeDouble(this.liftsPerHour);
            out.writeDouble(this.avgLiftSize);
            out.writeDouble(this.avgPieceSize);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The platform looks this field up by name. newArray lets it allocate typed arrays of this
     * class.
     */
    public static final Parcelable.Creator<DataLoadRateGang> CREATOR = new Parcelable.Creator<DataLoadRateGang>()
    {
        @Override
        public DataLoadRateGang createFromParcel(Parcel in) {
            return new DataLoadRateGang(in);
        }
        public DataLoadRateGang[] newArray(int size) {
            return new DataLoadRateGang[size];
        }
    };

    private DataLoadRateGang(Parcel in)
    {
        // An exception here stops reading part way. Later fields stay null or 0, and the error is
        // only printed.
        try
        {
            this.branchCode = in.readString();
            this.vesselCode = in.readString();
            this.gangId = in.readInt();
            this.gangDetails = in.readString();
            this.loadRateLastHour = in.readDouble();
            this.loadRateAvg = in.readDouble();
            this.liftsPerHour = in.readDouble();
            this.avgLiftSize = in.readDouble();
            this.avgPieceSize = in.readDouble();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
