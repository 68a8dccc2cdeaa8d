/*
 * Shows a read-only detail screen for one log. onCreate takes the LogEntity from the intent, turns
 * each label and value pair from its toArray into a row map, and binds the rows to the list
 * through a SimpleAdapter on the docket details layout. Up in the action bar acts as Back.
 */
package nz.co.c3.c3mobile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nz.co.c3.c3mobile.model.search.LogEntity;

/**
 * Lists one log's fields as label and value rows built from log.toArray(). The log comes in the
 * "EXTRA_LOG" extra.
 */
public class LogActivity extends ActionBarActivity {

    private LogEntity _logEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_docket_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put a LogEntity under this key, since the title line reads ticketNumber
        // from it straight away.
        _logEntity = getIntent().getParcelableExtra("EXTRA_LOG");
        setTitle("Log " + _logEntity.ticketNumber);

        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Each element is a pair, with index 0 the label and index 1 the value, and the rows keep
        // toArray's order.
        for (String[] field : _logEntity.toArray()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", field[0]);
            row.put("value", field[1]);
            rows.add(row);
        }

        ListView lv = (ListView) findViewById(android.R.id.list);
        // The from and to arrays pair by index, so "name" fills textViewName and "value" fills
        // textViewValue in each row.
        lv.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_docket_item,
                new String[] {"name", "value"}, new int[] {R.id.textViewName, R.id.textViewValue}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow reports android.R.id.home, and returning true marks the item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
