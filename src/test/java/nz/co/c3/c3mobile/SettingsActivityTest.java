/*
 * Drives the settings screen, impersonation and saved logins in Robolectric against a DataService
 * that StandIn starts fresh for each test and tearDown stops. Each test signs in through
 * StandIn.signIn, opens MainActivity or SettingsActivity and acts on views. It then reads back
 * what the app persisted: AuthenticationResult.load() for the login, RefreshHelper for intervals
 * and the last refresh time, and CartInNow for the branch chart categories. Network work runs on
 * real threads, so each step that depends on it goes through StandIn.waitFor, which idles the main
 * looper until a condition holds.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import dataservice.DataService;
import nz.co.c3.c3mobile.charts.data.CartInNow;
import nz.co.c3.c3mobile.helpers.ImpersonationHelper;
import nz.co.c3.c3mobile.helpers.RefreshHelper;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.Database;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * One test replaces this with a service that has a short token lifetime, so tearDown always
     * stops whichever instance is current.
     */
    private DataService _service;
    /**
     * Context passed to RefreshHelper to read and write the refresh settings.
     */
    private final Application _app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // StandIn.start also sets the service URL system property to the new port, so the app in
        // this test talks to this instance.
        _service = StandIn.start();
    }

    @After
    public void tearDown() {
        _service.stop();
    }

    /**
     * Builds SettingsActivity from the intent MainActivity actually started on the menu click, so
     * it receives the same extras as in the app.
     */
    private SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Pausing and resuming MainActivity is what starts the refresh here. The wait passes only on a
     * non-zero last refresh time, so callers reset that time to zero first, as impersonation does.
     * The branch categories then tell whose data was loaded: the assertions expect Auckland to be
     * absent while the clerk is impersonated and present for the manager.
     */
    private boolean refreshedHasAuckland(ActivityController<MainActivity> main) {
        main.pause().resume();
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_app) != 0);
        return Arrays.asList(new CartInNow().volumesForBranches().getStringArray("categories")).contains("Auckland");
    }

    /**
     * Waits for the first refresh before opening settings, so the spinners show stored values
     * rather than a screen opened mid-refresh.
     */
    @Test // Settings keeps intervals by position; manager impersonates clerk (clerk's data), then stops
    public void settingsSaveIntervalsAndImpersonate() {
        StandIn.signIn("manager", "secret");
        StandIn.onWifi();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_app) != 0);
        SettingsActivity settings = openSettings(main.get());
        Spinner wifi = settings.findViewById(R.id.spinnerWifi), cellular = settings.findViewById(R.id.spinnerCellular);
        // The cellular spinner offers one entry per RefreshHelper.options element.
        assertEquals(RefreshHelper.options.length, cellular.getCount());
        assertEquals("15 Minutes", wifi.getSelectedItem().toString());
        assertEquals("Never", cellular.getSelectedItem().toString());
        // Positions, not labels, are stored: selecting position 5 reads back as 5 from
        // getWifiRefresh, and position 2 as 2 from getCellularRefresh.
        wifi.setSelection(5);
        cellular.setSelection(2);
        // Runs the queued selection callbacks on the main looper before the stored values are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, RefreshHelper.getWifiRefresh(_app));
        assertEquals(2, RefreshHelper.getCellularRefresh(_app));

        ((EditText) settings.findViewById(R.id.editTextImpersonate)).setText("clerk");
        settings.findViewById(R.id.buttonImpersonate).performClick();
        // A successful impersonation finishes the settings screen, so finishing is the signal to
        // wait for.
        StandIn.waitFor(settings::isFinishing);
        assertEquals("clerk", AuthenticationResult.load().impersonateUserName);
        // Impersonating clears the last refresh time to 0, which lets refreshedHasAuckland wait
        // for a new refresh under the clerk.
        assertEquals(0, RefreshHelper.getLastRefresh(_app));
        assertFalse(refreshedHasAuckland(main));

        settings = openSettings(main.get());
        // The Wi-Fi interval chosen earlier is still selected on a newly built screen, and the
        // button now offers to stop impersonating.
        assertEquals(5, ((Spinner) settings.findViewById(R.id.spinnerWifi)).getSelectedItemPosition());
        Button button = settings.findViewById(R.id.buttonImpersonate);
        assertEquals("Stop Impersonating", button.getText().toString());
        button.performClick();
        StandIn.waitFor(settings::isFinishing);
        // Stopping leaves the name as an empty string, not null.
        assertEquals("", AuthenticationResult.load().impersonateUserName);
        assertTrue(refreshedHasAuckland(main));
    }

    @Test // a refused impersonation keeps the screen open on the name field; a clerk sees no row
    public void refusedImpersonationAndNoPermission() {
        StandIn.signIn("manager", "secret");
        // Built directly with no intent, unlike openSettings, since this test needs no
        // MainActivity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText name = settings.findViewById(R.id.editTextImpersonate);
        name.setText("nobody");
        // Confirms the field has no focus before the click, so focus afterwards can only come from
        // the refusal handling.
        assertFalse(name.hasFocus());
        settings.findViewById(R.id.buttonImpersonate).performClick();
        // Focus returning to the name field is the only sign the refused request has completed.
        // The screen stays open and no impersonation name is stored.
        StandIn.waitFor(name::hasFocus);
        assertFalse(settings.isFinishing());
        assertEquals("", AuthenticationResult.load().impersonateUserName);

        // Clears the stored database before signing in as clerk, so nothing from the manager's
        // login carries over.
        Database.getInstance().factoryReset();
        StandIn.signIn("clerk", "password");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A user whose login lacks the impersonate permission gets the whole impersonation row
        // hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.linearLayoutImpersonate).getVisibility());
    }

    @Test // after a silent re-login, a refused impersonation keeps the user signed in with the data
    public void refusedImpersonationAfterSilentReloginKeepsLogin() throws Exception {
        // Restarts the service with a 1000 ms token lifetime. The 1100 ms sleep lets the manager's
        // token expire, so the refresh must sign in again without the user.
        _service.stop();
        _service = StandIn.start(StandIn.DATA, 1000);
        StandIn.signIn("manager", "secret");
        Thread.sleep(1100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        StandIn.waitFor(() -> RefreshHelper.getLastRefresh(_app) != 0);
        SettingsActivity settings = openSettings(main);
        EditText name = settings.findViewById(R.id.editTextImpersonate);
        name.setText("nobody");
        settings.findViewById(R.id.buttonImpersonate).performClick();
        StandIn.waitFor(name::hasFocus);
        assertFalse(settings.isFinishing());
        // After the refusal the stored login is still the manager's, the branch data is still
        // loaded and MainActivity has started no other screen.
        assertEquals("manager", AuthenticationResult.load().username);
        assertTrue(Arrays.asList(new CartInNow().volumesForBranches().getStringArray("categories")).contains("Auckland"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test // save/load keeps of the permissions only the impersonate flag, which ImpersonationHelper reads (false with no login)
    public void savedLoginKeepsOnlyImpersonatePermission() {
        StandIn.signIn("manager", "secret");
        AuthenticationResult ar = AuthenticationResult.load();
        // A saved manager login keeps exactly one permission, along with the password and a token.
        assertEquals(Arrays.asList("C3MOBILE_IMPERSONATE"), ar.permissions);
        assertEquals("secret", ar.password);
        assertNotNull(ar.token);
        assertTrue(ImpersonationHelper.canImpersonate(_app));
        // Replacing the only permission with another name and saving drops it on reload, which
        // turns canImpersonate off.
        ar.permissions.set(0, "C3MOBILE_VIEW");
        ar.save();
        assertTrue(AuthenticationResult.load().permissions.isEmpty());
        assertFalse(ImpersonationHelper.canImpersonate(_app));
        // Deleting every settings row removes the saved login, and canImpersonate still answers
        // false.
        Database.getInstance().delete("settings", null, null);
        assertFalse(ImpersonationHelper.canImpersonate(_app));
    }

    @Test // only a third param sends ImpersonateUserName: clerk is refused with it, signs in without
    public void authenticateImpersonatesOnlyWithThreeParams() throws Exception {
        StandIn.signIn("manager", "secret");
        // The third argument asks to impersonate viewer while signing in as clerk; the request is
        // refused, returns false and leaves the manager's login stored.
        assertFalse(new AuthenticateTask(_app).execute("clerk", "password", "viewer").get());
        assertEquals("manager", AuthenticationResult.load().username);
        // With two arguments the clerk signs in normally and the stored impersonation name is
        // empty.
        assertTrue(new AuthenticateTask(_app).execute("clerk", "password").get());
        assertEquals("clerk", AuthenticationResult.load().username);
        assertEquals("", AuthenticationResult.load().impersonateUserName);
        // The manager may impersonate, so the same third argument now succeeds and is stored.
        assertTrue(new AuthenticateTask(_app).execute("manager", "secret", "viewer").get());
        assertEquals("viewer", AuthenticationResult.load().impersonateUserName);
    }
}
