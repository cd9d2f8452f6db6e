/*
 * Shows a web page named by the "url" and "title" intent extras inside a ProgressWebView, with
 * pull-to-refresh, a load-failure panel and native hand-offs for certain links and script calls.
 * onCreate reads the extras, findViews binds views and listeners, then setWebView configures and
 * loads the page; that order is required because setWebView uses webView and mSwipeLayout, which
 * findViews assigns. The urls field is shared state: onPageFinished overwrites it with the last
 * finished http(s) page, so reload and refresh return to where the user is rather than to the
 * start page. WebViewClient1 decides which links stay in the view, WebChromeClient1 drives the
 * progress bar, and JSInterface lets page scripts open native screens by posting work to the main
 * thread.
 */
package com.store.app.activity;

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
import com.store.app.LocationApplication;
import com.store.app.R;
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

import org.json.JSONObject;

public class WebViewLLMActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ProgressWebView webView;
    /**
     * Page address to load. onCreate sets it from the "url" extra, and every finished page whose
     * address starts with "http" replaces it, so refresh and the reload button target the latest
     * page.
     */
    private String urls = "";
    private String title;
    private LinearLayout lin_all;

    private RelativeLayout loadfail;
    private LinearLayout lin_loadfail, lin_loadNull;
    private TextView tvReload;

    /**
     * Scroll callback handed to the ProgressWebView; the implementation in setWebView turns
     * swipe-to-refresh on when it receives true and off when it receives false.
     */
    public interface onScrollList {
        void onScrollChate(boolean state);
    }

    private TextView tv_right;
    private LinearLayout lin_right;
    private View tv_Right1;
    /**
     * 加载进度条
     */
    private ProgressBar progressBar;
    private String errorMsg;
    private PopupWindow mPop;

    private SwipeRefreshLayout mSwipeLayout;

    private GoodsOrderDialog bp_online;

    private LogoutUtils goToLogin;

    private String id = "";
    /**
     * Message codes understood by handler below; each one dismisses the progress dialog before
     * showing its toast.
     */
    private final int POST_SUCC = 8;
    private final int POST_FAIL = 9;
    private TextView tv;

    /** 分享的对话框 */
    private ShareDialog mShareDialog;
    private UMShareAPI mShareAPI;
    private UMImage image;
    private String shareText;
    private String shareTitle;
    private String from = "";

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * On failure the toast appears only when errorMsg is non-empty, so a null or empty message
     * gives a silent failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCC:
                    dismissProgressDialog();

                    Toast.makeText(WebViewLLMActivity.this,
                            "您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。", Toast.LENGTH_LONG).show();
                    break;
                case POST_FAIL:
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(WebViewLLMActivity.this, errorMsg,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs from onCreate and again on every pull-to-refresh, so each refresh clears the cache,
     * reloads urls and installs fresh clients, scroll listener and script interface.
     */
    private void setWebView() {
        webView.clearCache(true);
        webView.loadUrl(urls);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        settings.setDomStorageEnabled(true);

        //不使用缓存，始终从网络加载
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed-content mode exists only from API 21, so older devices keep their default
        // behavior.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //8M的缓存空间
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        // App-cache files go under the application's own cache directory, capped at the 8 MB set
        // above.
        String appcachepath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appcachepath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient1());
        webView.setWebChromeClient(new WebChromeClient1());
        // Page scripts reach JSInterface as window.jsObj; on API 17 and later only methods marked
        // @JavascriptInterface are callable from the page.
        webView.addJavascriptInterface(new JSInterface(), "jsObj");

        // Pull-to-refresh is active only while the web view reports true; the refresh gesture is
        // disabled otherwise.
        webView.setLister(new onScrollList() {

            @Override
            public void onScrollChate(boolean state) {
                Log.v("zyl", "state :" + state);
                if (state) {
                    mSwipeLayout.setEnabled(true);
                } else {
                    mSwipeLayout.setEnabled(false);
                }

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_webview);
        urls = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // getStringExtra returns null rather than throwing when "from" is absent; onClick compares
        // with the constant first, so a null from simply falls through to finish().
        try {
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
            from = "";
        }

        goToLogin = new LogoutUtils(this);

        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // 控件初始化
        this.findViews();
        // webview实现
        this.setWebView();
        // 获得SDK 版本
        Log.v("zyl", "current build:" + android.os.Build.VERSION.SDK_INT);
    }

    @Override
    public void onClick(View v) {
        // The right header button opens the order screen at fragment "1" when from is "wyp", does
        // nothing when it is "cjf", and closes this screen otherwise; the tv_right1 icon always
        // opens the order screen at fragment "2".
        switch (v.getId()) {

            case R.id.public_ll_right:
                // 退出

                if ("wyp".equals(from)) {
                    Intent intent = new Intent(this,
                            TheSingleOrderActivity.class);
                    intent.putExtra("showFragmentIndex", "1");
                    startActivity(intent);
                } else if ("cjf".equals(from)) {

                } else {
                    this.finish();
                }

                break;
            case R.id.tv_right1:
                // 跳转到我的订单
                Intent intent = new Intent(this, TheSingleOrderActivity.class);
                intent.putExtra("showFragmentIndex", "2");
                startActivity(intent);
                break;
        }

    }


    /**
     * State 1 shows the failure panel with the load-failed layout, 2 shows it with the no-data
     * layout, and any other value hides the whole panel; the reload button passes 3 to hide it.
     */
    public void showLoadResult(int state) {
        if (state == 1) {
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.VISIBLE);
            lin_loadNull.setVisibility(View.GONE);

        } else if (state == 2) {
            Log.v("zyl", "无数据");
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.GONE);
            lin_loadNull.setVisibility(View.VISIBLE);
        } else {
            loadfail.setVisibility(View.GONE);
        }
    }


    /**
     * pauseTimers pauses timers for every WebView in the process, which is why onResume, reload
     * and refresh all call resumeTimers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        // When finishing, the page is replaced with about:blank and the layout swapped out so the
        // page stops running before the activity goes away; the back-navigation checks skip
        // about:blank for this reason.
        if (isFinishing()) {
            Log.v("zyl", "isFinishing");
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
     * 控件初始化
     */
    private void findViews() {

        // The right side of the header shows only the icon view; the text view is hidden and
        // emptied.
        tv_Right1 = findViewById(R.id.tv_right1);
        tv_Right1.setOnClickListener(this);
        lin_right = (LinearLayout) findViewById(R.id.public_ll_right);
        lin_right.setOnClickListener(this);
        tv_right = (TextView) this.findViewById(R.id.public_tv_right);
        tv_right.setVisibility(View.GONE);
        tv_right.setText("");

        tv_Right1.setVisibility(View.VISIBLE);

        tv_Right1.setBackgroundResource(R.drawable.pic_new_older_icon);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadfail = (RelativeLayout) findViewById(R.id.loadfail);
        lin_loadfail = (LinearLayout) findViewById(R.id.ll_load_fail);
        lin_loadNull = (LinearLayout) findViewById(R.id.ll_load_null);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        // Reloads only when CommonUtils.isFastClick() returns false. It hides the failure panel,
        // resumes the view and timers that onReceivedError paused, clears cache, history and form
        // data, then loads urls.
        tvReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新加载
                if (!CommonUtils.isFastClick()) {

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

        // 返回上一层
        this.findViewById(R.id.public_ll_return).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Header back button: steps back in web history when possible and the
                        // current page is not about:blank, otherwise closes the activity;
                        // onKeyDown applies the same rule to the hardware back key.
                        if (webView.canGoBack()
                                && !"about:blank".equals(webView
                                .getUrl())) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
        mSwipeLayout.setOnRefreshListener(this);

        // Share content is prepared once here and read by every handler in listener.
        mShareAPI = UMShareAPI.get(this);
        image = new UMImage(this, R.drawable.pic_icon_share_logo);
        shareTitle = "天上真的会掉馅饼哦,你敢来,我敢送!";
        shareText = "欢迎光临邻里优选旗下门店咨询";
    }

    public class WebViewClient1 extends WebViewClient {

        /**
         * Pauses the view and its timers and shows the load-failed panel; nothing resumes them
         * until the reload button, a pull-to-refresh or onResume runs.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.v("zyl", "onReceivedError网络加载不出来");
            webView.onPause();
            webView.pauseTimers();
            showLoadResult(1);

        }

        /**
         * Routes each navigation. Addresses containing "wholesale/detail" or "free/detail" open
         * their own activities and return true so this view stays put. An http or https address
         * whose host matches, case-insensitively, the host of the original "url" extra (not the
         * current urls) returns false and loads here. Anything else, such as another host or a
         * non-web scheme, goes to an ACTION_VIEW intent.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("zyl", "变化的URL:" + url);

            if (url.contains("wholesale/detail")) {// 批发商品的详情

                Log.v("zyl", "包含");
                Intent intent = new Intent(WebViewLLMActivity.this, WebViewBooked2Activity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "我要批");
                startActivity(intent);

                return true;
            } else if (url.contains("free/detail")) {// 淘淘领商品的详情

                Intent intent = new Intent(WebViewLLMActivity.this, FreeDetailsWebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "淘淘领");
                startActivity(intent);

                return true;

            } else {

                Log.v("zyl", "不包含");
                // Uri.getHost returns null for opaque addresses such as mailto: ones, and the null
                // check sends those to the system instead of loading them.
                String host = Uri.parse(url).getHost();
                if ((url.startsWith("http:") || url.startsWith("https:")) && host != null && host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
                    return false;
                }
            }
            // Otherwise allow the OS to handle it
            Intent intent;
            // If no installed app can handle the intent, the exception is swallowed and the link
            // is dropped, because true is still returned.
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }

            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.v("zyl", "onPageStart:" + url);

        }

        /**
         * Only addresses starting with "http" are stored, so the about:blank loaded in onPause and
         * other schemes never replace urls.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (url.startsWith("http")) {
                urls = url;
            }

        }


    }

    public class WebChromeClient1 extends WebChromeClient {
        /**
         * 在进度发生变化时会回调，newProgress 为进度，0-100
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.v("zyl", "加载进度：" + newProgress);
            // At 100 the bar hides. Any lower value shows it again and sets its position, so the
            // next load makes it reappear, for example at 35.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Back goes through web history first; once there is no history or the page is about:blank,
     * the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 首先在这里拦截并处理该按键事件再将其余事件交给基类方法处理
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                && webView.canGoBack()
                && !"about:blank".equals(webView.getUrl())) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resumes the view and timers first in case a load error paused them, then re-runs setWebView.
     * The spinner is stopped at once rather than when the page finishes loading.
     */
    @Override
    public void onRefresh() {
        webView.onResume();
        webView.resumeTimers();
        setWebView();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * 友盟，分享的回调 以及，授权的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the share API so that share and authorization flows
        // started from this screen can report back to umShareListener.
        super.onActivityResult(requestCode, resultCode, data);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在js中调用window.jsObj.方法名(param);
     */

    final class JSInterface {

        /**
         * Bridge methods are invoked off the main thread, so each one posts its work through this
         * handler, which is bound to the thread that ran setWebView.
         */
        private android.os.Handler handler = new android.os.Handler();

        /**
         * Waits 1500 ms before opening the order screen at fragment "2"; the delay is measured on
         * the handler's thread.
         */
        @JavascriptInterface
        public void storeGetFreeSucc() {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    Log.v("zyl", "店东领取成功，跳转到订单页面");
                    // 跳转到我的订单
                    Intent intent = new Intent(WebViewLLMActivity.this,
                            TheSingleOrderActivity.class);
                    intent.putExtra("showFragmentIndex", "2");
                    startActivity(intent);

                }
            }, 1500);
        }

        /**
         * Expects a JSON object with "goods_code", "goods_url" and "amount". Android's getString
         * converts non-string values, so an amount of 2 arrives as "2". A missing key or malformed
         * JSON throws, the catch ignores it, and no screen opens.
         */
        @JavascriptInterface
        public void scan(final String string) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "scan:" + string);
                    try {

                        JSONObject obj = new JSONObject(string);
                        String goodsCode = obj.getString("goods_code");
                        String goodsUrl = obj.getString("goods_url");
                        String amount = obj.getString("amount");


                        Intent intent = new Intent(WebViewLLMActivity.this, FreeScanActivity.class);
                        intent.putExtra("goods_code", goodsCode);
                        intent.putExtra("goods_url", goodsUrl);
                        intent.putExtra("amount", amount);
                        startActivity(intent);

                    } catch (Exception e) {

                    }
                }
            });
        }


        public void logout(String string) {

        }

        /**
         * Reads only the "url" key and opens it in WebViewAdActivity; a parse failure is printed
         * and no screen opens.
         */
        @JavascriptInterface
        public void openAdLayer(final String jsonData) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    Log.v("zyl", "openAdLayer jsonData:" + jsonData);
                    try {

                        JSONObject obj = new JSONObject(jsonData);
                        String url = obj.getString("url");

                        Intent intent = new Intent(WebViewLLMActivity.this, WebViewAdActivity.class);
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
     * The four active share targets build the same share action: title, logo image and text from
     * findViews, target LocationApplication.shareURL, with results reported to umShareListener.
     * Each handler dismisses the dialog right after starting the share.
     */
    ShareDialog.ShareListener listener = new ShareDialog.ShareListener() {

        @Override
        public void WeChatFriends(View v) {
            // 微信好友分享
            new ShareAction(WebViewLLMActivity.this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener).withTitle(shareTitle)
                    .withMedia(image).withText(shareText)
                    .withTargetUrl(LocationApplication.shareURL).share();
            mShareDialog.dismiss();
        }

        @Override
        public void QQZone(View v) {
            new ShareAction(WebViewLLMActivity.this)
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(umShareListener).withTitle(shareTitle)
                    .withMedia(image).withText(shareText)
                    .withTargetUrl(LocationApplication.shareURL).share();
            mShareDialog.dismiss();
        }

        @Override
        public void Copy(View v) {
        }

        @Override
        public void Email(View v) {

        }

        @Override
        public void SMS(View v) {

        }

        @Override
        public void QQFriends(View v) {
            new ShareAction(WebViewLLMActivity.this)
                    .setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                    .withTitle(shareTitle).withMedia(image)
                    .withText(shareText)
                    .withTargetUrl(LocationApplication.shareURL).share();
            mShareDialog.dismiss();
        }

        @Override
        public void FriendCircle(View v) {
            new ShareAction(WebViewLLMActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener).withTitle(shareTitle)
                    .withMedia(image).withText(shareText)
                    .withTargetUrl(LocationApplication.shareURL).share();

            mShareDialog.dismiss();

        }

    };

    /**
     * Shows a short toast for success or failure on any platform; a cancel produces no feedback.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebViewLLMActivity.this, " 分享成功啦", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewLLMActivity.this, " 分享失败啦", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if ("QQ".equals(platform.toString())) {
            }

        }
    };

}
