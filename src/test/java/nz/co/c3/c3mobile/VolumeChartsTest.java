/*
 * Checks MainActivity's three volume chart pages in portrait and landscape, and the drill-down
 * screens a double tap on a bar opens. setUp signs in, waits for the first refresh and keeps the
 * pager for page. drill draws a chart, taps it twice at one point, then either asserts nothing
 * started or checks the started intent and builds the next level from it. turn changes
 * Robolectric's qualifiers and hands the new configuration to MainActivity. The last test serves
 * altered figures from a second service and refreshes.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import dataservice.DataService;
import nz.co.c3.c3mobile.charts.LandscapeBarChart;
import nz.co.c3.c3mobile.charts.PortraitBarChart;
import nz.co.c3.c3mobile.helpers.RefreshHelper;

@RunWith(RobolectricTestRunner.class)
public class VolumeChartsTest {

    private DataService _service;
    /**
     * Set only by the refresh test; tearDown stops it when present.
     */
    private DataService _other;
    private MainActivity _main;
    private ViewPager _pager;

    @Before
    public void setUp() {
        _service = StandIn.start();
        StandIn.signIn("manager", "secret");
        StandIn.onWifi();
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_main) > 0);
        _pager = (ViewPager) _main.findViewById(R.id.pager);
    }

    @After
    public void tearDown() {
        _service.stop();
        if (_other != null) _other.stop();
    }

    /**
     * Moves without smooth scrolling and idles, then asks the adapter for the item at i once the
     * pager has settled on it.
     */
    private Fragment page(int i) {
        _pager.setCurrentItem(i, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment) _pager.getAdapter().instantiateItem(_pager, i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Passing a null class asserts the taps start nothing. Otherwise it checks the started class
     * and the categories and values extras, builds that screen and checks its title.
     */
    private Activity drill(Activity from, View chart, int x, int y, Class<? extends Activity> cls, String title, String[] categories, double... values) {
        // The chart is drawn once at 480x480 before it is touched, so the tap coordinates fall on
        // a drawn chart.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Two down-and-up pairs 100 ms apart, each up 10 ms after its down, make the double tap.
        for (long d : new long[] {0, 100}) {
            chart.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d, MotionEvent.ACTION_DOWN, x, y, 0));
            chart.dispatchTouchEvent(MotionEvent.obtain(t + d, t + d + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (cls == null) {
            assertNull(next);
            return null;
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertArrayEquals(categories, next.getStringArrayExtra("categories"));
        assertArrayEquals(values, next.getDoubleArrayExtra("values"), 1e-9);
        Activity level = Robolectric.buildActivity(cls, next).setup().get();
        assertEquals(title, text(level.getWindow().getDecorView(), R.id.textview_title));
        return level;
    }

    private void turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Setting qualifiers alone does not notify the activity, so the new configuration is
        // passed by hand. Idling then lets the rebuilt pages attach.
        _main.onConfigurationChanged(_main.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPortraitPages() {
        // Row i holds page i's values for Tauranga, Auckland and Napier.
        double[][] volumes = {{104.825, 79.475, 47.85}, {1569.05, 820.775, 677.175}, {5156, 2429.05, 1942.74}};
        for (int i = 2; i >= 0; i--) {
            Fragment f = page(i);
            assertTrue(f instanceof PortraitBarChart);
            assertEquals("Volume By Branch", text(f.getView(), R.id.textview_sub_title));
            assertArrayEquals(new String[] {"Tauranga", "Auckland", "Napier"}, f.getArguments().getStringArray("categories"));
            assertArrayEquals(volumes[i], f.getArguments().getDoubleArray("values"), 1e-9);
        }
    }

    // Five pages, volume by branch; double-taps drill to species/grade, then length, then stop.
    @Test
    public void portraitVolumeByBranchDrillsToSpeciesGradeThenLength() {
        String[] titles = {"Cart In Today", "Cart In 7 Days", "Wharf Storage", "To Go", "Voyages"};
        assertEquals(5, _pager.getAdapter().getCount());
        for (int i = 0; i < 5; i++) assertEquals(titles[i], _pager.getAdapter().getPageTitle(i));
        assertPortraitPages();

        View chart = page(0).getView().findViewById(R.id.bar_chart_horizontal);
        // Tapping near the top at (100, 40) hits Tauranga. Its species and grade values add up to
        // the bar: 38.4 + 31.25 + 22.875 + 12.3 = 104.825.
        Activity level1 = drill(_main, chart, 100, 40, PortraitDrillDownActivity.class, "Cart In Today / Tauranga",
                new String[] {"RAD A", "RAD K", "RAD KI", "DF S"}, 38.4, 31.25, 22.875, 12.3);
        // y = 140 hits the second bar, RAD K, whose single length carries all 31.25.
        Activity level2 = drill(level1, level1.findViewById(R.id.bar_chart_horizontal), 100, 140, PortraitDrillDownActivity.class,
                "Cart In Today / Tauranga / RAD K", new String[] {"5.9"}, 31.25);
        // At the length level a double tap opens nothing more.
        drill(level2, level2.findViewById(R.id.bar_chart_horizontal), 100, 40, null, null, null);
    }

    // Turned, the pages show volume by sub supplier and drill through LandscapeDrillDownActivity; turned back, by branch.
    @Test
    public void landscapeVolumeBySubSupplierDrillsDownAndTurnsBack() {
        turn("+land");
        for (int i = 2; i >= 0; i--) {
            Fragment f = page(i);
            assertTrue(f instanceof LandscapeBarChart);
            assertEquals("Volume By Sub Supplier", text(f.getView(), R.id.textview_sub_title));
        }
        Fragment f = page(0);
        // The eight sub supplier values add up to 232.15, the same total as the three portrait
        // branch values 104.825 + 79.475 + 47.85.
        assertArrayEquals(new String[] {"HBF-GWA", "HBF-TUT", "KFL-KAI", "KFL-TAR", "NTF-DAR", "NTF-WAR", "PFO-KAI", "PFO-ROT"},
                f.getArguments().getStringArray("categories"));
        assertArrayEquals(new double[] {27.9, 19.95, 38.4, 31.25, 45.15, 24.6, 9.725, 35.175}, f.getArguments().getDoubleArray("values"), 1e-9);

        // x = 441 hits the last bar, PFO-ROT. Its drill values 12.3 + 22.875 give its 35.175.
        Activity level1 = drill(_main, f.getView().findViewById(R.id.bar_chart_vertical), 441, 200, LandscapeDrillDownActivity.class,
                "Cart In Today / PFO-ROT", new String[] {"DF S", "RAD KI"}, 12.3, 22.875);
        // x = 210 hits the second bar, RAD KI, whose single length holds its 22.875.
        Activity level2 = drill(level1, level1.findViewById(R.id.bar_chart_vertical), 210, 200, LandscapeDrillDownActivity.class,
                "Cart In Today / PFO-ROT / RAD KI", new String[] {"3.9"}, 22.875);
        drill(level2, level2.findViewById(R.id.bar_chart_vertical), 80, 200, null, null, null);

        turn("+port");
        assertPortraitPages();
    }

    // A second refresh with other figures rebuilds the pages with the new figures.
    @Test
    public void secondRefreshShowsTheNewFigures() throws Exception {
        Path data = Files.createTempFile("data", ".txt");
        // Copies the default data with one figure raised by exactly 100, so the first branch on
        // page 0 should move from 104.825 to 204.825.
        Files.write(data, new String(Files.readAllBytes(Paths.get(StandIn.DATA)), "UTF-8")
                .replace("|24|38.400", "|24|138.400").getBytes("UTF-8"));
        // Starting the second service repoints the app's service URL at it, so signing in again
        // gets a login from that service.
        _other = StandIn.start(data.toString(), 60000);
        StandIn.signIn("manager", "secret");
        // Clears the last refresh time, so the wait below passes only once the new refresh has
        // finished.
        RefreshHelper.setLastRefresh(_main, 0);
        shadowOf(_main).clickMenuItem(R.id.action_refresh);
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_main) > 0);
        assertArrayEquals(new double[] {204.825, 79.475, 47.85}, page(0).getArguments().getDoubleArray("values"), 1e-9);
    }
}
