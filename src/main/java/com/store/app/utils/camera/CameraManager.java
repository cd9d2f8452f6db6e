/*
 * Delegates opening, closing and camera access to the zxing singleton, turns the display to
 * portrait, and records the preview size; getCameraResolution returns null until openDriver
 * succeeds.
 */
package com.store.app.utils.camera;

import java.io.IOException;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * Opens and releases the back camera for the scan screens, in portrait. The camera itself is held
 * by the zxing client's CameraManager singleton, so every scan screen (and its flash switch) works
 * on the same camera.
 */
public class CameraManager {

	private Point cameraResolution;

	public CameraManager(Context context) {
	}

	public void openDriver() throws IOException {
		// Passes no surface holder; the display is bound later by CameraPreview's
		// setPreviewDisplay.
		com.zxing.decoding.camera.CameraManager.get().openDriver(null);
		Camera camera = getCamera();
		// Rotates only what is shown on screen; preview frame bytes stay in landscape order.
		camera.setDisplayOrientation(90);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Recorded once at open; a later preview size change is not reflected.
		cameraResolution = new Point(size.width, size.height);
	}

	public void closeDriver() {
		com.zxing.decoding.camera.CameraManager.get().closeDriver();
	}

	public Camera getCamera() {
		return com.zxing.decoding.camera.CameraManager.get().getCamera();
	}

	/** Preview size in the camera's own (landscape) orientation. */
	public Point getCameraResolution() {
		return cameraResolution;
	}
}
