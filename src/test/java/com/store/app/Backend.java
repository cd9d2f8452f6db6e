package com.store.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.StoreBackend;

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
		// Robolectric's clock starts again each test, so the double-click guard's last click does too;
		// screens of earlier tests no longer hear the app's events.
		setStatic(CommonUtils.class, "lastClickTime", 0L);
		setStatic(EventBus.class, "defaultInstance", null);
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
		waitUntil(() -> MainActivity.security_code != null);
		((EditText) login.findViewById(R.id.phone)).setText(phone);
		login.findViewById(R.id.describe).performClick();
		waitUntil(() -> backend.lastSmsCode(phone) != null);
		((EditText) login.findViewById(R.id.verification)).setText(backend.lastSmsCode(phone));
		((CheckBox) login.findViewById(R.id.cb_xieyi)).setChecked(true);
		login.findViewById(R.id.register).performClick();
		waitUntil(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** The backend stand-in (after fresh() or loggedIn()). */
	public static StoreBackend backend() {
		return backend;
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
