/*
 * Hosts a web page in a ProgressWebView and links it to native features through a JavaScript
 * object named "jsObj". Page scripts can open a share dialog, open another page in
 * WebViewAdActivity, or start an image upload. For an upload, the user picks a gallery image or
 * takes a photo, UCrop crops it, and netRequest.uploadImage sends it with request code 4.
 * onExecuteSuccess then stores the JSON reply in picData and sends message 2, so myHandler calls
 * the page function named in methodReturn. Load errors show an overlay with a reload button, and
 * urls holds the last http page so that reload and pull-to-refresh return to it.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.location.MultipartEntity;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.widget.GoodsOrderDialog;
import com.store.app.widget.ProgressWebView;
import com.store.app.widget.ShareDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewTGActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RequestCallback{

	private ProgressWebView webView;
	/**
	 * Starts as the intent's "url" extra. onPageFinished replaces it with each finished http or
	 * https page, and the reload button and setWebView load it again.
	 */
	private String urls = "";
	private String title;
	private TextView tv;
	private String id = "";
	private final int POST_SUCC = 8;
	private final int POST_FAIL = 9;
	private LinearLayout lin_loadfail;
	private LinearLayout lin_loadNull;
	private TextView tv_right;
	private ProgressBar progressBar;
	private SwipeRefreshLayout mSwipeLayout;
	private String img_add = "";
	private String from = "";
	private GoodsOrderDialog bp_online;
	private LogoutUtils goToLogin;
	private ApiClient netRequest;
	private String errorMsg;
	private RelativeLayout loadfail;
	private TextView tvReload;
	private PopupWindow mPop;
	
	/**
	 * Name of the page's JavaScript function that gets the upload result. uploadImg sets it before
	 * the picker opens, and myHandler reads it once the upload answers.
	 */
	private String methodReturn;
	
	/**
	 * JSON text of the upload response. It is pasted unquoted as the argument of the methodReturn
	 * call, so it must be a valid JavaScript expression.
	 */
	private String picData;
	
	/**
	 * Built while the activity is constructed on the main thread, so the javascript: load below
	 * always runs on the UI thread, whichever thread sent the message.
	 */
	private Handler myHandler = new Handler() {  
		   @SuppressLint("NewApi")
		public void handleMessage(Message msg) {   
		        switch (msg.what) {   
		        // Example: with methodReturn "onPic" and picData {"id":1}, the page runs
		        // javascript:onPic({"id":1}).
		        case 2: 
		        	Log.v("WebViewTG", "methodReturn:"+methodReturn);
		        	Log.v("WebViewTG", "picData:"+picData);
		        	// 把上传结果回传给页面的回调函数
		        	webView.loadUrl("javascript:"+methodReturn+"("+picData+")");
		        	break;   
		        default: 
		        	break;
		        }   
		        super.handleMessage(msg);   
		    }   
		};  

	// 分享
	private ShareDialog mShareDialog;
	private String shareUrl;
	private String shareTitle;
	private String shareText;
	private UMImage image;
	/**
	 * Every platform button shares the fields that JSInterface.share filled in, then dismisses the
	 * dialog. Email, SMS and Copy have empty bodies, so the dialog stays open when they are
	 * tapped.
	 */
	ShareDialog.ShareListener listener = new ShareDialog.ShareListener() {

		@Override
		public void Email(View v) {

		}

		@Override
		public void QQZone(View v) {
			new ShareAction(WebViewTGActivity.this).setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(umShareListener).withTitle(shareTitle).withMedia(image)
					.withText(shareText).withTargetUrl(shareUrl).share();
			mShareDialog.dismiss();
		}

		@Override
		public void WeChatFriends(View v) {
			new ShareAction(WebViewTGActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
					.setCallback(umShareListener).withTitle(shareTitle).withMedia(image)
					.withText(shareText).withTargetUrl(shareUrl).share();
			mShareDialog.dismiss();
		}

		@Override
		public void QQFriends(View v) {
			new ShareAction(WebViewTGActivity.this).setPlatform(SHARE_MEDIA.QQ)
					.setCallback(umShareListener).withTitle(shareTitle).withMedia(image)
					.withText(shareText).withTargetUrl(shareUrl).share();
			mShareDialog.dismiss();
		}

		@Override
		public void SMS(View v) {
		}

		@Override
		public void FriendCircle(View v) {
			new ShareAction(WebViewTGActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(umShareListener).withTitle(shareTitle).withMedia(image)
					.withText(shareText).withTargetUrl(shareUrl).share();
			mShareDialog.dismiss();
		}

		@Override
		public void Copy(View v) {
		}
	};
	//umeng
	private UMShareAPI mShareAPI;
	/**
	 * Shows a toast for success or failure. A cancel, on QQ or any other platform, does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(WebViewTGActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(WebViewTGActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if ("QQ".equals(platform.toString())) {
			}
		}
	};
	private LinearLayout lin_right;
	private LinearLayout lin_all;

	/**
	 * Static and written to the saved state, so the camera's target file name survives when the
	 * activity is recreated while the camera app is in front.
	 */
	private static String localTempImageFileName = "";

	private static final int FLAG_CHOOSE_IMG = 5;
	private static final int FLAG_CHOOSE_PHONE = 6;
	private static final int FLAG_MODIFY_FINISH = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else, so onActivityResult can rebuild the camera file path
		// after the activity is recreated.
		if (savedInstanceState != null)
			localTempImageFileName = savedInstanceState.getString("localTempImageFileName", localTempImageFileName);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_webview);
		// Read before findViews and setWebView, because findViews shows title and setWebView loads
		// urls.
		urls = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		goToLogin = new LogoutUtils(this);
		netRequest = new ApiClient(this);
		// Must run before setWebView, which uses the webView assigned here.
		findViews();
		setWebView();
		// From API 19 the WebView draws on a hardware layer. Older versions use a software layer.
		if (Build.VERSION.SDK_INT >= 19) { //设置加速
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Also called by onRefresh. Each call clears the cache, loads urls again, and re-installs the
	 * settings, both clients and the jsObj bridge.
	 */
	private void setWebView() {
		webView.clearCache(true);
		webView.loadUrl(urls);
		// 设置可以与JaveScript交互
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		//支持缩放
		webView.getSettings().setBuiltInZoomControls(true);
		// 设置编码格式
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		webView.getSettings().setDomStorageEnabled(true);
		// Together with clearCache(true), every load fetches from the network instead of the disk
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// setMixedContentMode exists from API 21. Compatibility mode lets an https page load some
		// http resources.
		if (Build.VERSION.SDK_INT >= 21) {
		      WebSettings webSettings = webView.getSettings();
		      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		webView.setWebViewClient(new WebViewClient1());
		webView.setWebChromeClient(new WebChromeClient1());
		
		// Page scripts reach JSInterface methods as jsObj.share(...), jsObj.uploadImg(...) and
		// jsObj.openAdLayer(...).
		webView.addJavascriptInterface(new JSInterface(), "jsObj");

	}
	
	final class JSInterface {
		private Handler handler = new Handler();

		@JavascriptInterface
		public void share(final String json) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.v("WebViewTG", "share:"+json);
					try {
						JSONObject jsob = new JSONObject(json);
						String title = jsob.getString("title");
						String desc = jsob.getString("desc");
						String imgPath = jsob.getString("imgPath");
						String url = jsob.getString("url");
						
						shareUrl = url;
						image = new UMImage(WebViewTGActivity.this, imgPath);
						shareTitle = title;
						shareText = desc;
						
						mShareDialog = new ShareDialog(WebViewTGActivity.this, listener);
						mShareDialog.show();
						
					} catch (Exception e) {

					}
				}
			});
		}
		
		@JavascriptInterface
		public void uploadImg(final String data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					methodReturn = data;
					getPic();
					
				}
			});
		}
		
		
		@JavascriptInterface
		public void openAdLayer(final String jsonData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.v("WebViewTG", "openAdLayer jsonData:"+jsonData);
					try {
						JSONObject jsob = new JSONObject(jsonData);
						String url = jsob.getString("url");
						
						Intent intent = new Intent(WebViewTGActivity.this, WebViewAdActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		
	}

	public class WebViewClient1 extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.v("WebViewTG", "onReceivedError网络加载不出来");
			webView.onPause();
			webView.pauseTimers();
			showLoadResult(1);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("WebViewTG", "变化的URL:" + url);
			boolean isRediect = false;
			if (url.startsWith("http:") || url.startsWith("https:")) {
				isRediect = false;
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {
				}
				isRediect = true;
			}
			return isRediect;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v("WebViewTG", "onPageStart:"+url);
		}

		/**
		 * Only URLs starting with "http", which covers https, are kept, so about:blank or app
		 * schemes are never what reload or refresh loads.
		 */
		public void onPageFinished(WebView view, String url) {
			if(url.startsWith("http")){
				urls = url;
			}
		}
	}

	public class WebChromeClient1 extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.v("WebViewTG", "加载进度：" + newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the right-hand header button, used as a close button, is handled. It finishes the
		// activity at once, even if the page has history.
		switch (v.getId()) {
		case R.id.public_ll_right:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String message) {
		try {
			if (requestCode == 4) {
				JSONObject jsob = new JSONObject(result);
				Log.v("WebViewTG", "data:"+jsob.toString());
				picData = "";
				picData = jsob.toString();
				myHandler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String message) {
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("localTempImageFileName", localTempImageFileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			//读取相册文件
			if (data != null) {
				UCropStarter.start(data.getData(), WebViewTGActivity.this, 5, 5);
				return;
			}
			
		} else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			//读取相机，然后根据当时传过去的路径创建图片文件
			Uri localTempImageFileUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, localTempImageFileName));
			UCropStarter.start(localTempImageFileUri, WebViewTGActivity.this, 5, 5);
			return;
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
			//读取图片文件，压缩保存
            if (data != null) {
            	final Uri resultUri = UCrop.getOutput(data);
            	BitmapBean mBitmap = BitmapUtils.getBitmapBean(resultUri.getPath(), WebViewTGActivity.this);
                // Uploads only when BitmapUtils produced a bitmap payload. Otherwise the page
                // callback is never called.
                if (mBitmap.getIsBm() != null) {
                	netRequest.uploadImage(4, mBitmap.getIsBm());
                }
            }
            return;
        } else if (resultCode == UCrop.RESULT_ERROR) {
			Toast.makeText(WebViewTGActivity.this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Item 0 opens the gallery and item 1 the camera. The camera opens only when external storage
	 * is mounted. Otherwise the tap does nothing.
	 */
	public void getPic() {
		new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(new String[] { "相册", "相机" },

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, FLAG_CHOOSE_IMG);
				} else if (which == 1) {
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						try {
							WebViewTGActivity.localTempImageFileName = "";
							// The name is the current time in milliseconds plus ".png", so a time
							// of 12345 gives "12345.png". The static field keeps it for
							// onActivityResult and onSaveInstanceState.
							WebViewTGActivity.localTempImageFileName = String.valueOf((new Date())
									.getTime()) + ".png";
							File storageDir = AppConstants.SCREENSHOT_DIR;
							// Created first so the camera app has a folder to write the output
							// file into.
							if (!storageDir.exists()) {
								storageDir.mkdirs();
							}
							File file = new File(storageDir,
									WebViewTGActivity.localTempImageFileName);
							Uri localTempImageFileUri = Uri
									.fromFile(file);
							intentFromCapture.putExtra(
									MediaStore.EXTRA_SCREEN_ORIENTATION,
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							// EXTRA_OUTPUT makes the camera write the full-size image to this file
							// instead of returning a thumbnail in the result intent.
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									localTempImageFileUri);
							startActivityForResult(intentFromCapture,
									FLAG_CHOOSE_PHONE);
						} catch (ActivityNotFoundException e) {
						}
					}
				}
			}

		}).show();
	}

	/**
	 * State 1 shows the load-failure panel and state 2 the no-data panel. Any other value hides
	 * the overlay; the reload button passes 3.
	 */
	public void showLoadResult(int state) {
		if (state == 1) {
			loadfail.setVisibility(View.VISIBLE);
			lin_loadfail.setVisibility(View.VISIBLE);
			lin_loadNull.setVisibility(View.GONE);
		} else if (state == 2) {
			Log.v("WebViewTG", "无数据");
			loadfail.setVisibility(View.VISIBLE);
			lin_loadfail.setVisibility(View.GONE);
			lin_loadNull.setVisibility(View.VISIBLE);
		} else {
			loadfail.setVisibility(View.GONE);
		}
	}

	/**
	 * Compresses the bitmap in memory, posts it as a multipart form to the storage upload endpoint
	 * with the app token, and on success feeds the reply's "data" into the same picData and
	 * message 2 path as onExecuteSuccess.
	 */
	private class uploadtask extends Thread {
		Bitmap map;

		public uploadtask(Bitmap map) {
			this.map = map;
		}

		@Override
		public void run() {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			map.compress(Bitmap.CompressFormat.PNG, 10, bos);
			InputStream in = new ByteArrayInputStream(bos.toByteArray());
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				HttpPost post = new HttpPost(StoreInfoLoader.serverUrl
						+ "/ops-storage/storage/upload");
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addTextPart("app_token", MainActivity.app_token);
				multipartEntity.addTextPart("category", "oss_community");
				multipartEntity.addTextPart("subffix", "jpg");
				multipartEntity.addStreamPart("up_load_file", "pic.jpg", in);
				post.setEntity(multipartEntity);
				HttpResponse response = httpclient.execute(post);
				response.getStatusLine().toString();
				String result = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				// Only an rsp_code of "succ" reaches the page callback. Any other reply ends the
				// thread with nothing sent back.
				if (jsonObject.getString("rsp_code").equals("succ")) {
					JSONObject jsob = jsonObject.getJSONObject("data");
					Log.v("WebViewTG", "data:"+jsob.toString());
					picData = "";
					picData = jsob.toString();
					myHandler.sendEmptyMessage(2);
				}
				in.close();
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
		if (isFinishing()) {
			Log.v("WebViewTG", "isFinishing");
			webView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();

	}

	private void findViews() {
		lin_right = (LinearLayout) findViewById(R.id.public_ll_right);
		lin_right.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.public_tv_right);
		tv_right.setBackgroundResource(R.drawable.pic_icon_close_x);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		loadfail = (RelativeLayout) findViewById(R.id.loadfail);
		lin_loadfail = (LinearLayout) findViewById(R.id.ll_load_fail);
		lin_loadNull = (LinearLayout) findViewById(R.id.ll_load_null);
		tvReload = (TextView) findViewById(R.id.tv_reload);
		tvReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops rapid repeat taps, so one reload runs at a time.
				if (!CommonUtils.isFastDoubleClick()) {
					// Hides the overlay, resumes what onReceivedError paused, clears cache,
					// history and form data, then loads the last good http page.
					showLoadResult(3);
					webView.onResume();
					webView.resumeTimers();
					webView.clearCache(true);
					webView.clearHistory();
					webView.clearFormData();
					webView.loadUrl(urls);
				}
			}
		});
		lin_all = (LinearLayout) findViewById(R.id.lin_all);

		
		webView = (ProgressWebView) findViewById(R.id.onlcon_web);
		webView.setContext(this);

		tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(title);
		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 判断webView可以返回，其实就是跳转到上一个url
						if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
							webView.goBack();
						} else {
							finish();
						}
					}
				});

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
		mSwipeLayout.setOnRefreshListener(this);
		// 分享
		mShareAPI = UMShareAPI.get(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 从当前页回到上一页
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		webView.onResume();
		webView.resumeTimers();
		setWebView();
		mSwipeLayout.setRefreshing(false);
	}
	
	
}
