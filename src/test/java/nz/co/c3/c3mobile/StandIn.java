package nz.co.c3.c3mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import dataservice.DataService;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.Database;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;

/**
 * Test helper: starts the stand-in data service on a free port, points the app at it, signs in
 * through the app's AuthenticateTask and waits for the app's background tasks.
 */
public class StandIn {

    public static final String DATA = DataService.DEFAULT_DATA_FILE;

    public static DataService start() {
        return start(DATA, DataService.DEFAULT_TOKEN_LIFETIME_MILLIS);
    }

    public static DataService start(String dataFile, long tokenLifetimeMillis) {
        DataService service = new DataService(dataFile, tokenLifetimeMillis);
        int port = service.start(0);
        System.setProperty("c3mobile.service.url", "http://127.0.0.1:" + port + DataService.PATH);
        return service;
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Stores a login as LoginActivity does, through the app's own task and the stand-in. */
    public static void signIn(String username, String password) {
        Database.getInstance().open(RuntimeEnvironment.getApplication());
        // As MainActivity does on a first start, so that its own check keeps the login.
        if (!Database.getInstance().dbUpToDate()) Database.getInstance().UpdateDatabase();
        Database.getInstance().delete("settings", null, null);
        new AuthenticateTask(RuntimeEnvironment.getApplication()).execute(username, password);
        waitFor(() -> AuthenticationResult.load() != null);
    }

    /** The device is on Wi-Fi, so the Wi-Fi refresh interval applies. */
    public static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
