/*
 * Shows a voyage list for one branch. onCreate reads the selector list and the parcelled
 * DataVesselSummary list from the intent. It puts the first selector in the title text view and
 * hands the summaries to a VoyageReportArrayAdapter on the list view. Up in the action bar acts as
 * Back.
 */
package nz.co.c3.c3mobile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import nz.co.c3.c3mobile.adapter.VoyageReportArrayAdapter;
import nz.co.c3.c3mobile.model.DataVesselSummary;

/**
 * Lists one branch's voyages. The "selectors" extra holds the branch name and "values" its
 * voyages.
 */
public class VoyageActivity extends ActionBarActivity {

    /**
     * Both extras are read in onCreate, and selectors needs at least one entry because index 0 is
     * read.
     */
    public static final String ARG_SELECTORS = "selectors";
    public static final String ARG_VALUES = "values";

    private ListView _listView;
    private VoyageReportArrayAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voyages);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<String> selectors = getIntent().getStringArrayListExtra(ARG_SELECTORS);
        // The summaries go to the adapter as the caller ordered them.
        ArrayList<DataVesselSummary> values = getIntent().getParcelableArrayListExtra(ARG_VALUES);

        TextView title = (TextView) findViewById(R.id.textview_title);
        title.setText(selectors.get(0));

        _adapter = new VoyageReportArrayAdapter(this, 0, values);
        _listView = (ListView) findViewById(R.id.listView);
        _listView.setAdapter(_adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
