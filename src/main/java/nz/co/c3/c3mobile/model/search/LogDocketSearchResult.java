/*
 * Carries a search response: a header, a list of docket results, a list of log results and the
 * isDocketSearch flag. It parcels these for passing between components. The reader and the writer
 * walk the fields in the same order: the header, a presence byte and then the docket list, a
 * presence byte and then the log list, and finally the flag. Changing the order on one side only
 * breaks every field read after the change.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LogDocketSearchResult implements Parcelable {
    public Header header;
    public ArrayList<DocketLogEntity> dockets;
    public ArrayList<LogSearchResultEntity> logSearchResults;
    public boolean isDocketSearch;

    protected LogDocketSearchResult(Parcel in) {
        header = (Header) in.readValue(Header.class.getClassLoader());
        if (in.readByte() == 0x01) {
            dockets = new ArrayList<DocketLogEntity>();
            in.readList(dockets, DocketLogEntity.class.getClassLoader());
        } else {
            dockets = null;
        }
        if (in.readByte() == 0x01) {
            logSearchResults = new ArrayList<LogSearchResultEntity>();
            in.readList(logSearchResults, LogSearchResultEntity.class.getClassLoader());
        } else {
            logSearchResults = null;
        }
        isDocketSearch = in.readByte() != 0x00;
    }

    /**
     * Leaves every field unset: the header and both lists are null, and isDocketSearch is false.
     */
    public LogDocketSearchResult() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(header);
        // The 0x00 or 0x01 byte lets a null list come back as null instead of as an empty list,
        // and the reader checks for exactly 0x01.
        if (dockets == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(dockets);
        }
        if (logSearchResults == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(logSearchResults);
        }
        dest.writeByte((byte) (isDocketSearch ? 0x01 : 0x00));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LogDocketSearchResult> CREATOR = new Creator<LogDocketSearchResult>() {
        @Override
        public LogDocketSearchResult createFromParcel(Parcel in) {
            return new LogDocketSearchResult(in);
        }

        @Override
        public LogDocketSearchResult[] newArray(int size) {
            return new LogDocketSearchResult[size];
        }
    };
}
