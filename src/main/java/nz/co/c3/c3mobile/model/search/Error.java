/*
 * Carries one search error through a Parcel. writeToParcel writes errorType then message, and the
 * Parcel constructor, called by CREATOR, reads them back in that order.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One error of a search reply header, such as AuthenticationFailed / "Session Expired".
 */
public class Error implements Parcelable {
    public String errorType;
    public String message;

    public Error() {}

    /**
     * The read order must match writeToParcel, or each value lands in the other field.
     */
    protected Error(Parcel in) {
        errorType = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorType);
        dest.writeString(message);
    }

    /**
     * Parcel needs this static field under this name to rebuild Error objects, for example when
     * Header reads its error list.
     */
    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };
}
