/*
 * Reads the voyages table through the shared Database instance to give either a voyage count per
 * branch or the voyage summaries of one branch. Each method opens a cursor, copies rows in query
 * order into a Parcelable list stored under the key items in a new Bundle, and closes the cursor
 * before returning; no state is kept between calls.
 */
package nz.co.c3.c3mobile.charts.data;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import nz.co.c3.c3mobile.model.DataVesselSummary;
import nz.co.c3.c3mobile.model.Database;

public class Voyages {
    public static final String ARG_VALUES = "values";

    /**
     * Per-branch count row; the parcel constructor reads branchName then count, the same order
     * writeToParcel writes them, and both sides must change together.
     */
    public static class Item implements Parcelable {
        public String branchName;
        public int count;

        public Item() {

        }

        public Item(Parcel in) {
            branchName = in.readString();
            count = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(branchName);
            dest.writeInt(count);
        }

        public static final Parcelable.Creator<Item> CREATOR
                = new Parcelable.Creator<Item>() {
            public Item createFromParcel(Parcel in) {
                return new Item(in);
            }

            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }

    public String getDatabaseTableName() {
        return "voyages";
    }

    /**
     * Counts voyage rows per branchName, ordered by branchOrder; a branch with no rows does not
     * appear, and an empty table yields an empty list.
     */
    public Bundle voyagesForEachBranch() {
        Bundle args = new Bundle();
        ArrayList<Item> items = new ArrayList<>();

        String tableName = getDatabaseTableName();

        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{"branchName", "COUNT(*)"},
                null,
                null,
                "branchName",
                null,
                "branchOrder",
                null
        );

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            Item item;
            while (!cursor.isAfterLast()) {
                item = new Item();
                item.branchName = cursor.getString(0);
                item.count = cursor.getInt(1);
                items.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();

        args.putParcelableArrayList("items", items);

        return args;
    }

    public Bundle voyagesForBranch(ArrayList<String> selectors) {
        Bundle args = new Bundle();
        ArrayList<DataVesselSummary> data = new ArrayList<>();

        String tableName = getDatabaseTableName();

        // The selector list is bound as-is to a where clause with a single placeholder, so it
        // should hold exactly one value, the branch name.
        String[] selectorsArray = selectors.toArray(new String[selectors.size()]);

        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{
                        "voyageCode",
                        "vesselName",
                        "loadEndDateTime",
                        "loadRate",
                        "totalLots",
                        "avgVol",
                        "pieceCount",
                        "volume"
                },
                "branchName = ?",
                selectorsArray,
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            DataVesselSummary dvs;
            while (!cursor.isAfterLast()) {
                dvs = new DataVesselSummary();

                dvs.voyageCode = cursor.getString(0);
                dvs.vesselName = cursor.getString(1);
                // The load end time stays the stored string and is not parsed into a date.
                dvs.loadEndDateTime = cursor.getString(2);
                dvs.loadRate = cursor.getDouble(3);
                dvs.totalLots = cursor.getInt(4);
                dvs.avgVol = cursor.getDouble(5);
                dvs.pieceCount = cursor.getDouble(6);
                dvs.volume = cursor.getDouble(7);

                data.add(dvs);

                cursor.moveToNext();
            }
        }
        cursor.close();

        args.putParcelableArrayList("items", data);

        return args;
    }
}
