/*
 * Shares one StoreBackend across Robolectric tests and drives the app against it. fresh() clears
 * the app's static session, balance, click and event-bus state, then starts or resets the backend.
 * loggedIn() builds on fresh() by walking the launcher's login form. backend() returns null until
 * fresh() has run once. waitUntil is the common wait: it pumps the main looper, so replies that
 * the app's request threads post are handled while the test polls its condition.
 */
package com.store.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.CommonUtils;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StoreBackend;

/** Test support: the backend stand-in on the port the app's setting names, and waiting for the app's requests. */
public final class Backend {
	/**
	 * One instance for the whole test JVM. The first fresh() starts it and later calls only reset
	 * it, so its port stays the same.
	 */
	private static StoreBackend backend;

	/**
	 * The backend stand-in, back at its starting data. The app's session statics start empty, as in a new
	 * process (Robolectric keeps statics from one test to the next).
	 */
	public static synchronized StoreBackend fresh() {
		MainActivity.user_token = MainActivity.app_token = MainActivity.security_code = null;
		MainActivity.member_id = MainActivity.user_security_code = null;
		// Balances and the chat login start as in a new process, so a wait for this test's home reply
		// does not pass on an earlier test's values.
		StoreInfoLoader.cashBalance = 0;
		StoreInfoLoader.voucherBalance = 0;
		StoreInfoLoader.goldBalance = null;
		EMClient.getInstance().logout(false, null);
		// Robolectric's clock starts again each test, so the double-click guard's last click does too;
		// screens of earlier tests no longer hear the app's events.
		setStatic(CommonUtils.class, "lastClickTime", 0L);
		setStatic(EventBus.class, "defaultInstance", null);
		// synchronized on fresh() keeps two callers from both seeing null and starting two
		// backends.
		if (backend == null)
			backend = StoreBackend.start();
		else
			backend.reset();
		return backend;
	}

	/**
	 * A fresh backend and the store logged in through the launcher as a user does (phone, SMS code,
	 * agreement, 登录); returns the Intent that opens home (FunctionHighActivity).
	 */
	public static Intent loggedIn() {
		StoreBackend backend = fresh();
		String phone = backend.store().get("mobile").getAsString();
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The form is filled only after the launcher has set security_code, so the code tap comes
		// after that first request.
		waitUntil(() -> MainActivity.security_code != null);
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.describe).performClick();
		// StoreBackend records the codes it sends, so the test reads the code back from it rather
		// than from a phone.
		waitUntil(() -> backend.lastSmsCode(phone) != null);
		((EditText) login.findViewById(R.id.verification)).setText(backend.lastSmsCode(phone));
		((CheckBox) login.findViewById(R.id.cb_xieyi)).setChecked(true);
		login.findViewById(R.id.register).performClick();
		// After a successful login the launcher finishes, and the Intent it started last is the
		// one returned.
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** The backend stand-in (after fresh() or loggedIn()). */
	public static StoreBackend backend() {
		return backend;
	}

	/** Picks a picture from the gallery in the screen's open chooser, as the gallery and the crop screen give it back. */
	public static void pickPicture(Activity screen) throws Exception {
		// Item 0 of the newest dialog is taken as the gallery choice, and the screen must answer
		// with an ACTION_PICK start.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(screen.getCacheDir(), "gallery.jpg");
		writeJpeg(picked);
		// The pick result carries a file URI. The screen then starts the crop screen, whose output
		// file the test writes itself because no crop screen runs.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		writeJpeg(new File(out.getPath()));
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
	}

	/** A small picture file, as a camera or gallery leaves one. */
	public static void writeJpeg(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The next screen started for a result (left in the queue), passing over the plain starts before it. */
	public static Intent startedForResult(Activity from, Class<?> screen) {
		// Peeks at each queued start-for-result and returns the first whose component matches,
		// leaving it queued. Every non-matching entry before it is taken off the queue. Returns
		// null once the queue is empty.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(from).peekNextStartedActivityForResult()) != null;
				shadowOf(from).getNextStartedActivityForResult())
			if (screen.getName().equals(r.intent.getComponent().getClassName()))
				return r.intent;
		return null;
	}

	/** The device's last known position from the given provider, as the location service reports it. */
	public static void placeDeviceAt(String provider, double latitude, double longitude) {
		Location here = new Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix is stamped with the current wall-clock time.
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(provider, here);
	}

	private static void setStatic(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds (request threads answer meanwhile). */
	public static void waitUntil(BooleanSupplier done) {
		// 20000 ms deadline on the wall clock. The condition is checked before the deadline, so a
		// condition that already holds returns after one final idle.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The 10 ms sleep gives the app's request threads real time to answer between
				// looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs whatever the final answer posted, so callers see its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Backend() {
	}
}
