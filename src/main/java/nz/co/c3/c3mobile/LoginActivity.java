/*
 * Collects a username and password, authenticates them in the background, and finishes with
 * RESULT_OK once they are accepted. onCreate fills in the last stored username and moves focus to
 * the password field. The login button starts an AuthenticateTask whose callbacks toggle the
 * progress bar and failure text. On success the username is stored for next time before the
 * activity closes; on failure the screen stays open for another try.
 */
package nz.co.c3.c3mobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import nz.co.c3.c3mobile.helpers.AuthenticationHelper;
import nz.co.c3.c3mobile.tasks.AuthenticateTask;

public class LoginActivity extends Activity implements View.OnClickListener {

	// UI Controls
	private EditText _editTextUsername;
	private EditText _editTextPassword;
	private Button _buttonLogin;
	private ProgressBar _progressBar;
	private TextView _failureMessages;

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.activity_login);

    	// Get references to controls.
    	_editTextUsername = (EditText)this.findViewById(R.id.editTextUsername);
    	_editTextPassword = (EditText)this.findViewById(R.id.editTextPassword);
    	_buttonLogin = (Button) this.findViewById(R.id.buttonLogin);
    	_buttonLogin.setOnClickListener(this);
    	_progressBar = (ProgressBar) this.findViewById(R.id.progressBarLogin);
    	_progressBar.setVisibility(View.INVISIBLE);
    	_failureMessages = (TextView) this.findViewById(R.id.textViewFailures);
    	_failureMessages.setVisibility(View.INVISIBLE);
    	
    	
    	// Set default username
    	String username = AuthenticationHelper.getLastUsername(this);
    	// With no stored name, the username field stays empty and focus stays at its default.
    	if(username != null)
    	{
    		_editTextUsername.setText(AuthenticationHelper.getLastUsername(this));
    		_editTextPassword.requestFocus();
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	// Returning true for back consumes the key, so this screen can only be left through a
    	// successful login.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Disable the back button.
    		handled = true;
    	} else {
    		handled = super.onKeyDown(keyCode, event);	
    	}
    	return handled;
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonLogin) {
			// User has clicked the login button.
			startLogin();
		}
	}
	
	/**
	 * Attempt to authenticate with the server
	 */
	private void startLogin()
	{
		AuthenticateTask authenticateTask = new AuthenticateTask(this)
		{
			protected void onPreExecute()
			{
				// Hides the failure text left by an earlier attempt before the new one runs.
				_failureMessages.setVisibility(View.INVISIBLE);
				_progressBar.setVisibility(View.VISIBLE);
			}
			protected void onPostExecute(Boolean result)
			{
				_progressBar.setVisibility(View.INVISIBLE);
				if (result == true)
				{
					onSuccess();
				}
				else
				{
					_failureMessages.setText(this.getMessages());
					_failureMessages.setText("Could not login you in...");
					_failureMessages.setVisibility(View.VISIBLE);
				}
			}
		};
		// Arguments go in username-then-password order, the same order MainActivity uses for
		// reauthentication. Each click starts a new task.
		authenticateTask.execute(_editTextUsername.getText().toString(),
			_editTextPassword.getText().toString());
	}

	// On login success
	private void onSuccess()
	{
		// Keep the username, so the login screen fills it in next time
		AuthenticationHelper.setLastUsername(this, _editTextUsername.getText().toString());
		// RESULT_OK is the code MainActivity's onActivityResult checks before it starts its
		// refresh.
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}
}
