// Stand-in for the afinal library's FinalHttp (not served by any registry): POSTs form or multipart bodies on a background thread and reports to an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private int timeout = 10 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(final String url, final AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> callback = (AjaxCallBack<Object>) callBack;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		// onLoading is never called in this stub, unlike afinal, which reports transfer progress
		// through it.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream out;
					if (params != null && params.hasFiles()) {
						String boundary = "----afinal" + System.currentTimeMillis();
						connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
						out = connection.getOutputStream();
						params.writeMultipart(out, boundary);
					} else {
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						out = connection.getOutputStream();
						if (params != null) {
							out.write(params.formBody().getBytes("UTF-8"));
						}
					}
					out.close();
					final int status = connection.getResponseCode();
					if (status < 300) {
						final String body = readAll(connection.getInputStream());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(body);
							}
						});
					} else {
						final String msg = "response status error code:" + status;
						final IOException error = new IOException(status + " " + connection.getResponseMessage());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(error, status, msg);
							}
						});
					}
					connection.disconnect();
				} catch (final IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e, 0, e.toString());
						}
					});
				}
			}
		});
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
