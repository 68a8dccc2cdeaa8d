/*
 * Builds a four-page to-go view for one vessel. onCreate reads the selector list, titles the
 * screen with the branch and vessel names, and gives the pager an adapter. That adapter's getItem
 * makes the fragment for a position and fills its arguments from a new ToGo given the whole
 * selector list. It then adds a ChartDefinition naming the vessel and the page. Up in the action
 * bar acts as Back.
 */
package nz.co.c3.c3mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import java.util.ArrayList;

import nz.co.c3.c3mobile.charts.ToGoFragmentLoadRates;
import nz.co.c3.c3mobile.charts.ToGoFragmentLot;
import nz.co.c3.c3mobile.charts.ToGoFragmentReport;
import nz.co.c3.c3mobile.charts.ToGoFragmentSpec;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.charts.data.ToGo;

/**
 * Shows one vessel's to-go as four pages: Spec, Lot, Report and Load Rates. The "selectors" extra
 * holds branch name, branch code, vessel name and vessel code, in that order.
 */
public class ToGoActivity extends ActionBarActivity {

    /**
     * Intent extra key whose value must be a string ArrayList with at least three entries, since
     * indices 0 and 2 are read.
     */
    public static final String ARG_SELECTORS = "selectors";

    /**
     * The index matches the pager position, so this array fixes the page count, each page's tab
     * title and its chart subtitle.
     */
    private static final String[] TITLES = {"Spec", "Lot", "Report", "Load Rates"};

    private ViewPager _viewPager;
    private ArrayList<String> _selectors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_togo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _selectors = getIntent().getStringArrayListExtra(ARG_SELECTORS);
        // Index 0 is the branch name and index 2 the vessel name, so a list of A, 01, B, 02 gives
        // the title "A / B".
        setTitle(_selectors.get(0) + " / " + _selectors.get(2));

        _viewPager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it makes in the fragment manager and calls
        // getItem only for a position that has none yet.
        _viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets its own ToGo, and the chosen method's Bundle becomes the
                // fragment's arguments.
                ToGo toGo = new ToGo();
                Fragment fragment;
                Bundle args;
                switch (position) {
                    case 0:
                        fragment = new ToGoFragmentSpec();
                        args = toGo.specForVessel(_selectors);
                        break;
                    case 1:
                        fragment = new ToGoFragmentLot();
                        args = toGo.lotForVessel(_selectors);
                        break;
                    case 2:
                        fragment = new ToGoFragmentReport();
                        args = toGo.reportForVessel(_selectors);
                        break;
                    // This covers position 3; getCount returns 4, so positions 0 to 3 are the only
                    // ones asked for.
                    default:
                        fragment = new ToGoFragmentLoadRates();
                        args = toGo.loadRatesForVessel(_selectors);
                        break;
                }
                ChartDefinition def = new ChartDefinition();
                def.title = _selectors.get(2);
                def.subTitle = TITLES[position];
                // This is the same key ChartFragmentPagerAdapter uses for its pages, so every
                // chart fragment finds its definition under one name.
                args.putParcelable("ARGS_DEFINITIONS", def);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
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
