// Stand-in for the ZXing client's CameraManager (copied client code, no artifact): a singleton holding the android.hardware.Camera it opens.
package com.zxing.decoding.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static CameraManager instance;

	private Camera camera;

	private CameraManager() {
	}

	public static synchronized CameraManager get() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public Camera getCamera() {
		return camera;
	}
}
