/*
 * Shows a web page in a WebView, loading the URL and title passed in the launching intent, with a
 * progress bar, pull-to-refresh and a load-failure overlay that has a reload button.
 * PageLoadClient decides where each link goes, and it records the last http page that finished
 * loading in url, so reload and refresh return to that page. JsBridge exposes methods to page
 * script as jsObj, and each one posts its work to a main-thread Handler before opening screens or
 * popups. SubmitOrderThread builds and posts an order on a background thread and reports the
 * outcome through messageHandler, which shares errorMsg with it.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.store.app.bean.BookedBean;
import com.store.app.bean.WypGoodsBean;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.AppConstants;
import com.store.app.utils.ClipboardUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.widget.GoodsOrderDialog;
import com.store.app.widget.ProgressWebView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 携带参数的web类
 */
public class WebViewBooked2Activity extends BaseActivity implements OnRefreshListener {
	/**
	 * Assigned in initViews, which onCreate must call before initWebView because initWebView uses
	 * this field.
	 */
	private ProgressWebView web;
	/**
	 * 头部标题
	 */
	private TextView tvTitle;
	/**
	 * 头部清除
	 */
	private TextView rightText;

	private LinearLayout rightLayout;
	/**
	 * 网页的URL
	 */
	private String url = "";

	/**
	 * 顶部标题
	 */
	private String title;
	private ProgressBar progressBar;

	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout rootLayout;

	private GoodsOrderDialog goodsPopup;
	private PopupWindow popupWindow;
	private LogoutUtils responseHandler;

	private String blankText = "";

