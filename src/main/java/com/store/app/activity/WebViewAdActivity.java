/*
 * Shows the page named by the "url" extra in a ProgressWebView, with a title from the page, a
 * progress bar, pull-to-refresh and a failure panel. A link whose query has newLayer=true opens in
 * a new instance of this activity, and other http/https links load in place. Any other scheme is
 * handed to the system as a browsable intent. urls follows the last finished http page, so refresh
 * and reload go back to where the user is. The back arrow and the back key step through web
 * history before closing, and a finishing activity swaps in about:blank.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.ProgressWebView;

/**
 * WebView广告
 */
public class WebViewAdActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private LinearLayout lin_loadNull, lin_loadfail;
    private ProgressWebView webView;
    private ProgressBar progressbar;
    private RelativeLayout loadfail;
    private ImageView public_ll_return;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvReload, tvTitle, tv_right;
    /**
     * Starts as the intent's "url" and is replaced in onPageFinished by each http(s) page that
     * finishes loading.
     */
    private String urls;
    /**
     * Decides whether the close "X" is visible. It defaults to true when the extra is missing, as
     * it is for pages opened through newLayer.
     */
    private boolean needX = true;

    
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_more);
        urls = getIntent().getStringExtra("url");
        needX = getIntent().getBooleanExtra("needX", true);
        Log.v("dev", "url:" + urls);
        initView();
        setWebView();
    }

    @Override
    public void onClick(View v) {
        // Only the return button is handled here. Clicks on the progress bar and web view, which
        // also use this listener, do nothing.
        switch (v.getId()) {
        case R.id.public_ll_return:
            if (webView.canGoBack()) {
                // An about:blank history entry is treated as the end of history, so the activity
                // closes instead of showing a blank page.
                if ("about:blank".equals(webView.getUrl())) {
                    finish();
                } else {
                    webView.goBack();
                }
            } else {
                finish();
            }
            break;
        }
    }

    /**
     * UI显示错误
     */
    public void showLoadResult(int resultType) {
        // 1 shows the failure panel, 2 shows the no-data panel, and any other value hides the
        // overlay (reload passes 3).
        if (resultType == 1) { // 加载失败
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.VISIBLE);
            lin_loadNull.setVisibility(View.GONE);
        } else if (resultType == 2) { // 无数据
            Log.v("dev", "无数据");
            loadfail.setVisibility(View.VISIBLE);
            lin_loadfail.setVisibility(View.GONE);
            lin_loadNull.setVisibility(View.VISIBLE);
        } else {
            loadfail.setVisibility(View.GONE);
        }

    }

    private void initView() {
        public_ll_return = (ImageView) this.findViewById(R.id.public_ll_return);
        public_ll_return.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sw);
        swipeRefresh.setOnRefreshListener(this);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        progressbar.setOnClickListener(this);
        webView = (ProgressWebView) findViewById(R.id.onlcon_web);
        webView.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.public_tv_right);
        tv_right.setBackgroundResource(R.drawable.pic_icon_close_x);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (needX) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }
        loadfail = (RelativeLayout) findViewById(R.id.loadfail);
        lin_loadfail = (LinearLayout) findViewById(R.id.ll_load_fail);
        lin_loadNull = (LinearLayout) findViewById(R.id.ll_load_null);
        tvReload = (TextView) findViewById(R.id.tv_reload);
        tvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick stops a double tap from starting two reloads.
                if (!CommonUtils.isFastClick()) {
                    showLoadResult(3);
                    webView.clearCache(true);// 清除缓存
                    webView.clearHistory();// 清除历史记录
                    webView.clearFormData();// 清除表单数据
                    // Undoes the onPause/pauseTimers call made in onReceivedError. Without it, the
                    // reloaded page would stay paused.
                    webView.onResume();
                    webView.resumeTimers();
                    webView.loadUrl(urls);
                }
            }
        });
    }

    private void setWebView() {
        webView.clearCache(true);// 清除缓存
        Log.v("dev", "setWebView urls:" + urls);
        webView.loadUrl(urls);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true); // 支持缩放

        webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码格式
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);// 使用localStorage
                                                         // 则必须打开
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {// 允许https页面加载http资源
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.v("dev", "onReceivedError网络加载不出来");
                // Pauses the view and its timers while the failure panel is shown. Reload and
                // refresh resume them.
                webView.onPause();
                webView.pauseTimers();
                showLoadResult(1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("dev", "获取到变化的url：" + url);
                // Returning true means the WebView does not load the URL itself. False lets it
                // navigate in place.
                boolean flag = false;
                String newLayer = getValueByName(url, "newLayer");
                // 新建具体广告的页面
                if (!TextUtils.isEmpty(newLayer) && newLayer.equals("true")) {
                    // Only the url is passed on, so the new page gets the default needX of true.
                    Intent intent = new Intent(WebViewAdActivity.this, WebViewAdActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    flag = true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    flag = false;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector means the system resolves the intent
                        // only by action, category and URI.
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        startActivity(intent);
                        flag = true;
                    } catch (Exception e) {
                        flag = true;
                    }
                }
                return flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                // Pages whose URL does not start with "http" (about:blank, for example) do not
                // replace urls, so refresh keeps the last real page.
                if (url.startsWith("http")) {
                    urls = url; // 改变本来的 urls
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.v("dev", "加载进度：" + newProgress);
                // The bar hides at 100% and is shown again on the next progress below 100.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    if (progressbar.getVisibility() == View.GONE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        });
        // Exposes a JSInterface instance to page scripts under the name "jsObj".
        webView.addJavascriptInterface(new JSInterface(), "jsObj");
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();

        // On finish, the page is blanked and the content view replaced so the WebView is detached
        // from the window.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back first steps through web history. It falls through to the default action when there
        // is no history or the previous entry is about:blank.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if ("about:blank".equals(webView.getUrl())) {
                flag = super.onKeyDown(keyCode, event);
            } else {
                webView.goBack();
                flag = true;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        Log.v("dev", "下拉刷新了");
        webView.onResume();
        webView.resumeTimers();
        webView.loadUrl(urls);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * JS调原生
     */
    final class JSInterface {
        private Handler handler = new Handler();

        @JavascriptInterface
        public void uploadImg(String orderid) {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }
    }

    /**
     * 根据参数 名字 获取参数值
     */
    public static String getValueByName(String url, String name) {
        // Returns the text after "name=" in the first &-separated piece that contains name, or ""
        // if no piece does. With no "?", indexOf is -1 and substring(0) scans the whole URL.
        String value = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyvalue = temp.split("&");
        for (String str : keyvalue) {
            if (str.contains(name)) {
                value = str.replace(name + "=", "");
                break;
            }
        }
        return value;
    }
}
