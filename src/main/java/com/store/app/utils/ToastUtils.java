/*
 * Shows messages through one shared Toast that is created on first use and afterwards only given
 * new text or duration; a message mentioning the local network is shown as a fixed styled toast
 * instead.
 */
package com.store.app.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.styledtoast.lib.view.StyledToast;

/**
 * 复用同一个Toast显示提示，网络问题用样式提示。
 */
public class ToastUtils {

	private static Toast toast = null;

	public static void showToast(final Context context, String msg) {

        // Such messages return before the shared toast is touched, so a duration passed through
        // the overload below is ignored.
        if(msg.contains("本地网络")){
            StyledToast.makeText(context, "请检查本地网络！", 1, true).setStyle(1).show();
            return;
        }

		if (toast == null) {
			Log.v("dev", "showTextToast");
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public static void showToast(Context context, String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
		} else {
			// On the first call the toast is created with msg and duration; either way the
			// delegated call then sets the text and shows it.
			toast.setDuration(duration);
		}
		showToast(context, msg);
	}

}
