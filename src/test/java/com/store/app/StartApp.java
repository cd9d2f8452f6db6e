/*
 * A runnable test method that opens the launcher against a fresh StoreBackend. It prints the text
 * of every visible TextView in window order and renders the window to a PNG. collect walks the
 * view tree depth first and skips hidden subtrees and empty texts. The picture comes from
 * measuring and laying out the decor view at a fixed 720×1280, then drawing it into a bitmap.
 * NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.store.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (no test): runs the launcher against the backend stand-in, prints what the first screen
 * shows and writes its picture to target/start.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.fresh();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// A condition that is already true makes waitUntil simply idle the main looper once.
		Backend.waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("First screen (" + activity.getClass().getSimpleName() + "):" + texts);
		// No real window sizes the views, so the decor view is measured at exactly 720×1280 before
		// layout and drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, and the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n  ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
