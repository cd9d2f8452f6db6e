// Stand-in for the live recorder SDK's media recorder (no artifact; kept under the names LiveCameraActivity calls): keeps camera/stream state and reports attach to its listeners; no camera is opened and nothing is streamed.
package com.a.a.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class f {

	private static final int STATE_IDLE = 0;
	private static final int STATE_INITIALIZED = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_RECORDING = 3;
	private static final int STATE_RELEASED = 4;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int state = STATE_IDLE;
	private Context context;
	private n statusListener;
	private m networkListener;
	private l errorListener;
	private Map<String, Object> params = new HashMap<String, Object>();
	private Surface surface;
	private int previewWidth;
	private int previewHeight;
	private int cameraFacing;
	private float zoom = 1f;
	private float focusX;
	private float focusY;
	private int flags;
	private String pushUrl;

	f() {
	}

	/** init */
	public void a(Context context) {
		this.context = context;
		state = STATE_INITIALIZED;
	}

	/** setOnRecordStatusListener */
	public void a(n listener) {
		statusListener = listener;
	}

	/** setOnNetworkStatusListener */
	public void a(m listener) {
		networkListener = listener;
	}

	/** setOnRecordErrorListener */
	public void a(l listener) {
		errorListener = listener;
	}

	/** prepare */
	public void a(Map<String, Object> params, Surface surface) {
		if (state != STATE_INITIALIZED) {
			return;
		}
		this.params = new HashMap<String, Object>(params);
		this.surface = surface;
		Object facing = params.get("camera-facing");
		cameraFacing = facing instanceof Integer ? (Integer) facing : 0;
		state = STATE_PREPARED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null && state >= STATE_PREPARED && state != STATE_RELEASED) {
					statusListener.a();
					statusListener.b();
				}
			}
		});
	}

	/** setPreviewSize */
	public void a(int width, int height) {
		previewWidth = width;
		previewHeight = height;
	}

	/** startRecord */
	public void a(String url) {
		if (state != STATE_PREPARED) {
			throw new IllegalStateException("startRecord called in state " + state);
		}
		pushUrl = url;
		state = STATE_RECORDING;
	}

	/** stopRecord */
	public void b() {
		if (state == STATE_RECORDING) {
			state = STATE_PREPARED;
		}
	}

	/** reset */
	public void c() {
		if (state != STATE_IDLE && state != STATE_RELEASED) {
			surface = null;
			state = STATE_INITIALIZED;
		}
	}

	/** release */
	public void d() {
		surface = null;
		statusListener = null;
		networkListener = null;
		errorListener = null;
		state = STATE_RELEASED;
	}

	/** switchCamera; returns the new camera facing */
	public int a() {
		cameraFacing = cameraFacing == 1 ? 0 : 1;
		return cameraFacing;
	}

	/** focusing at a point given as fractions of the preview */
	public void a(float x, float y) {
		focusX = x;
		focusY = y;
	}

	/** setZoom by a scale factor */
	public void a(float scale) {
		Object max = params.get("max-zoom-level");
		float maxZoom = max instanceof Integer ? (Integer) max : 1f;
		zoom = Math.max(1f, Math.min(maxZoom, zoom * scale));
	}

	/** addFlag (1 = beauty) */
	public void b(int flag) {
		flags |= flag;
	}

	/** removeFlag */
	public void c(int flag) {
		flags &= ~flag;
	}
}
