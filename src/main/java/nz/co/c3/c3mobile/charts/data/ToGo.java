/*
 * Reads the togo, loadrategang and loadratevessel tables through the shared Database instance and
 * packs the results into Bundles for charts and lists. Each public query method opens a cursor,
 * copies rows into arrays, Parcelable lists or doubles, closes the cursor and returns a new Bundle
 * keyed by the ARG_ constants or the literal "items". The vessel methods take a selector list laid
 * out as branch name, branch code, vessel name and vessel code, so callers must pass at least four
 * entries. The class has no instance fields, so the methods can be called in any order.
 */
package nz.co.c3.c3mobile.charts.data;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import nz.co.c3.c3mobile.model.DataLoadRateGang;
import nz.co.c3.c3mobile.model.DataLoadRateVessel;
import nz.co.c3.c3mobile.model.DataToGo;
import nz.co.c3.c3mobile.model.Database;

public class ToGo {
    /**
     * Serves both as the bundle key for the per-group to-go array and, through
     * getDatabaseTableName, as the table name, so renaming it changes both at once.
     */
    public static final String ARG_TOGO = "togo";

    public static final String ARG_VALUES = "values";

    public static final String ARG_CATEGORIES = "categories";
    public static final String ARG_TARGETS = "targets";
    public static final String ARG_LOADED = "loaded";

    /**
     * Totals filled only by reportForVessel, summed from its row list.
     */
    public static final String ARG_TOTAL_TARGET = "total_target";
    public static final String ARG_TOTAL_LOADED = "total_loaded";
    public static final String ARG_TOTAL_TOGO = "total_togo";

    /**
     * Vessel-level averages copied from the gang 0 row in loadRatesForVessel; these keys are never
     * set when no such row matches.
     */
    public static final String ARG_AVG_LOAD_RATE_LAST_60 = "avg_load_rate_last_60";
    public static final String ARG_AVG_LOAD_RATE_AVG = "avg_load_rate_avg";
    public static final String ARG_AVG_LIFTS_PER_HOUR = "avg_lifts_per_hour";
    public static final String ARG_AVG_LIFT_SIZE_AVG = "avg_lift_size_avg";
    public static final String ARG_AVG_PIECE_SIZE_AVG = "avg_piece_size_avg";

    public static final String ARG_VESSEL_LOAD_RATE_POINTS = "vessel_load_rate_points";

    /**
     * One row of the per-branch vessel list: isSection marks the first vessel shown for a branch,
     * and sum holds that vessel's SUM(togo).
     */
    public static class Item implements Parcelable {
        public String branchCode;
        public String branchName;
        public String vesselCode;
        public String vesselName;
        public int companyId;

        public String loadingStarted;

        public boolean isSection = false;

        public double sum;

        public Item() {

        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (flag, branch name before
         * branch code, vessel code, vessel name, company, start, sum); changing one side without
         * the other puts values into the wrong fields.
         */
        public Item(Parcel in) {
            isSection = in.readInt() == 1;

            branchName = in.readString();
            branchCode = in.readString();
            vesselCode = in.readString();
            vesselName = in.readString();
            companyId = in.readInt();

            loadingStarted = in.readString();

            sum = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean travels as an int, 1 for true, and the parcel constructor turns it back
            // by comparing with 1.
            dest.writeInt(isSection ? 1 : 0);

            dest.writeString(branchName);
            dest.writeString(branchCode);
            dest.writeString(vesselCode);
            dest.writeString(vesselName);
            dest.writeInt(companyId);

            dest.writeString(loadingStarted);

            dest.writeDouble(sum);
        }

        /**
         * Lets Bundle.getParcelableArrayList rebuild Item objects from a parcel using the
         * constructor above.
         */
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
        return ARG_TOGO;
    }

