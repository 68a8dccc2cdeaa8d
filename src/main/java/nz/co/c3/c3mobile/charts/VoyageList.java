/*
 * Lists voyage items and opens a voyage screen for the branch tapped. onCreateView reads the chart
 * definition and a parcelable list of Voyages.Item from the arguments, and binds the list through
 * VoyageArrayAdapter. A click takes the branch name of the tapped item and asks Voyages for that
 * branch's voyages. It then starts VoyageActivity with the branch as the selector and the fetched
 * list as the values.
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
import nz.co.c3.c3mobile.VoyageActivity;
import nz.co.c3.c3mobile.adapter.VoyageArrayAdapter;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.charts.data.Voyages;

public class VoyageList extends ListFragment {
    public static final String ARG_ITEMS = "items";
    public static final String ARG_SELECTORS = "selectors";
    /**
     * Extra key under which the voyage list for the chosen branch is passed on to VoyageActivity.
     */
    public static final String ARG_VALUES = "values";


    private VoyageArrayAdapter _adapter;

    private ChartDefinition _chartDefinition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_voyages, container, false);

        ListView lv = rootView.findViewById(android.R.id.list);
        _chartDefinition = getArguments().getParcelable("ARGS_DEFINITIONS");

        ArrayList<Voyages.Item> items = getArguments().getParcelableArrayList(ARG_ITEMS);
        _adapter = new VoyageArrayAdapter(getActivity(),0,  items);
        lv.setAdapter(_adapter);

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Voyages.Item item = _adapter.getItem(position);

        ArrayList<String> selectors = new ArrayList<String>();
        // Only the branch name is used as a selector, so the list passed on covers every voyage of
        // that branch, not just the tapped row.
        selectors.add(item.branchName);

        Voyages voyages = new Voyages();
        // The voyages are looked up again at click time rather than taken from the adapter. The
        // returned Bundle is expected to hold them under the same "items" key this fragment reads
        // its own list from.
        Bundle bundle = voyages.voyagesForBranch(selectors);

        Intent intent = new Intent(getActivity(), VoyageActivity.class);
        intent.putExtra(ARG_SELECTORS, selectors);
        // ARG_ITEMS is reused here as the key into the Bundle returned by voyagesForBranch, not
        // into this fragment's arguments.
        intent.putExtra(ARG_VALUES, bundle.getParcelableArrayList(ARG_ITEMS));
        startActivity(intent);
    }
}
