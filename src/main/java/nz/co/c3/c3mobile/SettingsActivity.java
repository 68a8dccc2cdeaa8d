/*
 * Lets the user choose refresh intervals and, where allowed, start or stop impersonating another
 * user. Both spinners share one adapter over RefreshHelper.options. Each saves the selected
 * position through RefreshHelper and starts on the stored position. The impersonation section is
 * shown only when ImpersonationHelper.canImpersonate is true. Its button re-authenticates with the
 * saved credentials: it drops the impersonated name if one is active, or adds the typed name if
 * not. On success the stored last-refresh time is reset to 0 and the screen closes.
 */
package nz.co.c3.c3mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import nz.co.c3.c3mobile.helpers.ImpersonationHelper;
import nz.co.c3.c3mobile.helpers.RefreshHelper;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.model.PeriodItem;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;

public class SettingsActivity extends Activity {

	private Spinner _spinnerWifi;
	private Spinner _spinnerCellular;
	private Button _buttonImpersonate;
	private EditText _et_username;
	private ProgressBar _progressBar;
	private ArrayAdapter<PeriodItem> _adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// The same adapter backs both spinners, so both offer the same options in the same order.
		_adapter = new ArrayAdapter<PeriodItem>(this, android.R.layout.simple_list_item_1, RefreshHelper.options);
		
		_spinnerWifi = (Spinner)findViewById(R.id.spinnerWifi);
		_spinnerWifi.setAdapter(_adapter);
		_spinnerWifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				RefreshHelper.setWifiRefresh(SettingsActivity.this, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}			
		});
		// The stored position is restored after the listener is set. The listener may fire for it
		// and store the same position again.
		_spinnerWifi.setSelection(RefreshHelper.getWifiRefresh(this));
        
		_spinnerCellular = (Spinner)findViewById(R.id.spinnerCellular);
		_spinnerCellular.setAdapter(_adapter);
		_spinnerCellular.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				RefreshHelper.setCellularRefresh(SettingsActivity.this, position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}			
		});
		_spinnerCellular.setSelection(RefreshHelper.getCellularRefresh(this));
		
		if (ImpersonationHelper.canImpersonate(this)) {
			LinearLayout linearLayoutImpersonate = (LinearLayout)findViewById(R.id.linearLayoutImpersonate);
			linearLayoutImpersonate.setVisibility(View.VISIBLE);
			
			_et_username = (EditText)findViewById(R.id.editTextImpersonate);
			// The authentication state is read once when the screen opens. The button's action and
			// its label both follow that state.
			final AuthenticationResult ar = AuthenticationResult.load();			
			
			_buttonImpersonate = (Button)findViewById(R.id.buttonImpersonate);
			_buttonImpersonate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					final AuthenticateTask _authenticateTask = new AuthenticateTask(SettingsActivity.this) {					
						@Override
						protected void onPreExecute() {
							_progressBar.setVisibility(View.VISIBLE);
						}
						@Override
						protected void onPostExecute(Boolean result) {
							_progressBar.setVisibility(View.INVISIBLE);
							if (result) {		
								// The last-refresh time is set to 0 before the screen closes.
								RefreshHelper.setLastRefresh(SettingsActivity.this, 0L);
								finish();
							} else {
								// On failure the screen stays open and focus returns to the name
								// field.
								_et_username.requestFocus();
							}
						}					
					};
			
	                // While impersonating, the button logs in again without a name, which stops
	                // impersonation. Otherwise it logs in with the typed name.
	                if (ar.impersonateUserName != null && !ar.impersonateUserName.equals("")) {
	        			_authenticateTask.execute(ar.username, ar.password);
	                } else {
	        			_authenticateTask.execute(ar.username, ar.password, _et_username.getText().toString());
	                }
				}
			});			
			
			if (ar.impersonateUserName != null && !ar.impersonateUserName.equals("")) {
	            _et_username.setText(ar.impersonateUserName);
	            _buttonImpersonate.setText("Stop Impersonating");
	    	} else {
	            _et_username.setText("");        	
	            _buttonImpersonate.setText("Impersonate");
	    	}

			// The progress bar is looked up after the click listener is set. The listener reads it
			// only when the button is clicked, by which time it has been assigned.
			_progressBar = (ProgressBar)findViewById(R.id.progressBarImpersonate);
			_progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
}
