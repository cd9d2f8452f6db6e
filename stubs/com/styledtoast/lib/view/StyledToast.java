// Stand-in for the StyledToast library's StyledToast (no artifact): shows the text as a plain android.widget.Toast.
package com.styledtoast.lib.view;

import android.content.Context;
import android.widget.Toast;

public class StyledToast {

	private final Context context;
	private final String text;
	private final int duration;

	private StyledToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static StyledToast makeText(Context context, String text, int duration, boolean flag) {
		return new StyledToast(context, text, duration);
	}

	public StyledToast setStyle(int style) {
		return this;
	}

	public void show() {
		Toast.makeText(context, text, duration).show();
	}
}
