/*
 * Fetches six fixed data sets for a security token in the background. doInBackground sends a
 * GetData SOAP request naming those query keys through ConnectionFactory and parses a 200 response
 * with GetDataParser. It returns the parsed result, or null after a non-200 reply or any
 * exception; the exception's message is kept for getMessages.
 */
package nz.co.c3.c3mobile.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import nz.co.c3.c3mobile.model.GetDataResult;
import nz.co.c3.c3mobile.parsers.GetDataParser;

import org.xmlpull.v1.XmlPullParserException;

public class GetDataTask extends AsyncTask<String, Integer, GetDataResult> {
    final Context context;
    private String _messages;
    private long _started;

    public GetDataTask(Context context) {
        this.context = context;
    }

    @Override
    protected GetDataResult doInBackground(String... params) {
        final ConnectionFactory connectionFactory = new ConnectionFactory(context);

        GetDataResult getDataResult = null;

        // Only the first param is read; it must be present, or the indexing throws before the try
        // block.
        String securityToken = params[0];

        Log.d("GetData", "Refreshing with token");

        try {
            String soapAction = "http://tempuri.org/IDataService/GetData";

            String soapEnvelope =
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<s:Body>" +
                        "<GetData xmlns=\"http://tempuri.org/\">" +
                            "<request xmlns:a=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
                                "<Header xmlns=\"http://schemas.datacontract.org/2004/07/C3.Mobile.Services.Contracts.Common\">" +
                                    "<SecurityToken>" + securityToken + "</SecurityToken>" +
                                "</Header>" +
                                "<a:Query xmlns:b=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">" +
                                    "<b:string>cartinnow</b:string>" +
                                    "<b:string>cartin7days</b:string>" +
                                    "<b:string>wharfstorage</b:string>"+
                                    "<b:string>togo</b:string>" +
                                    "<b:string>vesselsummary</b:string>" +
                                    "<b:string>loadrate</b:string>" +
                                "</a:Query>" +
                            "</request>" +
                        "</GetData>" +
                    "</s:Body>" +
                "</s:Envelope>";

            SoapConnection connection = connectionFactory.makeConnection(soapAction, soapEnvelope);
            InputStream inputStream = connection.getInputStream();
            // A null stream means the status was not HTTP 200; the result then stays null, and
            // getMessages also stays null.
            if(inputStream != null) {
                // Timing starts after the response has arrived, so the logged figure covers
                // parsing only; integer division truncates it, e.g. 1800 ms logs as 1sec.
                _started = System.currentTimeMillis();
                GetDataParser getDataParser = new GetDataParser();
                getDataParser.parse(inputStream);

                getDataResult = getDataParser.getGetDataResult();

                Log.d("GetDataParsing", "total time: " + Long.toString((System.currentTimeMillis() - _started)/1000) + "sec");
            }

        } catch (MalformedURLException e) {
            _messages = e.getMessage();

        } catch (IOException e) {
            _messages = e.getMessage();

        } catch (XmlPullParserException e) {
            _messages = e.getMessage();

        } catch (Exception e) {
            // Every failure path only stores the message; nothing is logged here.
            _messages = e.getMessage();
        }

        return  getDataResult;

    }

    public String getMessages() {
        return _messages;
    }
}
