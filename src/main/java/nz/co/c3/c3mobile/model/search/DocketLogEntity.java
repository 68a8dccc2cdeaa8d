/*
 * Bundles a docket with its list of logs, the selected log and a chosen flag, and parcels them so
 * the whole bundle can pass between components.
 */
package nz.co.c3.c3mobile.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DocketLogEntity implements Parcelable {
    public Docket docket;
    public ArrayList<LogEntity> logs;
    public String selectedLog;
    public boolean isChosen;

    /**
     * A new instance starts unchosen with an empty, non-null log list; docket and selectedLog
     * start null.
     */
    public DocketLogEntity() {
        isChosen = false;
        logs = new ArrayList<>();
    }

    protected DocketLogEntity(Parcel in) {
        isChosen = in.readByte() != 0;
        docket = (Docket) in.readValue(Docket.class.getClassLoader());
        // The flag byte written before the list records whether logs was null, so a null list
        // comes back as null and an empty list comes back empty.
        if (in.readByte() == 0x01) {
            logs = new ArrayList<LogEntity>();
            in.readList(logs, LogEntity.class.getClassLoader());
        } else {
            logs = null;
        }
        selectedLog = in.readString();
    }

    public static final Creator<DocketLogEntity> CREATOR = new Creator<DocketLogEntity>() {
        @Override
        public DocketLogEntity createFromParcel(Parcel in) {
            return new DocketLogEntity(in);
        }

        @Override
        public DocketLogEntity[] newArray(int size) {
            return new DocketLogEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isChosen ? 0x01 : 0x00));
        // writeValue stores the value's type along with it, which lets readValue rebuild either a
        // null or a Docket.
        dest.writeValue(docket);
        if (logs == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(logs);
        }
        dest.writeString(selectedLog);
    }
}
