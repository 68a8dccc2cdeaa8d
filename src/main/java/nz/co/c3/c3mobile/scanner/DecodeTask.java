/*
 * Decodes one camera preview frame on a background thread, looking only for CODE_128 and
 * DATA_MATRIX barcodes. doInBackground reads the preview size from the camera, wraps the frame
 * bytes as a luminance source over the whole frame, then binarizes and decodes it. It returns the
 * decoded text, or null when no barcode is found or any exception occurs.
 */
package nz.co.c3.c3mobile.scanner;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecodeTask extends AsyncTask<Void, Integer, String> {
    private byte[] _data;
    private Camera _camera;

    public DecodeTask(byte[] data, Camera camera) {
        this._data = data;
        this._camera = camera;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        Thread.currentThread().setName("DecodeTask");
        String code = null;

        Result result;
        try {
            // The frame bytes are read as width by height luminance values, so they must come from
            // a frame of this preview size.
            Camera.Size size = _camera.getParameters().getPreviewSize();

            MultiFormatReader multiFormatReader = new MultiFormatReader();

            Map<DecodeHintType, Object> hints = new HashMap<>();
            List<BarcodeFormat> formatList = new ArrayList<>();
            formatList.add(BarcodeFormat.CODE_128);
            formatList.add(BarcodeFormat.DATA_MATRIX);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);

            multiFormatReader.setHints(hints);

            // The crop equals the full frame: a 640x480 preview gives left 0, top 0, width 640 and
            // height 480, so nothing is cut off.
            Rect rect = new Rect(0,0,size.width, size.height);

            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                    _data, /*  data, actual frame data from onPreviewFrame */
                    size.width, /*  dataWidth */
                    size.height, /*  dataHeight */
                    rect.left, /*  left */
                    rect.top, /*  top */
                    rect.width(), /*  width */
                    rect.height(), /*  height */
                    false
            );

            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // decodeWithState keeps the hints set above instead of resetting them, and it throws
            // NotFoundException when no barcode is present.
            result = multiFormatReader.decodeWithState(bitmap);

            // An empty decoded text leaves code null, so it reads the same as no barcode.
            if(!result.getText().isEmpty()) {
                code = result.getText();
                Log.d("C3Mobile", "DecodeTask: BARCODE IS " + code);
            }
        } catch (NotFoundException nfe) {
            /*  No error, just means there isn't a barcode */
            nfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }
}
