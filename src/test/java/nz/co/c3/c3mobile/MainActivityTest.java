/*
 * Drives MainActivity's login, refresh and logout paths against the DataService from
 * StandIn.start(), and parses hand-built GetData replies into the Database singleton. setUp starts
 * a service before every test and tearDown stops whichever one the service field holds, including
 * a replacement started by a test. start() builds MainActivity and captures its login request in
 * main and loginIntent, which a test later uses to feed the login result back. assertRefreshed
 * waits for RefreshHelper's last-refresh time to advance, then checks every table's row count and
 * the first chart page's data. TABLES and ROWS must stay in step with the data the service
 * returns.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

import dataservice.DataService;
import nz.co.c3.c3mobile.helpers.RefreshHelper;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.Database;
import nz.co.c3.c3mobile.parsers.GetDataParser;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TABLES[i] and ROWS[i] pair up: after a full refresh, table i must hold ROWS[i] rows.
     */
    private static final String[] TABLES = {"cartinnow", "cartin7days", "wharfstorage", "togo", "voyages", "loadrategang", "loadratevessel"};
    private static final int[] ROWS = {9, 11, 10, 12, 8, 12, 24};

    private DataService service;
    private MainActivity main;
    private IntentForResult loginIntent;

    @Before
    public void setUp() throws Exception {
        service = StandIn.start();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * With no stored login, MainActivity must start LoginActivity for result; the intent is kept
     * so a test can hand the login's result back to main.
     */
    private LoginActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loginIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), loginIntent.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, loginIntent.intent).setup().get();
    }

    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.editTextUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Table names are concatenated into the SQL, so only the fixed names from TABLES are passed
     * in.
     */
    private static int rows(String table) {
        Cursor c = Database.getInstance().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int rows = c.getInt(0);
        c.close();
        return rows;
    }

    /**
     * instantiateItem returns the page-0 fragment, and its arguments carry the chart's categories
     * and values arrays.
     */
    private static Bundle firstPage(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getArguments();
    }

    /**
     * Polling on the last-refresh time rather than a fixed sleep waits out the asynchronous
     * refresh; the 0.0005 delta allows for double rounding in the chart values.
     */
    private static void assertRefreshed(MainActivity main, long after) {
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(main) > after);
        for (int i = 0; i < TABLES.length; i++) assertEquals(TABLES[i], ROWS[i], rows(TABLES[i]));
        assertArrayEquals(new String[] {"Tauranga", "Auckland", "Napier"}, firstPage(main).getStringArray("categories"));
        assertArrayEquals(new double[] {104.825, 79.475, 47.85}, firstPage(main).getDoubleArray("values"), 0.0005);
    }

    /**
     * A null time becomes an i:nil element, which the parser has to handle separately from a time
     * it cannot parse.
     */
    private static String point(String loadRate, String time) {
        return "<b:DataVesselDataPoint><b:LoadRate>" + loadRate + "</b:LoadRate>"
                + (time == null ? "<b:Time i:nil=\"true\"/>" : "<b:Time>" + time + "</b:Time>")
                + "<b:LoadRateTrend>1</b:LoadRateTrend></b:DataVesselDataPoint>";
    }

    /** Parses a GetData reply of one vessel's load-rate points and one voyage. */
    private static void parseLoadRates(String... points) throws Exception {
        // The parser writes into the Database singleton, so it is opened and brought up to date
        // before parsing.
        Database.getInstance().open(RuntimeEnvironment.getApplication());
        Database.getInstance().UpdateDatabase();
        String reply = "<s:Envelope><s:Body><GetDataResponse><GetDataResult><a:LoadRateVesselDataPoints>"
                + "<b:DataLoadRateVesselDataPoints><b:BranchCode>TGA</b:BranchCode><b:LoadRatePoints>"
                + String.join("", points) + "</b:LoadRatePoints><b:VesselCode>PST</b:VesselCode>"
                + "</b:DataLoadRateVesselDataPoints></a:LoadRateVesselDataPoints><a:VesselSummary>"
                + "<b:DataVesselSummary><b:VoyageCode>V1</b:VoyageCode></b:DataVesselSummary></a:VesselSummary>"
                + "</GetDataResult></GetDataResponse></s:Body></s:Envelope>";
        new GetDataParser().parse(new ByteArrayInputStream(reply.getBytes("UTF-8")));
    }

    // Load-rate points with a bad or no time are left out; the rest of the reply is read.
    @Test
    public void loadRatePointsWithoutTimeAreLeftOut() throws Exception {
        // Of three points, "soon" is not a valid time and the second has a nil time, so only load
        // rate 3 is kept, and it reads back as the double 3.0.
        parseLoadRates(point("1", "soon"), point("2", null), point("3", "2024-05-14T09:00:00"));
        Cursor c = Database.getInstance().rawQuery("SELECT branchCode, vesselCode, loadRate FROM loadratevessel", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("TGA PST 3.0", c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2));
        c.close();
        // Dropping points does not abort the reply: the single vessel summary is still stored as
        // one voyage row.
        assertEquals(1, rows("voyages"));
    }

    // A save that fails part way leaves no transaction open, so another thread can still write.
    @Test
    public void failedSaveReleasesTheDatabase() throws Exception {
        // The second point's load rate makes the save throw SQLiteException after the first point
        // has been written.
        assertThrows(SQLiteException.class, () -> parseLoadRates(point("2", "2024-05-14T09:00:00"), point("NaN", "2024-05-14T09:30:00")));
        // The delete from a second thread would block if the failed save had left its transaction
        // open; the thread is a daemon so a blocked writer cannot hold the JVM, and after a
        // 5-second join it must have ended.
        Thread writer = new Thread(() -> Database.getInstance().delete("togo", null, null));
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
    }

    @Test
    public void startWithoutStoredLoginOpensLogin() {
        // start() itself asserts that the login screen was requested.
        start();
    }

    // A right login is stored, RESULT_OK reaches main, a refresh follows; the username is kept.
    @Test
    public void signInStoresLoginAndRefreshes() {
        StandIn.onWifi();
        LoginActivity login = start();
        logIn(login, "manager", "secret");
        StandIn.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("manager", AuthenticationResult.load().username);
        // Robolectric does not return the result to the caller on its own, so the test delivers
        // RESULT_OK to main, which should then refresh.
        shadowOf(main).receiveResult(loginIntent.intent, Activity.RESULT_OK, null);
        assertRefreshed(main, 0);

        // A new login screen pre-fills the username kept from the earlier sign-in.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("manager", ((EditText) next.findViewById(R.id.editTextUsername)).getText().toString());
    }

    // A wrong password shows the message and stores nothing; back does not leave the login screen.
    @Test
    public void wrongPasswordShowsMessage() {
        LoginActivity login = start();
        logIn(login, "manager", "wrong");
        TextView failures = (TextView) login.findViewById(R.id.textViewFailures);
        StandIn.waitFor(failures::isShown);
        assertEquals("Could not login you in...", failures.getText().toString());
        // A failed login must leave no stored AuthenticationResult.
        assertNull(AuthenticationResult.load());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(login.isFinishing());
    }

    // The Refresh action fills the tables and redraws the pages; so does a resume once due.
    @Test
    public void refreshFromActionAndWhenDueOnResume() {
        StandIn.signIn("manager", "secret");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Before any refresh the first page has no chart categories.
        assertNull(firstPage(main).getStringArray("categories"));
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertRefreshed(main, 0);

        for (String table : TABLES) Database.getInstance().delete(table, null, null);
        // Sixteen minutes is past the 15-minute Wi-Fi default checked in RefreshHelperTest, so the
        // pause and resume on Wi-Fi should start a refresh; the tables are emptied first so the
        // row counts prove they were filled again.
        long stale = System.currentTimeMillis() - 16 * 60 * 1000;
        RefreshHelper.setLastRefresh(main, stale);
        StandIn.onWifi();
        controller.pause().resume();
        assertRefreshed(main, stale);
    }

    // With no service the refresh shows the dialog and keeps the old refresh time.
    @Test
    public void refreshWithoutServiceShowsDialog() {
        StandIn.signIn("manager", "secret");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service stops after setup, so only the refresh request fails.
        service.stop();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Cannot refresh your data right now. Please check your network connection.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A last-refresh time of 0 means none has been recorded; a failed refresh must not record
        // one.
        assertEquals(0, RefreshHelper.getLastRefresh(main));
    }

    // An expired token leads to a silent login with the stored credentials, then the data.
    @Test
    public void expiredTokenSignsInAgainThenRefreshes() throws Exception {
        service.stop();
        // Stored credentials are used after the 1100 ms sleep, which outlasts the 1000 given to
        // StandIn.start; the refresh must get a new token without starting the login screen.
        service = StandIn.start(StandIn.DATA, 1000);
        StandIn.signIn("manager", "secret");
        String token = AuthenticationResult.load().token;
        Thread.sleep(1100);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        assertRefreshed(main, 0);
        assertNotEquals(token, AuthenticationResult.load().token);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // Logout wipes the tables, the login and the refresh settings, and leads back to login.
    @Test
    public void logoutWipesDataAndReturnsToLogin() {
        StandIn.signIn("manager", "secret");
        StandIn.onWifi();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertRefreshed(main, 0);
        // Setting the Wi-Fi interval to 1 first shows that logout resets it: afterwards
        // getWifiRefresh reads 3 again.
        RefreshHelper.setWifiRefresh(main, 1);
        shadowOf(main).clickMenuItem(R.id.action_logout);

        for (String table : TABLES) assertEquals(table, 0, rows(table));
        assertNull(AuthenticationResult.load());
        assertEquals(0, RefreshHelper.getLastRefresh(main));
        assertEquals(3, RefreshHelper.getWifiRefresh(main));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The restart intent carries exactly FLAG_ACTIVITY_CLEAR_TOP, and a MainActivity built
        // from it finds no login and starts LoginActivity.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
