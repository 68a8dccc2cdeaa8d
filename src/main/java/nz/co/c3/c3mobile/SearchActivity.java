/*
 * Searches logs or dockets by typed or scanned text and lists the results. Two buttons switch
 * isDocketSearch, which clears the box and the list. search runs a SearchTask with the stored
 * token, and its onPostExecute fills the SearchAdapter or reports failure. A "Session Expired"
 * error starts an AuthenticateTask with the saved credentials, which reruns search on success.
 * searchComplete always restores the scan button and the progress bar and refreshes the menu. The
 * email item is shown only when there are results. Tapping a row opens DocketActivity for the
 * matching docket, and the email action hands the whole result to ChooserActivity.
 */
package nz.co.c3.c3mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;

import nz.co.c3.c3mobile.adapter.SearchAdapter;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.search.DocketLogEntity;
import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.model.search.LogSearchResultEntity;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;
import nz.co.c3.c3mobile.tasks.SearchTask;

public class SearchActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private Spinner sp_search_type;
	private Button buttonSearchDockets;
	private Button buttonSearchLogs;
	
	private EditText et_search;
	
	private ListView lv_search_results;
	private SearchAdapter adapter;
	private TextView tv_no_results;	
	private Button button_scan;
	
	private ProgressBar progressBar;
	
	/**
	 * True means dockets are searched; false means logs are searched. The screen starts in log
	 * mode.
	 */
	private boolean isDocketSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features have to be requested before setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR);
		
        setContentView(R.layout.activity_search);
        
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
				
		et_search = (EditText)findViewById(R.id.editTextSearch);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the keyboard's search action starts a search. Other editor actions are left
		        // to the default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            search();
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		tv_no_results = (TextView)findViewById(R.id.empty);
		
		adapter = new SearchAdapter(this, R.layout.list_item_search_result);
		
		lv_search_results = (ListView)findViewById(R.id.listView);
		lv_search_results.setAdapter(adapter);
		lv_search_results.setEmptyView(tv_no_results);
		lv_search_results.setOnItemClickListener(this);
		
		buttonSearchLogs = (Button)findViewById(R.id.buttonSearchLogs);
		buttonSearchLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDocketSearch = false;
				et_search.setHint(R.string.hint_log_search);
				// Opaque white marks the active mode, and white at alpha 0x80 dims the other
				// button.
				buttonSearchLogs.setTextColor(0xFFFFFFFF);
				buttonSearchDockets.setTextColor(0x80FFFFFF);
				// The box and the list are cleared so that results from the other mode are never
				// shown under this mode.
				et_search.setText("");
				clearSearch();
			}
		});
		
		buttonSearchDockets = (Button)findViewById(R.id.buttonSearchDockets);
		buttonSearchDockets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDocketSearch = true;
				et_search.setHint(R.string.hint_docket_search);
				buttonSearchLogs.setTextColor(0x80FFFFFF);
				buttonSearchDockets.setTextColor(0xFFFFFFFF);
				et_search.setText("");
				clearSearch();
			}
		});
		
		// The initial state matches a tap on the logs button.
		buttonSearchLogs.setTextColor(0xFFFFFFFF);
		buttonSearchDockets.setTextColor(0x80FFFFFF);
		isDocketSearch = false;
		et_search.setHint(R.string.hint_log_search);
		
		// The empty-results view is hidden until a finished search finds no rows. Without this,
		// the list's empty view would show at start.
		tv_no_results.setVisibility(View.GONE);
        
        button_scan = (Button)findViewById(R.id.buttonScanBarcode);
        button_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan();				
			}        	
		});
        
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
        // MULTIPLY with white tints the indeterminate spinner white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_email:
			onEmail();
			break;
		default:			
			return super.onOptionsItemSelected(item);
		}
		// Returning true marks the home and email items as handled.
		return true;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem emailItem = menu.findItem(R.id.action_email);
        emailItem.setIcon(R.drawable.ic_action_email);
        MenuItemCompat.setShowAsAction(emailItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		LogDocketSearchResult result = adapter.getSearchResult();
		// This runs again after supportInvalidateOptionsMenu in searchComplete, so the email item
		// follows the latest result. It shows only if that result has at least one docket or log
		// entry.
		if (result != null && (result.dockets.size() > 0 || result.logSearchResults.size() > 0)) {
			menu.findItem(R.id.action_email).setVisible(true);
		} else {
			menu.findItem(R.id.action_email).setVisible(false);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The parse returns null for requests that did not come from the scanner, and those go to
		// the superclass. Null contents mean the scan was cancelled, which is ignored.
		final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null) 
		{
			if (result.getContents() != null) {
				scanSuccess(result.getContents());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void clearSearch() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		tv_no_results.setVisibility(View.GONE);
	}
	
	private void search() {
		// Input shorter than 4 characters is ignored: "123" does nothing, while "1234" searches.
		if (et_search.getText().length() < 4) {
			return;
		}
		clearSearch();
		progressBar.setVisibility(View.VISIBLE);
		
		// hide keyboard
		if (et_search != null) {
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);		
		}
		
		// The scan button is hidden while a search runs, and searchComplete shows it again.
		button_scan.setVisibility(View.GONE);		
		
		// The token is read from storage on each search, so a retry after re-authentication uses
		// the new token.
		SearchTask searchTask = new SearchTask(this, AuthenticationResult.load().token, et_search.getText().toString(), isDocketSearch) {
					
			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected void onPostExecute(LogDocketSearchResult result) {
				// A null result is a failed search: SearchTask's message is shown. A result from
				// the mode left since the search began is dropped, as switching mode clears them.
				if (result != null && result.isDocketSearch != isDocketSearch) {
					searchComplete();
				} else if (result != null) {
					if (result.header.success) {
						if (adapter != null) {
							adapter.setSearchResult(result);
							
							// The empty view is shown when the list for the result's own mode has
							// no rows.
							if (result.isDocketSearch && result.dockets.size() == 0) {
								tv_no_results.setVisibility(View.VISIBLE);
							} else if (!result.isDocketSearch && result.logSearchResults.size() == 0) {
								tv_no_results.setVisibility(View.VISIBLE);
							} else {
								tv_no_results.setVisibility(View.GONE);
							}
						}
						searchSuccess();
					} else {
						
						// The task's messages are the default text. Only a matching general error
						// replaces them.
						String message = getMessages();
                		boolean sessionExpired = false;
                    	// A session-expired error starts re-authentication and suppresses the
                    	// failure dialog. The progress bar then stays up until the retried search
                    	// ends.
                    	for (nz.co.c3.c3mobile.model.search.Error error : result.header.errors) {
							if (error.errorType.equals("AuthenticationFailed") && error.message.equals("Session Expired")) {
								Log.d("Search", "AuthenticationFailed - Session Expired");
								sessionExpired = true;
								startReauthentication();
							} else if (error.errorType.equals("GeneralError") && error.message.equals("General Error")) {
								message = "The search returned a general error";                                			
                			} 
						}
                    	
                    	if (!sessionExpired) {
                    		searchFail(message);	
                    	}						
					}
				} else {
					searchFail(getMessages());
				}
			}
		};
		searchTask.execute();
	}
	
	private void startReauthentication() {
		AuthenticateTask _authenticateTask = new AuthenticateTask(this) {
			
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				Log.d("SearchActivity", "startReauthentication as " + AuthenticationResult.load().username);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// If re-authentication fails, the search is not retried and the failure is shown.
				if (result) {					
					progressBar.setVisibility(View.GONE);
					search();
				} else {
					searchFail("Could not login you in...");
				}
			}			
		};		
		AuthenticationResult ar = AuthenticationResult.load();		
		
        // A saved impersonation name is passed as a third argument, so the renewed session keeps
        // impersonating.
        if (ar.impersonateUserName != null && !ar.impersonateUserName.equals("")) {        	
        	_authenticateTask.execute(ar.username, ar.password, ar.impersonateUserName);
        } else {
        	_authenticateTask.execute(ar.username, ar.password);
        }
	}
	
	private void scan() {
		IntentIntegrator intentIntegrator = new IntentIntegrator(this);
		intentIntegrator.setBeepEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        
	    final ArrayList<String> symbologies = new ArrayList<String>();
	    // The scanner is limited to Code 128 and Data Matrix.
	    symbologies.add("CODE_128");
	    symbologies.add("DATA_MATRIX");	    
	    intentIntegrator.setDesiredBarcodeFormats(symbologies);
	    
	    intentIntegrator.initiateScan();
	}
	
	/**
	 * The scanned text goes through search, so the 4-character minimum applies to it too.
	 */
	private void scanSuccess(String scannedCode) {
		et_search.setText(scannedCode);
		search();
	}
	
	private void searchSuccess() {
		searchComplete();
	}
	
	private void searchFail(String message) {
		// Controls are restored before the dialog appears, so the screen is usable again once the
		// dialog is dismissed.
		searchComplete();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Html.fromHtml("<font color='#1080C9'>C3 Mobile</font>"))
        	   .setMessage(message)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                   }
               });
        AlertDialog dialog = builder.create();		
        dialog.show();
	}
	
	private void searchComplete() {
		supportInvalidateOptionsMenu();
		button_scan.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DocketActivity.class);
		LogDocketSearchResult ldsr = adapter.getSearchResult();
		
		DocketLogEntity dle = null;
		// In log mode each row is a log entry, and the docket is found by matching
		// docketJadeOIDKey. If no docket matches, the tap does nothing.
		if (!ldsr.isDocketSearch) {
			LogSearchResultEntity lsre = ldsr.logSearchResults.get(position);
			for(DocketLogEntity d : ldsr.dockets) {
				if (d.docket.docketJadeOIDKey.equals(lsre.docketJadeOIDKey)) {
					dle = d;
					break;
				}
			}
		} else {	
			dle = ldsr.dockets.get(position);
		}
		if (dle != null) {
			// The adapter's item at the tapped position is attached, so DocketActivity receives
			// the chosen row along with its docket.
			dle.selectedLog = adapter.getItem(position);
			intent.putExtra("EXTRA_DOCKET", dle);
			startActivity(intent);
		}

	}
	
	private void onEmail() {
		LogDocketSearchResult result = adapter.getSearchResult();
		Intent intent = new Intent(this, ChooserActivity.class);
		intent.putExtra("EXTRA_SEARCH_RESULT", result);
	    startActivity(intent);
	}
}
