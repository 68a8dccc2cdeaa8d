/*
 * Exercises the email-results flow from search to send, then checks SearchAdapter's selection
 * flags and Emailer's HTML bodies directly. emailChosenResults searches through the DataService
 * returned by StandIn.start(). It passes the search activity's started intent, after a parcel
 * round trip, into ChooserActivity, and reads the send intent the chooser starts for result.
 * adapterSelection and emailBodies build a small LogDocketSearchResult with result(), where each
 * ticket is tied to a docket by docketJadeOIDKey and choices live in each entity's isChosen flag.
 * The service field is shared with stop(), which shuts the service down after each test but only
 * if the test started one.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dataservice.DataService;
import nz.co.c3.c3mobile.adapter.SearchAdapter;
import nz.co.c3.c3mobile.model.search.Docket;
import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.model.search.LogEntity;
import nz.co.c3.c3mobile.model.search.LogSearchResultEntity;

@RunWith(RobolectricTestRunner.class)
public class EmailResultsTest {

    /**
     * Only emailChosenResults assigns this, so it stays null in the other two tests and stop() has
     * to check for that.
     */
    private DataService service;

    @After
    public void stop() {
        if (service != null) service.stop();
    }

    // Chosen rows -> "add a photo?" NO: HTML of just those tickets; YES: Camera, then HTML + photo.jpg.
    @Test
    public void emailChosenResults() throws Exception {
        service = StandIn.start();
        StandIn.signIn("manager", "secret");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText text = (EditText) search.findViewById(R.id.editTextSearch);
        text.setText("T100");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs asynchronously, so the test polls until the list holds the nine tickets
        // the service returns for "T100" before opening the Email action.
        StandIn.waitFor(() -> ((ListView) search.findViewById(R.id.listView)).getCount() == 9);
        shadowOf(search).clickMenuItem(R.id.action_email);
        // The intent is written to a parcel and read back first, so ChooserActivity only gets the
        // extras that survive parcelling, as they would between real activities.
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class,
                parcelled(shadowOf(search).getNextStartedActivity())).setup().get();

        // The Create email action tracks the selection: hidden with none chosen, shown after Add
        // all, hidden again after Remove all, and shown once rows 0 and 3 (T1001 and T1004) are
        // tapped.
        assertFalse(emailShown(chooser));
        chooser.findViewById(R.id.buttonChooseAddAll).performClick();
        assertTrue(emailShown(chooser));
        chooser.findViewById(R.id.buttonChooseRemoveAll).performClick();
        assertFalse(emailShown(chooser));
        ListView rows = (ListView) chooser.findViewById(R.id.listView);
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 3, 3);
        assertTrue(emailShown(chooser));

        shadowOf(chooser).clickMenuItem(R.id.action_create_email);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to add a photo?", shadowOf(ask).getMessage().toString());
        // Answering NO skips the camera, so exactly one attachment, the HTML, is expected.
        answer(DialogInterface.BUTTON_NEGATIVE);
        List<Uri> files = sent(chooser);
        assertEquals(1, files.size());
        String html = new String(Files.readAllBytes(Paths.get(files.get(0).getPath())));
        // T1001 belongs to docket D50001 and T1004 to D50002, whose log table also lists T1005;
        // splitting on "<b>Ticket" gives three pieces, which means exactly two ticket headings,
        // one for each chosen row.
        assertTrue(html.startsWith("<b>Ticket: T1001</b><p>Docket: D50001</p>"));
        assertTrue(html.contains("<b>Ticket: T1004</b><p>Docket: D50002</p>") && html.contains(">T1005</td>"));
        assertEquals(3, html.split("<b>Ticket").length);

        // Second round: YES starts the camera for result, the test builds CameraActivity from that
        // same intent, and feeds its result code back to the chooser, which then sends again.
        shadowOf(chooser).clickMenuItem(R.id.action_create_email);
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent photo = shadowOf(chooser).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, photo).setup().get();
        camera.findViewById(R.id.buttonTakePhoto).performClick();
        shadowOf(chooser).receiveResult(photo, shadowOf(camera).getResultCode(), null);
        files = sent(chooser);
        assertEquals(2, files.size());
        // The photo is the second stream after the HTML and is named photo.jpg in the chooser's
        // external cache directory.
        assertEquals(Uri.fromFile(new File(chooser.getExternalCacheDir(), "photo.jpg")), files.get(1));
    }

    // SearchAdapter: toggle, select all and deselect all set isChosen in the mode's own list; hasSelection follows.
    @Test
    public void adapterSelection() {
        // Selection is stored on the model entities themselves, so the assertions read r's lists
        // as well as asking the adapter.
        LogDocketSearchResult r = result();
        SearchAdapter adapter = new SearchAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item_search_result_selectable);
        adapter.setSearchResult(r);
        adapter.setResultsSelectable(true);
        assertFalse(adapter.hasSelection());
        // In log mode a toggle at position 1 flips only logSearchResults[1]; a second toggle on
        // the same position clears it, and hasSelection goes false again.
        adapter.toggleSearchResult(1);
        assertTrue(adapter.hasSelection() && r.logSearchResults.get(1).isChosen && !r.logSearchResults.get(0).isChosen);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // Each row view is Checkable and its checked state mirrors the entity's isChosen flag.
        assertTrue(((Checkable) adapter.getView(1, null, list)).isChecked());
        assertFalse(((Checkable) adapter.getView(0, null, list)).isChecked());
        adapter.toggleSearchResult(1);
        assertFalse(adapter.hasSelection());
        adapter.selectAll();
        // selectAll in log mode marks every ticket but leaves the docket list untouched.
        assertTrue(r.logSearchResults.get(0).isChosen && r.logSearchResults.get(2).isChosen && !r.dockets.get(0).isChosen);
        adapter.deselectAll();
        assertFalse(adapter.hasSelection() || r.logSearchResults.get(2).isChosen);

        // After isDocketSearch is set and the result passed in again, positions index the docket
        // list, so item 1 is "D2" and toggling it marks dockets[1].
        r.isDocketSearch = true;
        adapter.setSearchResult(r);
        assertEquals("D2", adapter.getItem(1));
        adapter.toggleSearchResult(1);
        assertTrue(adapter.hasSelection() && r.dockets.get(1).isChosen);
    }

    // Emailer: only chosen rows; a ticket without docket is its heading alone; blanks are &nbsp;; no logs says so.
    @Test
    public void emailBodies() {
        // A11 (key K1) maps to docket D1, which has log L55 with a blank voyage; C33 (key K9)
        // matches no docket, so it should appear as a bare heading.
        LogDocketSearchResult r = result();
        r.logSearchResults.get(0).isChosen = true;
        r.logSearchResults.get(2).isChosen = true;
        String logs = Emailer.createBodyForLogSearch(r);
        assertTrue(logs.startsWith("<b>Ticket: A11</b><p>Docket: D1</p>"));
        // The body ends with C33's heading and no docket or table after it, since no docket
        // carries key K9.
        assertTrue(logs.endsWith("</table><br><br><b>Ticket: C33</b>"));
        // The blank voyage is written as &nbsp; rather than an empty cell, so the test also
        // asserts that no "\"></td>" appears.
        assertTrue(logs.contains("<td align=\"center\">L55</td>") && logs.contains("<td align=\"center\">&nbsp;</td>"));
        // Unchosen ticket B22 and docket D2 must not leak into a log-search body.
        assertFalse(logs.contains("B22") || logs.contains("D2") || logs.contains("\"></td>"));

        // Only D2 is chosen for the docket body; it has no logs, so its table ends with a single
        // "No Logs" row.
        r.dockets.get(1).isChosen = true;
        String dockets = Emailer.createBodyForDocketSearch(r);
        assertTrue(dockets.startsWith("<p>Docket: D2</p>") && dockets.endsWith("<tr><td>No Logs</td></tr></table><br><br>"));
        assertTrue(dockets.contains("&nbsp;") && !dockets.contains("D1") && !dockets.contains("\"></td>"));
    }

    /**
     * A fresh menu run through create and then prepare gives the visibility the chooser would set
     * on its next menu refresh for the current selection.
     */
    private static boolean emailShown(ChooserActivity chooser) {
        Menu menu = new RoboMenu(chooser);
        chooser.onCreateOptionsMenu(menu);
        chooser.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_create_email).isVisible();
    }

    /**
     * Idling the main looper after the click lets any work the click posted finish before sent()
     * looks for the started intent.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Uri> sent(ChooserActivity chooser) {
        // The chooser starts a wrapper intent whose EXTRA_INTENT holds the real send; it is
        // parcelled first so the nested extras are read as a receiver would read them.
        Intent send = parcelled(shadowOf(chooser).getNextStartedActivityForResult().intent).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("C3 Mobile Search Results", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Your C3 Mobile log search is attached", send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream list holds the attachment Uris in order, HTML first, then the photo when one
        // was taken.
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required; otherwise createFromParcel would start reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Two dockets, D1 (key K1, one log) and D2 (key K2, no logs), and three tickets, A11 and B22
     * on K1 and C33 on K9, which matches no docket; the lists are copied into ArrayLists so tests
     * can change them.
     */
    private static LogDocketSearchResult result() {
        LogEntity log = new LogEntity();
        log.ticketNumber = "L55";
        log.voyage = " ";
        LogDocketSearchResult r = new LogDocketSearchResult();
        r.dockets = new ArrayList<>(Arrays.asList(docket("D1", "K1", log), docket("D2", "K2")));
        r.logSearchResults = new ArrayList<>(Arrays.asList(ticket("A11", "K1"), ticket("B22", "K1"), ticket("C33", "K9")));
        return r;
    }

    /**
     * Varargs lets D2 be built with no logs at all.
     */
    private static DocketLogEntity docket(String number, String key, LogEntity... logs) {
        DocketLogEntity d = new DocketLogEntity();
        d.docket = new Docket();
        d.docket.docketNumber = number;
        d.docket.docketJadeOIDKey = key;
        d.logs.addAll(Arrays.asList(logs));
        return d;
    }

    private static LogSearchResultEntity ticket(String number, String key) {
        LogSearchResultEntity t = new LogSearchResultEntity();
        t.ticketNumber = number;
        t.docketJadeOIDKey = key;
        return t;
    }
}
