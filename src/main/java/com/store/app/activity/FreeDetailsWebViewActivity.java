/*
 * Hosts a web page in a ProgressWebView and links it to native screens through the object
 * registered as "jsObj". The page calls that object to open order, scan, chat, ad and
 * account-binding screens, to stage share content that the share dialog's buttons later send
 * through ShareAction, and to ask for the store's account fields. For that lookup,
 * getTaobaoMemberName stores the page's callback name in mTaoBaoName, then answers from default
 * SharedPreferences or queries ApiClient, whose onExecuteSuccess caches the fields and calls back
 * through callTaobaoNameFunction. WebViewClient1 keeps same-host navigation in the WebView and
 * records the last loaded http page in urls, which reload and refresh reopen.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.ClipboardUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.ProgressWebView;
import com.store.app.widget.ShareDialog;
import com.store.app.widget.GoodsOrderDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener, click listener for the title-bar views and ApiClient
 * result callback.
 */
public class FreeDetailsWebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RequestCallback {
    private ProgressWebView webView;
    /**
     * urls starts as the intent's "url" extra and is replaced by onPageFinished with each finished
     * http or https page, so reload and refresh reopen the latest page rather than the first one.
     */
    private String urls = "", id = "";
    private TextView tv, tv_right, tvReload;
    private View tv_Right1;
    private LinearLayout lin_right, lin_loadfail, lin_loadNull, lin_all;
    private RelativeLayout loadfail;
    private ProgressBar progressBar;
    private PopupWindow mPop;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Message codes handled by handler below; any sender must use these values in Message.what.
     */
    private final int POST_SUCC = 8;
    private final int POST_FAIL = 9;
    /**
     * Shown by the POST_FAIL case only when it is non-empty, so a failure with no message just
     * dismisses the dialog.
     */
    private String errorMsg;
    private GoodsOrderDialog bp_online;
    private DBHelper_hy db = null;
    private recordBean_hy rb = null;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch dialogs and toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POST_SUCC:
                    dismissProgressDialog();
                    Toast.makeText(FreeDetailsWebViewActivity.this,
                            "您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。", Toast.LENGTH_LONG).show();
                    break;
                case POST_FAIL:
                    dismissProgressDialog();
                    if (!TextUtils.isEmpty(errorMsg))
                        Toast.makeText(FreeDetailsWebViewActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 分享部分
     */
    private UMShareAPI mShareAPI;
    /**
     * The share fields are written by JSInterface.share and read when a dialog button fires;
     * shareUrl and image stay null until the page has called share at least once.
     */
    private String shareTitle;
    private String shareText;
    private String shareUrl;
    private String title;
    private ShareDialog mShareDialog;
    private UMImage image;
    private String sharePic;
    private LogoutUtils goToLogin;
    private ApiClient mNetRequest;
    private String from = "";
    /**
     * Each implemented platform builds a ShareAction from the share fields as they are at tap
     * time, then closes the dialog; Email, SMS and Copy do nothing and leave the dialog open.
     */
    ShareDialog.ShareListener listener = new ShareDialog.ShareListener() {
        @Override
        public void Email(View v) {
        }

        @Override
        public void WeChatFriends(View v) {
            new ShareAction(FreeDetailsWebViewActivity.this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .withTitle(shareTitle)
                    .withMedia(image)
                    .withText(shareText)
                    .withTargetUrl(shareUrl)
                    .share();
            mShareDialog.dismiss();
        }

        @Override
        public void FriendCircle(View v) {
            new ShareAction(FreeDetailsWebViewActivity.this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener)
                    .withTitle(shareTitle)
                    .withMedia(image)
                    .withText(shareText)
                    .withTargetUrl(shareUrl)
                    .share();
            mShareDialog.dismiss();
        }

        @Override
        public void SMS(View v) {
        }

        @Override
        public void Copy(View v) {
        }

        @Override
        public void QQFriends(View v) {
            new ShareAction(FreeDetailsWebViewActivity.this)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener)
                    .withTitle(shareTitle)
                    .withMedia(image)
                    .withText(shareText)
                    .withTargetUrl(shareUrl)
                    .share();
            mShareDialog.dismiss();
        }

        @Override
        public void QQZone(View v) {
            new ShareAction(FreeDetailsWebViewActivity.this)
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(umShareListener)
                    .withTitle(shareTitle)
                    .withMedia(image)
                    .withText(shareText)
                    .withTargetUrl(shareUrl)
                    .share();
            mShareDialog.dismiss();
        }
    };
    /**
     * Name of the page's JavaScript callback from the latest getTaobaoMemberName call; a later
     * call overwrites it, so only one pending callback exists at a time.
     */
    private String mTaoBaoName;
    /**
     * Only reports the outcome with a toast; a cancelled share shows nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(FreeDetailsWebViewActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(FreeDetailsWebViewActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("xgp", "分享失败原因：" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Order matters: findViews assigns webView and the overlay views before setWebView uses them,
     * and db and rb are created last but before any page bridge call can run, because bridge calls
     * are posted to the main thread.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_webview);

        mNetRequest = new ApiClient(this);

        urls = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        try {
            // getStringExtra returns null for an absent extra instead of throwing, so from can
            // still be null after this block.
            from = getIntent().getStringExtra("from");
        } catch (Exception e) {
            from = "";
        }
        goToLogin = new LogoutUtils(FreeDetailsWebViewActivity.this);
        findViews();
        setWebView();
        // db is null only on the first creation of this instance, so the helper and record bean
        // are built once and reused by chatWithCustomerServiceAgent.
        if (db == null) {
            db = new DBHelper_hy(FreeDetailsWebViewActivity.this);
            rb = new recordBean_hy();
        }
    }


    /**
     * Also called by onRefresh, so each pull-to-refresh clears the cache, reloads urls and sets
     * the clients and the jsObj bridge again.
     */
    private void setWebView() {
        webView.clearCache(true);
        webView.loadUrl(urls);
        webView.getSettings().setJavaScriptEnabled(true);//设置与JS交互的权限
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置显示缩放按钮
        webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认为utf-8
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with clearCache above, this makes every load fetch the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content settings exist only from API 21; older versions keep their default
            // behaviour.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient1());
        webView.setWebChromeClient(new WebChromeClient1());
        // The page must call methods on the global name jsObj; only methods marked
        // @JavascriptInterface are reachable from it.
        webView.addJavascriptInterface(new JSInterface(), "jsObj");
    }

    @Override
    public void onClick(View arg0) {
        // tv_right1 and public_ll_right also route here but fall through the switch, so only
        // public_tv_right opens the share dialog.
        switch (arg0.getId()) {
            case R.id.public_tv_right:// 分享
                mShareDialog = new ShareDialog(FreeDetailsWebViewActivity.this, listener);
                mShareDialog.show();
                break;
        }
    }

    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络!");
    }

