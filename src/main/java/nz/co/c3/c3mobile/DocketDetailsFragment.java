/*
 * Lists a docket's fields as name/value rows. It reads the docket from the "DOCKET" fragment
 * argument and turns it into an array of `[name, value]` pairs with `toArray`. The array backs an
 * `ArrayAdapter` whose `getView` puts index 0 in the name view and index 1 in the value view.
 */
package nz.co.c3.c3mobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import nz.co.c3.c3mobile.model.search.DocketLogEntity;

public class DocketDetailsFragment extends ListFragment {

    private DocketLogEntity _docketLogEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment needs arguments holding a "DOCKET" parcelable; nothing here checks for
        // null.
        _docketLogEntity = getArguments().getParcelable("DOCKET");

        final String[][] fields = _docketLogEntity.docket.toArray();

        View rootView = inflater.inflate(R.layout.fragment_docket_details, container, false);

        ListView lv = (ListView) rootView.findViewById(android.R.id.list);

        ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(getActivity(), android.R.layout.simple_list_item_1, fields) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and a new row is inflated only when none is given.
                // Because `getView` is overridden, the `simple_list_item_1` layout passed to the
                // adapter is never inflated.
                if (convertView == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.list_item_docket_item, null);
                }

                String[] field = getItem(position);
                // A null pair leaves the row's text views as they were.
                if (field != null) {
                    TextView tv_name = (TextView) convertView.findViewById(R.id.textViewName);
                    tv_name.setText(field[0]);

                    TextView tv_value = (TextView) convertView.findViewById(R.id.textViewValue);
                    tv_value.setText(field[1]);
                }

                return convertView;
            }
        };

        lv.setAdapter(adapter);

        return rootView;
    }
}
