/*
 * Checks, on a 360x640dp xhdpi phone, that the cashier tile on the logged-in home screen is laid
 * out with a height and can be scrolled fully into the window. The test draws the window once,
 * asks the tile to be brought on screen, lays the window out again and then reads where the tile
 * sits.
 */
package com.store.app.session;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home drawn on a 360x640dp phone: the tiles below the window can be scrolled into it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

	@Test
	public void theCashierTileCanBeScrolledIntoTheWindow() {
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, Backend.loggedIn()).setup()
				.visible().get();
		View root = home.getWindow().getDecorView();
		// At xhdpi a dp is two pixels, so 360x640dp is the 720x1280 pixel window used in every
		// call below.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		root.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));

		View cashier = home.findViewById(R.id.cash_three);
		assertTrue(cashier.isShown() && cashier.getHeight() > 0);
		// Passing true asks for the scroll to happen at once, with no animation, so the new
		// position can be read straight after.
		cashier.requestRectangleOnScreen(new Rect(0, 0, cashier.getWidth(), cashier.getHeight()), true);
		// Lays the window out a second time so the position read next reflects the scroll.
		root.layout(0, 0, 720, 1280);
		int[] at = new int[2];
		cashier.getLocationInWindow(at);
		// The tile's top must be at or below 0 and its bottom at or above 1280, so the whole tile
		// lies inside the window.
		assertTrue("收银 at " + at[1], at[1] >= 0 && at[1] + cashier.getHeight() <= 1280);
	}
}
