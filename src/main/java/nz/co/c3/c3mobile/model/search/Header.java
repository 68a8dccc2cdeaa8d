/*
 * Moves a search reply header through a Parcel. It writes a success byte, then a presence byte
 * that tells whether an error list follows, so a null list comes back as null rather than empty.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Reply header of a search: the success flag and the errors. errors stays null until the reply
 * holds an Errors element.
 */
public class Header implements Parcelable {
    /**
     * Stays false unless a parsed reply sets it.
     */
    public boolean success = false;
    public ArrayList<Error> errors;

    public Header() {}

    protected Header(Parcel in) {
        success = in.readByte() != 0;
        // This is the presence byte from writeToParcel: 1 means a list follows, and 0 means errors
        // was null.
        if (in.readByte() == 0x01) {
            errors = new ArrayList<Error>();
            in.readList(errors, Error.class.getClassLoader());
        } else {
            errors = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 0x01 : 0x00));
        if (errors == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each Error as a Parcelable, and readList needs Error's class loader
            // to find its CREATOR.
            dest.writeList(errors);
        }
    }

    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };
}
