package com.store.app;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.StoreBackend;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend stand-in on the port the app's setting names, and waiting for the app's requests. */
public final class Backend {
	private static StoreBackend backend;

	/**
	 * The backend stand-in, back at its starting data. The app's session statics start empty, as in a new
	 * process (Robolectric keeps statics from one test to the next).
	 */
	public static synchronized StoreBackend fresh() {
		MainActivity.user_token = MainActivity.app_token = MainActivity.security_code = null;
		MainActivity.member_id = MainActivity.user_security_code = null;
		if (backend == null)
			backend = StoreBackend.start();
		else
			backend.reset();
		return backend;
	}

	/** Runs the main looper until the condition holds (request threads answer meanwhile). */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Backend() {
	}
}
