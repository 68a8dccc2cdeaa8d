/*
 * Checks when RefreshHelper.isDueRefresh reports a refresh as due, using the interval setting of
 * whichever network is active and the stored last-refresh time.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nz.co.c3.c3mobile.helpers.RefreshHelper;

@RunWith(RobolectricTestRunner.class)
public class RefreshHelperTest {

    /**
     * The long literal keeps products such as 16 * MINUTE in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    // A refresh is due once the active network's interval has passed: cellular (default Never), Wi-Fi (default 15 minutes).
    @Test
    public void dueAfterTheActiveNetworksInterval() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // With default settings (cellular Never) and no recorded refresh, nothing is due.
        assertFalse(RefreshHelper.isDueRefresh(context));
        // With cellular setting 1, a refresh 4 minutes ago is not yet due and one 6 minutes ago
        // is, so that setting's interval lies between the two.
        RefreshHelper.setCellularRefresh(context, 1);
        RefreshHelper.setLastRefresh(context, now - 4 * MINUTE);
        assertFalse(RefreshHelper.isDueRefresh(context));
        RefreshHelper.setLastRefresh(context, now - 6 * MINUTE);
        assertTrue(RefreshHelper.isDueRefresh(context));

        // Once on Wi-Fi the Wi-Fi interval applies instead: 6 minutes ago is not due under the
        // 15-minute default, 16 minutes ago is, and Wi-Fi setting 0 turns refreshing off.
        StandIn.onWifi();
        assertFalse(RefreshHelper.isDueRefresh(context));
        RefreshHelper.setLastRefresh(context, now - 16 * MINUTE);
        assertTrue(RefreshHelper.isDueRefresh(context));
        RefreshHelper.setWifiRefresh(context, 0);
        assertFalse(RefreshHelper.isDueRefresh(context));
    }
}
