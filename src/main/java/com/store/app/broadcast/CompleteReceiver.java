/*
 * Declares a broadcast receiver that keeps a download manager field and takes no action in
 * onReceive for any intent it gets.
 */
package com.store.app.broadcast;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CompleteReceiver extends BroadcastReceiver {

	private DownloadManager downloadManager;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
