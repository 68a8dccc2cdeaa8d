/*
 * Drives SearchActivity against the DataService from StandIn.start(): typing a query, scanning a
 * code, switching between ticket and docket modes, and following rows into DocketActivity and
 * LogActivity. open() builds the activity and keeps it and its search box in _search and _text,
 * which search(), rows() and emailVisible() all use, so open() must run first in each test.
 * search() submits through the keyboard action and waits for the progress bar to be hidden,
 * because the search finishes asynchronously. Each test signs in first, and setUp and tearDown
 * start and stop one service around it.
 */
package nz.co.c3.c3mobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import dataservice.DataService;
import nz.co.c3.c3mobile.adapter.SearchAdapter;
import nz.co.c3.c3mobile.model.AuthenticationResult;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private DataService _service;
    private SearchActivity _search;
    private EditText _text;

    @Before
    public void setUp() {
        _service = StandIn.start();
    }

    @After
    public void tearDown() {
        _service.stop();
    }

    /**
     * The intent may be null, as most tests open the search screen directly rather than from Main.
     */
    private void open(Intent intent) {
        _search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        _text = (EditText) _search.findViewById(R.id.editTextSearch);
    }

    /**
     * Waiting on the progress bar going GONE relies on it being hidden again once the search ends,
     * on both success and failure.
     */
    private void search(String query) {
        _text.setText(query);
        _text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIn.waitFor(() -> _search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * The adapter's items are the row labels, ticket numbers in log mode and docket numbers in
     * docket mode.
     */
    private List<String> rows() {
        ListAdapter adapter = ((ListView) _search.findViewById(R.id.listView)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
        return rows;
    }

    private boolean emailVisible() {
        // A PopupMenu supplies a real Menu to run the activity's create and prepare steps on, so
        // Email visibility reflects the current rows.
        Menu menu = new PopupMenu(_search, _text).getMenu();
        _search.onCreateOptionsMenu(menu);
        _search.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_email).isVisible();
    }

    private static String cell(ListView list, int position, int id) {
        // Each call inflates a fresh row view, so the text read is what the adapter binds for that
        // position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static ListView page(DocketActivity docket, int position) {
        // The docket screen's fragments are its pages, in order: details at 0, logs at 1.
        return ((ListFragment) docket.getSupportFragmentManager().getFragments().get(position)).getListView();
    }

    // from Main's Search action, ticket rows, then docket rows
    @Test
    public void searchFromMainListsTicketsThenDockets() {
        StandIn.signIn("manager", "secret");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        open(shadowOf(main).getNextStartedActivity());
        // A lowercase "t100" still lists the T tickets, so matching ignores case; switching to
        // docket mode and searching "D500" then lists three dockets.
        search("t100");
        assertEquals(asList("T1001", "T1002", "T1003", "T1004", "T1005", "T1006", "T1007", "T1008", "T1009"), rows());
        _search.findViewById(R.id.buttonSearchDockets).performClick();
        search("D500");
        assertEquals(asList("D50001", "D50002", "D50013"), rows());
    }

    // zxing scan for Code 128 / Data Matrix is searched; a cancel changes nothing
    @Test
    public void scannedCodeIsSearchedCancelChangesNothing() {
        StandIn.signIn("clerk", "password");
        open(null);
        _search.findViewById(R.id.buttonScanBarcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(_search).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scan starts zxing's CaptureActivity for result, limited to Code 128 and Data Matrix,
        // under IntentIntegrator's request code.
        assertEquals("CODE_128,DATA_MATRIX", scan.intent.getStringExtra("SCAN_FORMATS"));
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        shadowOf(_search).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "T1004").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        // A scan result is put in the search box and searched asynchronously, so the test waits
        // for rows to appear.
        StandIn.waitFor(() -> rows().size() > 0);
        assertEquals("T1004", _text.getText().toString());
        assertEquals(asList("T1004"), rows());
        _search.findViewById(R.id.buttonScanBarcode).performClick();
        scan = shadowOf(_search).getNextStartedActivityForResult();
        // A cancelled scan must not start a search: the progress bar stays hidden and the earlier
        // text and rows remain.
        shadowOf(_search).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, _search.findViewById(R.id.progressBar).getVisibility());
        assertEquals("T1004", _text.getText().toString());
        assertEquals(asList("T1004"), rows());
    }

    // log-mode tap opens the matching docket's pages, a log tap its details, up goes back
    @Test
    public void tappedLogOpensItsDocketThenTheLog() {
        StandIn.signIn("manager", "secret");
        open(null);
        search("T100");
        ((ListView) _search.findViewById(R.id.listView)).performItemClick(null, 3, 3);
        DocketActivity docket = Robolectric.buildActivity(DocketActivity.class,
                shadowOf(_search).getNextStartedActivity()).setup().get();
        ListView details = page(docket, 0);
        // Row 3 is T1004, whose docket D50002 has 27 detail rows, with the docket number first,
        // and two logs, T1004 and T1005.
        assertEquals(27, details.getAdapter().getCount());
        assertEquals("Docket Number", cell(details, 0, R.id.textViewName));
        assertEquals("D50002", cell(details, 0, R.id.textViewValue));
        ListView logs = page(docket, 1);
        assertEquals(2, logs.getAdapter().getCount());
        assertEquals("T1004", cell(logs, 0, R.id.textViewName));
        // The load value is shown to three decimal places.
        assertEquals("0.418", cell(logs, 0, R.id.textViewValue));
        // The ticket that was tapped is highlighted yellow on the logs page; other log rows get no
        // colour background.
        assertEquals(Color.YELLOW, ((ColorDrawable) logs.getAdapter().getView(0, null, logs).getBackground()).getColor());
        assertFalse(logs.getAdapter().getView(1, null, logs).getBackground() instanceof ColorDrawable);
        logs.performItemClick(null, 1, 1);
        LogActivity log = Robolectric.buildActivity(LogActivity.class,
                shadowOf(docket).getNextStartedActivity()).setup().get();
        ListView fields = (ListView) log.findViewById(android.R.id.list);
        // Tapping the second log opens LogActivity with 18 fields, the first being the ticket
        // number T1005; Up finishes each screen in turn.
        assertEquals(18, fields.getAdapter().getCount());
        assertEquals("T1005", cell(fields, 0, R.id.textViewValue));
        shadowOf(log).clickMenuItem(android.R.id.home);
        assertTrue(log.isFinishing());
        shadowOf(docket).clickMenuItem(android.R.id.home);
        assertTrue(docket.isFinishing());
    }

    // under 4 characters does nothing, no match shows empty, Email only with rows, mode switch clears
    @Test
    public void shortTextNoMatchEmailAndModeSwitch() {
        StandIn.signIn("manager", "secret");
        open(null);
        // Three characters is below the four-character minimum, so no search starts and the
        // adapter still holds no result.
        _text.setText("T10");
        _text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, _search.findViewById(R.id.progressBar).getVisibility());
        assertNull(((SearchAdapter) ((ListView) _search.findViewById(R.id.listView)).getAdapter()).getSearchResult());
        search("X999");
        assertEquals(View.VISIBLE, _search.findViewById(R.id.empty).getVisibility());
        assertFalse(emailVisible());
        // "1010" with no prefix still finds T1010, and Email is shown only while rows are listed.
        search("1010");
        assertEquals(asList("T1010"), rows());
        assertEquals(View.GONE, _search.findViewById(R.id.empty).getVisibility());
        assertTrue(emailVisible());
        Button logs = (Button) _search.findViewById(R.id.buttonSearchLogs);
        Button dockets = (Button) _search.findViewById(R.id.buttonSearchDockets);
        dockets.performClick();
        assertEquals("Docket number", _text.getHint().toString());
        // The active mode button's text is opaque white and the other's is white at half alpha
        // (0x80); switching mode clears the text and rows and hides Email.
        assertEquals(0xFFFFFFFF, dockets.getCurrentTextColor());
        assertEquals(0x80FFFFFF, logs.getCurrentTextColor());
        assertEquals("", _text.getText().toString());
        assertEquals(0, rows().size());
        assertFalse(emailVisible());
        logs.performClick();
        assertEquals("Ticket number", _text.getHint().toString());
        assertEquals(0xFFFFFFFF, logs.getCurrentTextColor());
    }

    // a non-200 reply shows SearchTask's message in the dialog
    @Test
    public void failedSearchShowsTheTaskMessage() {
        StandIn.signIn("manager", "secret");
        open(null);
        // Appending "x" to the service URL system property makes the request fail, and the dialog
        // shows SearchTask's message with status 500.
        System.setProperty("c3mobile.service.url", System.getProperty("c3mobile.service.url") + "x");
        search("T1004");
        assertEquals("There was a problem completing your search [500]",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failure the scan button is visible again.
        assertEquals(View.VISIBLE, _search.findViewById(R.id.buttonScanBarcode).getVisibility());
    }

    // an expired session signs in again and the same search runs
    @Test
    public void expiredSessionSignsInAgainAndRepeatsTheSearch() throws Exception {
        _service.stop();
        // The 600 ms sleep outlasts the 500 given to StandIn.start; the search must still return
        // its row, having obtained a new token with the stored login.
        _service = StandIn.start(StandIn.DATA, 500);
        StandIn.signIn("manager", "secret");
        String token = AuthenticationResult.load().token;
        open(null);
        Thread.sleep(600);
        search("T1004");
        assertEquals(asList("T1004"), rows());
        assertNotEquals(token, AuthenticationResult.load().token);
    }
}
