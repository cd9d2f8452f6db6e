/*
 * Base screen that registers itself with ExitApplication on creation and offers shared helpers:
 * toasts, one reusable progress dialog, confirm and text-input dialogs, a check that the system
 * download provider is enabled, and starting CompleteService with a download url.
 */
package com.store.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.broadcast.CompleteService;

public class BaseActivity extends Activity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets ExitApplication.exit() finish this screen later.
		ExitApplication.getInstance().addActivity(this);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog(String title, String msg) {
		showProgressDialog(title, msg, false);
	}

	protected void showProgressDialog(String title, String msg, boolean cancelable) {
		// One dialog is created lazily and reused, so repeat calls only update and reshow it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		// An empty title leaves the previous title in place on a reused dialog.
		if (!TextUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	protected void dismissProgressDialog() {
		// Errors are printed and swallowed, so a failing dismiss never reaches the caller.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		// The negative button has no listener, so it only closes the dialog.
		builder.setMessage(msg).setPositiveButton("确定", listener).setNegativeButton("取消", null).show();
	}

	public void showInputDialog(final TextView textView) {
		final EditText input = new EditText(this);
		// The editor copies the target view's input type and text, takes its hint as the title,
		// and puts the cursor at the end.
		input.setInputType(textView.getInputType());
		input.setText(textView.getText());
		input.setSelection(input.getText().length());
		new AlertDialog.Builder(this).setTitle(textView.getHint()).setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button writes back, trimmed; cancelling leaves the
						// view unchanged.
						textView.setText(input.getText().toString().trim());
					}
				}).setNegativeButton("取消", null).show();
	}

	public boolean isDownloadManagerAvailable(Context context) {
		try {
			// getApplicationEnabledSetting throws IllegalArgumentException when the package is
			// missing, which gives false; the default and enabled states give true.
			int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void downLoadPackage(String url) {
		Intent intent = new Intent(this, CompleteService.class);
		// The url travels in the downloadurl extra of the service intent.
		intent.putExtra("downloadurl", url);
		startService(intent);
	}
}
