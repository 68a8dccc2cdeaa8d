/*
 * Shows a search result as a selectable list and turns the chosen entries into an email. Tapping
 * an item, or pressing add-all or remove-all, changes the selection in the `SearchAdapter` and
 * invalidates the menu, so the email action is shown only while something is selected. The email
 * action asks whether to add a photo. "Yes" starts `CameraActivity`, and a `RESULT_OK` return
 * composes the email with the photo; "No" composes it straight away without one. `composeEmail`
 * writes an HTML body from `Emailer` to a cache file, attaches it, and opens an app chooser to
 * send it.
 */
package nz.co.c3.c3mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import nz.co.c3.c3mobile.adapter.SearchAdapter;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;

public class ChooserActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

    private LogDocketSearchResult searchResult;
    private SearchAdapter adapter;
    private ListView lv_search_results;

    /**
     * Request code for the email chooser; `onActivityResult` does not act on it.
     */
    private final int REQUEST_EMAIL_ACTIVITY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_chooser);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The parcelable search result comes from the launching intent. Later steps read it back
        // through `adapter.getSearchResult()`, not through this field.
        searchResult = getIntent().getParcelableExtra("EXTRA_SEARCH_RESULT");
        adapter = new SearchAdapter(this, R.layout.list_item_search_result_selectable);
        adapter.setSearchResult(searchResult);
        adapter.setResultsSelectable(true);

        lv_search_results = (ListView)findViewById(R.id.listView);
        lv_search_results.setAdapter(adapter);
        lv_search_results.setOnItemClickListener(this);

        Button buttonAddAll = (Button)findViewById(R.id.buttonChooseAddAll);
        buttonAddAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.selectAll();
                    // Invalidating the menu makes `onPrepareOptionsMenu` run again, so the email
                    // action's visibility follows the new selection.
                    invalidateOptionsMenu();
                }
            }
        });

        Button buttonRemoveAll = (Button)findViewById(R.id.buttonChooseRemoveAll);
        buttonRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.deselectAll();
                    invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chooser, menu);

        MenuItem createEmailItem = menu.findItem(R.id.action_create_email);
        createEmailItem.setIcon(R.drawable.ic_action_email);
        MenuItemCompat.setShowAsAction(createEmailItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The email action is visible only when the adapter reports at least one selected result.
        menu.findItem(R.id.action_create_email).setVisible(adapter.hasSelection());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back button.
                onBackPressed();
                result = true;
                break;
            case R.id.action_create_email:
                askPhoto();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("ChooserActivity", "onItemClick");
        adapter.toggleSearchResult(position);
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera return composes an email. A cancelled capture sends nothing,
        // and any other request code is ignored.
        if (requestCode == CameraActivity.CAMERA_ACTIVITY_REQUEST && resultCode == RESULT_OK) {
            composeEmail(adapter.getSearchResult(), true);
        }
    }

    private void askPhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(Html.fromHtml("<font color='#1080C9'>C3 RESULTS</font>"))
                .setMessage("Would you like to add a photo?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ChooserActivity.this, CameraActivity.class);
                        // The photo path goes on through `onActivityResult`, not through this
                        // click handler.
                        startActivityForResult(intent, CameraActivity.CAMERA_ACTIVITY_REQUEST);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        composeEmail(adapter.getSearchResult(), false);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void composeEmail(LogDocketSearchResult r, boolean includePhoto) {
        // `ACTION_SEND_MULTIPLE` is used so that `EXTRA_STREAM` can carry a list of attachments:
        // the results file and possibly the photo.
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);

        intent.putExtra(Intent.EXTRA_SUBJECT, "C3 Mobile Search Results");

        // `isDocketSearch` picks both the message text and which `Emailer` builder writes the
        // body.
        if (r.isDocketSearch) {
            intent.putExtra(Intent.EXTRA_TEXT, "Your C3 Mobile docket search is attached");
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, "Your C3 Mobile log search is attached");
        }

        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();

            // `createTempFile` gives each call a new unique name, so files from earlier emails
            // stay in the cache directory.
            File file = File.createTempFile("results", ".html", getExternalCacheDir());
            FileOutputStream fos = new FileOutputStream(file);

            try {
                if (r.isDocketSearch) {
                    // `getBytes()` encodes the HTML with the platform default charset.
                    fos.write(Emailer.createBodyForDocketSearch(r).getBytes());
                } else {
                    fos.write(Emailer.createBodyForLogSearch(r).getBytes());
                }
            } finally {
                fos.close();
            }

            uris.add(Uri.fromFile(file));

            if (includePhoto) {
                File imageFile = new File(getExternalCacheDir(), "photo.jpg");
                // The photo is attached only if the file exists; a missing file leaves just the
                // results file attached.
                if (imageFile.exists()) {
                    uris.add(Uri.fromFile(imageFile));
                }
            }

            // `EXTRA_STREAM` is set only after both files are handled. If an exception occurs
            // earlier, the chooser still opens, but with no attachments.
            intent.putExtra(Intent.EXTRA_STREAM, uris);

        } catch (Exception e) {
            Log.d("Search", "compose email exception " + e.getMessage());
        }

        // The `message/rfc822` type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");
        startActivityForResult(Intent.createChooser(intent, "Choose an email provider :"), REQUEST_EMAIL_ACTIVITY);
    }
}
