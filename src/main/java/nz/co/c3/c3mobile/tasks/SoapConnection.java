/*
 * Holds what makeConnection got back: the HTTP status code and the response stream, which is null
 * unless the status was 200.
 */
package nz.co.c3.c3mobile.tasks;

import java.io.InputStream;

public class SoapConnection {
    private InputStream inputStream;
    private int statusCode = 0;

    public SoapConnection(InputStream inputStream, int statusCode) {
        this.inputStream = inputStream;
        this.statusCode = statusCode;
    }

    public  InputStream getInputStream() {
        return inputStream;
    }

    public int getStatusCode() { return statusCode; }
}
