/*
 * Holds one log's record as public fields, turns part of it into label/value rows for display, and
 * lets it pass between Android components as a Parcelable. toArray builds 18 rows, using notNull
 * and formatDateTime so that no value in the rows is null. Fields such as branchCode, grade,
 * length, species and the key fields are carried in the parcel but left out of the rows.
 * writeToParcel and the Parcel constructor must handle fields in the same order, with each date
 * sent as epoch milliseconds or -1 for null.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEntity implements Parcelable {

    public String area;
    public String branch;
    public String branchCode;
    public String docketJadeOIDKey;
    public String exporter;
    public Date fumigatedDateTime;
    public String grade;
    public Date inspectedDateTime;
    public float length;
    public String location;
    public String logCondition;
    public String logJadeOIDKey;
    public String logOrg;
    public float maxSED;
    public float meanSED;
    public float minSED;
    public Date receivedDateTime;
    public Date releasedDateTime;
    public String spec;
    public String species;
    public String subSupplier;
    public String ticketNumber;
    public String treatment;
    public String type;
    public float volume;
    public String voyage;
    public float weight;
    public String dim_security_key;

    public LogEntity() {
    }

    /**
     * Each inner array is {label, value}, in a fixed display order. SED values are rounded to
     * whole numbers (24.6 gives "25"), and volume and weight to three decimals (1.23456 gives
     * "1.235"). All of these use the default locale, so the decimal separator can differ by
     * device. Area and location are joined with one space, so if both are null the value is " ".
     */
    public String[][] toArray() {
        final String[][] logDetails = {
                {"Ticket Number", notNull(ticketNumber)},
                {"Branch", notNull(branch)},
                {"Exporter", notNull(exporter)},
                {"Sub-Supplier", notNull(subSupplier)},
                {"Log Org", notNull(logOrg)},
                {"Received", formatDateTime(receivedDateTime)},
                {"Inspected", formatDateTime(inspectedDateTime)},
                {"Fumigated", formatDateTime(fumigatedDateTime)},
                {"Released", formatDateTime(releasedDateTime)},
                {"Spec", notNull(spec)},
                {"Min SED", notNull(String.format("%.0f", minSED))},
                {"Max SED", notNull(String.format("%.0f", maxSED))},
                {"Mean SED", notNull(String.format("%.0f", meanSED))},
                {"Condition", notNull(logCondition)},
                {"Volume", notNull(String.format("%.3f", volume))},
                {"Weight", notNull(String.format("%.3f", weight))},
                {"Area Location", String.format("%s %s", notNull(area), notNull(location))}, {"Voyage", notNull(voyage)}};

        return logDetails;
    }

    /**
     * Turns null into an empty string so display rows never hold null.
     */
    private String notNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Formats as day/month/four-digit year and 24-hour hour:minute in the default time zone, and
     * returns "" for a null date. A new formatter is made on each call because SimpleDateFormat is
     * not thread-safe.
     */
    private String formatDateTime(Date date) {
        if (date == null) {
            return "";
        } else {
            final SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return notNull(dateTimeFormatter.format(date));
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If any read is added, removed
     * or moved on one side only, every later field is read from the wrong bytes. A date value of
     * -1 is read back as null.
     */
    protected LogEntity(Parcel in) {
        area = in.readString();
        branch = in.readString();
        branchCode = in.readString();
        docketJadeOIDKey = in.readString();
        exporter = in.readString();
        long tmpFumigatedDateTime = in.readLong();
        fumigatedDateTime = tmpFumigatedDateTime != -1 ? new Date(tmpFumigatedDateTime) : null;
        grade = in.readString();
        long tmpInspectedDateTime = in.readLong();
        inspectedDateTime = tmpInspectedDateTime != -1 ? new Date(tmpInspectedDateTime) : null;
        length = in.readFloat();
        location = in.readString();
        logCondition = in.readString();
        logJadeOIDKey = in.readString();
        logOrg = in.readString();
        maxSED = in.readFloat();
        meanSED = in.readFloat();
        minSED = in.readFloat();
        long tmpReceivedDateTime = in.readLong();
        receivedDateTime = tmpReceivedDateTime != -1 ? new Date(tmpReceivedDateTime) : null;
        long tmpReleasedDateTime = in.readLong();
        releasedDateTime = tmpReleasedDateTime != -1 ? new Date(tmpReleasedDateTime) : null;
        spec = in.readString();
        species = in.readString();
        subSupplier = in.readString();
        ticketNumber = in.readString();
        treatment = in.readString();
        type = in.readString();
        volume = in.readFloat();
        voyage = in.readString();
        weight = in.readFloat();
        dim_security_key = in.readString();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area);
        dest.writeString(branch);
        dest.writeString(branchCode);
        dest.writeString(docketJadeOIDKey);
        dest.writeString(exporter);
        // A null date is written as -1 because a long cannot hold null, and the constructor maps
        // -1 back to null.
        dest.writeLong(fumigatedDateTime != null ? fumigatedDateTime.getTime() : -1);
        dest.writeString(grade);
        dest.writeLong(inspectedDateTime != null ? inspectedDateTime.getTime() : -1);
        dest.writeFloat(length);
        dest.writeString(location);
        dest.writeString(logCondition);
        dest.writeString(logJadeOIDKey);
        dest.writeString(logOrg);
        dest.writeFloat(maxSED);
        dest.writeFloat(meanSED);
        dest.writeFloat(minSED);
        dest.writeLong(receivedDateTime != null ? receivedDateTime.getTime() : -1);
        dest.writeLong(releasedDateTime != null ? releasedDateTime.getTime() : -1);
        dest.writeString(spec);
        dest.writeString(species);
        dest.writeString(subSupplier);
        dest.writeString(ticketNumber);
        dest.writeString(treatment);
        dest.writeString(type);
        dest.writeFloat(volume);
        dest.writeString(voyage);
        dest.writeFloat(weight);
        dest.writeString(dim_security_key);
    }

    /**
     * Android finds this field by its name through reflection, so it looks unused to the IDE but
     * must stay public, static and named CREATOR.
     */
    @SuppressWarnings("unused")
    public static final Creator<LogEntity> CREATOR = new Creator<LogEntity>() {
        @Override
        public LogEntity createFromParcel(Parcel in) {
            return new LogEntity(in);
        }

        @Override
        public LogEntity[] newArray(int size) {
            // Returns an array of nulls that the Parcel code fills in.
            return new LogEntity[size];
        }
    };
}
