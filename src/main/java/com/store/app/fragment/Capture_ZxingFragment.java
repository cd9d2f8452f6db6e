/*
 * Ties a CaptureSession to the fragment lifecycle. onCreateView builds the session over a bare
 * FrameLayout that becomes the view, onResume opens and resumes it, onPause closes it and
 * onDestroyView quits it. The order open, then resume, is kept both here and in restartCamera.
 */
package com.store.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.store.app.zxing.CaptureSession;

/**
 * Base of the cashier's scan tab: its view is the camera preview. Every code found goes to
 * handleDecode; scanning then waits for restartCamera().
 */
public abstract class Capture_ZxingFragment extends Fragment {

	private CaptureSession captureSession;

	public abstract void handleDecode(Result result, Bitmap barcode);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout previewHost = new FrameLayout(getActivity());
		captureSession = new CaptureSession(getActivity(), previewHost, new CaptureSession.Listener() {
			@Override
			public void onDecoded(Result result, Bitmap barcode) {
				handleDecode(result, barcode);
			}
		});
		return previewHost;
	}

	@Override
	public void onResume() {
		super.onResume();
		captureSession.open();
		captureSession.resume();
	}

	@Override
	public void onPause() {
		captureSession.close();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		captureSession.quit();
		super.onDestroyView();
	}

	/** Reopens the camera and scans again. */
	public void restartCamera() {
		// Does nothing if the view was never created or the fragment is not resumed; in that case
		// the next onResume opens the camera itself.
		if (captureSession == null || !isResumed()) {
			return;
		}
		// Closing first means open always starts from a released camera, even if the session is
		// still running.
		captureSession.close();
		captureSession.open();
		captureSession.resume();
	}
}
