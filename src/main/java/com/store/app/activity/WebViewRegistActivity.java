/*
 * Shows the page from the "url" extra in a JavaScript-enabled WebView and gives the page a "jsObj"
 * bridge for image upload, recharge and ad pages. It adds a close button that always exits, and
 * sets the text encoding to gb2312 after the clients are installed. An upload passes through
 * uploadImg, getPic, onActivityResult (pick or capture, then UCrop, then ApiClient) and
 * onExecuteSuccess, which calls the page's stored callback with the reply. Links with
 * newLayer=true open a new copy of this activity, http and https load in place, and other schemes
 * go to the system. The last finished http address is kept in url for refresh and for the EventBus
 * reload.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.widget.ProgressWebView;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * Also serves as the ApiClient callback target, the refresh listener and the click listener for
 * the back and close controls.
 */
public class WebViewRegistActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, android.view.View.OnClickListener, RequestCallback {

	private ProgressWebView webView;
	private ProgressBar progressBar;
	private SwipeRefreshLayout refreshLayout;
	private TextView titleView;
	private ImageView backButton;//返回按钮
	/**
	 * Starts from the intent extra and is overwritten by each finished http page, so refresh and
	 * onEvent reload the latest page.
	 */
	private String url;
	private static final int REQUEST_PICK_IMAGE = 5;
	private static final int REQUEST_CAPTURE_IMAGE = 6;
	/**
	 * Static and shared by every instance of this activity; kept in the saved-state bundle so the
	 * camera file path can be rebuilt after recreation.
	 */
	private static String photoFileName = "";
	
