/*
 * Carries one row of loading figures for a vessel lot, with branch, supplier, species, grade,
 * length and the target, loaded and to-go amounts. It lets a row pass between Android components
 * as a Parcel. writeToParcel and the private Parcel constructor copy the fields in one fixed
 * order, and CREATOR is how the platform rebuilds an instance.
 */
package nz.co.c3.c3mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DataToGo implements Parcelable
{

    public static final String TABLE_TO_GO = "togo";

    public String branchName;

    public String branchCode;

    public int branchOrder;

    public int companyId;

    public String grade;

    public double length;

    public double loaded;

    public String loadingStarted;

    public String lot;

    public String species;

    public String supplierCode;

    public double target;

    public double togo;

    public String vesselCode;

    public String vesselName;


    /**
     * The no-argument constructor leaves strings null and numbers 0, for callers that set fields
     * directly.
     */
    public DataToGo() { }

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * There are fifteen fields, and the order must match the Parcel constructor exactly, because
     * reading is positional. One slot out of line would shift every later field into the wrong
     * place.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Any exception is caught and only printed, so a write that fails part way raises no error
        // to the caller.
        try {
            out.writeString(this.branchName);
            out.writeString(this.branchCode);
            out.writeInt(this.branchOrder);
            out.writeInt(this.companyId);
            out.writeString(this.grade);
            out.writeDouble(this.length);
            out.writeDouble(this.loaded);
            // loadingStarted is kept as a string and travels unparsed.
            out.writeString(this.loadingStarted);
            out.writeString(this.lot);
            out.writeString(this.species);
            out.writeString(this.supplierCode);
            out.writeDouble(this.target);
            out.writeDouble(this.togo);
            out.writeString(this.vesselCode);
            out.writeString(this.vesselName);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Parcelable requires this static field, and the platform finds it by name to call
     * createFromParcel and newArray.
     */
    public static final Parcelable.Creator<DataToGo> CREATOR = new Parcelable.Creator<DataToGo>()
    {
        @Override
        public DataToGo createFromParcel(Parcel in) {
            return new DataToGo(in);
        }
        public DataToGo[] newArray(int size) {
            return new DataToGo[size];
        }
    };

    private DataToGo(Parcel in)
    {
        // An exception stops reading part way. Later fields stay null or 0, and the error is only
        // printed.
        try
        {
            this.branchName = in.readString();
            this.branchCode = in.readString();
            this.branchOrder = in.readInt();
            this.companyId = in.readInt();
            this.grade = in.readString();
            this.length = in.readDouble();
            this.loaded = in.readDouble();
            this.loadingStarted = in.readString();
            this.lot = in.readString();
            this.species = in.readString();
            this.supplierCode = in.readString();
            this.target = in.readDouble();
            this.togo = in.readDouble();
            this.vesselCode = in.readString();
            this.vesselName = in.readString();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
