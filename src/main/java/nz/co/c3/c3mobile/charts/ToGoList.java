/*
 * Lists to-go items and opens a detail screen for the one tapped. onCreateView reads a parcelable
 * list of ToGo.Item from the arguments under ARG_ITEMS and binds it through ToGoArrayAdapter. A
 * click looks the item up in that adapter by position, packs four identifying strings into an
 * extra, and starts ToGoActivity. Clicks rely on _adapter having been set when the view was
 * created.
 */
package nz.co.c3.c3mobile.charts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import nz.co.c3.c3mobile.R;
import nz.co.c3.c3mobile.ToGoActivity;
import nz.co.c3.c3mobile.adapter.ToGoArrayAdapter;
import nz.co.c3.c3mobile.charts.data.ToGo;

public class ToGoList extends ListFragment {

    public static final String ARG_ITEMS = "items";
    public static final String ARG_SELECTORS = "selectors";

    private ToGoArrayAdapter _adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_togo, container, false);

        ListView lv = rootView.findViewById(android.R.id.list);

        // The list is read under ARG_ITEMS, so whoever builds this fragment must store the items
        // under the key "items".
        ArrayList<ToGo.Item> items = getArguments().getParcelableArrayList(ARG_ITEMS);

        _adapter = new ToGoArrayAdapter(getActivity(),0,  items);
        lv.setAdapter(_adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        ToGo.Item item = _adapter.getItem(position);
        // The selectors are added in a fixed order: branch name, branch code, vessel name, vessel
        // code. ToGoActivity receives them in that order under ARG_SELECTORS.
        ArrayList<String> selectors = new ArrayList<String>();
        selectors.add(item.branchName);
        selectors.add(item.branchCode);
        selectors.add(item.vesselName);
        selectors.add(item.vesselCode);


        Intent intent = new Intent(getActivity(), ToGoActivity.class);
        intent.putExtra(ARG_SELECTORS, selectors);
        startActivity(intent);
    }

}
