/*
 * Binds the given camera to this view's surface and (re)starts the preview whenever the surface
 * changes. It starts one autofocus when supported; the callback decides whether to refocus.
 */
package com.store.app.utils.camera;

import java.io.IOException;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera preview, hands every preview frame to the callback and starts autofocus.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private final Camera camera;
	private final Camera.PreviewCallback previewCallback;
	private final Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		// Without this registration none of the surface callbacks below would run.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A failure is only logged; surfaceChanged binds the display again.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e("CameraPreview", "preview display", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Nothing can be shown without a surface.
		if (holder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before rebinding because the surface may have changed;
			// stopping one that is not running is ignored.
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			// Delivers every frame, not a single one, until the callback is cleared or the camera
			// released.
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// autoFocus throws when the mode is unsupported, and it must follow startPreview.
			if (camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				camera.autoFocus(autoFocusCallback);
			}
		} catch (Exception e) {
			Log.e("CameraPreview", "start preview", e);
		}
	}

	/** The owner of the camera stops and releases it. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
