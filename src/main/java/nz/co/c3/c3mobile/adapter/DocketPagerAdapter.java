/*
 * Feeds a ViewPager two tabs for one docket. getItem makes the fragment for a position and gives
 * it a Bundle holding the stored docket, while getPageTitle names the tab using the same position
 * test.
 */
package nz.co.c3.c3mobile.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import nz.co.c3.c3mobile.DocketDetailsFragment;
import nz.co.c3.c3mobile.DocketLogsFragment;
import nz.co.c3.c3mobile.model.search.DocketLogEntity;

/**
 * Two pages for one docket: its details and its logs, each given the docket as "DOCKET".
 */
public class DocketPagerAdapter extends FragmentPagerAdapter {

    private Context _context;
    /**
     * Set once in the constructor, so every page made later gets this same entity.
     */
    private DocketLogEntity _docketLogEntity;

    public DocketPagerAdapter(Context context, FragmentManager fm, DocketLogEntity docketLogEntity) {
        super(fm);
        _context = context;
        _docketLogEntity = docketLogEntity;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount is 2, so only positions 0 and 1 arrive; any other value would also give the
        // logs page.
        Fragment fragment = position == 0 ? new DocketDetailsFragment() : new DocketLogsFragment();
        Bundle args = new Bundle();
        args.putParcelable("DOCKET", _docketLogEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The same position test as getItem keeps each tab title matched to its page.
        return position == 0 ? "Details" : "Logs";
    }
}
