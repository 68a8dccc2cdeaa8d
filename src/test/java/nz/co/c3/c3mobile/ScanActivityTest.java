/*
 * Checks ScanActivity's camera scanning: opening its surface starts the camera preview, preview
 * frames go to a DecodeTask, and a decoded code beeps, vibrates and is returned as the activity
 * result. frame() builds each preview frame as a 640x480 luminance buffer with a barcode drawn in
 * the middle. The beep player and the activity's private camera and preview-callback fields are
 * reached through Robolectric shadows and reflection, so the test depends on those field names.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import nz.co.c3.c3mobile.scanner.DecodeTask;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    // Surface -> camera frames; no code gives nothing, Code 128 beeps, vibrates, returns it; Data Matrix decodes.
    @Test
    public void scanReturnsCode() throws Exception {
        ShadowCamera.clearCameraInfo();
        // Registering the beep resource with a 200 ms duration lets the shadow MediaPlayer prepare
        // and play it; the create listener saves the player so the test can check later that it is
        // playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://nz.co.c3.c3mobile/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        MediaPlayer[] beep = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = player);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.getPackageManager().getActivityInfo(new ComponentName(scan, ScanActivity.class), 0);
        SurfaceView view = (SurfaceView) scan.findViewById(R.id.preview_view);
        // The fake surface holder does not fire callbacks itself, so the test calls surfaceCreated
        // on each registered callback, which must open the camera and start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scan, "_camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Running a DecodeTask directly on a Data Matrix frame checks that the second format
        // decodes too, apart from the activity.
        assertEquals("D50001", new DecodeTask(frame(new DataMatrixWriter(), BarcodeFormat.DATA_MATRIX, "D50001"), camera).execute().get());

        shadowOf(camera).invokePreviewCallback(frame(null, null, null));
        // The decode task started by the blank frame is read from the preview callback and waited
        // on, so the check that the activity is still open follows a finished decode.
        AsyncTask<?, ?, ?> blank = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "_previewCallback"), "_decodeTask");
        StandIn.waitFor(() -> blank.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(scan.isFinishing());
        byte[] code = frame(new Code128Writer(), BarcodeFormat.CODE_128, "T1001");
        // The Code 128 frame is fed again on each poll until the activity finishes, so the test
        // does not depend on which callback a decode picks up.
        StandIn.waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(code);
            return scan.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("T1001", shadowOf(scan).getResultIntent().getStringExtra(ScanActivity.EXTRA_SCANNED_BARCODE));
        assertTrue(beep[0].isPlaying());
        // The activity must vibrate for 250 ms on a successful scan.
        assertEquals(250, shadowOf(scan.getSystemService(Vibrator.class)).getMilliseconds());
    }

    // A 640x480 (the camera's preview size) luminance frame: white, the code's modules drawn 4 pixels wide in the middle.
    private static byte[] frame(Writer writer, BarcodeFormat format, String text) throws Exception {
        // Every pixel starts at 0xFF (white), and modules are drawn as 0 (black).
        byte[] y = new byte[640 * 480];
        Arrays.fill(y, (byte) 0xFF);
        // With no writer the matrix is 1x1 with no bit set, so the frame stays all white; width 0
        // and height 30 let the writer choose its own width.
        BitMatrix m = writer == null ? new BitMatrix(1) : writer.encode(text, format, 0, 30);
        // Each module is 4 pixels, so the code is centred by moving half its pixel size, 2 *
        // modules, from the centre; a 1x1 matrix gives left 318 and top 238.
        int left = 320 - 2 * m.getWidth(), top = 240 - 2 * m.getHeight();
        for (int i = 0; i < 4 * m.getWidth(); i++) {
            for (int j = 0; j < 4 * m.getHeight(); j++) {
                // i / 4 and j / 4 map a pixel back to its module, and the index is row-major: row
                // (top + j) times 640 plus column (left + i).
                if (m.get(i / 4, j / 4)) y[(top + j) * 640 + left + i] = 0;
            }
        }
        return y;
    }
}
