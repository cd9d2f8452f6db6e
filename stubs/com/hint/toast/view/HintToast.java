// Stand-in for the HintToast library's HintToast (no artifact): shows the text as a plain android.widget.Toast.
package com.hint.toast.view;

import android.content.Context;
import android.widget.Toast;

public class HintToast {

	private final Context context;
	private final String text;
	private final int duration;

	private HintToast(Context context, String text, int duration) {
		this.context = context;
		this.text = text;
		this.duration = duration;
	}

	public static HintToast makeText(Context context, String text, int duration, boolean flag) {
		return new HintToast(context, text, duration);
	}

	public HintToast setStyle(int style) {
		return this;
	}

	public void show() {
		Toast.makeText(context, text, duration).show();
	}
}
