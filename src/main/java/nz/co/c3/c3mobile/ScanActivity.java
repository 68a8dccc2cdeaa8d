/*
 * Scans a barcode from a live camera preview and returns the code to the calling activity.
 * onResume creates a PreviewCallback whose onBarcodeScanned leads to onScannerSuccess, which
 * beeps, vibrates, sets RESULT_OK with EXTRA_SCANNED_BARCODE and finishes. The camera is opened
 * only once the preview surface exists. _hasSurface tracks this across the SurfaceHolder
 * callbacks, so onResume either starts at once or waits for surfaceCreated. onPause releases the
 * camera on every pause. The required order is open camera, attach display and callback, then
 * start the preview.
 */
package nz.co.c3.c3mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;

import nz.co.c3.c3mobile.scanner.PreviewCallback;

public class ScanActivity extends ActionBarActivity implements SurfaceHolder.Callback {
	
	public static final String EXTRA_SCANNED_BARCODE = "EXTRA_SCANNED_BARCODE";
	
	/**
	 * True between surfaceCreated and surfaceDestroyed.
	 */
	private boolean _hasSurface;
	private PreviewCallback _previewCallback;
	private Camera _camera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scan);
        
		getSupportActionBar().hide();

    	_hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new callback is made on each resume so that it exists before openCamera registers it
		// with the camera.
		_previewCallback = new PreviewCallback(this) {
			@Override
			public void onBarcodeScanned(String scanned) {
				ScanActivity.this.onScannerSuccess(scanned);
			}
		};
    	
    	SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view); 
    	if (surfaceView != null) {
	    	SurfaceHolder surfaceHolder = surfaceView.getHolder();
	    	// A surface that survived the pause will not raise surfaceCreated again, so the camera
	    	// is opened directly here.
	    	if (_hasSurface) {
				ready(surfaceHolder);
	    	} else {
				surfaceHolder.addCallback(this);
	    	}
    	}
	}
	
	@Override
	protected void onPause() {
		closeCamera();
	
		// The holder callback is added when onResume finds no surface, and it is removed here only
		// if the surface still has not come.
		if (!_hasSurface) {
    		SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
    		SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The camera must be opened before showSurfaceView, because that method ends by starting the
	 * preview, and the preview only runs on an opened camera.
	 */
	private void ready(SurfaceHolder holder) {
		openCamera(holder);
    	showSurfaceView();
	}
	
	private void showSurfaceView() {
		RelativeLayout container = (RelativeLayout)findViewById(R.id.use_activity_container);
    	SurfaceView surfaceView = (SurfaceView)findViewById(R.id.preview_view);
    	LinearLayout surfaceViewOverlay = (LinearLayout)findViewById(R.id.preview_overlay_view);
    	LinearLayout surfaceViewFinder = (LinearLayout)findViewById(R.id.preview_viewfinder);
    	// The preview, the overlay and then the viewfinder are raised in that order, so the
    	// viewfinder ends up on top. The layout and redraw calls after them apply the new order.
    	surfaceView.bringToFront();
    	surfaceViewOverlay.bringToFront();
    	surfaceViewFinder.bringToFront();
    	container.requestLayout();
    	container.invalidate();
		startPreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only a warning is logged for a null holder, and setup still continues with it.
		if(holder == null)
	    {
			Log.e("C3Mobile", "*** WARNING *** surfaceCreated() gave us a null surface!");
	    }
		
		// The guard makes ready run once per surface lifetime, even if the camera was already
		// opened from onResume.
		if (!_hasSurface) {
	      	_hasSurface = true;
			ready(holder);
	    }
			
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for a new surface instead of using a destroyed
		// one.
		_hasSurface = false;
	}

	// Camera
	private synchronized void openCamera(SurfaceHolder surfaceHolder) {
	    // Camera.open returns null when there is no back-facing camera. It throws a
	    // RuntimeException if the camera cannot be opened, such as when another app holds it;
	    // _camera then stays null and the screen shows no preview.
	    try {
	    	_camera = Camera.open();
	    } catch (RuntimeException ex) {
	    	ex.printStackTrace();
	    }
	    if (_camera != null) {
	      	try {
	        	_camera.setPreviewDisplay(surfaceHolder);
	        	_camera.setPreviewCallback(_previewCallback);
	      	} catch (IOException ex) {
				ex.printStackTrace();
	      	}
	    }
	}
	
	private synchronized void closeCamera() {
		if (_camera != null) {
			// The frame callback is removed before the preview stops, so no frame reaches the
			// scanner after the camera is released.
			_camera.setPreviewCallback(null);
		    _camera.stopPreview();
		    _camera.release();
			// Setting this to null makes repeated closes do nothing, and startPreview skips a
			// released camera.
			_camera = null;
		}
	}

	private synchronized void startPreview() {
	    if (_camera != null) {
	      _camera.startPreview();
	    }
	}

	private synchronized void stopPreview() {
		if (_camera != null) {
			_camera.stopPreview();
		}
	}
	
	private void onScannerSuccess(String scannedCode) {
		playBeepAndVibrate();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_SCANNED_BARCODE, scannedCode);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void onCancelUse() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Feedback is best effort. Any failure is logged, and onScannerSuccess still returns the code
	 * and finishes.
	 */
	private void playBeepAndVibrate() {
		try {
            MediaPlayer mp = MediaPlayer.create(this,R.raw.beep); 
            // Both channels play at one tenth of full volume.
            mp.setVolume(0.1f, 0.1f);
		    mp.setOnErrorListener(new MediaPlayer.OnErrorListener () {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra){
		            Log.d("VMI", "Error");
					return false;
				}
			});
		    // The player is released once the beep has played.
		    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
		    mp.start();
		    Vibrator vibe = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		    vibe.vibrate(250);
		} catch (Exception ex) {
			Log.d("VMI",ex.getLocalizedMessage());
		}
	}
}