    @Override
    public void onExecuteSuccess(int requestWhat, String querySuccess, String reason) {
        Log.d("xgp", "领了么详情 querySuccess:" + querySuccess);
        try {
            JSONObject object = new JSONObject(querySuccess);
            JSONArray jsonArray = object.getJSONArray("list");

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sp.edit();
            if (jsonArray.length() == 0) {
                // An empty list caches empty strings, which differ from the "notQuery" default, so
                // later getTaobaoMemberName calls answer from the cache with empty values instead
                // of querying again.
                editor.putString("account_id", "").apply();
                editor.putString("account_no", "").apply();
            } else {
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String account_id = jsonObject.getString("account_id");
                String account_no = jsonObject.getString("account_no");

                Log.d("xgp", "account_id:" + account_id);
                Log.d("xgp", "account_no:" + account_no);
                editor.putString("account_id", account_id).apply();
                editor.putString("account_no", account_no).apply();
            }


            // apply updates the in-memory preferences at once, so these reads return the values
            // just written even though disk writes are asynchronous.
            String account_id = sp.getString("account_id", "");
            String account_no = sp.getString("account_no", "");


            JSONObject result = new JSONObject();
            result.put("account_id", account_id);
            result.put("account_no", account_no);

            callTaobaoNameFunction(result.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the page's callback through loadUrl, which must happen on the main thread.
     * JSONObject.quote turns the JSON text into a JavaScript string literal, so name "cb" with
     * json {"account_id":"7"} runs javascript:cb("{\"account_id\":\"7\"}") and the page receives a
     * string to parse.
     */
    private void callTaobaoNameFunction(String json) {
        String name = mTaoBaoName;
        // Accepts only dotted identifiers: "cb" or "app.onName" pass, while "cb()" or "a-b" fail,
        // and a null or failing name returns without calling anything.
        if (name == null || !name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
            return;
        }
        webView.loadUrl("javascript:" + name + "(" + JSONObject.quote(json) + ")");
    }

    @Override
    public void onExecuteFail(int requestWhat, String reason) {
        showToast(reason);
    }

    /**
     * Bridge methods run on a WebView background thread, so each one posts its work to handler to
     * reach the main thread before starting activities or touching views.
     */
    final class JSInterface {
        /**
         * Constructed when setWebView creates the bridge on the main thread, so it is bound to the
         * main looper.
         */
        private Handler handler = new Handler();

        /**
         * 店东领取成功，跳转到订单页面
         */
        @JavascriptInterface
        public void storeGetFreeSucc() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "店东领取成功，跳转到订单页面");
                    Intent intent = new Intent(FreeDetailsWebViewActivity.this, TheSingleOrderActivity.class);
                    // The index is passed as the string "2", not an int, so the receiving screen
                    // must read it with getStringExtra.
                    intent.putExtra("showFragmentIndex", "2");
                    startActivity(intent);
                }
            });
        }

        /**
         * 扫码的中转页面
         */
        @JavascriptInterface
        public void scan(final String jsonData) {
            // All three keys are required: if any one is missing, getString throws, the exception
            // is caught and ignored, and the scan screen is not opened.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "scan:" + jsonData);
                    try {
                        JSONObject jsonObjectData = new JSONObject(jsonData);
                        String goods_code = jsonObjectData.getString("goods_code");
                        String goods_url = jsonObjectData.getString("goods_url");
                        String amount = jsonObjectData.getString("amount");
                        Intent intent = new Intent(FreeDetailsWebViewActivity.this, FreeScanActivity.class);
                        intent.putExtra("goods_code", goods_code);
                        intent.putExtra("goods_url", goods_url);
                        intent.putExtra("amount", amount);
                        FreeDetailsWebViewActivity.this.startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * 复制淘口令，打开淘宝app
         */
        @JavascriptInterface
        public void openTaobao(final String taokouling) {
            // A zero delay behaves like post: the copy-and-open runs on the next main-loop turn.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "获取淘口令：" + taokouling);
                    ClipboardUtils.copyAndOpenApp(getApplicationContext(), taokouling);
                }
            }, 0);
        }


        /**
         * 分享功能
         */
        @JavascriptInterface
        public void share(final String shareContentStr) {
            // Only stages the content; nothing is sent until the user taps a platform in the share
            // dialog. Fields are assigned in order, so if "imgPath" is missing, title and text are
            // already replaced while image and shareUrl keep their earlier values.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "分享的内容：" + shareContentStr);
                    try {
                        JSONObject shareContent = new JSONObject(shareContentStr);
                        shareTitle = shareContent.getString("title");
                        shareText = shareContent.getString("desc");
                        String imgPath = shareContent.getString("imgPath");
                        image = new UMImage(FreeDetailsWebViewActivity.this, imgPath);
                        // Logs shareUrl before the next line assigns it, so the logged value is
                        // the previous one.
                        Log.v("zyl", "shareUrl:" + shareUrl);
                        shareUrl = shareContent.getString("url");

                    } catch (Exception e) {

                    }
                }
            }, 0);
        }


        //在线客户
        @JavascriptInterface
        public void chatWithCustomerServiceAgent(final String strjson) {
            // All three keys must be present; a missing head_pic_path throws before the intent, so
            // the chat does not open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(strjson);
                        String chat_id = jsonObject.getString("chat_id");
                        String title = jsonObject.getString("title");
                        String head_pic_path = jsonObject.getString("head_pic_path");
                        Log.v("zyl", "chatid:" + chat_id);
                        Intent intent = new Intent(FreeDetailsWebViewActivity.this, ChatActivity.class);
                        intent.putExtra("userId", chat_id);
                        intent.putExtra("groupName", title);
                        startActivity(intent);
                        // Saving the member runs after the chat has already started, and any
                        // failure here is caught so it cannot affect the open chat.
                        try {
                            rb.saveMember(db, "", chat_id, title, "", head_pic_path, "0");
                        } catch (Exception e) {

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, 0);
        }


        /**
         * 广告弹层中转页
         */
        @JavascriptInterface
        public void openAdLayer(final String jsonData) {
            // Opens the URL from the page's "url" key in WebViewAdActivity; bad JSON or a missing
            // key only prints a stack trace.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("zyl", "openAdLayer jsonData:" + jsonData);
                    try {
                        JSONObject jsonObjectData = new JSONObject(jsonData);
                        String adUrl = jsonObjectData.getString("url");
                        Intent intent = new Intent(FreeDetailsWebViewActivity.this, WebViewAdActivity.class);
                        intent.putExtra("url", adUrl);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 获取淘宝名称
         *
         * @param nameFunctionName 获取后回调的方法名
         */
        @JavascriptInterface
        public void getTaobaoMemberName(final String nameFunctionName) {
            // Stored on the bridge thread before posting; the posted Runnable and a later
            // onExecuteSuccess both read it through callTaobaoNameFunction.
            mTaoBaoName = nameFunctionName;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FreeDetailsWebViewActivity.this);
                        // "notQuery" marks that onExecuteSuccess has never cached anything, while
                        // a cached empty string means the server returned no account.
                        String account_id = sp.getString("account_id", "notQuery");
                        if ("notQuery".equals(account_id)) {
                            // When member_id is empty, no request is sent and the page's callback
                            // is never called.
                            if (!TextUtils.isEmpty(MainActivity.member_id)) {
                                mNetRequest.queryAccounts(2, MainActivity.member_id, "stores");
                            }
                        } else {
                            String account_no = sp.getString("account_no", "");

                            JSONObject result = new JSONObject();
                            result.put("account_id", account_id);
                            result.put("account_no", account_no);
                            callTaobaoNameFunction(result.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 绑定淘宝
         */
        @JavascriptInterface
        public void bindTaobaoMemberName() {
            // Passes SetActivity's simple class name as the "startActivity" extra to the binding
            // screen.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(FreeDetailsWebViewActivity.this, BindTaoBaoAccountActivity.class);
                    intent.putExtra("startActivity",SetActivity.class.getSimpleName());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Shows page-load progress in progressBar, separate from the swipe layout's spinner, which
     * onRefresh stops at once.
     */
    public class WebChromeClient1 extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.v("zyl", "加载进度：" + newProgress);
            // Progress 100 hides the bar; any lower value shows it again, so a new navigation
            // brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public class WebViewClient1 extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("zyl", "onReceivedError网络加载不出来");
            // With a null base URL the WebView reports about:blank, the value the back handlers
            // check so that back closes the screen instead of stepping onto this empty page.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            showLoadResult(1);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Non-http schemes go to whatever app handles them; if none does, the exception is
            // ignored. Returning true keeps the WebView from trying to load them either way.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {//非http链接交给外部应用打开
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // Compares against the intent's start URL, not urls: a link whose host equals the
            // start host, ignoring case, stays in the WebView; another host, or a link with no
            // host, goes to an external viewer. With no "url" extra every http link stays inside.
            String startUrl = getIntent().getStringExtra("url");
            String host = Uri.parse(url).getHost();
            if (startUrl != null && (host == null || !host.equalsIgnoreCase(Uri.parse(startUrl).getHost()))) {//其他站点交给外部浏览器打开
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("zyl", "onPageStart:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only http and https pages are recorded, so the empty error page never becomes the
            // reload target.
            if (url.startsWith("http")) {
                urls = url;
            }
        }
    }

    /**
     * 1 shows the load-failure panel, 2 shows the no-data panel, and any other value, such as the
     * 3 passed by reload, hides the overlay.
     */
    public void showLoadResult(int isSuccess) {
        if (isSuccess == 1) {
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.VISIBLE);
            lin_loadNull.setVisibility(View.GONE);
        } else if (isSuccess == 2) {//无数据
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
        // Only when the activity is closing, it blanks the page and swaps in an empty layout so
        // the page's content stops as it goes away.
        if (isFinishing()) {
            Log.v("zyl", "isFinishing");
            webView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers acts on all WebViews in the process, not just this one.
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Must run before setWebView, which uses the webView assigned here.
     */
    private void findViews() {
        tv_Right1 = findViewById(R.id.tv_right1);
        tv_Right1.setOnClickListener(this);
        lin_right = (LinearLayout) findViewById(R.id.public_ll_right);
        lin_right.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.public_tv_right);
        tv_right.setBackgroundResource(R.drawable.pic_icon_share);
        tv_right.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadfail = (RelativeLayout) findViewById(R.id.loadfail);
        lin_loadfail = (LinearLayout) findViewById(R.id.ll_load_fail);
        lin_loadNull = (LinearLayout) findViewById(R.id.ll_load_null);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters rapid repeat taps so one reload is not started several
                // times.
                if (!CommonUtils.isFastClick()) {
                    // Hides the overlay before reloading; clearing history keeps back navigation
                    // from returning to the failed entries.
                    showLoadResult(3);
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
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the back key: step back in the page unless there is no history or
                // the WebView shows the blank error page.
                if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.sw);
        mSwipeLayout.setOnRefreshListener(this);

        /**
         * 分享
         */
        mShareAPI = UMShareAPI.get(this);
        // Only title and text get empty defaults; image and shareUrl stay null until the page
        // calls share.
        shareTitle = "";
        shareText = "";

    }

    /**
     * 返回键在网页内后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only when the WebView can step back from a real page; otherwise
        // the default handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) { //表示按返回键时的操作
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onDestroy() {

        // Adds nothing to the base behaviour; the WebView's own teardown relies on the onPause
        // branch above.
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Stops the swipe spinner at once after starting the reload, so only progressBar shows
        // load progress.
        setWebView();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI so that results returned from platform apps
        // launched for sharing can reach the share library.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
