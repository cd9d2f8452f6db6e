/*
 * Shows a simple alert whose single button only dismisses it.
 */
package com.store.app.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class ErrorDialogUtil {

	public static void show(Activity activity, String message) {
		// A dialog on a finishing activity has no live window to attach to, so it is skipped.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