    /**
     * Lists each vessel with its summed to-go, one row per branch code and vessel code pair,
     * ordered by branch order then vessel code, under the key items.
     */
    public Bundle vesselsToGoForEachBranch() {
        Bundle args = new Bundle();
        ArrayList<Item> values = new ArrayList<>();

        String tableName = getDatabaseTableName();

        // Only togo is aggregated; in SQLite the other plain columns come from one row of each
        // branchCode/vesselCode group.
        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{"branchName", "branchCode", "vesselCode", "vesselName", "companyId", "loadingStarted", "SUM(togo)"},
                null,
                null,
                "branchCode, vesselCode",
                null,
                "branchOrder, vesselCode ASC",
                null
        );

        int i = 0;

        // Section detection compares each row only with the previous row's branch name, so it
        // relies on the ordering keeping a branch's rows adjacent; interleaved branches would each
        // get several section rows.
        String branchName = "";
        Item item;

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new Item();

                item.branchName = cursor.getString(0);

                // The first item of each branch starts a new section
                if (!branchName.equals(item.branchName)){
                    item.isSection = true;
                    branchName = item.branchName;
                }
                item.branchCode = cursor.getString(1);
                item.vesselCode = cursor.getString(2);
                item.vesselName = cursor.getString(3);
                item.companyId = cursor.getInt(4);

                item.loadingStarted = cursor.getString(5);

                item.sum = cursor.getDouble(6);
                values.add(item);

                i++;

