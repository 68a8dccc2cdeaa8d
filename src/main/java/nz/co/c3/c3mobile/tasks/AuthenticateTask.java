/*
 * Logs a user in against the data service in the background. doInBackground builds a SOAP
 * Authentication envelope from the username, the password and an optional impersonation name,
 * sends it through ConnectionFactory, and parses the reply with AuthenticationParser. On success
 * the parsed result, filled in with the submitted credentials, is saved. On a rejected login, any
 * activity given through updateActivity is logged out. The task returns whether the server's
 * header reported success.
 */
package nz.co.c3.c3mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import nz.co.c3.c3mobile.MainActivity;
import nz.co.c3.c3mobile.model.AuthenticationResult;
import nz.co.c3.c3mobile.parsers.AuthenticationParser;

import org.xmlpull.v1.XmlPullParserException;

public class AuthenticateTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "C3Mobile";
    final Context context;
    private String _messages;
    /**
     * Set through updateActivity on this task only, and used to log out after a rejected login.
     */
    private WeakReference<MainActivity> _mainActivityRef;

    public void updateActivity(MainActivity activity) {
        _mainActivityRef = new WeakReference<MainActivity>(activity);
    }

    public AuthenticateTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        final ConnectionFactory connectionFactory = new ConnectionFactory(context);

        boolean result = false;

        // params must hold at least a username and a password; with fewer, the indexing throws
        // before the try block, so it is not caught here.
        String username = params[0];
        String password = params[1];

        String impersonateUserName = "";
        String impersonationString = "<a:ImpersonateUserName i:nil=\"true\"/>";
        // Only exactly three params add an impersonation name; otherwise the element is sent as
        // nil and an empty name is stored with the result.
        if(params.length == 3) {
            impersonateUserName = params[2];
            impersonationString = "<a:ImpersonateUserName>" + ConnectionFactory.escapeXml(impersonateUserName) + "</a:ImpersonateUserName>";
        }

        String soapAction = "http://tempuri.org/IDataService/Authentication";
        // The values are XML-escaped before they are embedded, so a password such as a<b is sent
        // as a&lt;b.
        String envelope =
                        "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                            "<s:Body>" +
                                "<Authentication xmlns=\"http://tempuri.org/\">" +
                                    "<request xmlns:a=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                                        "<Header i:nil=\"true\" xmlns=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts.Common\"/>" +
                                        impersonationString +
                                        "<a:UserPassword>" + ConnectionFactory.escapeXml(password) + "</a:UserPassword>" +
                                        "<a:Username>" + ConnectionFactory.escapeXml(username) + "</a:Username>" +
                                    "</request>" +
                                "</Authentication>" +
                            "</s:Body>" +
                        "</s:Envelope>";


        try {
            Log.d(TAG, "Authenticating...");

            SoapConnection connection = connectionFactory.makeConnection(soapAction, envelope);
            InputStream inputStream = connection.getInputStream();
            // The stream is null when the status was not HTTP 200; result then stays false, and
            // nothing is saved or logged out.
            if(inputStream != null) {
                AuthenticationParser authenticationParser = new AuthenticationParser();
                authenticationParser.parse(inputStream);

                AuthenticationResult authenticationResult = authenticationParser.getAuthenticationResult();
                authenticationResult.username = username;
                authenticationResult.password = password;
                authenticationResult.impersonateUserName = impersonateUserName;
                result = authenticationResult.header.success;

                Log.d(TAG, "Authentication result: " + result);

                if(result == true) {
                   authenticationResult.save();

                    Log.d(TAG, "Authentication succeeded with new token");

                } else {
                    // The reference is non-null only after updateActivity has been called, and
                    // logout runs here on the background thread.
                    if(_mainActivityRef != null) {
                        _mainActivityRef.get().logout();
                    }
                }
            } else {
                Log.d(TAG, "No result returned");
            }

        } catch (MalformedURLException e) {
            // For URL, IO and XML parsing errors, the exception text is kept for getMessages as
            // well as logged.
            Log.e(TAG, "Authentication failed", e);

            _messages = e.getMessage();

        } catch (IOException e) {
            Log.e(TAG, "Authentication failed", e);

            _messages = e.getMessage();

        } catch (XmlPullParserException e) {
            Log.e(TAG, "Authentication failed", e);

            _messages = e.getMessage();

        } catch (Exception e) {
            // Other exceptions are only logged, so getMessages stays null for them.
            Log.e(TAG, "Authentication failed", e);
        }

        return  result;

    }

    public String getMessages() {
        return _messages;
    }

}
