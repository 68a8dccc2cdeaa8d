/*
 * Opens the camera on this started looper thread: openCamera posts Camera.open to a Handler bound
 * to it, then waits on this object's monitor until the runnable calls notifyCameraOpened.
 */
package nz.co.c3.c3mobile.scanner;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

public class CameraHandlerThread extends HandlerThread {
    private Handler _handler = null;
    private Camera _camera = null;

    public CameraHandlerThread() {
        super("CameraHandlerThread");

        // start must come before getLooper, because the thread creates its looper only once it
        // runs.
        start();

        /*  create a handler bound to the thread we just created */
        _handler = new Handler(getLooper());
    }

    synchronized void notifyCameraOpened() {
        notify();
    }

    public synchronized Camera openCamera() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                _camera = Camera.open();
                notifyCameraOpened();
            }
        });

        try {
            // wait releases the monitor so the runnable can enter notifyCameraOpened; an interrupt
            // is ignored, and the field is returned as it then stands.
            wait();
        } catch (InterruptedException e) {

        }

        return _camera;
    }
}
