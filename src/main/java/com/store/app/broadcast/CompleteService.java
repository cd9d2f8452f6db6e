/*
 * Downloads an APK through the system download manager and opens it for installation when done.
 * onStartCommand reads the URL extra and deletes any old copy, then startDownload queues the
 * request and registers an inner receiver for completion broadcasts. That receiver matches the
 * queued id, launches the installer or shows a failure toast, and stops the service; onDestroy
 * then unregisters it. The queued id and the file path are shared by these steps.
 */
package com.store.app.broadcast;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class CompleteService extends Service {
	private DownloadManager downloadManager;
	private DownloadCompleteReceiver downloadReceiver;
	/**
	 * Joined to the external storage root, this names the same public Downloads folder the request
	 * writes into, so the later path checks find the file.
	 */
	private String savePath = "/" + Environment.DIRECTORY_DOWNLOADS + "/";
	private String downloadUrl;
	/**
	 * Stays -1 until enqueue returns; the receiver compares broadcast ids against it because every
	 * download fires the same completion action.
	 */
	private long downloadId = -1;

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// 获取系统服务
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		downloadReceiver = new DownloadCompleteReceiver();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// 不允许在漫游条件下进行更新
		request.setAllowedOverRoaming(false);
		String mimeString = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
		request.setMimeType(mimeString);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		// 保存到外部存储的 savePath 目录下
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "diandong.apk");
		request.setTitle("店东助手");

		// 加入下载队列
		downloadId = downloadManager.enqueue(request);
		// 注册广播接收者，监听下载状态
		this.registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果下载完毕
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long completeDownLoadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// A completion for some other download is ignored and the service keeps waiting
				// for its own.
				if (completeDownLoadId != downloadId) {
					return;
				}
				// 判断下载状态
				if (downloadManager.getUriForDownloadedFile(completeDownLoadId) != null) {
					// 下载成功
					Log.i("mylog", "aa");
					// A non-null URI means the download succeeded; installApk still checks that
					// the file exists before opening it.
					installApk(context);
				} else {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
				// stop the service when download completed
				// 停止服务并关闭广播
				stopSelf();
			}
		}

		/**
		 *
		 * 下载成功安装APK
		 *
		 */
		private void installApk(Context context) {
			// With a storage root of /storage/emulated/0 this gives
			// /storage/emulated/0/Download/diandong.apk.
			File apkFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + savePath + "diandong.apk");
			if (apkFile.exists()) {
				openApk(apkFile, context);
			} else {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		downloadUrl = intent.getStringExtra("downloadurl");
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + savePath + "diandong.apk";
		File apkFile = new File(path);
		// Removing the old copy first keeps the download manager from saving the new one under a
		// renamed file.
		if (apkFile.exists()) {
			deleteFile(path);
			Log.i("mylog", "删除旧的apk");
		}
		try {
			startDownload();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If the process dies, the system does not restart this service.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadReceiver != null) {
			this.unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 安装下载的APK
	 *
	 * @param file
	 * @param context
	 */
	public void openApk(File file, Context context) {
		Intent intent = new Intent();
		// Required because the context passed in is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMimeType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 根据文件后缀名获得对应的MIME类型
	 *
	 */
	public String getMimeType(File file) {
		// Takes the lower-cased text after the last dot, e.g. diandong.apk gives apk; a name
		// without a dot gives index -1, so the whole name is used.
		String extension = file
				.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(extension);
	}

	/**
	 * 删除单个文件
	 *
	 * @param filePath
	 *            String 文件路径及名称
	 * @return boolean
	 */
	@Override
	public boolean deleteFile(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		// 路径为文件且存在则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

}
