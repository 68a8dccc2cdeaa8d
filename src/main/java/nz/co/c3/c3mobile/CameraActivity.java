/*
 * Lets the user take one photo and returns it to the calling activity as a JPEG file. `onResume`
 * opens the camera, sets its picture size and wires the button to `takePicture`. `onPause` stops
 * the preview and releases the camera. In between, the surface callbacks start and stop the
 * preview, using `_camera` and `_inPreview` as state shared with the lifecycle methods.
 * `onPictureTaken` writes the image to `photo.jpg` in the external cache, sets the result and
 * finishes.
 */
package nz.co.c3.c3mobile;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraActivity extends Activity implements Camera.PictureCallback {

    /**
     * Request code that `ChooserActivity` passes to `startActivityForResult` and checks again in
     * its `onActivityResult`.
     */
    public static final int CAMERA_ACTIVITY_REQUEST = 1;

    private Camera _camera = null;
    /**
     * True only between `startPreview` in `surfaceChanged` and a later stop, so `onPause` calls
     * `stopPreview` only on a running preview.
     */
    private boolean _inPreview = false;
    private SurfaceView _preview = null;
    private SurfaceHolder _previewHolder = null;
    private Button _buttonTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The view lookup and callback registration run only on the first resume, so later
            // resumes do not add the same callback to the holder a second time.
            if (_preview == null) {
                _preview = (SurfaceView) findViewById(R.id.surfaceViewCamera);

                if (_preview != null) {
                    _previewHolder = _preview.getHolder();
                    _previewHolder.addCallback(previewCallback);
                    _previewHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
                }
            }

            // The camera is opened on every resume and released on every pause. If anything in
            // this block throws, such as no camera being available, the exception is swallowed and
            // the button may be left without a listener.
            _camera = Camera.open();

            // Use the middle entry of the supported picture sizes
            Camera.Parameters params = _camera.getParameters();
            List<Camera.Size> list = params.getSupportedPictureSizes();
            // The middle entry is chosen by position in the list, not by area. For example, with 5
            // supported sizes, 5/2 = 2 picks the third entry.
            Camera.Size size = list.get(list.size()/2);

            params.setPictureSize(size.width, size.height);

            _camera.setParameters(params);

            _buttonTakePhoto = (Button)findViewById(R.id.buttonTakePhoto);

            _buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_camera != null) {
                        _camera.takePicture(null, null, CameraActivity.this);
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // The preview is stopped before the camera is released, and only if it was started.
        if (_inPreview) {
            _camera.stopPreview();
        }

        if (_camera != null) {
            _camera.release();
        }

        if (_buttonTakePhoto != null) {
            _buttonTakePhoto.setOnClickListener(null);
        }

        // Clearing the field makes any later surface callbacks see no camera and return without
        // doing anything.
        _camera = null;
        _inPreview = false;
    }

    // Largest supported preview size that fits within the given dimensions
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters params) {

        Camera.Size result = null;

        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {

                if (result == null) {
                    result = size;
                } else {
                    // When two sizes both fit, the larger area wins and a tie keeps the earlier
                    // one. For an 800x600 surface, 640x480 (307200) loses to 800x400 (320000). If
                    // no size fits, the result is null and `surfaceChanged` does not start a
                    // preview.
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * surfaceChanged starts the preview only once, guarded by _inPreview. surfaceDestroyed clears
     * the flag so a new surface can start it again. Without a camera (it could not be opened)
     * the surface callbacks do nothing.
     */
    SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                if (_camera != null) {
                    // The holder stored in `onResume` is the one bound to the camera.
                    _camera.setPreviewDisplay(_previewHolder);
                }
            } catch (IOException e) {
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            if (_camera == null) {
                return;
            }

            Camera.Parameters params = _camera.getParameters();
            Camera.Size size = getBestPreviewSize(width, height, params);

            if (size != null && !_inPreview) {

                params.setPreviewSize(size.width, size.height);

                _camera.setParameters(params);
                _camera.startPreview();

                _inPreview = true;
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

            if (_camera != null) {
                _camera.stopPreview();

                _inPreview = false;
            }
        }
    };

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // The file name is fixed, so each capture overwrites the last one. `ChooserActivity`
            // reads the same name when it attaches the photo.
            File file = new File(getExternalCacheDir(), "photo.jpg");
            OutputStream os = new FileOutputStream(file);

            try {
                os.write(data);
            } finally {
                os.close();
            }
            // `RESULT_OK` makes `ChooserActivity` compose the email with the photo. A failed write
            // gives `RESULT_CANCELED`, and the caller then composes no email at all.
            setResult(Activity.RESULT_OK);
        } catch (Exception e) {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }
}