	private RelativeLayout loadFailLayout;
	private LinearLayout failLayout;
	private LinearLayout emptyDataLayout;
	private TextView reloadText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_webview);

		// These extras are read before initViews, which shows the title and uses fromPage to
		// decide whether the close button is visible.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		try {
			fromPage = getIntent().getStringExtra("from");
		} catch (Exception e) {
		}

		Log.v("zyl", "urls:" + url);

		// Used by SubmitOrderThread to decide whether an error response is a token error that it
		// handles itself.
		responseHandler = new LogoutUtils(WebViewBooked2Activity.this);
		initViews();

		initWebView();
	}

	/**
	 * Runs from onCreate and again on every pull-to-refresh, clearing the cache and loading url
	 * each time. Each call installs new clients and a new JsBridge under the same name.
	 * LOAD_NO_CACHE together with clearCache(true) sends every load to the network.
	 */
	private void initWebView() {
		web.clearCache(true);
		web.loadUrl(url);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadsImagesAutomatically(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.getSettings().setDefaultTextEncodingName("utf-8");
		web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMixedContentMode exists only from API 21; compatibility mode lets some http content
		// load inside an https page.
		if (Build.VERSION.SDK_INT >= 21) {
			web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		web.setWebViewClient(new PageLoadClient());
		web.setWebChromeClient(new WebChromeProgressClient());
		// Only the JsBridge methods marked @JavascriptInterface can be called by page script, as
		// window.jsObj.
		web.addJavascriptInterface(new JsBridge(), "jsObj");
	}

	// 1错含网络，2无数据，3加载中
	public void showLoadResult(int result) {
		if (result == 1) {
			loadFailLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.VISIBLE);
			emptyDataLayout.setVisibility(View.GONE);

		} else if (result == 2) {
			Log.v("zyl", "无数据");
			loadFailLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			emptyDataLayout.setVisibility(View.VISIBLE);
		} else {
			loadFailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// pauseTimers pauses JavaScript timers for every WebView in the process, so onResume,
		// reload and refresh must call resumeTimers.
		web.onPause();
		web.pauseTimers();
		// When the activity is finishing, the page is replaced with about:blank and the WebView is
		// detached from the layout, which stops any running page.
		if (isFinishing()) {
			web.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		web.onResume();
		web.resumeTimers();
	}

	private void initViews() {
		rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
		rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightText = (TextView) findViewById(R.id.public_tv_right);
		rightText.setVisibility(View.GONE);
		rightText.setBackgroundResource(R.drawable.pic_icon_close_x);
		// INVISIBLE rather than GONE, so the header layout keeps the space of the hidden close
		// button when opened from WebViewSearchActivity.
		if ("WebViewSearchActivity".equals(fromPage)) {
			rightLayout.setVisibility(View.INVISIBLE);
		} else {
			rightLayout.setVisibility(View.VISIBLE);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
		failLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
		emptyDataLayout = (LinearLayout) findViewById(R.id.ll_load_null);
		reloadText = (TextView) findViewById(R.id.tv_reload);
		reloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps that come too close together. It hides the overlay, resumes the
				// WebView and the timers that onReceivedError paused, and clears cache, history
				// and form data before loading the last recorded url.
				if (!CommonUtils.isFastDoubleClick()) {
					showLoadResult(3);
					web.onResume();
					web.resumeTimers();
					web.clearCache(true);
					web.clearHistory();
					web.clearFormData();
					web.loadUrl(url);
				}
			}
		});

		rootLayout = (LinearLayout) findViewById(R.id.lin_all);

		web = (ProgressWebView) findViewById(R.id.onlcon_web);

		web.setContext(this);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		// 按返回逻辑
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back arrow steps back in history unless the current page is about:blank;
				// otherwise it closes the screen.
				if (web.canGoBack() && !("about:blank").equals(web.getUrl())) {
					web.goBack();
				} else {
					finish();
				}
			}
		});

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sw);
		swipeRefresh.setOnRefreshListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the back arrow. At about:blank it falls
		// through to the default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
			if ("about:blank".equals(web.getUrl())) {
				return super.onKeyDown(keyCode, event);
			}
			web.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 进度条
	 * 
	 * @ClassName: WebChromeProgressClient
	 * @Description: 进度条
	 */
	public class WebChromeProgressClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView arg0, int newProgress) {
			Log.v("zyl", "加载进度：" + newProgress);
			// At 100 the bar is hidden. Any other value shows it and sets it; for example, 40
			// makes it visible at 40.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(arg0, newProgress);
		}
	}

	/**
	 * 
	 * @ClassName: PageLoadClient
	 * @Description: 该类辅助WebView处理各种通知和请求事件
	 */
	public class PageLoadClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.v("zyl", "onReceivedError网络加载不出来");
			// Pausing the WebView and its timers on error means the reload button and onRefresh
			// must resume them before loading again.
			web.onPause();
			web.pauseTimers();

			showLoadResult(1);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urls) {
			Log.v("zyl", "shouldOverrideUrlLoading:" + urls);
			// Always returns true, so the WebView never loads a link on its own. A URL containing
			// /wholesale/detail opens a new instance of this screen with the same title while this
			// page stays put. A link whose host equals the host of the original intent URL is
			// loaded here. Anything else, including URLs with no host, is handed to ACTION_VIEW,
			// and the exception thrown when no app handles it is swallowed.
			if (urls.contains("/wholesale/detail")) {
				// 包含
				Log.v("zyl", "包含");
				Intent intent = new Intent(WebViewBooked2Activity.this, WebViewBooked2Activity.class);

				intent.putExtra("url", urls);
				intent.putExtra("title", title);
				startActivity(intent);

			} else if (Uri.parse(urls).getHost() != null && Uri.parse(urls).getHost().equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
				// 不包含
				Log.v("zyl", "不包含");
				view.loadUrl(urls);
			} else {//其他站点交给外部浏览器打开
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls)));
				} catch (Exception e) {
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String urls, Bitmap favicon) {
			super.onPageStarted(view, urls, favicon);

			Log.v("zyl", "onPageStart:" + urls);
		}

		@Override
		public void onPageFinished(WebView view, String urls) {
			// Only http and https pages are recorded, so about:blank and other schemes never
			// become the reload target.
			if (urls.startsWith("http")) {
				url = urls;
			}
		}
	}

	/**
	 * 
	 * @ClassName: JsBridge
	 * @Description: js与java交互的桥梁
	 */
	final class JsBridge {
		/**
		 * Created when initWebView builds the bridge on the main thread, so it posts to the main
		 * looper. Interface methods are called on a WebView thread, and posting moves their UI
		 * work onto the main thread. postDelayed with 0 behaves like post.
		 */
		private Handler handler = new Handler();

	        @JavascriptInterface
	        public void goToWypCategory(final String id) {
	            handler.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	Intent intent = new Intent(WebViewBooked2Activity.this, WebViewWYPSearchActivity.class);
	                	// The category id from the page is appended to the query string as given,
	                	// without encoding.
	                	intent.putExtra("url", AppConstants.baseUrl + AppConstants.WHOLESALE_CATEGORY_URL +  StoreInfoLoader.areaId + "&category=" + id);
	                	startActivity(intent);
	                }
	            }, 0);
	        }
		
		/**
		 * 转向订单列表
		 */
		@JavascriptInterface
        public void storeGetFreeSucc(){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	Log.v("zyl", "店东领取成功，跳转到订单页面");
					Intent intent = new Intent(WebViewBooked2Activity.this, TheSingleOrderActivity.class);
					// Opens the order screen with showFragmentIndex "2", while a successful order
					// submission uses "1".
					intent.putExtra("showFragmentIndex","2");
					startActivity(intent);
                }
            }, 0); 
        }
		
		/**
		 * 转向扫描页面
		 */
		@JavascriptInterface
	    public void scan(final String json){
	        handler.post(new Runnable(){
	            @Override
	            public void run() {
	            	 Log.v("zyl", "scan:" + json);
	            	 try {
	            	 // The page must send JSON with goods_code, goods_url and amount. getString
	            	 // throws if any key is missing, the exception is swallowed, and no screen
	            	 // opens.
	            	 JSONObject jsonObject = new JSONObject(json);
		             String goods_code = jsonObject.getString("goods_code");
		             String goods_url = jsonObject.getString("goods_url");
		             String amount = jsonObject.getString("amount");

						Intent intent = new Intent(WebViewBooked2Activity.this, FreeScanActivity.class);
						intent.putExtra("goods_code",goods_code);
						intent.putExtra("goods_url",goods_url);
						intent.putExtra("amount",amount);
						startActivity(intent);
					} catch (Exception e) {
					}
	            }
	        });
	    }
		
		public void logout(String data) {
		}
		
		@JavascriptInterface
	    public void buyGoods(final String goodsJson){
	        handler.post(new Runnable(){
	            @Override
	            public void run() {
	           	 	Log.v("zyl", "buyGoods:" + goodsJson);
	           	 	// A new dialog and popup are built on every call. The window is dimmed to 0.7
	           	 	// alpha while the popup shows at the bottom of rootLayout, and the dismiss
	           	 	// listener restores it to 1.
	           	 	goodsPopup = new GoodsOrderDialog(goodsJson);
	           	 	popupWindow = goodsPopup.createPopupWindow(WebViewBooked2Activity.this);
	   				WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.7f;
					getWindow().setAttributes(lp);
					popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

					goodsPopup.setDismissListener(new GoodsOrderDialog.DismissListener() {					
						@Override
						public void dissmiss() {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
						}
					});
					
					goodsPopup.setAddToCartListener(new GoodsOrderDialog.AddToCartListener() {					
						@Override
						public void post(WypGoodsBean bean, int listSize, String bundle) {						
							//判断库存是否小于所点击的数量
							if(Integer.parseInt(bean.getSale_qty()) < listSize) {
								Toast.makeText(WebViewBooked2Activity.this, "库存不足！", Toast.LENGTH_SHORT).show();
							} else {
								// 支付方式：offline线下，online线上
								String payment_way = bean.getPayment_way();
								// For online payment, the quantity is stored on the bean, the bean
								// is posted on the default EventBus for its subscribers, and the
								// popup closes. For offline payment, a confirmation dialog
								// appears, and both of its buttons close the popup. Any other
								// payment_way value does nothing, and a null value throws.
								if(payment_way.equals("online")) {
									Log.v("zyl", "点击了添加到购物车");
									bean.setBuyCount(listSize);
									EventBus.getDefault().post(bean);
									popupWindow.dismiss();
								} else if(payment_way.equals("offline")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(WebViewBooked2Activity.this);
									builder.setMessage("您确认要提交该订单货到付款吗？")
									       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface dialog, int id) {
									        	   popupWindow.dismiss();
									           }
									       });
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	    popupWindow.dismiss();
								        	    Toast.makeText(WebViewBooked2Activity.this, "订单提交中...", Toast.LENGTH_SHORT).show();	   
								           }
								    });
						    		builder.show();
								}			
							}
						}
					});
	               }
	           });
	       }
		
		// 打开淘口令
 		@JavascriptInterface
 	    public void openTaobao(final String taokouling){
 	        handler.postDelayed(new Runnable(){
 	            @Override
 	            public void run() {
 	            	Log.v("zyl", "获取淘口令：" + taokouling);
					// Uses the application context, so the copy and launch do not hold a reference
					// to this activity.
					ClipboardUtils.copyAndOpenApp(getApplicationContext(), taokouling);
 	            }
 	        }, 0); 
 	    }

		//发起拼团
		@JavascriptInterface
		public void initiateGroup(final String id) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(WebViewBooked2Activity.this, HuoPingCreateActivity.class);
					i.putExtra("goods_id", id);
					startActivity(i);
				}
			}, 0);
		}


		@JavascriptInterface
		public void openAdLayer(final String jsonData) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.v("zyl", "openAdLayer jsonData:" + jsonData);
					try {
						// The local url shadows the activity field, so opening an ad never changes
						// the reload target. A missing url key is caught and logged.
						JSONObject jsonObject = new JSONObject(jsonData);
						String url = jsonObject.getString("url");
						Intent intent = new Intent(WebViewBooked2Activity.this, WebViewAdActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Resumes the WebView and timers in case a load error paused them, then reloads through
		// initWebView. The spinner is stopped at once rather than when the page finishes.
		web.onResume();
		web.resumeTimers();
		initWebView();
		swipeRefresh.setRefreshing(false);
	}

	/**
	 * 提交订单
	 */
	public class SubmitOrderThread extends Thread {
		private int num;
		private String money;
		private BookedBean bean;

		public SubmitOrderThread(int num, String money, BookedBean bean) {
			this.num = num;
			this.money = money;
			this.bean = bean;
		}

		@Override
		public void run() {
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// This pattern always gives two decimals and at least one integer digit; for
				// example, 0.5 formats as "0.50". DecimalFormat rounds half-even by default.
				DecimalFormat df = new DecimalFormat("######0.00");

				// saleFee is the market price times the quantity, and the discount is saleFee
				// minus the paid amount. For example, market_price "10.5" and num 3 give 31.5;
				// with money "30", the discount formats as "1.50".
				double saleFee = Double.parseDouble(bean.getMarket_price()) * this.num;
				double disCountFee = saleFee - Double.parseDouble(money);

				//ps_goods
				JSONObject jsonGoods = new JSONObject();
				jsonGoods.put("goods_id", bean.getGoods_id());
				jsonGoods.put("qty", this.num +"");
				jsonGoods.put("goods_unit", bean.getGoods_unit());
				jsonGoods.put("sale_price", df.format(saleFee));
				jsonGoods.put("total_fee", this.money);
				jsonGoods.put("discount_fee", df.format(disCountFee));
				jsonGoods.put("goods_title", bean.getTitle());
				jsonGoods.put("goods_pic_info", bean.getPic_info());

				//params
				JSONObject jsonParams = new JSONObject();

				jsonParams.put("desc1", bean.getTitle());
				jsonParams.put("item_num", "1");
				jsonParams.put("total_fee", this.money);
				jsonParams.put("discount_fee", df.format(disCountFee));
				jsonParams.put("sale_fee", df.format(saleFee));
				jsonParams.put("member_id", MainActivity.member_id);
				jsonParams.put("member_type_key", "stores");
				jsonParams.put("delivery_address", StoreInfoLoader.areaDesc + StoreInfoLoader.address);
				
				jsonParams.put("contact_person", StoreInfoLoader.contactPerson);
				jsonParams.put("contact_tel", StoreInfoLoader.contactTel);
				jsonParams.put("ps_goods", jsonGoods.toString());

				params.add(new BasicNameValuePair("params", jsonParams.toString()));
				params.add(new BasicNameValuePair("service", "order.psOrderAdd"));
				params.add(new BasicNameValuePair("user_token",MainActivity.user_token));
				// The signature is computed over params, service and user_token, then appended
				// last so it is not part of its own input.
				String sign = HttpRequestUtil.signRequestWithUserCode(params);
				params.add(new BasicNameValuePair("sign", sign));
				JSONObject	response = HttpRequestUtil.postForm(params, StoreInfoLoader.serverUrl+ "/openapi/opsorder");			
				// On a non-succ response, logoutOnTokenError returning true means it handled the
				// token error, and no message is sent. Otherwise errorMsg is set before sending,
				// so the handler can read it.
				if (response.getString("rsp_code").equals("succ")) {
					Message msg = Message.obtain();	
					msg.what = msgSuccess;
					messageHandler.sendMessage(msg);
				} else {
					if (!responseHandler.logoutOnTokenError(response)) {
						Message msg = Message.obtain();
						msg.what = msgFailure;
						errorMsg = response.getString("error_msg");
						messageHandler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// Any parse or network exception sends a failure and leaves errorMsg unchanged;
				// the handler shows a toast only if errorMsg is non-empty.
				Message msg = Message.obtain();
				msg.what = msgFailure;
				messageHandler.sendMessage(msg);
			}

		}

	}

	/**
	 * Message what codes that let messageHandler tell a successful submission from a failed one.
	 */
	private final int msgSuccess = 8;

	private final int msgFailure = 9;

	/**
	 * Written by SubmitOrderThread on its worker thread and read by messageHandler on the main
	 * thread.
	 */
	private String errorMsg;
	private String fromPage;// 页面跳转来自何处

	/**
	 * 消息处理器
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			switch (message.what) {
			case msgSuccess:
				dismissProgressDialog();
				Intent intent = new Intent(WebViewBooked2Activity.this, TheSingleOrderActivity.class);
				intent.putExtra("showFragmentIndex","1");
				startActivity(intent);
				Toast.makeText(WebViewBooked2Activity.this, "您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。", Toast.LENGTH_LONG).show();
				break;
			case msgFailure:
				dismissProgressDialog();
				if (!TextUtils.isEmpty(errorMsg)) {
					Toast.makeText(WebViewBooked2Activity.this, errorMsg, Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

}
