/*
 * Robolectric tests for the chart pipeline: WharfStorage's grouped volume queries over rows put
 * into the singleton Database, the scale from DataHelper.MAX and ROUND, the rectangles the custom
 * bar charts draw, and Parcel round trips of the ChartDefinition roots. The query test seeds the
 * wharfstorage table through row and empties it before its last checks. The drawing tests render
 * onto a 240 px square canvas through drawn.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;

import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.charts.data.Common;
import nz.co.c3.c3mobile.charts.data.WharfStorage;
import nz.co.c3.c3mobile.customcharts.BarChartHorizontal;
import nz.co.c3.c3mobile.customcharts.BarChartStacked;
import nz.co.c3.c3mobile.customcharts.BarChartVertical;
import nz.co.c3.c3mobile.helpers.DataHelper;
import nz.co.c3.c3mobile.model.Database;

@RunWith(RobolectricTestRunner.class)
public class VolumeRulesTest {

    /**
     * Inserts one wharfstorage row through the Database singleton, so open must have run first;
     * the queries add up the volume column per group.
     */
    private static void row(String branch, int order, String sub, String species, String grade, double length, double volume) {
        ContentValues v = new ContentValues();
        v.put("branchName", branch);
        v.put("branchOrder", order);
        v.put("subSupplierCode", sub);
        v.put("species", species);
        v.put("grade", grade);
        v.put("length", length);
        v.put("volume", volume);
        Database.getInstance().insert("wharfstorage", null, v);
    }

    /**
     * With categories null the expected values become null too, so check(b, null) requires both
     * arrays to be absent rather than empty; the 1e-9 delta absorbs rounding in the summed
     * doubles.
     */
    private static void check(Bundle b, String[] categories, double... values) {
        assertArrayEquals(categories, b.getStringArray("categories"));
        assertArrayEquals(categories == null ? null : values, b.getDoubleArray("values"), 1e-9);
    }

    private static ArrayList<String> sel(String... s) {
        return new ArrayList<String>(Arrays.asList(s));
    }

    // Common sums rows per group, orders each level as given, filters by the selectors; no rows give null arrays.
    @Test
    public void commonQueriesGroupOrderAndSelect() {
        Database.getInstance().open(RuntimeEnvironment.getApplication());
        Common c = new WharfStorage();
        row("Napier", 3, "S1", "RAD", "A", 5.9, 1);
        row("Napier", 3, "S1", "RAD", "A", 5.9, 2);
        row("Napier", 3, "S1", "RAD", "A", 8.1, 4);
        row("Napier", 3, "S2", "RAD", "K", 3.9, 8);
        row("Napier", 3, "S2", "DF", "S", 12.1, 16);
        row("Auckland", 2, "S2", "DF", "S", 12.1, 32);
        row("Tauranga", 1, "S1", "RAD", "P", 5.9, 64);
        // Napier is 1 + 2 + 4 + 8 + 16 = 31; the expected order Tauranga, Auckland, Napier is
        // branchOrder 1, 2, 3.
        check(c.volumesForBranches(), new String[] {"Tauranga", "Auckland", "Napier"}, 64, 32, 31);
        check(c.volumesForSubSuppliers(), new String[] {"S1", "S2"}, 71, 56);
        // Napier's RAD A rows give 1 + 2 + 4 = 7; breakdowns under a branch are expected in rising
        // volume (7, 8, 16), and those under a sub-supplier below in falling volume.
        check(c.volumeBySpeciesAndGradeForBranch(sel("Napier")), new String[] {"RAD A", "RAD K", "DF S"}, 7, 8, 16);
        // The selector is a branch, then species and grade joined by a space as in the categories;
        // the two 5.9 rows give 1 + 2 = 3 and the 8.1 row gives 4.
        check(c.volumeByLengthForSpeciesGradeAndBranch(sel("Napier", "RAD A")), new String[] {"5.9", "8.1"}, 3, 4);
        check(c.volumeBySpeciesAndGradeForSubSupplier(sel("S1")), new String[] {"RAD P", "RAD A"}, 64, 7);
        // DF S under S2 crosses branches: Napier's 16 plus Auckland's 32 is 48.
        check(c.volumeBySpeciesAndGradeForSubSupplier(sel("S2")), new String[] {"DF S", "RAD K"}, 48, 8);
        check(c.volumeByLengthForSpeciesGradeAndSubSupplier(sel("S1", "RAD A")), new String[] {"8.1", "5.9"}, 4, 3);
        check(c.volumeBySpeciesAndGradeForBranch(sel("Nelson")), null);
        Database.getInstance().delete("wharfstorage", null, null);
        check(c.volumesForBranches(), null);
        check(c.volumesForSubSuppliers(), null);
    }

    // The chart scale, ROUND(MAX * headroom), is the next round step at or above the largest value.
    @Test
    public void chartScaleCoversTheLargestValue() {
        assertEquals(104.825, DataHelper.MAX(new double[] {79.475, 104.825, 47.85}), 0);
        // Pairs of input and expected scale: 104.825 * 1.2 = 125.79 goes to 200, 60000 already on
        // a step stays 60000, and 120000 jumps to 200000.
        double[][] cases = {{0.04, 0.1}, {7.5, 8}, {37, 40}, {104.825 * 1.2, 200}, {450, 500}, {1882.86, 2000}, {60000, 60000}, {120000, 200000}};
        for (double[] c : cases) assertEquals(c[1], DataHelper.ROUND(c[0]), 1e-9);
    }

    /**
     * Draws the view once on a bitmap-backed canvas and returns Robolectric's shadow of it, which
     * keeps each drawn rectangle in draw order.
     */
    private static ShadowCanvas drawn(View chart, int size) {
        Canvas c = new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        chart.draw(c);
        return shadowOf(c);
    }

    // Beside the Y axis (57 px at mdpi), 80 and 70 of a 100 scale end at 0.8 and 0.7 of the 183 px left of 240.
    @Test
    public void horizontalBarsBesideTheYAxisKeepTheirLengths() {
        BarChartHorizontal chart = new BarChartHorizontal(RuntimeEnvironment.getApplication());
        chart.setShowYAxis(true);
        chart.update(new String[] {"A", "B"}, new double[] {80, 70});
        ShadowCanvas s = drawn(chart, 240);
        // 183 px lie after the axis: 0.8 * 183 = 146.4 and 0.7 * 183 = 128.1, so with a zero delta
        // the right edges must land on whole pixels, 203 and 185.
        assertEquals(57 + 146, s.getDrawnRect(0).right, 0);
        assertEquals(57 + 128, s.getDrawnRect(1).right, 0);
    }

    // All values (or all stacked targets) zero: a bar is drawn zero high on its baseline (240 less the 7 px margin), not full height.
    @Test
    public void zeroValuesDrawNoHeight() {
        BarChartVertical vertical = new BarChartVertical(RuntimeEnvironment.getApplication());
        vertical.update(new String[] {"A", "B"}, new double[] {0, 0});
        BarChartStacked stacked = new BarChartStacked(RuntimeEnvironment.getApplication());
        stacked.update(new String[] {"L01"}, new double[] {0}, new double[] {0}, new double[] {0});
        for (View chart : new View[] {vertical, stacked}) {
            ShadowCanvas s = drawn(chart, 240);
            assertEquals(233, s.getDrawnRect(0).top, 0);
            assertEquals(233, s.getDrawnRect(0).bottom, 0);
        }
    }

    /**
     * Walks ChartDefinition's public instance fields by reflection. Fields that are themselves
     * definitions, such as next and secondaryNext, recurse, so whole chains are compared, and a
     * null link in the original needs a null in the copy. Other fields go through equals and fail
     * with the field name.
     */
    private static void assertSameDefinition(ChartDefinition a, ChartDefinition b) throws Exception {
        if (a == null) {
            assertNull(b);
            return;
        }
        for (Field f : ChartDefinition.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (f.getType() == ChartDefinition.class) assertSameDefinition((ChartDefinition) f.get(a), (ChartDefinition) f.get(b));
            else assertEquals(f.getName(), f.get(a), f.get(b));
        }
    }

    // Every root definition survives a parcel whole, with its next and secondaryNext chains.
    @Test
    public void chartDefinitionsSurviveAParcel() throws Exception {
        // MainActivity is built and started first; the check on definitions.get(0) below needs the
        // list filled by then.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (ChartDefinition d : ChartDefinition.definitions) {
            Parcel p = Parcel.obtain();
            p.writeParcelable(d, 0);
            p.setDataPosition(0);
            assertSameDefinition(d, (ChartDefinition) p.readParcelable(ChartDefinition.class.getClassLoader()));
            p.recycle();
        }
        // Pins the chain shape: the first root's secondaryNext, then its next, reaches the
        // sub-supplier length query.
        assertEquals("volumeByLengthForSpeciesGradeAndSubSupplier", ChartDefinition.definitions.get(0).secondaryNext.next.dataMethod);
    }
}
