/*
 * Gives scan screens a shared life cycle. setInintView builds a CaptureSession over the activity's
 * content root and opens it, and the session's listener passes each decoded Result and bitmap to
 * the subclass's handleDecode. onResume and onPause reopen and close that session, and onDestroy
 * quits it. An InactivityTimer is created in onCreate and cancelled in onDestroy. Screens that
 * never call setInintView keep captureSession null, so every lifecycle and restart method checks
 * it first.
 */
package com.store.app.zxing;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.store.app.BaseActivity;

/**
 * Base of the scan screens. A screen sets its own content view, then calls setInintView(), which
 * puts the camera preview behind that layout and starts decoding. Every code found goes to
 * handleDecode; scanning then waits for restartPreview() / restartScan().
 */
public abstract class Capture_ZxingActivity extends BaseActivity {

	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate.
	 */
	private static final long VIBRATE_DURATION = 200L;

	protected InactivityTimer inactivityTimer;
	private CaptureSession captureSession;
	private ToneGenerator beeper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The timer's constructor already posts its finish, so the five-minute count starts here,
		// before any camera is opened.
		inactivityTimer = new InactivityTimer(this);
	}

	public abstract void handleDecode(Result result, Bitmap barcode);

	protected void setInintView() {
		captureSession = new CaptureSession(this, (ViewGroup) findViewById(android.R.id.content),
				new CaptureSession.Listener() {
					@Override
					public void onDecoded(Result result, Bitmap barcode) {
						handleDecode(result, barcode);
					}
				});
		captureSession.open();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (captureSession != null) {
			captureSession.open();
		}
	}

	@Override
	public void onPause() {
		if (captureSession != null) {
			captureSession.close();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the timer's pending finish so it cannot run after this screen is gone.
		inactivityTimer.shutdown();
		if (captureSession != null) {
			captureSession.quit();
		}
		// The beeper exists only after a first playBeepAndVibrate, so it can still be null here.
		if (beeper != null) {
			beeper.release();
		}
		super.onDestroy();
	}

	public void restartPreview() {
		if (captureSession != null) {
			captureSession.resume();
		}
	}

	public void restartScan() {
		// A restart does nothing beyond resuming the session.
		restartPreview();
	}

	protected void playBeepAndVibrate() {
		if (beeper == null) {
			// Made once, on the first beep, on the music stream at half of
			// ToneGenerator.MAX_VOLUME; it is then reused until onDestroy releases it.
			beeper = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
		}
		beeper.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration is skipped when no vibrator service is returned.
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/** A timestamp in seconds as "yyyy-MM-dd HH:mm:ss". */
	public String time_String(long timestamp) {
		// The input is in seconds and Date takes milliseconds, so 1 becomes 1000 ms. The text
		// follows the default time zone, and each call builds a new formatter.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000));
	}
}
