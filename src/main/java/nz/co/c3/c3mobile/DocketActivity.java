/*
 * Shows one docket, passed as the `EXTRA_DOCKET` parcelable extra, in a swipeable `ViewPager`. Its
 * pages come from a `DocketPagerAdapter` built from that entity and the support fragment manager.
 * The up arrow returns the same way as back.
 */
package nz.co.c3.c3mobile;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import nz.co.c3.c3mobile.adapter.DocketPagerAdapter;
import nz.co.c3.c3mobile.model.search.DocketLogEntity;

public class DocketActivity extends ActionBarActivity {

    private ViewPager _viewPager;
    private DocketPagerAdapter _docketPagerAdapter;
    private DocketLogEntity _docketLogEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_docket);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this extra the entity is null, and null is what reaches the pager adapter.
        _docketLogEntity = getIntent().getParcelableExtra("EXTRA_DOCKET");

        _docketPagerAdapter = new DocketPagerAdapter(this, getSupportFragmentManager(), _docketLogEntity);

        _viewPager = (ViewPager) findViewById(R.id.pager);
        _viewPager.setAdapter(_docketPagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back, so the user returns to whichever screen opened this activity.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
