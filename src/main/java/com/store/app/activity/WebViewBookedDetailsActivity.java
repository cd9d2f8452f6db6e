/*
 * Shows a goods detail web page from the "url" intent extra and adds a native bottom bar for
 * customer-service chat, the shared cart, adding the item through GoodsOrderDialog, and starting a
 * group buy. goods_id is parsed once from the url's query string, and the add and group buttons
 * check it when tapped. The cart badge is read from WebViewBookedActivity at startup, after an
 * online add, and on EventBus event 210, while finish posts event 209. The page calls back through
 * JsBridge, registered as jsObj, whose methods move to the main thread before starting activities.
 * Load errors show an overlay whose reload button, like pull-to-refresh, reloads urls, which
 * onPageFinished keeps pointing at the last http page.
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

import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.WypGoodsBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.AppConstants;
import com.store.app.utils.ClipboardUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.widget.GoodsOrderDialog;
import com.store.app.widget.ProgressWebView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.json.JSONObject;

public class WebViewBookedDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayout lin_right;
    private LogoutUtils goToLogin;
    /**
     * urls starts empty and is set in onCreate from the intent, then overwritten by onPageFinished
     * with each finished http(s) page, so reload and refresh return to the last page shown rather
     * than the first.
     */
    private String title,urls = "";
    private String id="";
    /**
     * Compared in findViews against "WebViewSearchActivity" to decide whether the close button is
     * shown.
     */
    private String from;
    private TextView tv,tv_right;
    private ProgressWebView webView;
    private LinearLayout lin_loadfail, lin_loadNull;
    private LinearLayout lin_all;
    /**
     * Both are rebuilt on every tap of tv_join_car; the add-to-cart callbacks close the popup
     * through mPop.
     */
    private GoodsOrderDialog bp_online;
    private PopupWindow mPop;
    private TextView tv_contact,tv_shopping_car,tv_sell_number,tv_join_car,tv_hpt;
    private RelativeLayout loadfail;
    private ProgressBar progressBar;
    private RelativeLayout rl_dialog_wechat_code;
    private LinearLayout btn_back;
    private TextView tv_close;
    private TextView tvReload;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Null when the url has no goods_id parameter or could not be parsed; the add and group
     * buttons then only show a toast.
     */
    private String goods_id;
    private final int POST_SUCC = 8, POST_FAIL = 9;
    /**
     * Shown on POST_FAIL only when non-empty, so a failure with no message just closes the
     * progress dialog.
     */
    private String errorMsg;
    /**
     * Created on the main thread during construction, so messages are handled there and may touch
     * views. POST_SUCC opens TheSingleOrderActivity on tab "1" and shows a long confirmation
     * toast.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCC:
                    dismissProgressDialog();
                    Intent intent=new Intent(WebViewBookedDetailsActivity.this, TheSingleOrderActivity.class);
                    intent.putExtra("showFragmentIndex", "1");
                    startActivity(intent);
                    Toast.makeText(WebViewBookedDetailsActivity.this, "您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。", Toast.LENGTH_LONG).show();
                    break;
                case POST_FAIL:
                    dismissProgressDialog();
                    if(!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(WebViewBookedDetailsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    /**
     * Created once in onCreate and used only by the contact button to store the chat partner
     * locally.
     */
    private DBHelper_hy db = null;
    private recordBean_hy rb = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_webview_details);
        // initView only attaches listeners, which read goods_id and rb when tapped, so it can run
        // before those fields are filled.
        initView();
        if (db == null) {
            db = new DBHelper_hy(this);
            rb = new recordBean_hy();
        }
        urls = getIntent().getStringExtra("url");
        try {
            // Uri.parse throws on a null url and getQueryParameter throws on an opaque URI; both
            // are caught and goods_id stays null.
            goods_id = Uri.parse(urls).getQueryParameter("goods_id");
        }catch (Exception e){
        }
        title = getIntent().getStringExtra("title");
        // Registers onEvent for EventBus delivery; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        try {
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {

        }
        Log.v("zyl", "urls:" + urls);
        goToLogin = new LogoutUtils(this);
        // findViews must follow the title read because it writes title into the header, and must
        // precede setWebView because it binds webView.
        findViews();
        setWebView();
    }
    /**
     * Called from onCreate and again from onRefresh, so each refresh clears the cache, reapplies
     * settings, reinstalls both clients and the jsObj bridge, and reloads urls.
     */
    private void setWebView(){
        // clearCache(true) also deletes disk files; together with LOAD_NO_CACHE below, every load
        // is fetched from the network.
        webView.clearCache(true);
        webView.loadUrl(urls);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the default blocks http content inside https pages; compatibility mode
            // lets some of it, such as images, load.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        //添加js交互接口类，并起别名 jsObj
        webView.addJavascriptInterface(new JsBridge(), "jsObj");
    }
    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish so listeners of event 209 learn this screen is closing.
        EventBus.getDefault().post(new EventBusBean(209));
    }

    private void initView() {
        tv_contact = (TextView)findViewById(R.id.tv_contact);
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with the fixed service user id, then records that member in the
                // local database; a failure while saving is swallowed so the chat still opens.
                Intent intent = new Intent(WebViewBookedDetailsActivity.this, ChatActivity.class);
                intent.putExtra("userId", "wypcustomerserviceagent");
                intent.putExtra("groupName", "官方客服");
                startActivity(intent);
                try {
                    rb.saveMember(db, "", "wypcustomerserviceagent", "官方客服", "",
                            "https://img.store.example/communityDocs/kefu.jpg", "0");
                } catch (Exception e) {
                }}
        });
        tv_shopping_car = (TextView)findViewById(R.id.tv_shopping_car);
        tv_shopping_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static cart list owned by WebViewBookedActivity: null does nothing,
                // empty shows a toast, otherwise the list is passed as a Serializable extra, which
                // needs a serializable list implementation.
                if(WebViewBookedActivity.shoppingInfoList!=null){
                    if(WebViewBookedActivity.shoppingInfoList.size()==0){
                        ToastUtils.showToast(WebViewBookedDetailsActivity.this,"请添加商品到购物车！");
                    }else {
                        Intent intent=new Intent(WebViewBookedDetailsActivity.this,ShoppingCarActivity.class);
                        Log.v("zyl","shoppingInfoList size:"+WebViewBookedActivity.shoppingInfoList.size());
                        intent.putExtra("listData", (Serializable) WebViewBookedActivity.shoppingInfoList);
                        startActivity(intent);
                    }
                }
            }
        });
        tv_sell_number = (TextView)findViewById(R.id.tv_sell_number);
        tv_join_car = (TextView)findViewById(R.id.tv_join_car);
        tv_join_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(goods_id)) {
                    bp_online = new GoodsOrderDialog(goods_id);
                    mPop = bp_online.createPopupWindow(WebViewBookedDetailsActivity.this);
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    // Dims the window to 70% while the popup is shown; the dismiss listener
                    // restores full opacity.
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);
                    mPop.showAtLocation(lin_all, Gravity.BOTTOM, 0, 0);
                    bp_online.setDismissListener(new GoodsOrderDialog.DismissListener() {
                        @Override
                        public void dissmiss() {
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    });
                    bp_online.setAddToCartListener(new GoodsOrderDialog.AddToCartListener() {
                        @Override
                        public void post(WypGoodsBean bean, int num, String url) {
                            // sale_qty is parsed as an int, so a non-numeric value throws here.
                            // With sale_qty "5", a quantity of 6 shows the out-of-stock toast and
                            // 5 continues to the payment branch.
                            if (Integer.parseInt(bean.getSale_qty()) < num) {
                                Toast.makeText(WebViewBookedDetailsActivity.this, "库存不足！", Toast.LENGTH_SHORT).show();
                            } else {
                                // A null payment_way throws on equals; a value other than "online"
                                // or "offline" matches neither branch and leaves the popup open.
                                String payment_way = bean.getPayment_way();
                                if (payment_way.equals("online")) {
                                    bean.setBuyCount(num);
                                    // The chosen quantity is stored on the bean before posting it
                                    // on EventBus; the badge is then re-read from
                                    // WebViewBookedActivity.getShoppingNumber().
                                    EventBus.getDefault().post(bean);
                                    mPop.dismiss();
                                    int number = WebViewBookedActivity.getShoppingNumber();
                                    if (number == 0) {
                                        tv_sell_number.setVisibility(View.GONE);
                                    } else {
                                        tv_sell_number.setText("" + number);
                                        tv_sell_number.setVisibility(View.VISIBLE);
                                    }
                                } else if (payment_way.equals("offline")) {
                                    // For cash on delivery a confirmation dialog is shown; both
                                    // buttons close the popup and only the positive one shows the
                                    // submitting toast.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewBookedDetailsActivity.this);
                                    builder.setMessage("您确认要提交该订单货到付款吗？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPop.dismiss();
                                        }
                                    });
                                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mPop.dismiss();
                                            Toast.makeText(WebViewBookedDetailsActivity.this, "订单提交中...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    builder.show();
                                }
                            }
                        }
                    });
                }else{
                    ToastUtils.showToast(WebViewBookedDetailsActivity.this,"获取不到商品id！");
                }
            }
        });
        tv_hpt = (TextView)findViewById(R.id.tv_hpt);
        tv_hpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(goods_id)) {
                    // Passes the parsed goods_id to HuoPingCreateActivity, as initiateGroup does
                    // with an id from the page.
                    Intent intent=new Intent(WebViewBookedDetailsActivity.this,HuoPingCreateActivity.class);
                    intent.putExtra("goods_id",goods_id);
                    startActivity(intent);
                }else{{
                    ToastUtils.showToast(WebViewBookedDetailsActivity.this,"获取不到商品id");
                }}
            }
        });
        // Same badge rule as in onEvent and the add callback: 0 hides the badge, any other count
        // is shown as text.
        int number = WebViewBookedActivity.getShoppingNumber();
        if(number==0){
            tv_sell_number.setVisibility(View.GONE);
        }else{
            tv_sell_number.setText(""+number);
            tv_sell_number.setVisibility(View.VISIBLE);
        }
        rl_dialog_wechat_code = (RelativeLayout) findViewById(R.id.rl_dialog_wechat_code);
        RelativeLayout rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        // The empty listener consumes taps on the dialog content so they don't reach
        // rl_dialog_wechat_code, which hides itself on any tap; only the backdrop or tv_close
        // close it.
        rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rl_dialog_wechat_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog_wechat_code.setVisibility(View.GONE);
            }
        });
        tv_close = (TextView) findViewById(R.id.tv_close);
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_dialog_wechat_code.setVisibility(View.GONE);
            }
        });
    }

    /**
     * type 1 网络链接失败 2 没数据
     *
     * @param type
     */
    public void showLoadResult(int type) {
        // Any type other than 1 or 2 hides the whole overlay; the reload button passes 3 for that.
        if (type == 1) {//网络加载不出来
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.VISIBLE);
            lin_loadNull.setVisibility(View.GONE);
        } else if (type == 2) {//没数据
            Log.v("zyl", "无数据");
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.GONE);
            lin_loadNull.setVisibility(View.VISIBLE);
        } else {
            loadfail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers applies to all WebViews in the process, which is why onResume, reload and
        // refresh call resumeTimers again.
        webView.pauseTimers();
        // When the activity is finishing, the page is replaced with about:blank and the WebView is
        // dropped from the layout so it stops running.
        if(isFinishing()) {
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

    private void findViews() {
        lin_right = (LinearLayout) findViewById(R.id.public_ll_right);
        lin_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_right = (TextView) findViewById(R.id.public_tv_right);
        tv_right.setVisibility(View.GONE);
        tv_right.setBackgroundResource(R.drawable.pic_icon_close_x);
        // INVISIBLE keeps the close button's space in the header when opened from the search
        // screen.
        if (("WebViewSearchActivity").equals(from)) {
            lin_right.setVisibility(View.INVISIBLE);
        } else {
            lin_right.setVisibility(View.VISIBLE);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // 网络加载失败显示
        loadfail = (RelativeLayout) findViewById(R.id.loadfail);
        // 页面加载失败提示
        lin_loadfail = (LinearLayout) findViewById(R.id.ll_load_fail);
        // 没数据显示提示
        lin_loadNull = (LinearLayout) findViewById(R.id.ll_load_null);
        // 重新加载 按钮
        tvReload = (TextView) findViewById(R.id.tv_reload);

        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so one reload is not started several times.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Hides the overlay first; the WebView is resumed because onReceivedError paused
                // it and its timers, and only then is urls loaded again.
                showLoadResult(3);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                webView.onResume();
                webView.resumeTimers();
                webView.loadUrl(urls);

            }
        });
        lin_all = (LinearLayout) findViewById(R.id.lin_all);
        webView = (ProgressWebView) findViewById(R.id.onlcon_web);
        webView.setContext(WebViewBookedDetailsActivity.this);
        tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(title);

        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // about:blank is excluded so going back never lands on the blank page; with no
                // usable history the screen closes. onKeyDown applies the same rule to the
                // hardware back key.
                if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
        mSwipeLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack(); //goBack()表示返回WebView的上一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this handler on the posting thread; only type 210 is handled, refreshing the
     * cart badge.
     */
    public void onEvent(EventBusBean modelSet) {
        if (modelSet.type == 210) {
            int number = WebViewBookedActivity.getShoppingNumber();
            if(number==0){
                tv_sell_number.setVisibility(View.GONE);
            }else{
                tv_sell_number.setText(""+number);
                tv_sell_number.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resumes the WebView in case an earlier error paused it, then reloads through setWebView.
        // The spinner is stopped at once, not when the page finishes.
        webView.onResume();
        webView.resumeTimers();
        setWebView();
        mSwipeLayout.setRefreshing(false);
    }

    // webview加载进度的View
    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.v("zyl", "加载进度：" + newProgress);
            // The bar reappears whenever progress drops below 100, so a new navigation shows it
            // again after an earlier load completed.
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

    // 监听网络错误
    public class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("zyl", "onReceivedError网络加载不出来");
            // Pauses the page and shows the network-failure overlay; loading only resumes through
            // the reload button or pull-to-refresh.
            webView.onPause();
            webView.pauseTimers();
            showLoadResult(1);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("zyl", "shouldOverrideUrlLoading:"+url);
            // Always returns true, so every navigation is handled here. A url containing
            // "/wholesale/detail" opens a new instance of this activity with the same title, so
            // back returns to the current item; any other url loads in this WebView.
            if(url.contains("/wholesale/detail")){
                Log.v("zyl","包含");
                Intent intent=new Intent(WebViewBookedDetailsActivity.this,WebViewBookedDetailsActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                startActivity(intent);
            }
            else{
                Log.v("zyl","不包含");
                view.loadUrl(url);
            }
            return true;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("zyl", "onPageStart:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only http and https pages are recorded, so about:blank or another scheme never
            // becomes the url used by reload and refresh.
            if (url.startsWith("http")){
                urls=url;
            }
        }
    }

    /**
     * Script calls arrive on a WebView background thread, so each method posts a Runnable to this
     * handler, created with the bridge on the main thread, before starting activities; a delay of
     * 0 behaves like post.
     */
    final class JsBridge {
        private Handler handler = new Handler();

        public void logout(String param) {
        }

        @JavascriptInterface
        public void goToWypCategory(String category) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(WebViewBookedDetailsActivity.this, WebViewWYPSearchActivity.class);
                    // category is appended to the query without encoding, after the stored areaId.
                    intent.putExtra("url", AppConstants.baseUrl + AppConstants.WHOLESALE_CATEGORY_URL + StoreInfoLoader.areaId + "&category=" + category);
                    startActivity(intent);
                }
            }, 0);
        }

        // 表示商品领取成功，跳转到订单页面
        @JavascriptInterface
        public void storeGetFreeSucc() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "店东领取成功，跳转到订单页面");
                    Intent intent = new Intent(WebViewBookedDetailsActivity.this, TheSingleOrderActivity.class);
                    // Opens the order screen on tab "2", while a successful POST_SUCC opens tab
                    // "1".
                    intent.putExtra("showFragmentIndex", "2");
                    startActivity(intent);
                }
            }, 0);
        }

        @JavascriptInterface
        public void openTaobao(final String taokouling) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "获取淘口令：" + taokouling);
                    // The received text is only logged and handed to ClipboardUtils.copyAndOpenApp
                    // with the application context.
                    ClipboardUtils.copyAndOpenApp(getApplicationContext(), taokouling);
                }
            }, 0);
        }

        @JavascriptInterface
        public void buyGoods(final String string) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The payload is only logged; no screen is opened.
                    Log.v("zyl","buyGoods:"+string);

                }
            });
        }

        @JavascriptInterface
        public void initiateGroup(final String id) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(WebViewBookedDetailsActivity.this,HuoPingCreateActivity.class);
                    intent.putExtra("goods_id",id);
                    startActivity(intent);
                }
            }, 0);
        }
        /**
         * 扫一扫
         */
        @JavascriptInterface
        public void scan(final String string) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl","scan:"+string);
                    try {
                        // Expects a JSON object with goods_code, goods_url and amount as strings;
                        // bad JSON or any missing key throws, is caught silently, and no screen
                        // opens. For example, an object with only goods_code does nothing.
                        JSONObject jsonObject=new JSONObject(string);
                        String goods_code=jsonObject.getString("goods_code");
                        String goods_url=jsonObject.getString("goods_url");
                        String amount=jsonObject.getString("amount");
                        Intent intent=new Intent(WebViewBookedDetailsActivity.this,FreeScanActivity.class);
                        intent.putExtra("goods_code",goods_code);
                        intent.putExtra("goods_url",goods_url);
                        intent.putExtra("amount",amount);
                        startActivity(intent);
                    }catch (Exception e){
                    }
                }
            });
        }

        @JavascriptInterface
        public void openAdLayer(final String jsonData) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "openAdLayer jsonData:" + jsonData);
                    try {
                        // Expects a JSON object with a url key; on failure the stack trace is
                        // printed and no ad screen opens.
                        JSONObject o = new JSONObject(jsonData);
                        String url = o.getString("url");
                        Intent intent = new Intent(WebViewBookedDetailsActivity.this, WebViewAdActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
