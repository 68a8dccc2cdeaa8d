/*
 * Describes one chart and how to reach the next. It holds a title, a data class and method,
 * fragment and activity classes, an optional secondary view with its own set of these, and links
 * to the next definitions. Instances are Parcelable, so they can travel in Bundles and Intents;
 * the fragments here read one under "ARGS_DEFINITIONS". Writing and reading walk the fields in one
 * fixed order, and the linked definitions are nested inside the same parcel.
 */
package nz.co.c3.c3mobile.charts.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChartDefinition implements Parcelable {

    /**
     * A single static list shared by every caller; it stays null until something assigns it.
     */
    public static List<ChartDefinition> definitions = null;

    public String title;
    public String subTitle;

    public String dataClass;
    public String dataMethod;

    public String fragmentClass;
    public String activityClass;

    /**
     * When false, the secondary fields are still written and read, and may simply be null.
     */
    public boolean hasSecondaryView;

    public String secondaryTitle;
    public String secondarySubTitle;

    public String secondaryDataClass;
    public String secondaryDataMethod;

    public String secondaryFragmentClass;
    public String secondaryActivityClass;

    /**
     * Links to further definitions; either may be null, and each one is parcelled in full inside
     * this one.
     */
    public ChartDefinition next;
    public ChartDefinition secondaryNext;


    public ChartDefinition() {
    }


    /**
     * Parcelable methods
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(title);
            dest.writeString(subTitle);

            dest.writeString(dataClass);
            dest.writeString(dataMethod);

            dest.writeString(fragmentClass);
            dest.writeString(activityClass);

            // Parcel has no boolean writer here, so the flag is stored as 1 or 0, and the reader
            // treats only 1 as true.
            dest.writeInt(hasSecondaryView ? 1 : 0);

            dest.writeString(secondaryTitle);
            dest.writeString(secondarySubTitle);

            dest.writeString(secondaryDataClass);
            dest.writeString(secondaryDataMethod);

            dest.writeString(secondaryFragmentClass);
            dest.writeString(secondaryActivityClass);

            // Nested definitions are written recursively through their own writeToParcel, so a
            // long chain of next links makes the parcel grow with every definition in it.
            dest.writeParcelable(next, flags);
            dest.writeParcelable(secondaryNext, flags);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final Parcelable.Creator<ChartDefinition> CREATOR = new Parcelable.Creator<ChartDefinition>() {
        @Override
        public ChartDefinition createFromParcel(Parcel source) {
            return new ChartDefinition(source);
        }

        @Override
        public ChartDefinition[] newArray(int size) {
            return new ChartDefinition[size];
        }
    };

    /**
     * Fields must be read in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field on one side alone misaligns every later read.
     */
    private ChartDefinition(Parcel in) {
        try {
            title = in.readString();
            subTitle = in.readString();

            dataClass = in.readString();
            dataMethod = in.readString();

            fragmentClass = in.readString();
            activityClass = in.readString();

            hasSecondaryView = (in.readInt() == 1);

            secondaryTitle = in.readString();
            secondarySubTitle = in.readString();

            secondaryDataClass = in.readString();
            secondaryDataMethod = in.readString();

            secondaryFragmentClass = in.readString();
            secondaryActivityClass = in.readString();

            // The class's own loader is passed in so the nested ChartDefinition can be found when
            // the parcel is rebuilt.
            next = in.readParcelable(ChartDefinition.class.getClassLoader());
            secondaryNext = (ChartDefinition)in.readParcelable(ChartDefinition.class.getClassLoader());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
