/*
 * A WebView that nudges its scroll position on touch-down and supplies two inner client classes.
 * The WebViewClient shows a Toast on load errors and loads followed links inside the same view;
 * the WebChromeClient drives a progress bar. Both are non-static inner classes, so they read the
 * outer view's mContext and mProgressBar.
 */
package com.store.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.store.app.activity.WebViewLLMActivity;

public class ProgressWebView extends WebView {

    private ProgressBar mProgressBar;
    private WebViewLLMActivity.onScrollList scrollList;
    /**
     * Context used for the network-error Toast; it is set only through setContext.
     */
    private Context mContext;

    public void setLister(WebViewLLMActivity.onScrollList lister) {
        this.scrollList = lister;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getScrollY() <= 0) {
                    // A touch that starts at or above the top first scrolls the page to 1 px, so
                    // the page is never at scroll 0 when a gesture begins.
                    scrollTo(0, 1);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {// 监测连接错误
            // 网络出错时提示，并将页面设置为空
            Toast.makeText(mContext, "请检查本地网络！", Toast.LENGTH_SHORT).show();
            view.loadUrl("");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // 实现页面调转
            // Every link except one fixed address is loaded in this view. Returning true for all
            // links tells the WebView not to handle the navigation itself, so the excluded address
            // is not loaded at all.
            if (!url.equals("http://admin.shop.example/plus/api/www.baidu.com")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets its progress. With
            // no bar set, only the superclass call runs.
            if (mProgressBar != null && newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else if (mProgressBar != null) {
                if (mProgressBar.getVisibility() == View.GONE)
                    mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
