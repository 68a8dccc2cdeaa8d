/*
 * Lists the logs of a docket with each log's ticket number and volume. The docket comes from the
 * "DOCKET" argument, and its `logs` list backs the adapter directly. The row whose ticket equals
 * the docket's `selectedLog` is highlighted in yellow. Tapping a row opens `LogActivity` with that
 * log and the selected ticket.
 */
package nz.co.c3.c3mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogEntity;

public class DocketLogsFragment extends ListFragment {

    private DocketLogEntity _docketLogEntity;
    /**
     * Kept as a field so `onListItemClick` can look up the tapped log by position.
     */
    private ArrayAdapter<LogEntity> _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _docketLogEntity = getArguments().getParcelable("DOCKET");

        View rootView = inflater.inflate(R.layout.fragment_docket_details, container, false);

        ListView lv = (ListView)rootView.findViewById(android.R.id.list);

        _adapter = new ArrayAdapter<LogEntity>(getActivity(), android.R.layout.simple_list_item_1, _docketLogEntity.logs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.list_item_docket_item, null);
                }

                LogEntity log = getItem(position);
                if (log != null) {
                    TextView tv_name = (TextView)convertView.findViewById(R.id.textViewName);
                    tv_name.setText(log.ticketNumber);

                    TextView tv_value = (TextView)convertView.findViewById(R.id.textViewValue);
                    // Volume is shown with three decimals, so 12.5 becomes "12.500", formatted in
                    // the default locale.
                    tv_value.setText(String.format("%.3f",log.volume));
                }

                // Highlight the log that was selected
                if (log.ticketNumber.equals(_docketLogEntity.selectedLog)) {
                    convertView.setBackgroundColor(Color.YELLOW);
                } else {
                    // The background is reset on every bind, because a recycled row may still
                    // carry the yellow highlight from an earlier position.
                    convertView.setBackgroundResource(R.drawable.list_item_selector);
                }

                return convertView;
            }
        };

        lv.setAdapter(_adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView lv, View view, int position, long id) {
        super.onListItemClick(lv, view, position, id);

        Intent intent = new Intent(getActivity(), LogActivity.class);
        LogEntity logEntity = _adapter.getItem(position);
        // The activity is started only when the position maps to a log.
        if (logEntity != null) {
            intent.putExtra("EXTRA_LOG", logEntity);
            // The selected ticket is passed along so that `LogActivity` knows which log was
            // selected here.
            intent.putExtra("EXTRA_SELECTED_LOG", _docketLogEntity.selectedLog);
            startActivity(intent);
        }
    }
}
