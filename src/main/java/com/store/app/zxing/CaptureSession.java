/*
 * The decode thread starts in the constructor and quit stops it; open and close manage the camera
 * and preview and may repeat. Each preview frame goes to the decode thread only while scanning and
 * no other decode is running. A result returns to the main thread, turning scanning off until
 * resume; autofocus re-arms every second while the camera is open.
 */
package com.store.app.zxing;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.store.app.utils.camera.CameraManager;
import com.store.app.utils.camera.CameraPreview;

/**
 * The camera preview of a scan screen and its decode loop: preview frames are decoded with ZXing
 * on a background thread, and the first code found is handed to the listener on the main thread.
 * Scanning then waits for {@link #resume()}.
 */
public class CaptureSession {

	public interface Listener {
		void onDecoded(Result result, Bitmap barcode);
	}

	private final Context context;
	private final ViewGroup host;
	private final Listener listener;
	/**
	 * Delivers results and schedules autofocus on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Used only on the decode thread and reset after each frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private CameraManager cameraManager;
	private CameraPreview preview;
	/**
	 * Gate for delivering results: cleared on delivery, set by resume; volatile because the camera
	 * callback and the decode thread read it.
	 */
	private volatile boolean scanning = true;
	/**
	 * Keeps at most one frame in flight; frames arriving while it is set are dropped.
	 */
	private volatile boolean decoding;

	public CaptureSession(Context context, ViewGroup host, Listener listener) {
		this.context = context;
		this.host = host;
		this.listener = listener;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Restricting formats cuts the work per frame; other symbologies are not found.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
				BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
				BarcodeFormat.CODE_39, BarcodeFormat.ITF));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	public boolean isOpen() {
		return cameraManager != null;
	}

	/** Opens the camera and puts its preview behind the other views of the host. */
	public void open() {
		if (cameraManager != null) {
			return;
		}
		CameraManager manager = new CameraManager(context);
		try {
			manager.openDriver();
		} catch (Exception e) {
			// Any open failure is reported as the camera permission being off; cameraManager stays
			// null, so isOpen is false and open can be retried.
			Toast.makeText(context, "照相权限已被关闭!", Toast.LENGTH_SHORT).show();
			return;
		}
		cameraManager = manager;
		preview = new CameraPreview(context, manager.getCamera(), previewCallback, autoFocusCallback);
		host.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void close() {
		// Stops the refocus loop before the camera is released.
		mainHandler.removeCallbacks(autoFocusRunnable);
		if (preview != null) {
			// Removing the view destroys its surface; the camera itself is released by closeDriver
			// below.
			host.removeView(preview);
			preview = null;
		}
		if (cameraManager != null) {
			cameraManager.closeDriver();
			cameraManager = null;
		}
	}

	public void resume() {
		scanning = true;
	}

	public void quit() {
		close();
		// After quit the decode thread no longer runs tasks, so the session cannot scan again even
		// if reopened.
		decodeThread.quit();
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			// Frames arrive on the camera's callback thread, often faster than decoding, so most
			// are skipped.
			if (!scanning || decoding || data == null) {
				return;
			}
			decoding = true;
			Camera.Size size = camera.getParameters().getPreviewSize();
			final int width = size.width;
			final int height = size.height;
			// Decoding is moved off the camera thread so preview delivery is not blocked.
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					decode(data, width, height);
				}
			});
		}
	};

	/** The frame is rotated to portrait first, so a barcode held upright reads across. */
	private void decode(byte[] data, int width, int height) {
		// Uses only the luminance bytes at the start of the frame and rotates them 90 degrees
		// clockwise: pixel (x, y) goes to row x, column height-1-y. For width 4 and height 3,
		// (0,0) lands at index 2.
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		// Width and height are swapped to match the rotated buffer, and the whole frame is used
		// with no crop.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width,
				false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code in this frame is the normal case.
			result = null;
		} finally {
			// Clears state kept by decodeWithState before the next frame.
			reader.reset();
		}
		if (result == null) {
			// Cleared here so the next frame is accepted.
			decoding = false;
			return;
		}
		final Result found = result;
		// A small grayscale image of the decoded frame is handed to the listener with the result.
		final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// decoding stays set until the result reaches the main thread, so no newer frame
				// is decoded meanwhile; scanning is rechecked so only one result is delivered per
				// resume.
				decoding = false;
				if (scanning) {
					scanning = false;
					listener.onDecoded(found, barcode);
				}
			}
		});
	}

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Refocuses one second after each focus attempt, successful or not, keeping the lens
			// focusing continuously.
			mainHandler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	private final Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// After close cameraManager is null, ending the loop.
			if (cameraManager != null) {
				cameraManager.getCamera().autoFocus(autoFocusCallback);
			}
		}
	};
}
