/*
 * Turns volume rows from one database table into chart-ready pairs of labels and summed volumes.
 * Subclasses supply only the table name, and every query method here uses it. Each method groups
 * rows, sums volume per group, copies the labels and totals into parallel arrays, and returns them
 * in a Bundle under "categories" and "values". Methods that take selectors bind them in order to
 * the "?" placeholders of their where clause.
 */
package nz.co.c3.c3mobile.charts.data;

import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import nz.co.c3.c3mobile.model.Database;

public abstract class Common {

    public Common() {

    }

    /**
     * The single hook subclasses implement; it names the table every query in this class reads.
     */
    public abstract String getDatabaseTableName();

    /**
     * Sums volume per branch, in branchOrder order. For example, rows (A, 2), (A, 3) and (B, 1)
     * yield categories [A, B] and values [5, 1].
     */
    public Bundle volumesForBranches() {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        // The arguments read as table, columns, where, where arguments, group by, having, order by
        // and limit; unused positions are null.
        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"branchName, SUM(volume)" },
                null,
                null,
                "branchName",
                null,
                "branchOrder",
                null
        );

        // When no rows match, both arrays stay null and the Bundle holds null under both keys, so
        // readers must handle null as well as empty.
        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                // Column 0 is the group label and column 1 the summed volume; index keeps both
                // arrays aligned row for row.
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        // The cursor is closed before the arrays are stored, which is safe because every value has
        // already been copied out.
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);
        return result;
    }

    /**
     * Same pattern as volumesForBranches, but grouped and sorted by subSupplierCode.
     */
    public Bundle volumesForSubSuppliers() {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"subSupplierCode, SUM(volume)" },
                null,
                null,
                "subSupplierCode",
                null,
                "subSupplierCode",
                null
        );

        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);
        return result;
    }


    /**
     * Needs exactly one selector, the branch name, bound to the single placeholder. Each label
     * joins species and grade with a space, so species P and grade A give "P A".
     */
    public Bundle volumeBySpeciesAndGradeForBranch(ArrayList<String> selectors) {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        // Selectors are bound in list order, so their count and order must match the placeholders.
        String[] selectorsArray = selectors.toArray(new String[selectors.size()]);

        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"species || ' ' || grade", "SUM(volume)" },
                "branchName = ?",
                selectorsArray,
                "species, grade",
                null,
                "species DESC, grade ASC",
                null
        );


        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);

        return result;
    }

    /**
     * Needs two selectors in order: the branch name, then the joined "species grade" label that
     * volumeBySpeciesAndGradeForBranch produces, such as "P A". The category of each row is its
     * length read as a string, sorted ascending.
     */
    public Bundle volumeByLengthForSpeciesGradeAndBranch(ArrayList<String> selectors) {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        String[] selectorsArray = selectors.toArray(new String[selectors.size()]);

        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"length", "SUM(volume)", "species || ' ' || grade as sg" },
                "branchName = ? AND sg = ?",
                selectorsArray,
                "sg, length",
                null,
                "length",
                null
        );


        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);

        return result;
    }



    /**
     * Same as volumeBySpeciesAndGradeForBranch, but filtered by subSupplierCode and sorted species
     * ascending, then grade descending.
     */
    public Bundle volumeBySpeciesAndGradeForSubSupplier(ArrayList<String> selectors) {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        String[] selectorsArray = selectors.toArray(new String[selectors.size()]);

        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"species || ' ' || grade", "SUM(volume)" },
                "subSupplierCode = ?",
                selectorsArray,
                "species, grade",
                null,
                "species ASC, grade DESC",
                null
        );


        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);

        return result;
    }


    /**
     * Needs the subSupplierCode, then the "species grade" label, in that order. Unlike the branch
     * version, lengths are sorted descending.
     */
    public Bundle volumeByLengthForSpeciesGradeAndSubSupplier(ArrayList<String> selectors) {

        Bundle result = new Bundle();

        String[] categories = null;
        double[] values = null;

        String table = getDatabaseTableName();

        String[] selectorsArray = selectors.toArray(new String[selectors.size()]);

        Cursor cursor = Database.getInstance().query(
                table,
                new String[] {"length", "SUM(volume)", "species || ' ' || grade as sg" },
                "subSupplierCode = ? AND sg = ?",
                selectorsArray,
                "sg, length",
                null,
                "length DESC",
                null
        );


        if (cursor.getCount() > 0) {
            categories = new String[cursor.getCount()];
            values = new double[cursor.getCount()];
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast()) {
                categories[index] = cursor.getString(0);
                values[index] = cursor.getDouble(1);
                ++index;
                cursor.moveToNext();
            }
        }
        cursor.close();

        result.putStringArray("categories", categories);
        result.putDoubleArray("values", values);

        return result;
    }





}
