/*
 * Carries one search result, made of a docket key, a ticket number and a chosen flag, across
 * Android components as a Parcelable. The flag is written as a single byte before the two strings,
 * and the constructor reads them back in that same order.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

public class LogSearchResultEntity implements Parcelable {
    public boolean isChosen = false;
    public String docketJadeOIDKey;
    public String ticketNumber;

    public LogSearchResultEntity() {}

    protected LogSearchResultEntity(Parcel in) {
        // Parcel has no boolean method here, so the flag goes as a byte: 1 for true and 0 for
        // false, and any nonzero byte reads as true.
        isChosen = in.readByte() != 0;
        docketJadeOIDKey = in.readString();
        ticketNumber = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChosen ? 1 : 0));
        dest.writeString(docketJadeOIDKey);
        dest.writeString(ticketNumber);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<LogSearchResultEntity> CREATOR = new Parcelable.Creator<LogSearchResultEntity>() {
        @Override
        public LogSearchResultEntity createFromParcel(Parcel in) {
            return new LogSearchResultEntity(in);
        }

        @Override
        public LogSearchResultEntity[] newArray(int size) {
            return new LogSearchResultEntity[size];
        }
    };
}
