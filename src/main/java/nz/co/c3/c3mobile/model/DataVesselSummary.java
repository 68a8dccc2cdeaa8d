/*
 * Carries a summary of one voyage at a branch, including vessel, status, load start, end and sail
 * times, totals and averages. It lets that summary pass between components as a Parcel.
 * writeToParcel writes the fifteen fields and the private Parcel constructor reads them in the
 * same positional order, so both lists must change together. CREATOR rebuilds instances.
 */
package nz.co.c3.c3mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataVesselSummary implements Parcelable
{

    public double avgVol;

    public String branchCode;

    public String branchName;

    public int branchOrder;

    /**
     * The date-times are kept as strings and pass through the parcel unparsed.
     */
    public String loadEndDateTime;

    public double loadRate;

    public String loadStartDateTime;

    /**
     * pieceCount is a double, so the writer and the reader must both use the double form for this
     * slot. Otherwise every later field is misread.
     */
    public double pieceCount;

    public String sailedDateTime;

    public String statusDescription;

    public int totalLots;

    public String vesselName;

    public double volume;

    public String voyageCode;

    public double weight;

    public static final String TABLE_VOYAGES = "voyages";

    public DataVesselSummary() { }

    /**
     * Field order here is the contract with the Parcel constructor. Adding a field means adding it
     * at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        try {
            out.writeDouble(this.avgVol);
            out.writeString(this.branchCode);
            out.writeString(this.branchName);
            out.writeInt(this.branchOrder);
            out.writeString(this.loadEndDateTime);
            out.writeDouble(this.loadRate);
            out.writeString(this.loadStartDateTime);
            out.writeDouble(this.pieceCount);
            out.writeString(this.sailedDateTime);
            out.writeString(this.statusDescription);
            out.writeInt(this.totalLots);
            out.writeString(this.vesselName);
            out.writeDouble(this.volume);
            out.writeString(this.voyageCode);
            out.writeDouble(this.weight);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static final Creator<DataVesselSummary> CREATOR = new Creator<DataVesselSummary>()
    {
        @Override
        public DataVesselSummary createFromParcel(Parcel in) {
            return new DataVesselSummary(in);
        }
        public DataVesselSummary[] newArray(int size) {
            return new DataVesselSummary[size];
        }
    };

    private DataVesselSummary(Parcel in)
    {
        // An exception stops reading part way. Remaining fields stay null or 0, and the error is
        // only printed.
        try
        {
            this.avgVol = in.readDouble();
            this.branchCode = in.readString();
            this.branchName = in.readString();
            this.branchOrder = in.readInt();
            this.loadEndDateTime = in.readString();
            this.loadRate = in.readDouble();
            this.loadStartDateTime = in.readString();
            this.pieceCount = in.readDouble();
            this.sailedDateTime = in.readString();
            this.statusDescription = in.readString();
            this.totalLots = in.readInt();
            this.vesselName = in.readString();
            this.volume = in.readDouble();
            this.voyageCode = in.readString();
            this.weight = in.readDouble();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