	/**
	 * Close control; unlike back, it never walks the page history.
	 */
	private TextView closeButton;
	private ApiClient imageUploader;
	/**
	 * Page function name set by uploadImg and used in onExecuteSuccess; each new request
	 * overwrites it.
	 */
	private String jsCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
		setContentView(R.layout.activity_webview_more);
		// Unregistered in onDestroy; EventBus calls the public onEvent method for posted
		// EventBusBean objects.
		EventBus.getDefault().register(this);
		url = getIntent().getStringExtra("url");
		Log.v("webview", "url:" + url);
		// initViews assigns webView and closeButton, which the later steps need.
		initViews();
		initWebView();
		initData();

	}
	
	public void initData() {
		// Uploads sent through this client use code 1, which is what onExecuteSuccess checks.
		imageUploader = new ApiClient(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			// Back steps through page history unless it is empty or the page is about:blank, then
			// closes.
			if (webView.canGoBack()
					&& !"about:blank".equals(webView.getUrl())) {
				webView.goBack();
			}else {
				finish();
			}
			break;
		// Close finishes directly, whatever history the page has.
		case R.id.public_tv_right:
			finish();
			break;
		default:
			break;
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
		refreshLayout.setOnRefreshListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// Clicks on the bar and the WebView reach onClick but fall to default.
		progressBar.setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.onlcon_web);
		webView.setOnClickListener(this);
		closeButton = (TextView) findViewById(R.id.public_tv_right);
		// Shows the close drawable as the right-hand button's background.
		closeButton.setBackgroundResource(R.drawable.pic_icon_close_x);
		closeButton.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		// Clears cached files; with LOAD_NO_CACHE below, every load comes from the network.
		webView.clearCache(true);
		Log.v("webview", "setWebView urls:" + url);
		webView.loadUrl(url);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page does not show.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("webview", "onReceivedError网络加载不出来");
				// The pause also stops timers for all WebViews; onRefresh resumes them before
				// reloading.
				webView.onPause();
				webView.pauseTimers();
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlString) {
				Log.v("webview", "获取到变化的url：" + urlString);
				boolean isConsumed = true;
				String isNewLayer = getValueByName(urlString, "newLayer");
				if (!TextUtils.isEmpty(isNewLayer) && isNewLayer.equals("true")) {
					// 说明需要弹出新的viewLayer
					Intent intent = new Intent(WebViewRegistActivity.this,
							WebViewRegistActivity.class);
					intent.putExtra("url", urlString);
					startActivity(intent);
				} else {
					if (urlString.startsWith("http:")
							|| urlString.startsWith("https:")) {
						// false lets the WebView load http and https itself.
						isConsumed = false;
					} else{
						// Non-http schemes go to any app that handles ACTION_VIEW; if none exists,
						// the exception is dropped and the link is still consumed.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(urlString));
							startActivity(intent);
						} catch (Exception e) {	
						}
					}
				}
				return isConsumed;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only http(s) addresses are kept, so about:blank is never stored as the reload
				// target.
				if (url.startsWith("http")) {
					WebViewRegistActivity.this.url = url;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.v("webview", "加载进度：" + newProgress);
				// The bar hides at 100 and reappears for any lower value, so each new load shows
				// it again.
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

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		// Replaces the utf-8 default set earlier, so the gb2312 setting is the one in effect.
		webView.getSettings().setDefaultTextEncodingName("gb2312");
		// jsObj methods run on a WebView thread, so each posts its work to the main thread.
		webView.addJavascriptInterface(new JSInterface(), "jsObj");
		// Same mixed-content mode as set above, applied again on Lollipop and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	
	@Override
	public void onAfinalFail() {
		
	}
	
	@Override
	public void onExecuteSuccess(int what, String result, String resultTips) {
		// Code 1 is the image upload; the reply is spliced in as the argument, e.g. callback done
		// and reply {"ok":1} run done({"ok":1}).
		switch (what) {
		case 1:
			//上传图片
			webView.loadUrl("javascript:" + jsCallback + "(" + result + ")");
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onExecuteFail(int responseCode, String failMsg) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
		// On finish, blank the page and replace the layout with an empty FrameLayout so the
		// WebView is detached before destruction.
		if (isFinishing()) {
			webView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes what onPause and onReceivedError paused.
		webView.onResume();
		webView.resumeTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 覆写系统物理后退按键（安卓）
		// Back goes through WebView history first, with about:blank treated as empty; otherwise
		// the superclass handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()
				&& !"about:blank".equals(webView.getUrl())) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onEvent(EventBusBean event) {
		// Only type 220 events act, reloading the stored url.
		if (event.type == 220) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		Log.v("webview", "下拉刷新了");
		// Resume first, because a load error may have paused things; the refresh spinner stops
		// immediately.
		webView.onResume();
		webView.resumeTimers();
		webView.loadUrl(url);
		refreshLayout.setRefreshing(false);
		
	}
	
	
	/**
	 * js调用native
	 */
	final class JSInterface {

		/**
		 * Built on the main thread in initWebView, so posts run on the main thread.
		 */
		private Handler handler = new Handler();

		@JavascriptInterface
		public void uploadImg(String callback) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Stored before getPic so the reply in onExecuteSuccess knows which page
					// function to call.
					jsCallback = callback;
					getPic();
				}
			});
		}
		

		@JavascriptInterface
		public void mobileFeeRecharge(final String jsonInfo) {
			// Empty or null JSON does nothing; otherwise the string goes to RechargePayActivity
			// unparsed.
			if (!TextUtils.isEmpty(jsonInfo)) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(WebViewRegistActivity.this,
								RechargePayActivity.class);
						intent.putExtra("jsonInfo", jsonInfo);
						startActivity(intent);
					}
				}, 0);
			}
		}
		/**
		 * 打开广告页面
		 * @param jsonData json数据，格式如下
		 *	{"url": "http://xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"}
		 */
		@JavascriptInterface
		public void openAdLayer(final String jsonData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					//跳转子页面
					Log.v("webview", "openAdLayer jsonData:" + jsonData);
					try {
						// If parsing fails or "url" is absent, the exception is printed and no ad
						// page opens.
						JSONObject jsonObj = new JSONObject(jsonData);
						final String url = jsonObj.getString("url");
						Intent intent = new Intent(WebViewRegistActivity.this,
								WebViewAdActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 遍历url中的参数，根据参数名去参数值
	 * @param urlString 转向的url
	 * @param name 参数名
	 * @return 返回参数值
	 */
	public static String getValueByName(String urlString, String name) {
		// indexOf gives -1 when there is no "?", so the whole string is scanned. Example:
		// x?a=1&newLayer=true yields "true" from the second item. Matching is by substring, so the
		// first item containing the name wins; no match gives "".
		int startIndex = urlString.indexOf("?");
		String[] paramItems = urlString.substring(startIndex + 1).split("&");
		String result = "";
		for (String paramItem : paramItems) {
			if (paramItem.contains(name)) {
				result = paramItem.replace(name + "=", "");
				break;
			}
		}
		return result;
	}

	/**
	 * 获取图片
	 */
	public void getPic() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("请选择图片来源");
		final String[] items = new String[] { "相册", "相机" };
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// Gallery choice; the picked uri arrives in onActivityResult as data.getData().
				case 0:
					Intent picIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picIntent, REQUEST_PICK_IMAGE);
					break;
				case 1:
					// A missing camera app raises ActivityNotFoundException, which is dropped.
					try {
						String status = Environment.getExternalStorageState();
						// Without mounted external storage the camera choice does nothing.
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							photoFileName = "";
							// Epoch milliseconds plus .png; kept in the static field because the
							// camera result may carry no data once EXTRA_OUTPUT is set.
							photoFileName = new Date().getTime() + ".png";
							File captureFile = AppConstants.SCREENSHOT_DIR;
							if (!captureFile.exists()) {
								captureFile.mkdirs();
							}
							Intent capture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri outUri = Uri.fromFile(new File(captureFile,
									photoFileName));
							capture.putExtra("orientation", 0);
							// The camera saves the full image to this file in SCREENSHOT_DIR.
							capture.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
							startActivityForResult(capture,
									REQUEST_CAPTURE_IMAGE);
						}
					} catch (ActivityNotFoundException e) {
					}
					break;
				}
			}
		});
		alertDialog.show();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate after recreation.
		outState.putString("photoFileName", photoFileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE
				&& resultCode == RESULT_OK) {
			if (null != data) {
				// The picked image is cropped first; the result returns under UCrop.REQUEST_CROP.
				UCropStarter.start(data.getData(), this,
						2,
						1);
			}
		} else if (requestCode == REQUEST_CAPTURE_IMAGE
				&& resultCode == RESULT_OK) {
			// The camera photo comes from the file named in getPic, not from data.
			UCropStarter.start(
					Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoFileName)), this,
					2,
					1);
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (null != data) {
                final Uri resultUri = UCrop.getOutput(data);
                String path = resultUri.getPath();
                // Loads the crop compressed and uploads it only when getIsBm is non-null; the
                // reply returns as code 1.
                BitmapBean bmBean = BitmapUtils.loadCompressedBitmapBean(path, this);
                if (bmBean.getIsBm() != null) {
                	imageUploader.uploadImage(1, bmBean.getIsBm());
				}
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Shown for a crop error regardless of request code; other cancelled results are
            // ignored.
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
	}
	
}