                cursor.moveToNext();
            }
        }
        cursor.close();

        // The list is stored empty rather than left out when the table has no rows.
        args.putParcelableArrayList("items", values);

        return args;
    }

    /**
     * Builds per-gang load-rate rows and the vessel's load-rate time series into one bundle; both
     * queries filter on branch code and vessel code, selectors 1 and 3.
     */
    public Bundle loadRatesForVessel(ArrayList<String> selectors) {
        Bundle args = new Bundle();

        /**
         * Load Rate Gang
         */
        ArrayList<DataLoadRateGang> loadRateGangs = new ArrayList<>();

        String branchName = selectors.get(0);
        String branchCode = selectors.get(1);
        String vesselName = selectors.get(2);
        String vesselCode = selectors.get(3);

        // The where arguments bind branchCode then vesselCode to the two placeholders in that
        // order.
        Cursor cursor = Database.getInstance().query(
                "loadrategang",
                new String[]{
                        "gangId",
                        "gangDetails",
                        "loadRateLastHour",
                        "loadRateAvg",
                        "liftsPerHour",
                        "avgLiftSize",
                        "avgPieceSize"
                },
                "branchCode = ? AND vesselCode = ?",
                new String[]{ branchCode, vesselCode },
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DataLoadRateGang dataLoadRateGang = new DataLoadRateGang();

                dataLoadRateGang.branchCode = branchCode;
                dataLoadRateGang.vesselCode = vesselCode;

                dataLoadRateGang.gangId = cursor.getInt(0);
                dataLoadRateGang.gangDetails = cursor.getString(1);
                dataLoadRateGang.loadRateLastHour = cursor.getDouble(2);
                dataLoadRateGang.loadRateAvg = cursor.getDouble(3);
                dataLoadRateGang.liftsPerHour = cursor.getDouble(4);
                dataLoadRateGang.avgLiftSize = cursor.getDouble(5);
                dataLoadRateGang.avgPieceSize = cursor.getDouble(6);

                // Gang 0 holds the vessel averages
                if (dataLoadRateGang.gangId == 0) {
                    // If several gang 0 rows match, each putDouble overwrites the last, so the
                    // final row read wins; with none, Bundle.getDouble on these keys returns its
                    // default.
                    args.putDouble(
                            ARG_AVG_LOAD_RATE_LAST_60,
                            dataLoadRateGang.loadRateLastHour
                    );
                    args.putDouble(
                            ARG_AVG_LOAD_RATE_AVG,
                            dataLoadRateGang.loadRateAvg
                    );
                    args.putDouble(
                            ARG_AVG_LIFTS_PER_HOUR,
                            dataLoadRateGang.liftsPerHour
                    );
                    args.putDouble(
                            ARG_AVG_LIFT_SIZE_AVG,
                            dataLoadRateGang.avgLiftSize
                    );
                    args.putDouble(
                            ARG_AVG_PIECE_SIZE_AVG,
                            dataLoadRateGang.avgPieceSize
                    );
                } else {
                    // Only gangs other than 0 reach the list stored under ARG_VALUES.
                    loadRateGangs.add(dataLoadRateGang);
                }

                cursor.moveToNext();
            }
        }

        cursor.close();

        args.putParcelableArrayList(ARG_VALUES, loadRateGangs);

        ArrayList<DataLoadRateVessel> dataLoadRateVesselList = new ArrayList<>();

        // No ordering is requested, so the points keep whatever order the query returns rather
        // than being sorted by time.
        cursor = Database.getInstance().query(
                "loadratevessel",
                new String[]{
                        "time",
                        "loadRate",
                        "loadRateTrend",
                },
                "branchCode = ? AND vesselCode = ?",
                new String[]{ branchCode, vesselCode },
                null,
                null,
                null,
                null
        );

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DataLoadRateVessel dataLoadRateVessel = new DataLoadRateVessel();

                dataLoadRateVessel.branchCode = branchCode;
                dataLoadRateVessel.vesselCode = vesselCode;

                // The time column is read as a long and passed to Date(long), which takes
                // milliseconds since the epoch.
                dataLoadRateVessel.time = new Date(cursor.getLong(0));
                dataLoadRateVessel.loadRate = cursor.getDouble(1);
                dataLoadRateVessel.loadRateTrend = cursor.getDouble(2);

                dataLoadRateVesselList.add(dataLoadRateVessel);

                cursor.moveToNext();
            }
        }

        cursor.close();

        args.putParcelableArrayList(ARG_VESSEL_LOAD_RATE_POINTS, dataLoadRateVesselList);

        return args;
    }

    /**
     * Sums target, loaded and to-go per species/grade/length group for one vessel matched by
     * branch name, vessel name and vessel code (selectors 0, 2 and 3).
     */
    public Bundle specForVessel(ArrayList<String> selectors) {
        Bundle args = new Bundle();

        String[] categories = null;
        double[] targets = null;
        double[] loaded = null;
        double[] togo = null;

        String tableName = getDatabaseTableName();

        String branchName = selectors.get(0);
        String vesselName = selectors.get(2);
        String vesselCode = selectors.get(3);

        // The label column joins species, grade and length with slashes, so species X, grade A and
        // length 6 give X/A/6; rows are grouped by that label and ordered by the three source
        // columns.
        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{"SUM(target)", "SUM(loaded)", "SUM(togo)", "species || '/' || grade || '/' || length as SGL"},
                "branchName = ? AND vesselName = ? AND vesselCode = ?",
                new String[]{branchName, vesselName, vesselCode},
                "SGL",
                null,
                "species, grade, length",
                null
        );

        int i = 0;

        // The four arrays are parallel and sized to the row count, so index i holds one group's
        // label and its three sums; with no rows they stay null and null is stored under every
        // key.
        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            targets = new double[cursor.getCount()];
            loaded = new double[cursor.getCount()];
            togo = new double[cursor.getCount()];

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                targets[i] = cursor.getDouble(0);
                loaded[i] = cursor.getDouble(1);
                togo[i] = cursor.getDouble(2);
                categories[i] = cursor.getString(3);

                i++;

                cursor.moveToNext();
            }
        }
        cursor.close();

        args.putStringArray(ARG_CATEGORIES, categories);
        args.putDoubleArray(ARG_TARGETS, targets);
        args.putDoubleArray(ARG_LOADED, loaded);
        args.putDoubleArray(ARG_TOGO, togo);

        return args;
    }

    /**
     * Works like specForVessel but groups and orders by lot, so each category label is a lot
     * value.
     */
    public Bundle lotForVessel(ArrayList<String> selectors) {
        Bundle args = new Bundle();

        String[] categories = null;
        double[] targets = null;
        double[] loaded = null;
        double[] togo = null;

        String tableName = getDatabaseTableName();

        String branchName = selectors.get(0);
        String vesselName = selectors.get(2);
        String vesselCode = selectors.get(3);

        // Grouping and ordering both use lot, so categories come out in lot order, one entry per
        // distinct lot.
        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{"SUM(target)", "SUM(loaded)", "SUM(togo)", "lot"},
                "branchName = ? AND vesselName = ? AND vesselCode = ?",
                new String[]{branchName, vesselName, vesselCode},
                "lot",
                null,
                "lot",
                null
        );

        int i = 0;

        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            targets = new double[cursor.getCount()];
            loaded = new double[cursor.getCount()];
            togo = new double[cursor.getCount()];

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                targets[i] = cursor.getDouble(0);
                loaded[i] = cursor.getDouble(1);
                togo[i] = cursor.getDouble(2);
                categories[i] = cursor.getString(3);

                i++;

                cursor.moveToNext();
            }
        }
        cursor.close();

        args.putStringArray(ARG_CATEGORIES, categories);
        args.putDoubleArray(ARG_TARGETS, targets);
        args.putDoubleArray(ARG_LOADED, loaded);
        args.putDoubleArray(ARG_TOGO, togo);

        return args;
    }

    /**
     * Returns the vessel's raw to-go rows, neither grouped nor ordered, plus three totals computed
     * in Java from those rows.
     */
    public Bundle reportForVessel(ArrayList<String> selectors) {
        Bundle args = new Bundle();

        ArrayList<DataToGo> toGoList = new ArrayList<>();

        String tableName = getDatabaseTableName();

        String branchName = selectors.get(0);
        String vesselName = selectors.get(2);
        String vesselCode = selectors.get(3);

        Cursor cursor = Database.getInstance().query(
                tableName,
                new String[]{
                        "supplierCode",
                        "species",
                        "grade",
                        "length",
                        "lot",
                        "target",
                        "loaded",
                        "togo",
                },
                "branchName = ? AND vesselName = ? AND vesselCode = ?",
                new String[]{branchName, vesselName, vesselCode},
                null,
                null,
                null,
                null
        );

        int i = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DataToGo dataToGo = new DataToGo();

                dataToGo.supplierCode = cursor.getString(0);
                dataToGo.species = cursor.getString(1);
                dataToGo.grade = cursor.getString(2);
                // Length is read here as a double, whereas specForVessel only uses it inside its
                // text label.
                dataToGo.length = cursor.getDouble(3);
                dataToGo.lot = cursor.getString(4);
                dataToGo.target = cursor.getDouble(5);
                dataToGo.loaded = cursor.getDouble(6);
                dataToGo.togo = cursor.getDouble(7);

                toGoList.add(dataToGo);

                i++;

                cursor.moveToNext();
            }
        }
        cursor.close();

        args.putParcelableArrayList(ARG_VALUES, toGoList);

        // Each total adds its own column, so total to-go is the sum of stored togo values, not
        // target minus loaded: rows (100, 60, 40) and (50, 50, 0) give 150, 110 and 40, and an
        // empty result gives three zeros.
        double totalTarget = 0;
        double totalLoaded = 0;
        double totalToGo = 0;

        for (DataToGo d : toGoList) {
            totalTarget += d.target;
            totalLoaded += d.loaded;
            totalToGo += d.togo;
        }

        args.putDouble(ARG_TOTAL_TARGET, totalTarget);
        args.putDouble(ARG_TOTAL_LOADED, totalLoaded);
        args.putDouble(ARG_TOTAL_TOGO, totalToGo);

        return args;
    }
}
