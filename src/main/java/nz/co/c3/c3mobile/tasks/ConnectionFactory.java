package nz.co.c3.c3mobile.tasks;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Builds the single POST to the data service URL; every task sends its request through
 * makeConnection.
 */
public class ConnectionFactory {
    private static final String PROTOCOL_HTTPS = "https";
    final Context context;
    private static final String TAG = "C3Mobile";

    public ConnectionFactory(final Context context) {
        this.context = context;
    }

    /* Escapes characters with a special meaning in XML so a value can be embedded in a SOAP body */
    static String escapeXml(String value) {
        // Null passes through, so string concatenation puts the text "null" into the envelope.
        if(value == null) {
            return null;
        }

        // The capacity is only a starting size; e.g. "a&b" (3 chars) becomes "a&amp;b" (7 chars).
        StringBuilder builder = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch(c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&apos;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    public SoapConnection makeConnection(String soapAction, String soapEnvelope) throws IOException {
        // The system property c3mobile.service.url points the app at another service, such as the stand-in.
        URL url = new URL(System.getProperty("c3mobile.service.url", "https://webservices.dataservice.example/MobileService/DataService.svc"));
        InputStream inputStream = null;

        Log.d(TAG, String.format("Sending request to %s for %s", url, soapAction));
        long start = System.nanoTime();

        HttpURLConnection urlConnection;

        if(url.getProtocol().equals(PROTOCOL_HTTPS)) {
            urlConnection = (HttpsURLConnection)url.openConnection();
        } else {
            urlConnection = (HttpURLConnection)url.openConnection();
        }

        urlConnection.setDoOutput(true);
        // Only the connect timeout is set, 30000 ms; reads use the connection's default.
        urlConnection.setConnectTimeout(30000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "text/xml");

        urlConnection.setRequestProperty("SOAPAction", soapAction);

        OutputStream out = urlConnection.getOutputStream();

        // Encoded with the platform default charset.
        out.write(soapEnvelope.getBytes());

        out.close();

        // This sends the request and waits; only 200 yields a stream, and any other status leaves
        // it null for the caller to check.
        final int statusCode = urlConnection.getResponseCode();
        if(statusCode == HttpURLConnection.HTTP_OK) {
            inputStream = urlConnection.getInputStream();
        }

        long stop = System.nanoTime();

        // Nanoseconds to milliseconds, e.g. 2500000 ns is logged as 2.5ms.
        Log.d(TAG, String.format("Received response from %s for %s in %.1fms, status code: %d", url, soapAction, (stop-start)/1000000.0, statusCode));

        return new SoapConnection(inputStream, statusCode);
    }
}
