/*
 * Base for screen tests. build() records every ActivityController it sets up, and an @After method
 * takes each one through pause, stop and destroy, so screens do not outlive their test. home() and
 * open() reach screens through build(), so they are closed the same way.
 */
package com.store.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;

/** Test support: screens a test builds are closed after it, so their event subscriptions end with them. */
public abstract class OpenScreens {
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Builds and shows a screen. */
	protected <T extends Activity> T build(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		// Inserting at the front makes closeScreens destroy the newest screen first, in reverse
		// order of opening.
		screens.add(0, c);
		return c.get();
	}

	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
	}

	/** Logs in and opens home. */
	protected FunctionHighActivity home() {
		return build(FunctionHighActivity.class, Backend.loggedIn());
	}

	/** Clicks the view and builds the screen it starts. */
	protected <T extends Activity> T open(Activity from, int view, Class<T> screen) {
		from.findViewById(view).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails the test if the click started some other screen than the one asked for.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return build(screen, next);
	}
}
