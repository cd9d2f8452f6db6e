/*
 * Hosts a web page in a WebView whose starting address comes from the launching intent, shows the
 * page title and load progress, and shows a failure overlay when loading fails. Wholesale detail
 * links open in WebViewBookedDetailsActivity, other http(s) links stay in the view, and other
 * schemes go to the system. Page script can call jsObj.uploadImg with a function name; the
 * activity then offers gallery or camera, sends the image through uCrop, uploads the cropped file
 * with ApiClient, and passes the server response to the remembered function. Back navigation,
 * pull-to-refresh and the reload button all reuse the last finished http page kept in url.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.BitmapUtils;
import com.store.app.widget.ProgressWebView;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements RequestCallback so ApiClient reports upload results here; flag 1, the image upload,
 * is the only request this activity issues.
 */
public class WebViewWYPSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RequestCallback {


    /**
     * 返回控件
     */
    private ImageView backButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 刷新控件
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 接收传递过url
     */
    private String url;
    private ProgressWebView webView;
    private ProgressBar progressBar;
    /**
     * 记录用于上传图片的js的函数名
     */
    private String jsCallbackName;
    /**
     * Created in initData after the views and WebView are set up, and used only for the image
     * upload whose flag is 1.
     */
    private ApiClient api;


    /**
     * Overlay pieces switched by showLoadResult; loadFailContainer wraps both the failure layout
     * and the no-data layout, so hiding it hides both.
     */
    private LinearLayout loadNullLayout;
    private LinearLayout loadFailLayout;
    private TextView reloadButton;
    private RelativeLayout loadFailContainer;

