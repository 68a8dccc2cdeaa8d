/*
 * Runs a log or docket search in the background for the query and token given to the constructor.
 * doInBackground sends a LogDocketSearch SOAP request, with IsDocketSearch set from the flag,
 * through ConnectionFactory, then parses a 200 response with SearchParser. It copies the flag onto
 * the returned result. Any failure returns null and leaves a user-facing message for getMessages.
 */
package nz.co.c3.c3mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import nz.co.c3.c3mobile.model.search.LogDocketSearchResult;
import nz.co.c3.c3mobile.parsers.SearchParser;

import org.xmlpull.v1.XmlPullParserException;

public class SearchTask extends AsyncTask<Void, Integer, LogDocketSearchResult> {
    final Context context;
    private String _messages;
    private long _started;
    private String _token;
    /**
     * True searches dockets and false searches logs; the flag is sent as the text true or false.
     */
    private boolean _isDocketSearch;
    private String _query;

    public SearchTask(Context context, String token, String query, boolean isDocketSearch) {
        this.context = context;
        _token = token;
        _query = query;
        _isDocketSearch = isDocketSearch;
    }

    @Override
    protected LogDocketSearchResult doInBackground(Void... params) {
        final ConnectionFactory connectionFactory = new ConnectionFactory(context);

        LogDocketSearchResult result = null;

        if(_isDocketSearch == true) {
            Log.d("Search", "Searching Dockets with token");
        } else {
            Log.d("Search", "Searching Logs with token");
        }

        try {
            String soapAction = "http://tempuri.org/IDataService/LogDocketSearch";

            // The query passes through escapeXml, so a search for A&B is sent as A&amp;B.
            String soapEnvelope =
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:ccn3=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts.Common\" xmlns:ccn2=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts\" xmlns:tns=\"http://tempuri.org/\">" +
                    "<soap:Body>" +
                        "<tns:LogDocketSearch>" +
                            "<tns:request>" +
                                "<ccn3:Header>" +
                                    "<ccn3:SecurityToken>" + _token + "</ccn3:SecurityToken>" +
                                "</ccn3:Header>" +
                                "<ccn2:IsDocketSearch>" + Boolean.toString(_isDocketSearch) + "</ccn2:IsDocketSearch>" +
                                "<ccn2:Query>" + ConnectionFactory.escapeXml(_query) + "</ccn2:Query>" +
                            "</tns:request>" +
                        "</tns:LogDocketSearch>" +
                    "</soap:Body>" +
                "</soap:Envelope>";

            SoapConnection connection = connectionFactory.makeConnection(soapAction, soapEnvelope);
            InputStream inputStream = connection.getInputStream();
            if(inputStream != null) {
                _started = System.currentTimeMillis();
                SearchParser searchParser = new SearchParser();
                searchParser.parse(inputStream);

                result = searchParser.getSearchResult();
                // The search type on the result comes from the request flag, not from the parsed
                // response.
                result.isDocketSearch = _isDocketSearch;

                Log.d("SearchParsing", "total time: " + Long.toString((System.currentTimeMillis() - _started)/1000) + "sec");
            } else {
                // A non-200 reply yields a message with its status; a 500 response, for example,
                // gives "There was a problem completing your search [500]".
                _messages = String.format("There was a problem completing your search [%d]", connection.getStatusCode());
            }

        } catch (MalformedURLException e) {
            _messages = e.getMessage();

        } catch (IOException e) {
            // IO and XML errors replace the exception text with a fixed message, while a malformed
            // URL keeps its own text.
            _messages = "There was a error while completing your search";

        } catch (XmlPullParserException e) {
            _messages = "There was an error processing your search results";

        } catch (Exception e) {
            _messages = String.format("Unknown error [%s]", e.getMessage());

        }

        return  result;

    }

    public String getMessages() {
        return _messages;
    }
}
