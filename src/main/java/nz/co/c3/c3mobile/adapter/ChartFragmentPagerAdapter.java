package nz.co.c3.c3mobile.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import nz.co.c3.c3mobile.charts.data.ChartDefinition;

/**
 * One page per root chart definition. A page's data comes from the definition's dataMethod (no
 * argument) on its dataClass; in landscape a definition with a secondary view uses its secondary
 * class, method and fragment instead. Every notifyDataSetChanged rebuilds the pages with fresh
 * data.
 */
public class ChartFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Context _context;

    public ChartFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
    }

    private boolean isSecondary(ChartDefinition def) {
        return def.hasSecondaryView && _context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public Fragment getItem(int position) {
        ChartDefinition def = ChartDefinition.definitions.get(position);
        boolean secondary = isSecondary(def);
        try {
            Class<?> dataClass = Class.forName(secondary ? def.secondaryDataClass : def.dataClass);
            Bundle args = (Bundle) dataClass.getMethod(secondary ? def.secondaryDataMethod : def.dataMethod).invoke(dataClass.newInstance());
            args.putParcelable("ARGS_DEFINITIONS", def);

            Fragment fragment = (Fragment) Class.forName(secondary ? def.secondaryFragmentClass : def.fragmentClass).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return ChartDefinition.definitions.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ChartDefinition def = ChartDefinition.definitions.get(position);
        return isSecondary(def) ? def.secondaryTitle : def.title;
    }
}
