/*
 * Tests CameraActivity and ScanActivity under Robolectric. @Before starts a camera activity, reads
 * its private _camera by reflection and finds the surface view. The tests then drive the surface
 * callbacks by hand to check the picture and preview sizes, the photo result and release on pause.
 * They also check that a camera which fails to open crashes neither screen.
 */
package nz.co.c3.c3mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private Camera camera;
    private SurfaceView view;

    @Before
    public void open() {
        // Resets the shadow camera info so one test's camera setup does not carry into the next.
        ShadowCamera.clearCameraInfo();
        // setup runs create, start and resume, so the activity has already tried to open its
        // camera here.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        // Private field read by reflection; it is null when opening failed, which the busy-camera
        // test relies on.
        camera = ReflectionHelpers.getField(activity, "_camera");
        view = (SurfaceView) activity.findViewById(R.id.surfaceViewCamera);
    }

    // Middle picture size, preview on the surface, Take Photo writes photo.jpg with RESULT_OK, pause releases.
    @Test
    public void takePhoto() {
        assertEquals("640x480", camera.getParameters().get("picture-size"));
        // The callbacks registered on the fake holder are invoked by hand, created then changed,
        // for a 1080 by 1920 portrait surface.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, 1080, 1920);
        }
        assertTrue(shadowOf(camera).isPreviewing());
        // The preview must target this very holder.
        assertSame(view.getHolder(), shadowOf(camera).getPreviewDisplay());

        activity.findViewById(R.id.buttonTakePhoto).performClick();
        // One click writes the photo to the external cache directory, sets RESULT_OK and finishes
        // the activity.
        assertTrue(new File(activity.getExternalCacheDir(), "photo.jpg").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Pausing is what releases the camera here.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    // Best preview size: the largest supported size inside the surface; when none fits, no preview.
    @Test
    public void bestPreviewSize() {
        Camera.Parameters params = camera.getParameters();
        // Supported sizes are set straight on the parameters so the choice is predictable:
        // 1280x720, 1920x1080 and 640x480.
        params.set("preview-size-values", "1280x720,1920x1080,640x480");
        // A 600 by 400 surface fits none of them, since even 640 is wider than 600, so no preview
        // starts.
        activity.previewCallback.surfaceChanged(view.getHolder(), 0, 600, 400);
        assertFalse(shadowOf(camera).isPreviewing());
        // At 1280 by 720, 1280x720 fits exactly and 1920x1080 is too big, so 1280x720 is picked.
        activity.previewCallback.surfaceChanged(view.getHolder(), 0, 1280, 720);
        assertEquals("1280x720", params.get("preview-size"));
        activity.previewCallback.surfaceDestroyed(view.getHolder());
        // In a 1000 by 1000 square both wide sizes are wider than 1000, leaving 640x480, and the
        // preview now runs.
        activity.previewCallback.surfaceChanged(view.getHolder(), 0, 1000, 1000);
        assertEquals("640x480", params.get("preview-size"));
        assertTrue(shadowOf(camera).isPreviewing());
    }

    // A camera that another app holds: neither the camera screen (surface, pause) nor the scan screen crashes.
    @Test
    @Config(shadows = BusyCamera.class)
    public void cameraInUseCrashesNeitherScreen() {
        // With open failing, the activity keeps no camera, and the surface callbacks and pause
        // below must run without throwing.
        assertNull(camera);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, 1080, 1920);
        }
        controller.pause();
        // The scan screen's surfaceCreated is driven the same way, and its _camera must stay null
        // too.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertNull(ReflectionHelpers.getField(scan, "_camera"));
    }

    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }
}
