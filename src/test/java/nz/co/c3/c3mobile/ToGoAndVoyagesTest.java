/*
 * Checks the To Go and Voyages pages of MainActivity's pager, and the vessel and branch screens
 * they open, against the figures the DataService serves. setUp signs in as manager on Wi-Fi and
 * waits for the first refresh, so every test starts with loaded pages. Helpers select a pager page
 * and find its fragment, tap a list row and return the intent it started, and flatten a view tree
 * into its texts. Another helper draws a chart to a canvas and reads back the labels drawn. The
 * last test sends the Bundles that carry row objects through a Parcel and compares them field by
 * field.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dataservice.DataService;
import nz.co.c3.c3mobile.charts.*;
import nz.co.c3.c3mobile.helpers.RefreshHelper;

@RunWith(RobolectricTestRunner.class)
public class ToGoAndVoyagesTest {
    private DataService _service;
    private MainActivity _main;

    @Before
    public void setUp() {
        _service = StandIn.start();
        StandIn.signIn("manager", "secret");
        StandIn.onWifi();
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A last refresh time above zero means the first refresh has finished and the pages hold
        // data.
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_main) > 0);
    }

    @After
    public void tearDown() {
        _service.stop();
    }

    /**
     * Selecting the item and idling lets the pager attach that page's fragment. The first attached
     * fragment of the class is returned. If none is attached, an AssertionError naming the class
     * is thrown.
     */
    private static <T extends Fragment> T page(FragmentActivity a, int index, Class<T> cls) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls);
    }

    /**
     * Clicks with a null view, using the row as both position and id. The intent is always read
     * from _main's shadow, so only lists shown by MainActivity can be tapped this way.
     */
    private Intent tap(ListFragment f, int row) {
        f.getListView().performItemClick(null, row, row);
        return shadowOf(_main).getNextStartedActivity();
    }

    /**
     * The To Go list is pager page 3; the row chooses the vessel.
     */
    private ToGoActivity openVessel(int row) {
        return Robolectric.buildActivity(ToGoActivity.class, tap(page(_main, 3, ToGoList.class), row)).setup().get();
    }

    /**
     * Collects texts depth-first, parents before children, including empty and hidden ones, so
     * positions in the result follow the layout's view order.
     */
    private static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        if (v instanceof TextView) r.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return r;
    }

    /**
     * Asks the adapter for a new row view with nothing to recycle, so any row can be read whether
     * or not the list has laid it out.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Draws the stacked bar chart onto a 480x800 bitmap. ShadowCanvas records each text drawn, and
     * the texts come back in drawing order.
     */
    private static List<String> drawn(Fragment f) {
        Canvas c = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        f.getView().findViewById(R.id.bar_chart_stacked).draw(c);
        ShadowCanvas s = shadowOf(c);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < s.getTextHistoryCount(); i++) r.add(s.getDrawnTextEvent(i).text);
        return r;
    }

    // A To Go row opens ToGoActivity for its vessel: Spec and Lot charts, Report rows with totals, gang rows.
    @Test
    public void toGoRowOpensVesselPages() {
        // Row 1 is Tauranga's second vessel. The selectors list rides on the intent, and the
        // activity title joins its first and third entries.
        Intent in = tap(page(_main, 3, ToGoList.class), 1);
        assertEquals(Arrays.asList("Tauranga", "TGA", "Tasman Spirit", "TNS"), in.getStringArrayListExtra("selectors"));
        ToGoActivity a = Robolectric.buildActivity(ToGoActivity.class, in).setup().get();
        assertEquals("Tauranga / Tasman Spirit", a.getTitle());
        assertEquals(Arrays.asList("RAD/A/11.9", "RAD/K/4.9"), drawn(page(a, 0, ToGoFragmentSpec.class)).subList(0, 2));
        assertEquals(Arrays.asList("L01", "L02", "L03"), drawn(page(a, 1, ToGoFragmentLot.class)).subList(0, 3));
        ToGoFragmentReport report = page(a, 2, ToGoFragmentReport.class);
        // To Go is Target minus Loaded: 5,400 - 851 = 4,549, the same figure the To Go list shows
        // for this vessel.
        assertEquals(Arrays.asList("Report", "Target", "5,400", "Loaded", "851", "To Go", "4,549"), texts(report.getView()).subList(0, 7));
        assertEquals(3, report.getListView().getCount());
        // Report row 1 follows the same rule: 1,500 - 211 = 1,289.
        assertEquals(Arrays.asList("KFL", "RAD/K/4.9", "L02", "1,500", "211", "1,289"), texts(row(report.getListView(), 1)));
        ListView gangs = (ListView) page(a, 3, ToGoFragmentLoadRates.class).getView().findViewById(R.id.listLoadRates);
        assertEquals(Arrays.asList("Gang 1 - Hatch 1", "180", "176", "19.00", "9.450", "1.020"), texts(row(gangs, 0)));
    }

    // The Voyages page counts each branch's voyages; a tap lists that branch's voyages in VoyageActivity.
    @Test
    public void voyagesRowOpensBranchVoyages() {
        VoyageList list = page(_main, 4, VoyageList.class);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getListView().getCount(); i++) shown.addAll(texts(row(list.getListView(), i)));
        // Each branch label counts its voyages, 4 + 2 + 2 = 8 in all, with branches in the same
        // order as on the To Go page.
        assertEquals(Arrays.asList("Tauranga (4)", "Auckland (2)", "Napier (2)"), shown);
        // Tapping row 1 opens Auckland's two voyages.
        VoyageActivity a = Robolectric.buildActivity(VoyageActivity.class, tap(list, 1)).setup().get();
        assertEquals("Auckland", ((TextView) a.findViewById(R.id.textview_title)).getText().toString());
        ListView lv = (ListView) a.findViewById(R.id.listView);
        assertEquals(2, lv.getCount());
        assertEquals(Arrays.asList("SHO0424", "Shandong Orient", "30/04/2024", "221.00", "3", "1.205", "15,120", "18,220"), texts(row(lv, 0)));
        // The second voyage's third text holds its date.
        assertEquals("15/05/2024", texts(row(lv, 1)).get(2));
    }

    // Rows run in branch order, a header only on a branch's first vessel, each with its lots' to-go summed.
    @Test
    public void toGoListMarksEachBranchStartAndSumsEachVessel() {
        ListView lv = page(_main, 3, ToGoList.class).getListView();
        // Four vessels across three branches. Only row 1 continues a branch (Tauranga's second
        // vessel), so only its branch label is hidden.
        assertEquals(4, lv.getCount());
        String[][] rows = {{"Tauranga", "Pacific Star", "1,929"}, {"Tauranga", "Tasman Spirit", "4,549"},
                {"Auckland", "Shandong Orient", "330"}, {"Napier", "Golden Bay", "2,695"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList(rows[i]), texts(row(lv, i)));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row(lv, i).findViewById(R.id.textViewBranch).getVisibility());
        }
    }

    // Gang 0 gives the vessel averages and is left out of the gang list.
    @Test
    public void loadRatesShowGangZeroAsAveragesOnly() {
        // Row 0 is Pacific Star. Texts from index 1 hold the five label and value pairs of the
        // vessel averages.
        View v = page(openVessel(0), 3, ToGoFragmentLoadRates.class).getView();
        assertEquals(Arrays.asList("Load rate last hour", "213", "Load rate average", "198", "Lifts per hour", "21.5",
                "Average lift size", "9.82", "Average piece size", "1.142"), texts(v).subList(1, 11));
        ListView gangs = (ListView) v.findViewById(R.id.listLoadRates);
        // Two gangs remain in the list once the averages are taken out.
        assertEquals(2, gangs.getCount());
        assertEquals("Gang 1 - Hatch 2", texts(row(gangs, 0)).get(0));
        assertEquals("Gang 2 - Hatch 4", texts(row(gangs, 1)).get(0));
    }

    // Points at one time become one chart point with their rates and trends added, also when the page comes back.
    @Test
    public void loadRateChartAddsUpPointsAtOneTimeOnce() throws Exception {
        ToGoActivity a = openVessel(0);
        // The chart's dataset is read from GraphicalView's private _dataset field by reflection.
        Field data = GraphicalView.class.getDeclaredField("_dataset");
        data.setAccessible(true);
        // The second pass switches away to page 0 and back, so the points are rebuilt. Both passes
        // must show the same 5 points and values, with nothing added twice.
        for (int pass = 0; pass < 2; pass++) {
            page(a, 0, ToGoFragmentSpec.class);
            ViewGroup box = (ViewGroup) page(a, 3, ToGoFragmentLoadRates.class).getView().findViewById(R.id.linear_layout_vessel_load_rate);
            XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) data.get(box.getChildAt(0));
            assertEquals(5, d.getSeriesAt(0).getItemCount());
            assertEquals("pass " + pass, 215.0, d.getSeriesAt(1).getY(2), 1e-9);
            assertEquals(196.0, d.getSeriesAt(0).getY(2), 1e-9);
        }
    }

    /**
     * Writes the Bundle to a Parcel, rewinds to position 0 and reads it back with the test's class
     * loader, so the row classes can be found. The test fails on an empty list, so the check is
     * never vacuous. Every public non-static field is then compared item by item, and a failure
     * names the key and the field.
     */
    private static void sameAfterParcel(Bundle b, String key) throws IllegalAccessException {
        Parcel p = Parcel.obtain();
        p.writeBundle(b);
        p.setDataPosition(0);
        List<?> sent = b.getParcelableArrayList(key), got = p.readBundle(ToGoAndVoyagesTest.class.getClassLoader()).getParcelableArrayList(key);
        // The Parcel goes back to the pool only after the copy has been read.
        p.recycle();
        assertFalse(sent.isEmpty());
        assertEquals(sent.size(), got.size());
        for (int i = 0; i < sent.size(); i++)
            for (Field f : sent.get(i).getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) assertEquals(key + "." + f.getName(), f.get(sent.get(i)), f.get(got.get(i)));
    }

    // Every row type comes back whole from a parcel of the page arguments or intent extras that carry it.
    @Test
    public void rowsSurviveParcelsOfTheirIntentsAndPages() throws Exception {
        // Covers each key that carries rows: the list pages' items, a voyage intent's values, the
        // vessel report's values, and the load rate values and points.
        sameAfterParcel(page(_main, 3, ToGoList.class).getArguments(), "items");
        VoyageList voyages = page(_main, 4, VoyageList.class);
        sameAfterParcel(voyages.getArguments(), "items");
        sameAfterParcel(tap(voyages, 0).getExtras(), "values");
        ToGoActivity a = openVessel(0);
        sameAfterParcel(page(a, 2, ToGoFragmentReport.class).getArguments(), "values");
        Bundle rates = page(a, 3, ToGoFragmentLoadRates.class).getArguments();
        sameAfterParcel(rates, "values");
        sameAfterParcel(rates, "vessel_load_rate_points");
    }
}
