/*
 * Reuses one static Toast for every message and cancels it after duration milliseconds. Each call
 * first removes the pending cancel, so a new message restarts the timer instead of being cut short
 * by an older one.
 */
package com.store.app.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast ;
	private static Handler handler = new Handler();
	private static Runnable hideRunnable = new Runnable() {
		public void run() {
			toast.cancel();
		}
	};

	public static void showText(Context context, String text, int duration) {
		handler.removeCallbacks(hideRunnable);
		if (toast != null) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		}
		handler.postDelayed(hideRunnable, duration);
		toast.show();
	}

	public static void showResource(Context context, int id, int duration) {
		showText(context, context.getResources().getString(id), duration);
	}
}
