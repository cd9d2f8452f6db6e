/*
 * Shows a web page in a WebView and links it to native features such as scanning, location,
 * payment results and order posting. Creation starts a location lookup, registers a "FINISH"
 * receiver and EventBus, then requests a config with request id 2. The page is loaded only when
 * that reply arrives: version "3" first installs cookies from the server and replaces pageUrl.
 * Page scripts call JSInterface (exposed as "jsObj"), which works on the main thread and answers
 * by loading "javascript:name(arg)" URLs. Later results (scan data, redirects, payment outcomes)
 * return through the EventBus onEvent methods.
 */
package com.store.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BookedBean;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.PayBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.location.LocationHelper;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.GoodsOrderDialog;
import com.store.app.widget.ProgressWebView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewHYDActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RequestCallback {
    /**
     * URL used for the first load, for reload and as the fallback for type 211 events. It starts
     * from the "url" extra, may be replaced by the version "3" config reply, and onPageFinished
     * keeps it on the last http(s) page.
     */
    private String pageUrl = "";
    private String extraText = "";
    private ApiClient requestManager;
    private LinearLayout titleLayout, contentLayout, nullDataLayout, loadFailHintLayout;
    private LinearLayout headerLayout;
    private TextView titleView, rightView, reloadView;
    private ProgressWebView webView;
    private RelativeLayout loadFailLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private LogoutUtils errorHandler;
    private MyReceiver finishReceiver;
    /**
     * Read by onEvent(PayBean) as the page to open after a payment result. This class never
     * assigns it, so it holds whatever value other code stored, and nothing loads while it is
     * empty.
     */
    public static String return_url_wc;

    private GoodsOrderDialog loadingView;
    private PopupWindow popupWindow;
    private String title;
    private LocationHelper locationHelper;

    /**
     * errState 1 shows the failure hint, and 2 shows the empty-data panel. Any other value hides
     * the whole overlay; the reload button passes 3.
     */
    public void showLoadResult(int errState) {
        if (errState == 1) {
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailHintLayout.setVisibility(View.VISIBLE);
            nullDataLayout.setVisibility(View.GONE);
        } else if (errState == 2) {
            Log.v("hyd_web", "无数据");
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailHintLayout.setVisibility(View.GONE);
            nullDataLayout.setVisibility(View.VISIBLE);
        } else {
            loadFailLayout.setVisibility(View.GONE);
        }
    }
    /**
     * what codes that PostGoodsInfo sends to uiHandler; only handleMessage tells them apart.
     */
    private final int msgOrderSuccess = 8;
    private final int msgOrderFailed = 9;
    /**
     * Written on the worker thread just before msgOrderFailed is sent. The exception path does not
     * set it, so the toast then shows the earlier value, or nothing if it is empty.
     */
    private String errorMessage;
    /**
     * Name of the page function that receives type 202 EventBus data. It is set by
     * startScanActivity.
     */
    private String jsCallback;
    private String gpsCallback = "";
    /**
     * Built while the activity is created on the main thread, so handleMessage runs there and can
     * dismiss the dialog and show toasts for PostGoodsInfo.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgOrderSuccess:
                    dismissProgressDialog();
                    Toast.makeText(WebViewHYDActivity.this, "您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。", Toast.LENGTH_LONG).show();
                    break;

                case msgOrderFailed:
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(WebViewHYDActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }

                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationHelper = new LocationHelper(this);
        //注册位置监听器
        locationHelper.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A fix is accepted unless it is null or its loc type is 167. The first accepted
                // fix is stored as strings and then stops the helper, so later getGPSInfo calls
                // always return that first fix. Before any fix, the fields are empty strings.
                if (location != null && location.getLocType() != 167) {
                    //定位成功
                    Log.i("location", "经度：" + location.getLongitude());
                    Log.i("location", "纬度：" + location.getLatitude());
                    Log.i("location", "地.址：" + location.getAddrStr());
                    longitude = location.getLongitude() + "";
                    latitude = location.getLatitude() + "";
                    address = location.getAddrStr() + "";
                    locationHelper.stop();
                }
            }
        });
        locationHelper.start();
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_hyd_webview);
        pageUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        Log.v("hyd_web", "urls:" + pageUrl);
        requestManager = new ApiClient(this);
        errorHandler = new LogoutUtils(this);
        initViews();
        finishReceiver = new MyReceiver();
        // Passes RECEIVER_NOT_EXPORTED on API levels that have the flag. Older levels use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(finishReceiver, new IntentFilter("FINISH"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(finishReceiver, new IntentFilter("FINISH"));
        // The WebView stays empty until this request is answered. A failure closes the activity,
        // and a hyd_version other than "2" or "3" never loads a page.
        requestManager.requestHydConfig(2, MainActivity.user_token);

        // EventBus finds the handlers by the method name onEvent and the event type. onDestroy
        // undoes this registration.
        EventBus.getDefault().register(this);

    }
    /**
     * Type 202 hands the event data to jsCallback as a quoted JS string. For example, ab"c becomes
     * "ab\"c", which keeps the javascript: URL valid. Type 211 loads the given URL, or pageUrl
     * when the data is empty.
     */
    public void onEvent(EventBusBean eventBusBean) {
        if (eventBusBean.type == 202) {
            String jifenResult = eventBusBean.data;
            if (!TextUtils.isEmpty(jsCallback)) {
                webView.loadUrl("javascript:" + jsCallback + "(" + JSONObject.quote(jifenResult) + ")");
            }

        }else if (eventBusBean.type == 211) {
            Log.v("hyd_web", "211加载地址："+eventBusBean.data);
            //有可能传回的地址为空需要处理，为空传老地址
            if(TextUtils.isEmpty(eventBusBean.data)){
                webView.loadUrl(pageUrl);
            }else{
                webView.loadUrl(eventBusBean.data);
            }
        }
    }

    public void onEvent(PayBean payBean) {
        if (payBean.type == 2) {
            Log.v("hyd_web", "微信支付成功");
            if (!TextUtils.isEmpty(return_url_wc)) {
                webView.loadUrl(return_url_wc);
            }

        } else if (payBean.type == -2) {
            Log.v("hyd_web", "微信取消");
            if (!TextUtils.isEmpty(return_url_wc)) {
                webView.loadUrl(return_url_wc + "?is_success=F");
            }

        } else if (payBean.type == -1) {
            if (!TextUtils.isEmpty(return_url_wc)) {
                webView.loadUrl(return_url_wc + "?is_success=F");
            }
            Log.v("hyd_web", "微信失败");
        }
    }

    /**
     * Runs after the config reply and on every pull-to-refresh. Each run clears the cache,
     * installs new clients and a new JSInterface, and reloads pageUrl.
     */
    private void setupWebView() {
        //清除缓存
        webView.clearCache(true);
        Log.v("hyd_web", "ua:" + webView.getSettings().getUserAgentString());
        // Replaces the whole user agent with a fixed string, so the page can tell it runs inside
        // this app. The previous value is only logged.
        webView.getSettings().setUserAgentString("store_assistant_app");

        webView.loadUrl(pageUrl);
        webView.getSettings().setJavaScriptEnabled(true);//設置網頁支持JS腳本
        webView.getSettings().setLoadsImagesAutomatically(true);//加載顯示圖片
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //5.0及以上允许访问https中的http图片
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient1() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("hyd_web", "惠易定：" + url);

                if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else if (url.contains("apk")) {
                    Log.v("hyd_web", "包含apk");
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    return false;
                }
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient1());
        //js和Android交互，js中调用客户端方法
        webView.addJavascriptInterface(new JSInterface(), "jsObj");
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int what, String result, String message) {

        // what 1 answers getCode. Its "code" field is passed, quoted, to the page's global
        // callback function.
        if (what == 1) {
            Log.v("hyd_web", "onExecuteSuccess");
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                Log.v("hyd_web", "code:" + code);
                webView.loadUrl("javascript:callback" + "(" + JSONObject.quote(code) + ")");

            } catch (Exception e) {

            }
        } else if (what == 2) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String hyd_version = jsonObject.getString("hyd_version");
                if (hyd_version.equals("2")) {
                    setupWebView();
                } else if (hyd_version.equals("3")) {
                    // "cookies" is a JSON array held in a string. Each entry is set on
                    // cookieDomain after session cookies are removed, and the sync happens before
                    // setupWebView so the first request carries them.
                    JSONArray cookisListJson = new JSONArray(jsonObject.getString("cookies"));
                     pageUrl = jsonObject.getString("url");
                    String cookisDomain = jsonObject.getString("cookieDomain");
                    CookieSyncManager.createInstance(this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.removeSessionCookie();
                    for (int i = 0; i < cookisListJson.length(); i++) {
                        String cookisItem = cookisListJson.getString(i);
                        Log.v("hyd_web", "cookisItem:" + cookisItem);
                        cookieManager.setCookie(cookisDomain, cookisItem);
                    }
                    CookieSyncManager.getInstance().sync();
                    setupWebView();
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onExecuteFail(int what, String msg) {
        // what 1 gives the page callback an empty string. what 2 means the config request failed,
        // so the message is shown and the activity closes.
        if (what == 1) {
            webView.loadUrl("javascript:callback" + "('')");
        } else if (what == 2) {
            ToastUtils.showToast(WebViewHYDActivity.this, msg);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers affects every WebView in the process; onResume resumes them. When finishing,
        // the page is blanked and the content view swapped so the WebView is detached.
        webView.pauseTimers();
        if (isFinishing()) {
            webView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * 加载错误处理
     */
    public class WebViewClient1 extends WebViewClient {
        /**
         * Uses the pre-API-23 error callback. It pauses the WebView, hiding its own error page,
         * and shows the failure overlay. The reload button or a refresh resumes the WebView.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            webView.onPause();//去掉默认的错误
            webView.pauseTimers();
            showLoadResult(1);
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            if (str.startsWith("http")) {
                pageUrl = str;
            }
        }

    }


    /**
     * Drives the separate progressbar: hidden at 100, otherwise shown and set to the progress
     * value.
     */
    public class WebChromeClient1 extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView webView, int i) {
            Log.v("hyd_web", "加载进度：" + i);
            if(i == 100){
                progressBar.setVisibility(View.GONE);
            }else{
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(i);
            }
            super.onProgressChanged(webView, i);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
        loadFailHintLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        nullDataLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        reloadView = (TextView) findViewById(R.id.tv_reload);
        // isFastClick debounces taps. The WebView is resumed here because onReceivedError paused
        // it. Clearing history also means the back key cannot return to earlier pages.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastClick()) {
                    showLoadResult(3);
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.onResume();
                    webView.resumeTimers();
                    webView.loadUrl(pageUrl);
                }

            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.lin_all);
        webView = (ProgressWebView) findViewById(R.id.onlcon_web);
        // The ProgressWebView receives this activity as its context.
        webView.setContext(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    /**
     * html页面通过Handler调用Android方法
     */
    final class JSInterface {
        /**
         * Created on the main thread inside setupWebView. Bridge methods run on a WebView
         * background thread, so UI and WebView work is posted through this handler.
         */
        private Handler handler = new Handler();

        @JavascriptInterface
        public void getCode(final String url) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestManager.requestCode(1);
                }
            });

        }

        /**
         * @param jsCallbackName 调用js方法的的name
         */
        @JavascriptInterface
        public void startScanActivity(final String jsCallbackName) {
            // Set on the bridge thread and read later on the main thread when the scan result
            // arrives as type 202.
            jsCallback = jsCallbackName;
            Runnable runnable = new Runnable() {
                public void run() {
                    Intent intent = new Intent(WebViewHYDActivity.this, HYDCaptureActivity.class);
                    startActivity(intent);
                }
            };
            // A delay of 0 queues the start behind pending main-thread work, just like post.
            handler.postDelayed(runnable, 0);
        }

        /**
         * 获取设备GPS信息
         *
         * @param jsFunName js函数名
         */
        @JavascriptInterface
        public void getGPSInfo(final String jsFunName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gpsCallback = jsFunName;
                    Log.v("hyd_web", "getGPSInfo:"+jsFunName);
                    // The JSON text itself is quoted again, so the page function receives a string
                    // to parse. Before any fix this is
                    // {"longitude":"","latitude":"","address":""}.
                    JSONObject gpsObj = new JSONObject();
                    try {
                        gpsObj.put("longitude", longitude);
                        gpsObj.put("latitude", latitude);
                        gpsObj.put("address", address);
                    } catch (Exception e) {

                    }
                    String data = "" + gpsObj.toString();
                    Log.v("hyd_web", "data:" + data);
                    webView.loadUrl("javascript:" + gpsCallback + "(" + JSONObject.quote(data) + ")");
                }
            });

        }

        public void logout(String url) {
        }

        /**
         * 关闭activity
         */
        @JavascriptInterface
        public void finishActivity() {
            // Finishing is posted to the main thread rather than called from the bridge thread.
            Runnable runnable = new Runnable() {
                public void run() {
                    Log.v("hyd_web", "关闭页面");
                    finish();
                }
            };
            handler.postDelayed(runnable, 0);
        }
        @JavascriptInterface
        public  void openAdLayer(final String jsonData){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("hyd_web", "openAdLayer jsonData:" + jsonData);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        String url = jsonObject.getString("url");
                        Intent intent= new Intent(WebViewHYDActivity.this, WebViewAdActivity.class);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history. Once the page is about:blank, as set during finish,
        // the default back handling runs instead.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !("about:blank".equals(webView.getUrl()))) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the location start, the receiver registration and the EventBus registration from
        // onCreate.
        locationHelper.stop();
        unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts one goods order off the main thread and must be started with start(). Its outcome
     * reaches uiHandler as msgOrderSuccess or msgOrderFailed.
     */
    public class PostGoodsInfo extends Thread {
        private int num;
        private String money;
        private BookedBean bean;

        public PostGoodsInfo(int number, String price, BookedBean bookedBean) {
            num = number;
            money = price;
            bean = bookedBean;
        }

        @Override
        public void run() {
            try {
                List param = new ArrayList();
                // The pattern always gives at least one integer digit and exactly two decimals,
                // rounding half-even. For example, 7.5 becomes "7.50" and 0.125 becomes "0.12".
                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                // Market price 12.50 with num 3 gives a sale total of 37.5. With money "30", the
                // discount is 37.5 - 30 = 7.5. total_fee itself is sent as the given string.
                double sale_total_double = (Double.parseDouble(bean.getMarket_price()) * num);
                double discount_total_double = sale_total_double - Double.parseDouble(money);
                //创建订单商品信息
                JSONObject goodsItem = new JSONObject();
                goodsItem.put("goods_id", bean.getGoods_id());
                goodsItem.put("qty", "" + num);
                goodsItem.put("goods_unit", bean.getGoods_unit());
                goodsItem.put("sale_price", "" + decimalFormat.format(sale_total_double));
                goodsItem.put("total_fee", money);
                goodsItem.put("discount_fee", "" + decimalFormat.format(discount_total_double));
                goodsItem.put("goods_title", bean.getTitle());
                goodsItem.put("goods_pic_info", bean.getPic_info());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("desc1", bean.getTitle());
                // The order holds one goods entry, so item_num is fixed at "1". ps_goods carries
                // that entry as nested JSON text.
                jsonObject.put("item_num", "1");
                jsonObject.put("total_fee", money);
                jsonObject.put("discount_fee", decimalFormat.format(discount_total_double));
                jsonObject.put("sale_fee", decimalFormat.format(sale_total_double));
                jsonObject.put("member_id", MainActivity.member_id);
                jsonObject.put("member_type_key", "stores");
                jsonObject.put("delivery_address", StoreInfoLoader.address);
                jsonObject.put("contact_person", StoreInfoLoader.contactPerson);
                jsonObject.put("contact_tel", StoreInfoLoader.contactTel);
                jsonObject.put("ps_goods", goodsItem.toString());

                param.add(new BasicNameValuePair("params", jsonObject.toString()));
                param.add(new BasicNameValuePair("service", "order.psOrderAdd"));
                param.add(new BasicNameValuePair("user_token", MainActivity.user_token));

                // The signature covers params, service and user_token in this order. sign is
                // appended afterwards, so it is not part of its own input.
                String sign = HttpRequestUtil.signRequestWithUserCode(param);

                param.add(new BasicNameValuePair("sign", sign));

                JSONObject object = HttpRequestUtil.postForm(param, StoreInfoLoader.serverUrl + "/openapi/opsorder");
                if (object.getString("rsp_code").equals("succ")) {
                    Message message = Message.obtain();
                    message.what = msgOrderSuccess;
                    uiHandler.sendMessage(message);
                } else {
                    // When this returns true the token error is handled by logging out, and no
                    // failure message is sent.
                    boolean hasLogout = errorHandler.logoutOnTokenError(object);
                    if (!hasLogout) {
                        Message message = Message.obtain();
                        message.what = msgOrderFailed;
                        errorMessage = object.getString("error_msg");
                        uiHandler.sendMessage(message);
                    }


                }
            } catch (Exception e) {
                // Parse errors, network errors or a null reply all end here. errorMessage is not
                // set on this path.
                Message message = Message.obtain();
                message.what = msgOrderFailed;
                uiHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onRefresh() {
        webView.onResume();
        webView.resumeTimers();
        setupWebView();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Does not finish the activity: each "FINISH" broadcast only posts CouponGoCashBean(1) to
     * EventBus.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("hyd_web", "接收到广播hydreturn_url_wc:" + return_url_wc);
            EventBus.getDefault().post(new CouponGoCashBean(1));
        }
    }
    /**
     * Written by the location listener on its first accepted fix and read by getGPSInfo. They stay
     * empty until then.
     */
    private String longitude = "";
    private String latitude = "";
    private String address = "";
}
