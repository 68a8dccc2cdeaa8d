/*
 * Holds one docket's details and passes them between Android components as a Parcelable. toArray()
 * turns the fields into label and value rows for display, replacing nulls with empty strings and
 * formatting dates and numbers. The Parcel constructor and writeToParcel() must handle the same
 * fields in the same order. Both encode each Date as its epoch milliseconds, with -1 standing for
 * null.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Docket implements Parcelable {

    public String branch;
    public String branchCode;
    public String type;
    public String docketNumber;
    public String species;
    public String grade;
    public int pieceCount;
    public float avgSED;
    public float volume;
    public float length;
    public String carrier;
    public String truck;
    public String trailer;
    public Date fellDate;
    public Date scalingDateTime;
    public float tareWeight;
    public float grossWeight;
    public float netWeight;
    public String exporter;
    public String subSupplier;
    public String treatment;
    public String forest;
    public String location;
    public String loggingContractor;
    public String loggingCrew;
    public String compartment;
    public String stand;
    public boolean FSCCertified;
    public String logOrg;
    public String spec;
    public Date cartInDateTime;
    public Date docketCheckDateTime;
    public String docketJadeOIDKey;
    public String comments;
    public String dim_security_key;


    public Docket() {

	}

    /**
     * Returns 27 rows, each a {label, value} pair, and no value is null. branchCode, type,
     * species, grade, length, treatment, docketJadeOIDKey and dim_security_key are left out. For
     * example, a volume of 12.3456 gives "12.346", and a missing docketNumber gives "".
     */
    public String[][] toArray() {
        String[][] docketDetails = new String[][]{
                {"Docket Number", notNull(docketNumber)},
                {"Branch", notNull(branch)},
                {"Exporter", notNull(exporter)},
                {"Sub-Supplier", notNull(subSupplier)},
                {"Log Org", notNull(logOrg)},
                {"Spec", notNull(spec)},
                {"Location", notNull(location)},
                {"Forest", notNull(forest)},
                {"Compartment", notNull(compartment)},
                {"Stand", notNull(stand)},
                {"FSC Certified", notNull(FSCCertified ? "YES" : "NO")},
                {"Logging Contractor", notNull(loggingContractor)},
                {"Logging Crew", notNull(loggingCrew)},
                {"Carrier", notNull(carrier)},
                {"Truck", notNull(truck)},
                {"Trailer", notNull(trailer)},
                {"Fell Date", formatDate(fellDate)},
                {"Scaled", formatDateTime(scalingDateTime)},
                {"Received", formatDateTime(cartInDateTime)},
                {"Docket Checked", formatDateTime(docketCheckDateTime)},
                {"Pieces", notNull(String.format("%d", pieceCount))},
                {"Volume", notNull(String.format("%.3f", volume))},
                {"Mean SED", notNull(String.format("%.2f", avgSED))},
                {"Gross Weight", notNull(String.format("%.3f", grossWeight))},
                {"Tare Weight", notNull(String.format("%.3f", tareWeight))},
                {"Net Weight", notNull(String.format("%.3f", netWeight))},
                {"Comments", notNull(comments)},
        };
        return docketDetails;
    }

    private String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Formats a date as day/month/four-digit year followed by 24-hour hours and minutes, in the
     * default time zone. A null date gives an empty string.
     */
    private String formatDateTime(Date date) {
        if (date == null) {
            return "";
        } else {
            // A fresh formatter on each call means no formatter state is shared between calls or
            // threads.
            final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return notNull(dateTimeFormatter.format(date));
        }
    }

    /**
     * Same as formatDateTime() but with the date only, so the time of day is dropped.
     */
    private String formatDate(Date date) {
        if (date == null) {
            return "";
        } else {
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
            return notNull(dateFormatter.format(date));
        }
    }

    /**
     * Rebuilds a Docket from a parcel written by writeToParcel(). Each read must match the write
     * at the same position, or every later field is read from the wrong bytes. A stored -1 turns
     * back into a null date.
     */
    protected Docket(Parcel in) {
        avgSED = in.readFloat();
        branch = in.readString();
        branchCode = in.readString();
        carrier = in.readString();
        long tmpCartInDateTime = in.readLong();
        cartInDateTime = tmpCartInDateTime != -1 ? new Date(tmpCartInDateTime) : null;
        comments = in.readString();
        compartment = in.readString();
        long tmpDocketCheckDateTime = in.readLong();
        docketCheckDateTime = tmpDocketCheckDateTime != -1 ? new Date(tmpDocketCheckDateTime) : null;
        docketJadeOIDKey = in.readString();
        docketNumber = in.readString();
        exporter = in.readString();
        // Any nonzero byte reads as true; writeToParcel() writes 1 or 0.
        FSCCertified = in.readByte() != 0;
        long tmpFellDate = in.readLong();
        fellDate = tmpFellDate != -1 ? new Date(tmpFellDate) : null;
        forest = in.readString();
        grade = in.readString();
        grossWeight = in.readFloat();
        length = in.readFloat();
        location = in.readString();
        logOrg = in.readString();
        loggingContractor = in.readString();
        loggingCrew = in.readString();
        netWeight = in.readFloat();
        pieceCount = in.readInt();
        long tmpScalingDateTime = in.readLong();
        scalingDateTime = tmpScalingDateTime != -1 ? new Date(tmpScalingDateTime) : null;
        spec = in.readString();
        species = in.readString();
        stand = in.readString();
        subSupplier = in.readString();
        tareWeight = in.readFloat();
        trailer = in.readString();
        treatment = in.readString();
        truck = in.readString();
        type = in.readString();
        volume = in.readFloat();
        dim_security_key = in.readString();
    }

    /**
     * Android's parcel code finds this public static field by name to rebuild Docket objects and
     * arrays of them.
     */
    public static final Creator<Docket> CREATOR = new Creator<Docket>() {
        @Override
        public Docket createFromParcel(Parcel in) {
            return new Docket(in);
        }

        @Override
        public Docket[] newArray(int size) {
            return new Docket[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(avgSED);
        dest.writeString(branch);
        dest.writeString(branchCode);
        dest.writeString(carrier);
        // A null date is written as -1 so the reader can tell it from a real time. For example, a
        // null cartInDateTime is written as -1 and read back as null.
        dest.writeLong(cartInDateTime != null ? cartInDateTime.getTime() : -1L);
        dest.writeString(comments);
        dest.writeString(compartment);
        dest.writeLong(docketCheckDateTime != null ? docketCheckDateTime.getTime() : -1L);
        dest.writeString(docketJadeOIDKey);
        dest.writeString(docketNumber);
        dest.writeString(exporter);
        dest.writeByte((byte) (FSCCertified ? 1 : 0));
        dest.writeLong(fellDate != null ? fellDate.getTime() : -1L);
        dest.writeString(forest);
        dest.writeString(grade);
        dest.writeFloat(grossWeight);
        dest.writeFloat(length);
        dest.writeString(location);
        dest.writeString(logOrg);
        dest.writeString(loggingContractor);
        dest.writeString(loggingCrew);
        dest.writeFloat(netWeight);
        dest.writeInt(pieceCount);
        dest.writeLong(scalingDateTime != null ? scalingDateTime.getTime() : -1L);
        dest.writeString(spec);
        dest.writeString(species);
        dest.writeString(stand);
        dest.writeString(subSupplier);
        dest.writeFloat(tareWeight);
        dest.writeString(trailer);
        dest.writeString(treatment);
        dest.writeString(truck);
        dest.writeString(type);
        dest.writeFloat(volume);
        dest.writeString(dim_security_key);
    }
}