    /**
     * Static and also saved in onSaveInstanceState, because the camera app may run while this
     * activity is recreated, and onActivityResult must rebuild the same file path to find the
     * photo.
     */
    private static String photoFileName = "";
    private static final int REQUEST_PICK_IMAGE = 5;
    private static final int REQUEST_CAPTURE_IMAGE = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the pending camera file name before anything else, so a recreated activity can
        // still find the photo taken before recreation.
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        setContentView(R.layout.activity_webview_wyp_search);
        url = getIntent().getStringExtra("url");
        Log.v("zyl", "url:" + url);
        // Order matters: initViews finds webView, initWebView then configures it and starts
        // loading, and initData creates api, which only the later upload path needs.
        initViews();
        initWebView();
        initData();
    }


    /**
     * 初始化接口对象
     */
    public void initData() {
        api = new ApiClient(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                // Go back in page history unless the view shows about:blank, which onPause loads
                // when finishing; otherwise close the activity.
                if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
                    webView.goBack();
                } else {
                    finish();
                }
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
        progressBar.setOnClickListener(this);
        webView = (ProgressWebView) findViewById(R.id.onlcon_web);
        webView.setOnClickListener(this);
        loadFailContainer = (RelativeLayout) findViewById(R.id.loadfail);
        loadFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        loadNullLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isFastClick returns false, hide the overlay, clear cache, history and form
                // data, and resume the WebView and the timers that onReceivedError paused, then
                // load the last remembered url.
                if (!CommonUtils.isFastClick()) {
                    showLoadResult(3);
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.onResume();
                    webView.resumeTimers();
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Codes: 1 shows the failure layout, 2 the no-data layout, and any other value hides the whole
     * overlay. For example onReceivedError passes 1 and the reload button passes 3 before loading
     * again.
     */
    public void showLoadResult(int result) {
        if (result == 1) {  //失败
            loadFailContainer.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
            loadNullLayout.setVisibility(View.GONE);
        } else if (result == 2) {  //无数据
            Log.v("zyl", "无数据");
            loadFailContainer.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
            loadNullLayout.setVisibility(View.VISIBLE);
        } else {    // 3  正在加载,隐藏提示层
            loadFailContainer.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化WebView相关的
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        // clearCache(true) drops disk-cached files as well; together with LOAD_NO_CACHE below,
        // each load fetches content from the network.
        webView.clearCache(true);
        Log.v("zyl", "setWebView urls:" + url);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed content mode exists only from API 21; compatibility mode lets an https page load
        // some http resources.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            /**
             * 断网或者网络连接超时
             */
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.v("zyl", "onReceivedError网络加载不出来");
                // Pause the page and its JavaScript timers while the failure overlay is up; the
                // reload button and pull-to-refresh resume both before loading again.
                WebViewWYPSearchActivity.this.webView.onPause();
                WebViewWYPSearchActivity.this.webView.pauseTimers();
                showLoadResult(1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("zyl", "获取到变化的url：" + url);
                String isNewLayer = getValueByName(url, "newLayer");
                // Wholesale detail links open in their own activity with a fixed title, and
                // returning true stops this WebView from navigating to them.
                if (url.contains("/wholesale/detail")) {
                    Log.v("zyl", "包含");
                    Intent intent = new Intent(WebViewWYPSearchActivity.this, WebViewBookedDetailsActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "我要批");
                    startActivity(intent);
                    return true;
                } else {
                    Log.v("zyl", "不包含");
                    // Returning false lets the WebView load http and https itself; any other
                    // scheme, such as tel: or mailto:, is handed to the system as ACTION_VIEW, and
                    // if nothing handles it the exception is swallowed while the link is still
                    // consumed.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        return false;
                    }
                    // Otherwise allow the OS to handle it
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                        );
                        startActivity(intent);

                    } catch (Exception e) {
                        //No application can handle this request.
                    }

                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Remember only addresses starting with http, which covers https, so refresh and
                // reload return to the last real page; about:blank and other schemes leave url
                // unchanged.
                if (url.startsWith("http")) {
                    WebViewWYPSearchActivity.this.url = url;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.v("zyl", "加载进度：" + newProgress);
                // At 100 the bar hides; any lower value shows it again if hidden, so a new
                // navigation after a finished one brings the bar back.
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

        // Exposes JsInterface to page script as jsObj; only its methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JsInterface(), "jsObj");

    }


    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int flag, String result, String extra) {
        // The response text is inserted unquoted as the argument, so the page function receives it
        // as a JavaScript literal; a JSON object body becomes callbackName({...}).
        if (flag == 1) {
            webView.loadUrl("javascript:" + jsCallbackName + "(" + result + ")");   //图片上传的回调函数执行
        }
    }

    @Override
    public void onExecuteFail(int flag, String message) {

    }


    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        // When finishing, load about:blank and replace the content view so the page stops and the
        // WebView is detached; the back checks treat about:blank as the end of history.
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
        // The back key walks page history first; the activity handles back itself only when there
        // is no history or the page is about:blank.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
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
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Resume the WebView first in case an earlier error paused it, then reload the last
        // finished http page; the spinner is cleared at once rather than after loading ends.
        Log.v("zyl", "下拉刷新了");
        webView.onResume();
        webView.resumeTimers();
        webView.loadUrl(url);
        refreshLayout.setRefreshing(false);
    }


    /**
     * 解析一个URL的参数
     *
     * @param url
     * @param name
     * @return
     */
    public static String getValueByName(String url, String name) {
        // Takes the text after the first '?', splits it on '&', and returns the first pair
        // containing name with "name=" removed, or an empty string when none matches. For example
        // a/b?x=1&newLayer=2 with name newLayer gives "2". With no '?', indexOf returns -1 and
        // substring(0) searches the whole url.
        String value = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] result = temp.split("&");
        for (String str : result) {
            if (str.contains(name)) {
                value = str.replace(name + "=", "");
                break;
            }
        }
        return value;
    }

    public void getPic() {
        // Item 0 picks from the gallery; item 1 uses the camera only when external storage is
        // mounted, and otherwise does nothing.
        new AlertDialog.Builder(WebViewWYPSearchActivity.this).setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        } else if (which == 1) {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    photoFileName = "";
                                    // Name from the current time in milliseconds plus ".png", so
                                    // each capture gets a new file; the camera writes the full
                                    // image there through EXTRA_OUTPUT, which is why
                                    // onActivityResult rebuilds the path rather than reading the
                                    // returned intent.
                                    photoFileName = String.valueOf(new java.util.Date().getTime())
                                            + ".png";
                                    File appDir = AppConstants.SCREENSHOT_DIR;
                                    if (!appDir.exists()) {
                                        appDir.mkdirs();
                                    }
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri uri = Uri.fromFile(new File(appDir,
                                            photoFileName));
                                    intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION,
                                            0);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                } catch (ActivityNotFoundException e) {

                                }
                            }
                        }
                    }
                }).show();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both gallery and camera results go to the crop screen, with the picked Uri or a Uri for
        // the file built from photoFileName.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                UCropStarter.start(data.getData(), this, REQUEST_PICK_IMAGE, 5);
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            File appDir = AppConstants.SCREENSHOT_DIR;
            File imgFile = new File(appDir, photoFileName);
            Uri uri = Uri.fromFile(imgFile);
            UCropStarter.start(uri, this, REQUEST_PICK_IMAGE, 5);
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {   // 剪切完成
            if (data != null) {
                Uri resultUri = UCrop.getOutput(data);
                String path = resultUri.getPath();
                BitmapBean bitmapBean = BitmapUtils.loadCompressedBitmapBean(path, this);
                if (bitmapBean.getIsBm() != null) {

                    api.uploadImage(1, bitmapBean.getIsBm());
                }

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {   // 剪切出错
            // RESULT_ERROR is checked for any request code, not only the crop request.
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 与Html交互
     */
    final class JsInterface {

        private Handler handler = new Handler();

        /**
         * 打开上传图片
         */
        @JavascriptInterface
        public void uploadImg(final String jsName) {
            handler.post(new Runnable() {
                public void run() {
                    // Stored before the chooser opens so onExecuteSuccess can call it after the
                    // upload; a second call before that upload answers replaces the name.
                    jsCallbackName = jsName;
                    getPic();
                }
            });
        }

        /**
         * 打开广告页
         */
        @JavascriptInterface
        public void openAdLayer(final String json) {
            handler.post(new Runnable() {
                public void run() {
                    Log.v("zyl", "openAdLayer jsonData:" + json);
                    try {
                        // Expects JSON with a url field; bad JSON or a missing field only prints
                        // the stack trace and opens nothing.
                        JSONObject jsonObject = new JSONObject(json);
                        String url = jsonObject.getString("url");
                        Intent intent = new Intent(WebViewWYPSearchActivity.this, WebViewAdActivity.class);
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
