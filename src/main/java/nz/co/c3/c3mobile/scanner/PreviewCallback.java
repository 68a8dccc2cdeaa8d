/*
 * Starts a DecodeTask for a preview frame only when no earlier task exists or the last one has
 * finished; frames that arrive meanwhile are dropped with a log line. A non-null code reaches
 * onBarcodeScanned on the UI thread. That method is empty here, so a subclass must override it to
 * act on the code.
 */
package nz.co.c3.c3mobile.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

public class PreviewCallback implements Camera.PreviewCallback {
    private Context _context;
    private DecodeTask _decodeTask;

    public PreviewCallback(Context context) {
        _context = context;
        _decodeTask = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(_decodeTask == null || _decodeTask.getStatus() == AsyncTask.Status.FINISHED) {
            _decodeTask = new DecodeTask(data, camera) {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected void onPostExecute(String code) {
                    if(code != null) {
                        onBarcodeScanned(code);
                    }
                }
            };
            _decodeTask.execute();

        } else {
            Log.d("C3Mobile", "decode task already running");

        }
    }

    public void onBarcodeScanned(String code) {

    }
}
