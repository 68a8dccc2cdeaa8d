package nz.co.c3.c3mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.c3.c3mobile.adapter.ChartFragmentPagerAdapter;
import nz.co.c3.c3mobile.charts.data.ChartDefinition;
import nz.co.c3.c3mobile.helpers.AuthenticationHelper;
import nz.co.c3.c3mobile.helpers.RefreshHelper;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.Database;
import nz.co.c3.c3mobile.model.GetDataResult;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;
import nz.co.c3.c3mobile.tasks.GetDataTask;

/**
 * Hosts the top-level chart pager and sends the user to login when not authenticated. It refreshes
 * data when due and builds the chart definitions that every drill-down level follows.
 */
public class MainActivity 
	extends ActionBarActivity 
{

	// Constants
	private static final int REQUEST_CODE_LOGIN_ACTIVITY = 1000;
	
	// UI Items
	private ViewPager _viewPager;
    private ChartFragmentPagerAdapter _levelOnePagerAdapter;
    
    // State variables
    private boolean _isBack;  // Used to check if the back button has been pressed twice
    private GetDataTask getDataTask;
  	
    /**
     * on create of Activity
     * Set up the UI, set adapters, initialize variables.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);
		// The spinner starts hidden. Only the refresh and reauthentication tasks show it.
		setProgressBarIndeterminateVisibility(false);
		
        // Setup the database as soon as we create the app.
        Database.getInstance().open(getApplicationContext());
        
        // Test if the db schema requires update
    	if (!Database.getInstance().dbUpToDate())
    	{
    		Database.getInstance().UpdateDatabase();
    		
    		// Reset the last refresh time after the schema update.
    		RefreshHelper.setLastRefresh(this, 0L); 
    	}        
        
		// Define the charts
		defineCharts();
				
		// init the pager adapter
		_levelOnePagerAdapter = new ChartFragmentPagerAdapter(this , this.getSupportFragmentManager());
		
		// Get the controls
		_viewPager = (ViewPager) this.findViewById(R.id.pager);
		_viewPager.setAdapter(_levelOnePagerAdapter);
		
		_isBack = false;

	}
	
	/** 
	 * On resume of the activity
	 * Check if the user is authenticated, if not then start login activity 
	 */
    @Override
    public void onResume()
    {
    	super.onResume();


    	// This runs on every resume, so coming back from settings or search also re-checks
    	// authentication and may start a refresh.
    	if (AuthenticationHelper.isAuthenticated())
    	{
    		authenticated();
    	}
    	else
    	{
    		Intent intent = new Intent(this, LoginActivity.class);
    		startActivityForResult(intent,  REQUEST_CODE_LOGIN_ACTIVITY);
    	}
    }
	

    /**
     * Handles the back button, requiring a second press within two seconds to exit
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{            
            // A second press inside the window goes to the default handling, which leaves the
            // activity.
            if(_isBack)
            {
                _isBack = false;
                return super.onKeyDown(keyCode, event);
            } 
            else 
            {
                Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                // The flag is cleared after 2000 ms, so a later single press only shows the toast
                // again.
                Handler back = new Handler();
                back.postDelayed(new Runnable() 
                {

                    @Override
                    public void run() {
                        _isBack = false;        
                    }
                }, 2000);
                _isBack = true;
            }
    	}
    	else
    	{
    		return super.onKeyDown(keyCode, event);
    	}
        // The first press is consumed and does not leave the activity.
        return true;
    }


	/**
	 * onCreateOptions Menu, creates the menu at the top
	 * Sets icons and the actions of each icon
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		// Set up the refresh action.
		MenuItem actionItem = menu.findItem(R.id.action_refresh);
		// Refresh and search always stay visible in the action bar rather than the overflow menu.
		actionItem.setIcon(R.drawable.ic_action_refresh);
		MenuItemCompat.setShowAsAction(actionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		// Set up the search action.
		actionItem = menu.findItem(R.id.action_search);
		actionItem.setIcon(R.drawable.ic_action_search);
		MenuItemCompat.setShowAsAction(actionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	/**
	 * Handles the actions of each item from the menu bar
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.action_settings:
				settings();
				handled = true;
				break;
			case R.id.action_logout:
				logout();
				handled = true;
				break;
			case R.id.action_refresh:
				refresh();
				handled = true;
				break;
			case R.id.action_search:
				search();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	/**
	 * Handles login Requests and the returning of those requests
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A result code other than RESULT_OK leaves the activity waiting until the next onResume check.
			case REQUEST_CODE_LOGIN_ACTIVITY: {
				if (resultCode == RESULT_OK) {
					// We have returned an authentication was successful so continue as authenticated
					authenticated();
				}
			}
			break;
		}
	}
	
	/**
	 * Called when the orientation of the screen changes
	 * Refreshes the pager for the new orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
		}
		
		// The pages are rebuilt after every configuration change, whatever the orientation.
		_levelOnePagerAdapter.notifyDataSetChanged();

	}
     
	/**
	 * AuthenticateTask used to reauthenticate after the session expires
	 */
	private AuthenticateTask authenticateTask;
	
	/**
	 * Start the refresh once authenticated
	 */
	private void authenticated()
	{
		startRefresh();		
	}
	
	public void logout()
	{
    	// Cancel any running tasks.
        if (authenticateTask != null)
        {
        	// Both tasks are cancelled before the database and refresh data are cleared.
        	authenticateTask.cancel(true);
        }

        if (this.getDataTask != null)
        {
        	this.getDataTask.cancel(true);
        }
        
		Database.getInstance().factoryReset();
		RefreshHelper.clearRefreshData(this);
		
		// Reset the activity to clear state.
		Intent intent = new Intent(this, MainActivity.class);
		// With the default launch mode, CLEAR_TOP finishes this instance and starts a new one.
		// onCreate and onResume then run again, which leads back to the login screen if the user
		// is no longer authenticated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Switches to the SettingsActivity
	 */
	private void settings()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		this.startActivity(intent);
	}
	
	/**
	 * Switches to the SearchActivity
	 */
	private void search()
	{
		Intent intent = new Intent(this, SearchActivity.class);
		this.startActivity(intent);
	}
    
	/**
	 * Starts Refresh called on authentication
	 */
	private void startRefresh()
	{
    	Log.d("startRefresh", "Starting refresh...");
    	// When no refresh is due, no data request is made; only the spinner is hidden.
    	if (RefreshHelper.isDueRefresh(this) == false)
    	{
    		setProgressBarIndeterminateVisibility(false);
    	}
    	else
    	{
    		refresh();
    	}
	}
  
	/**
	 * Refresh the data
	 */
	private void refresh()
	{
		
		// A refresh is not started while the last one still runs, so logout can cancel the one
		// running, and a login followed by onResume fetches once.
		if (getDataTask != null && getDataTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			return;
		}
		getDataTask = new GetDataTask(this)
		{
			
			@Override
			protected void onPreExecute() 
			{
				setProgressBarIndeterminateVisibility(true);
			}
			
			@Override
			protected void onPostExecute(GetDataResult result) 
			{
				setProgressBarIndeterminateVisibility(false);
				// A null result is treated as a network failure and shown in a dialog. A non-null
				// result without success is scanned for errors.
				if(result != null)
				{
					if(result.header.success == true)
					{
						_levelOnePagerAdapter.notifyDataSetChanged();
						// The refresh time is stamped only on success, so a failed refresh leaves
						// the previous time in place.
						RefreshHelper.setLastRefresh(MainActivity.this, System.currentTimeMillis());
					}
					else
					{
												
						// Only an AuthenticationFailed error whose message is "Session Expired"
						// leads to reauthentication. Each matching entry starts its own attempt,
						// and all other errors are ignored without notice.
						for(int i = 0; i < result.errors.size(); i++)
						{
							GetDataResult.Error error = result.errors.get(i);

							if(error.errorType.equals("AuthenticationFailed"))
							{
								if(error.message.equals("Session Expired"))
								{
									// if we have session expired then attempt to reauthenticate
									// and start refresh again.
									startReauthentication();
									Log.d("MainActivity:startRefresh:onPostExecute", "Session Expired -> startReauthentication");								
		            			}
		            		}
						}
					}
				}
				else
				{
					new AlertDialog.Builder(MainActivity.this)
						.setTitle("C3 MOBILE")
						.setMessage("Cannot refresh your data right now. Please check your network connection.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener()
					    {
					        public void onClick(DialogInterface dialog, int which)
					        {
					            dialog.dismiss();
					        }
					    }).create().show();
					
				}
			}
		};
		// The stored token is sent. If it has expired, the server reply is the Session Expired
		// error handled above.
		getDataTask.execute(AuthenticationResult.load().token);
	}
	
	/**
	 * Attempt a Reauthentication of the user after session has expired
	 * Only called from refresh functions if getting data for application Session Expires
	 */
	private void startReauthentication()
	{
		authenticateTask = new AuthenticateTask(this)
		{
			@Override
			protected void onPreExecute()
			{
				setProgressBarIndeterminateVisibility(true);
				Log.d("MainActivity:startReauthentication", "Starting reauthentication as " + 
						AuthenticationResult.load().username);
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				setProgressBarIndeterminateVisibility(false);
				// On success the refresh that met the expired session runs again. On failure
				// nothing more happens beyond hiding the spinner.
				if(result)
				{
					Log.d("MainActivity:startReauthentication", "Reauthentication succeeded...");
					refresh();
				}
			}
		};
		
		authenticateTask.updateActivity(this);
		AuthenticationResult ar = AuthenticationResult.load();
		// The impersonation name is sent as a third argument only when it is non-null and
		// non-empty. Otherwise the two-argument form is used.
		if(ar.impersonateUserName != null && ar.impersonateUserName.equals("") == false)
		{
			authenticateTask.execute(ar.username, ar.password, ar.impersonateUserName);
		}
		else
		{
			authenticateTask.execute(ar.username, ar.password);
		}
	}
	
	/**
	 * Define the charts (levels deep)
	 */
	private void defineCharts()
	{
		ChartDefinition rootCartInToday;
		ChartDefinition chartDef;
		
		// Create the definitions.
		ChartDefinition.definitions = new ArrayList<ChartDefinition>();
		
		// Cart In Now
		
		rootCartInToday = new ChartDefinition();
		chartDef = rootCartInToday;
		
		// Set up the root chart
		chartDef.title = "Cart In Today";
		chartDef.subTitle = "Volume By Branch";
		// Class and method names are plain strings resolved by reflection. They must be fully
		// qualified and match real public methods: a root's takes no argument, a lower level's an ArrayList.
		chartDef.dataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		chartDef.dataMethod = "volumesForBranches";
		chartDef.fragmentClass = "nz.co.c3.c3mobile.charts.PortraitBarChart";
		
		// Sub lists
		// Each sub list is a bar chart and defines a new level.
		
		ChartDefinition layer1Level1 = new ChartDefinition();
		chartDef.next = layer1Level1;
		layer1Level1.title = "Cart In Today";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForBranch";
		// Levels below the root name an activityClass rather than a fragmentClass. The primary
		// chain opens PortraitDrillDownActivity.
		layer1Level1.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		
		// Second level sub chart
		ChartDefinition layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Cart In Today";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndBranch";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		
		// Second view
		
		rootCartInToday.hasSecondaryView = true;
		rootCartInToday.secondaryTitle = "Cart In Today";
		rootCartInToday.secondarySubTitle = "Volume By Sub Supplier";
		rootCartInToday.secondaryDataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		rootCartInToday.secondaryDataMethod = "volumesForSubSuppliers";
		rootCartInToday.secondaryFragmentClass = "nz.co.c3.c3mobile.charts.LandscapeBarChart";
		
		// Next level
		layer1Level1 = new ChartDefinition();
		rootCartInToday.secondaryNext = layer1Level1;
		layer1Level1.title = "Cart In Today";
		layer1Level1.subTitle = "Volume By Sub Supplier";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForSubSupplier";
		// The secondary chain opens LandscapeDrillDownActivity, which passes its own definition's
		// next on to the following level.
		layer1Level1.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";
		
		// Second level sub chart
		layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Cart In Today";
		layer1Level2.subTitle = "Volume By Sub Supplier";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.CartInNow";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndSubSupplier";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";

		ChartDefinition.definitions.add(rootCartInToday);
	
		
		// Cart In Week
		
		ChartDefinition rootCartIn7Days;
		rootCartIn7Days = new ChartDefinition();
		chartDef = rootCartIn7Days;	
		
		chartDef.title = "Cart In 7 Days";
		chartDef.subTitle = "Volume By Branch";		
		chartDef.dataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		chartDef.dataMethod = "volumesForBranches";
		chartDef.fragmentClass = "nz.co.c3.c3mobile.charts.PortraitBarChart";
		
		// Sub lists
		// Each sub list is a bar chart and defines a new level.
				
		layer1Level1 = new ChartDefinition();
		chartDef.next = layer1Level1;
		layer1Level1.title = "Cart In 7 Days";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForBranch";
		layer1Level1.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		
		// Second level sub chart
		layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Cart In 7 Days";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndBranch";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		

		// Second view
		
		rootCartIn7Days.hasSecondaryView = true;
		rootCartIn7Days.secondaryTitle = "Cart In 7 Days";
		rootCartIn7Days.secondarySubTitle = "Volume By Sub Supplier";
		rootCartIn7Days.secondaryDataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		rootCartIn7Days.secondaryDataMethod = "volumesForSubSuppliers";
		rootCartIn7Days.secondaryFragmentClass = "nz.co.c3.c3mobile.charts.LandscapeBarChart";
		
		// Next level
		layer1Level1 = new ChartDefinition();
		rootCartIn7Days.secondaryNext = layer1Level1;
		layer1Level1.title = "Cart In 7 Days";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForSubSupplier";
		layer1Level1.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";
		
		// Second level sub chart
		layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Cart In 7 Days";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.CartIn7Days";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndSubSupplier";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";

		ChartDefinition.definitions.add(rootCartIn7Days);
		
		// Wharf Storage
		
		ChartDefinition rootWharfStorageDays;
		rootWharfStorageDays = new ChartDefinition();
		chartDef = rootWharfStorageDays;	
		
		chartDef.title = "Wharf Storage";
		chartDef.subTitle = "Volume By Branch";		
		chartDef.dataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		chartDef.dataMethod = "volumesForBranches";
		chartDef.fragmentClass = "nz.co.c3.c3mobile.charts.PortraitBarChart";
		chartDef.hasSecondaryView  = false;
				
		// Sub lists
		// Each sub list is a bar chart and defines a new level.
						
		layer1Level1 = new ChartDefinition();
		chartDef.next = layer1Level1;
		layer1Level1.title = "Wharf Storage";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForBranch";
		layer1Level1.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		
		// Second level sub chart
		layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Wharf Storage";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndBranch";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.PortraitDrillDownActivity";
		
		// Second view
		
		rootWharfStorageDays.hasSecondaryView = true;
		rootWharfStorageDays.secondaryTitle = "Wharf Storage";
		rootWharfStorageDays.secondarySubTitle = "Volume By Sub Supplier";
		rootWharfStorageDays.secondaryDataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		rootWharfStorageDays.secondaryDataMethod = "volumesForSubSuppliers";
		rootWharfStorageDays.secondaryFragmentClass = "nz.co.c3.c3mobile.charts.LandscapeBarChart";
		
		// Next level
		layer1Level1 = new ChartDefinition();
		rootWharfStorageDays.secondaryNext = layer1Level1;
		layer1Level1.title = "Wharf Storage";
		layer1Level1.dataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		layer1Level1.dataMethod = "volumeBySpeciesAndGradeForSubSupplier";
		layer1Level1.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";
		
		// Second level sub chart
		layer1Level2 = new ChartDefinition();
		layer1Level1.next = layer1Level2;
		layer1Level2.title = "Wharf Storage";
		layer1Level2.dataClass = "nz.co.c3.c3mobile.charts.data.WharfStorage";
		layer1Level2.dataMethod = "volumeByLengthForSpeciesGradeAndSubSupplier";
		layer1Level2.activityClass = "nz.co.c3.c3mobile.LandscapeDrillDownActivity";
				
		ChartDefinition.definitions.add(rootWharfStorageDays);
		
		// To go
		
		ChartDefinition rootToGo = new ChartDefinition();
		rootToGo.title = "To Go";
		rootToGo.subTitle = "";
		rootToGo.dataClass = "nz.co.c3.c3mobile.charts.data.ToGo";
		rootToGo.dataMethod = "vesselsToGoForEachBranch";
		rootToGo.fragmentClass = "nz.co.c3.c3mobile.charts.ToGoList";
		rootToGo.hasSecondaryView = false;
		
		ChartDefinition.definitions.add(rootToGo);
				
		// Voyages
		
		ChartDefinition rootVoyages = new ChartDefinition();
		rootVoyages.title = "Voyages";
		rootVoyages.subTitle = "";
		rootVoyages.dataClass = "nz.co.c3.c3mobile.charts.data.Voyages";
		rootVoyages.dataMethod = "voyagesForEachBranch";
		rootVoyages.fragmentClass = "nz.co.c3.c3mobile.charts.VoyageList";
		rootVoyages.hasSecondaryView = false;
		
		ChartDefinition.definitions.add(rootVoyages);
		
	}

}
