/*
 * Shows a web page in a WebView and adds native features around it: a bottom bar (home, category,
 * cart, orders), a category grid loaded from the network, a cart kept in a static list, share
 * actions and a JavaScript bridge. Cart contents change only through EventBus events, which add
 * one goods entry, replace the whole list, or ask for the badge count to be redrawn. The
 * WebViewClient filters navigation: detail URLs open in other activities, and non-web schemes go
 * to the system. Each bridge call is posted to the main thread and dropped unless the live page is
 * on the same host as the starting URL. onCreate must bind views and read the intent extras before
 * initWebView runs, and the EventBus registration lasts until onDestroy.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.ClassifyGridAdapter;
import com.store.app.bean.BookedBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.ShoppingInfo;
import com.store.app.bean.WypGoodsBean;
import com.store.app.utils.ToastUtils;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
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

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the refresh listener, the click listener for the bar and header views, and
 * the ApiClient callback, so all three kinds of event arrive at this instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewBookedActivity extends  BaseActivity implements OnRefreshListener,
        OnClickListener, RequestCallback{
    /**
     * Assigned in initViews and used by every page, timer and bridge step, so initWebView must not
     * run before initViews.
     */
    private ProgressWebView webView;
    private ProgressBar progressBar;
    /**
     * Starts as the intent "url" extra. onPageFinished then overwrites it with each finished http
     * or https page, so the reload button and pull-to-refresh reload the page last shown, not the
     * first one.
     */
    private String url="";
    private SwipeRefreshLayout swipeRefresh;
    private String pageTitle;
    /**
     * Host of the starting URL, fixed at creation. isPageFromStartHost compares the live page's
     * host against it, and it stays null when no "url" extra was passed.
     */
    private String pageHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so showCategoryPanel can request categories as soon as the bar is tapped.
        apiClient=new ApiClient(WebViewBookedActivity.this);
        // Replaces the static cart list, so opening this activity starts an empty cart for every
        // reader of shoppingInfoList.
        shoppingInfoList=new ArrayList<>();
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wyp);
        // bindViews must run before initViews, because initViews attaches the item listener to
        // categoryGridView, which bindViews looks up.
        bindViews();
        url = getIntent().getStringExtra("url");
        pageHost = url != null ? Uri.parse(url).getHost() : null;
        pageTitle = getIntent().getStringExtra("title");
        // fromSource must be set before initViews, which picks the header's right-hand icon from
        // it. A missing extra gives null, and like "" it falls into the default branches in
        // initViews and onClick.
        try {
            fromSource = getIntent().getStringExtra("from");
        }catch (Exception e){
            fromSource="";
        }
        // Used by PostGoodsInfo to detect token errors in order responses.
        responseChecker = new LogoutUtils(WebViewBookedActivity.this);
        initViews();
        // initWebView uses the webView field that initViews has just assigned.
        initWebView();
        Log.v("booked","current build:"+Build.VERSION.SDK_INT);
        // Registered last, after shoppingNumberText exists, because the event handlers redraw the
        // cart badge.
        EventBus.getDefault().register(this);
    }

    /**
     * The badge shows only when the cart has entries; for 0 it is set to GONE rather than showing
     * "0".
     */
    public void refreshShoppingNumber(){
        int number=getShoppingNumber();
        Log.v("booked","刷新购物车:"+number);
        if(number==0){
            Log.v("booked","数量为0");
            shoppingNumberText.setVisibility(View.GONE);
        }else{
            Log.v("booked","数量为:"+number);
            shoppingNumberText.setVisibility(View.VISIBLE);
            shoppingNumberText.setText(number+"");
        }
    }

    /**
     * Replaces the cart with a list posted on EventBus. The existing list is cleared and refilled
     * in place, so every holder of the static reference sees the new contents.
     */
    public void onEvent(List<ShoppingInfo> list){
        shoppingInfoList.clear();
        shoppingInfoList.addAll(list);
        refreshShoppingNumber();
    }

    /**
     * Only type 209 triggers a badge redraw; every other EventBusBean type is ignored here.
     */
    public void onEvent(EventBusBean bean){
        Log.v("booked","onEvent 刷新数量");
        if(bean.type==209) {
            refreshShoppingNumber();
        }
    }

    /**
     * Counts cart entries, not pieces: each supplier group adds the size of its goods list. Two
     * groups with 2 and 3 entries give 5, whatever the buy counts are. Returns 0 while the static
     * list is still null.
     */
    public static int getShoppingNumber(){
        int number=0;
        if(shoppingInfoList!=null){
            for(int i=0;i<shoppingInfoList.size();i++){
                number = number +shoppingInfoList.get(i).getBookedBeanList().size();
            }
        }
        return number;
    }

    /**
     * Adds one goods entry to the cart, grouped by its supplier-and-warehouse key. In a matching
     * group, an entry with the same goods-and-stock key is merged by summing buy counts, capped by
     * stock and by the maximum quantity. If the group has no such entry, the bean is appended. If
     * no group matches, a new ShoppingInfo is created. A stock failure returns early with a toast
     * and skips the success toast.
     */
    public void onEvent(WypGoodsBean bean){
        boolean isFound=false;
        String temSupidAndwarehouse=bean.getSupidAndwarehouse();
        Log.v("booked","新添加商品的temSupidAndwarehouse："+temSupidAndwarehouse);
        Log.v("booked","新添加商品的temGoodsidAndstockId："+bean.getGoodsidAndstockId());
        // Every group whose key is equal is visited, so the bean is merged into or appended to
        // each of them.
        for(int i=0;i<shoppingInfoList.size();i++){
            if(shoppingInfoList.get(i).getSupidAndwarehouse().equals(temSupidAndwarehouse)){
                isFound=true;
                // Set once a same-goods entry is found, even if that entry is then rejected for
                // stock. The bean is therefore appended only when no entry matched.
                boolean isAddToBeanList=false;
                Log.v("booked","shoppingInfoList.get(i).getBookedBeanList().size():"+shoppingInfoList.get(i).getBookedBeanList().size());
                for(int j=0;j<shoppingInfoList.get(i).getBookedBeanList().size();j++){
                    Log.v("booked","shoppingInfoList.get(i).getBookedBeanList().get(j).getGoodsidAndstockId():"+j+"==="+shoppingInfoList.get(i).getBookedBeanList().get(j).getGoodsidAndstockId());
                    Log.v("booked","bookedBean.getGoodsidAndstockId():"+j+"==="+bean.getGoodsidAndstockId());

                    if(shoppingInfoList.get(i).getBookedBeanList().get(j).getGoodsidAndstockId().equals(bean.getGoodsidAndstockId())){
                        Log.v("booked","商品规格一样");
                        int currentCount=shoppingInfoList.get(i).getBookedBeanList().get(j).getBuyCount();
                        int addCount=bean.getBuyCount();
                        Log.v("booked","currentCount："+currentCount);
                        Log.v("booked","addCount："+addCount);
                        int maxCount;
                        // An empty max_buy_qty means no upper limit; maxCount 0 disables the cap
                        // further down.
                        if(TextUtils.isEmpty(bean.getMax_buy_qty())){
                            maxCount=0;
                        }else{
                            maxCount=Integer.parseInt(bean.getMax_buy_qty());
                        }
                        Log.v("booked","maxCount："+maxCount);

                        // For a merge, stock comes from the chosen specification, not from the
                        // bean's own sale_qty, which is used for new groups.
                        int sale_qty = Integer.parseInt(bean.getSpecificationsBeanList().get(bean.getChooseIndexSpeci()).getSale_qty());
                        if(sale_qty==0){
                            ToastUtils.showToast(WebViewBookedActivity.this,"库存不足");
                            return;
                        }

                        Log.v("booked","currentCount + addCount:"+(currentCount + addCount));
                        Log.v("booked","sale_qty:"+sale_qty);
                        isAddToBeanList=true;
                        // Example: 4 in the cart plus 8 more against a stock of 10 gives 12 > 10,
                        // so the count is left unchanged and only the out-of-stock toast shows.
                        if(currentCount + addCount > sale_qty) {
                            ToastUtils.showToast(WebViewBookedActivity.this, "库存不足");
                            return;
                        }
                        // Caps the total at maxCount, rounded down to a multiple of min_buy_qty (1
                        // when empty). Example: 4 in the cart plus 5 more with max 8 and min 3
                        // gives 9 >= 8, and 8 % 3 = 2, so the count becomes 6. Reaching the max
                        // exactly also takes this branch.
                        if(currentCount + addCount >= maxCount&& maxCount!=0){
                            int num=maxCount%(TextUtils.isEmpty(bean.getMin_buy_qty()) ? 1 : Integer.parseInt(bean.getMin_buy_qty()));
                            if(num==0){
                                shoppingInfoList.get(i).getBookedBeanList().get(j).setBuyCount(maxCount);
                            }else{
                                shoppingInfoList.get(i).getBookedBeanList().get(j).setBuyCount(maxCount-num);
                            }

                        }else{
                            shoppingInfoList.get(i).getBookedBeanList().get(j).setBuyCount(currentCount + addCount);
                        }

                    }else{
                        Log.v("booked","直接添加");
                    }
                }
                if(!isAddToBeanList){
                    shoppingInfoList.get(i).getBookedBeanList().add(bean);
                }

            }
        }
        // A new group checks only stock: zero stock, or a buy count above stock, rejects the add.
        // For example, buying 5 with sale_qty 3 shows the toast and adds nothing. Otherwise the
        // group copies the supplier and warehouse fields from the bean and holds the bean as its
        // first entry.
        if(!isFound){
            ShoppingInfo shoppingInfo=new ShoppingInfo();
            int sale_qty = Integer.parseInt(bean.getSale_qty());
            int max_buy_qty=0;
            if(!TextUtils.isEmpty(bean.getMax_buy_qty())) {
                max_buy_qty= Integer.parseInt(bean.getMax_buy_qty());
            }

            if(sale_qty==0){
                ToastUtils.showToast(WebViewBookedActivity.this,"库存不足");
                return;
            }
            if(bean.getBuyCount() > sale_qty) {
                ToastUtils.showToast(WebViewBookedActivity.this, "库存不足");
                return;
            }
            shoppingInfo.setSupplierId(bean.getSupplier_id());
            shoppingInfo.setSupplierName(bean.getSupplier());
            shoppingInfo.setSupidAndwarehouse(bean.getSupidAndwarehouse());
            shoppingInfo.setWarehouse(bean.getWarehouse());
            Log.v("booked","添加进去的仓位为："+bean.getWarehouse_id());
            Log.v("booked","添加进去的bean的GoodsidAndstockId为："+bean.getGoodsidAndstockId());
            shoppingInfo.setWarehouse_id(bean.getWarehouse_id());
            List<WypGoodsBean> list=new ArrayList<>();
            list.add(bean);
            shoppingInfo.setBookedBeanList(list);
            shoppingInfoList.add(shoppingInfo);
        }
        // Reached only when no stock check returned early; the loop after it only logs the whole
        // cart.
        ToastUtils.showToast(WebViewBookedActivity.this,"添加到购物车成功!");
        Log.v("booked","此时所有数据shoppingInfoList.size："+shoppingInfoList.size());
        for(int i=0;i<shoppingInfoList.size();i++){
            Log.v("booked","name:"+shoppingInfoList.get(i).getSupplierName());
            List<WypGoodsBean> list=shoppingInfoList.get(i).getBookedBeanList();
            Log.v("booked","shoppingInfoList"+list.size());
            for(int j=0;j<list.size();j++){
                Log.v("booked","tep id+guige:"+list.get(j).getGoodsidAndstockId());
                Log.v("booked","tep name:"+list.get(j).getTitle());
                Log.v("booked","tep count:"+list.get(j).getBuyCount());
                Log.v("booked","tep guige:"+list.get(j).getSpecificationsBeanList().get(list.get(j).getChooseIndexSpeci()).getDesc1());
            }
        }
    }


    /**
     * Clears the cache and loads the current url, then sets up the settings and clients. onRefresh
     * also calls it, which reloads the page onPageFinished last recorded and installs new client
     * and bridge objects each time.
     */
    private void initWebView() {
        webView.clearCache(true);
        Log.v("booked","urls:"+url);

        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDomStorageEnabled(true);
        // LOAD_NO_CACHE together with clearCache makes each load fetch the page fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Mixed-content mode lets an https page load some http resources; the setting exists only
        // from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient1());
        // After this call, page scripts can reach the bridge as jsObj, and only its
        // @JavascriptInterface methods are callable.
        webView.setWebChromeClient(new WebChromeClient1());
        //js接口
        webView.addJavascriptInterface(new JSInterface(),"jsObj");
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            // This header button depends on fromSource. "wyp" opens the order activity with index
            // "1". "cjf" does nothing here, because initViews shows tv_right1 as its order button
            // instead. Any other source closes the activity, matching the close icon initViews
            // sets.
            case R.id.public_ll_right:
                if("wyp".equals(fromSource)){
                    Intent intent = new Intent(WebViewBookedActivity.this,TheSingleOrderActivity.class);
                    intent.putExtra("showFragmentIndex","1");
                    startActivity(intent);
                }else if("cjf".equals(fromSource)){

                }else{
                    finish();
                }
                break;
            // Visible only for "cjf"; opens the order activity with index "2".
            case R.id.tv_right1:
                Intent intent = new Intent(WebViewBookedActivity.this,TheSingleOrderActivity.class);
                intent.putExtra("showFragmentIndex","2");
                startActivity(intent);
                break;

            // Each bar item first sets currentTab and redraws the highlight. Only the category
            // item opens the panel; the others close it.
            case R.id.ll_home:
                currentTab=0;
                refreshMainIndex();
                hideCategoryPanel();
                break;
            case R.id.ll_type:
                currentTab=1;
                refreshMainIndex();
                showCategoryPanel();
                break;
            case R.id.ll_shopping_car:
                currentTab=0;
                refreshMainIndex();
                hideCategoryPanel();
                // The cart opens only when it is not empty. The static list is passed as the
                // Serializable "listData" extra, which relies on it being the ArrayList created in
                // onCreate.
                if(shoppingInfoList.size()==0){
                    ToastUtils.showToast(WebViewBookedActivity.this,"请添加商品到购物车！");
                }else{
                    Intent shopIntent = new Intent(this,ShoppingCarActivity.class);
                    Log.v("booked","shoppingInfoList size:"+shoppingInfoList.size());
                    shopIntent.putExtra("listData", (Serializable) shoppingInfoList);
                    startActivity(shopIntent);
                }
                break;
            case R.id.ll_order:
                currentTab=0;
                refreshMainIndex();
                hideCategoryPanel();
                Intent mintent = new Intent(WebViewBookedActivity.this,TheSingleOrderActivity.class);
                mintent.putExtra("showFragmentIndex","1");
                startActivity(mintent);
                break;
            // The panel's close icon also resets the highlighted tab to home.
            case R.id.bookedclassify_x:
                currentTab=0;
                refreshMainIndex();
                hideCategoryPanel();
                break;
            default:
                break;
        }
    }

    private LinearLayout rightLayout;
    private TextView rightText;
    private View rightOneView;
    private TextView titleText;

    private ShareDialog sharePopup;

    private LinearLayout allLayout;

    //菜单
    private TextView homeIcon;
    private LinearLayout homeLayout;
    private TextView homeText;
    private TextView typeIcon;
    private LinearLayout typeLayout;
    private TextView typeText;
    private LinearLayout orderLayout;
    private RelativeLayout shoppingCarLayout;
    private TextView shoppingNumberText;
    //判断当前属于哪一个页面
    private int currentTab=-1;

    /**
     * Wires the bottom bar and category panel. It must run after setContentView and before
     * initViews, refreshShoppingNumber or any panel method, since they all use these fields.
     */
    private void bindViews() {
        homeLayout=(LinearLayout) findViewById(R.id.ll_home);
        typeLayout=(LinearLayout) findViewById(R.id.ll_type);
        shoppingCarLayout=(RelativeLayout) findViewById(R.id.ll_shopping_car);
        orderLayout=(LinearLayout) findViewById(R.id.ll_order);
        homeLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        shoppingCarLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        homeIcon=(TextView)findViewById(R.id.tv_home_icon);
        homeText=(TextView)findViewById(R.id.tv_home);
        typeIcon=(TextView)findViewById(R.id.tv_type_icon);
        typeText=(TextView)findViewById(R.id.tv_type);
        classifyLayout=(RelativeLayout) findViewById(R.id.bookedclassify_relat);
        classifyCloseIcon =(ImageView) findViewById(R.id.bookedclassify_x);
        classifyCloseIcon.setOnClickListener(this);
        categoryGridView =(GridView) findViewById(R.id.bookedclassify_gridview);
        shoppingNumberText=(TextView)findViewById(R.id.tv_sell_number);
    }

    /**
     * Static so the static getShoppingNumber can read it. Each onCreate replaces it, so all
     * instances share the most recently created list.
     */
    public static List<ShoppingInfo> shoppingInfoList;


    /**
     * Code 1 shows the failure panel, and code 2 shows the same overlay with the empty-data view
     * instead. Any other value hides the overlay; the reload button passes 3 to do that.
     */
    public void showLoadResult(int success) {
        if (success == 1) {

            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailContainer.setVisibility(View.VISIBLE);
            nullDataLayout.setVisibility(View.GONE);
        } else if(success==2){
            Log.v("booked","无数据");
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailContainer.setVisibility(View.GONE);
            nullDataLayout.setVisibility(View.VISIBLE);
        } else{
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    public class WebViewClient1 extends WebViewClient {

        /**
         * Pauses the page before showing the failure overlay so nothing keeps running behind it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.v("booked", "onReceivedError网络加载不出来");
            // Timers stay paused until onResume or the reload button calls resumeTimers.
            webView.onPause();
            webView.pauseTimers();
            showLoadResult(1);
        }

        /**
         * Returning true stops the WebView from loading the URL itself. Wholesale and free detail
         * URLs (a substring match anywhere in the URL) open their own activities with a fixed
         * title. http and https return false and load in place. Any other scheme goes to the
         * system via ACTION_VIEW; a missing handler's exception is swallowed, and true is returned
         * either way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //url是变化的
            Log.v("booked","变化的URL:"+url);
            if(url.contains("wholesale/detail")){
                Log.v("booked","包含");
                Intent intent= new Intent(WebViewBookedActivity.this, WebViewBookedDetailsActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title","我要批");
                startActivity(intent);
                return true;
            }else if(url.contains("free/detail")) {
                Intent intent= new Intent(WebViewBookedActivity.this, FreeDetailsWebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title","淘淘领");
                startActivity(intent);
                return true;
            }else{
                Log.v("booked","不包含");
                if(url.startsWith("http:") || url.startsWith("https:") ) {
                    return false;
                }

                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 防止没有安装的情况
                }
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.v("booked","onPageStart:"+url);
        }

        /**
         * Records only http(s) pages, so about:blank, loaded in onPause, never becomes the reload
         * target.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //加载不出来是另外的方法(onReceivedError)
            if(url.startsWith("http")){
                WebViewBookedActivity.this.url = url;
            }
        }
    }


    public class WebChromeClient1 extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.v("booked","加载进度："+newProgress);
            // At 100 the bar hides; any lower value shows it again, so a new load after a finished
            // one brings the bar back.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through page history. When the page is about:blank or there is no
        // history, it falls through to super, which reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the page and JavaScript timers whenever the activity is hidden; pauseTimers applies
     * to all WebViews in the process. When finishing, it loads about:blank and swaps in an empty
     * FrameLayout. This unloads the page and detaches the view tree before destruction.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        if (isFinishing()) {
            Log.v("booked", "isFinishing");
            webView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
    }

    /**
     * Undoes the pause from onPause or onReceivedError, then redraws the bar highlight for
     * currentTab.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        refreshMainIndex();
    }

    /**
     * Unregisters before super so no EventBus event reaches a destroyed activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * 0 highlights home in red and 1 highlights category. Any other value, such as the initial -1,
     * leaves the bar as the layout drew it.
     */
    public void refreshMainIndex(){
        if(currentTab==0){
            homeIcon.setBackgroundResource(R.drawable.pic_icon_home);
            homeText.setTextColor(Color.parseColor("#ff0000"));
            typeIcon.setBackgroundResource(R.drawable.pic_icon_type_black);
            typeText.setTextColor(Color.parseColor("#666666"));
        }else if(currentTab==1){
            homeIcon.setBackgroundResource(R.drawable.pic_icon_home_black);
            homeText.setTextColor(Color.parseColor("#666666"));
            typeIcon.setBackgroundResource(R.drawable.pic_icon_type);
            typeText.setTextColor(Color.parseColor("#ff0000"));
        }

    }

    private EditText searchEdit;
    private TextView reloadText;

    private RelativeLayout loadFailLayout;
    private LinearLayout loadFailContainer;
    private LinearLayout nullDataLayout;

    private String fromSource="";

    //分类
    private RelativeLayout classifyLayout;
    private ImageView classifyCloseIcon;
    private GridView categoryGridView;
    private ClassifyGridAdapter categoryAdapter;
    /**
     * Binds the header, load overlays, search box, swipe refresh and category grid, and sets the
     * share defaults. The right button's icon and visibility follow fromSource, which onCreate
     * sets beforehand.
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        searchEdit=(EditText) findViewById(R.id.et_search);
        reloadText=(TextView) findViewById(R.id.tv_reload);

        rightOneView=findViewById(R.id.tv_right1);
        rightOneView.setOnClickListener(this);
        rightLayout=(LinearLayout)findViewById(R.id.public_ll_right);
        rightLayout.setOnClickListener(this);
        rightText=(TextView) findViewById(R.id.public_tv_right);
        if("wyp".equals(fromSource)) {
            rightText.setText("");
            rightText.setBackgroundResource(R.drawable.pic_new_older_icon);
        }else if("cjf".equals(fromSource)){
            rightText.setVisibility(View.GONE);
            rightText.setText("");
            rightOneView.setVisibility(View.VISIBLE);
            rightOneView.setBackgroundResource(R.drawable.pic_new_older_icon);
        }
        else{
            rightText.setBackgroundResource(R.drawable.pic_icon_close_x);
        }
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        loadFailLayout= (RelativeLayout) findViewById(R.id.loadfail);
        loadFailContainer=(LinearLayout)findViewById(R.id.ll_load_fail);
        nullDataLayout = (LinearLayout)findViewById(R.id.ll_load_null);
        reloadText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // isFastClick ignores rapid repeat taps. A reload hides the overlay and undoes the
                // pause from onReceivedError. It then clears cache, history and form data and
                // loads url, which is the last finished page.
                if (!CommonUtils.isFastClick()) {
                    showLoadResult(3);
                    webView.onResume();
                    webView.resumeTimers();
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearFormData();
                    webView.loadUrl(url);
                }
            }
        });
        allLayout = (LinearLayout) findViewById(R.id.lin_all);
        // The reload listener above reads this field only when clicked, so it can be assigned
        // after the listener.
        webView = (ProgressWebView) findViewById(R.id.onlcon_web);
        webView.setContext(WebViewBookedActivity.this);
        searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.v("booked", "onEditorAction :" + actionId);
                // actionId 3 is EditorInfo.IME_ACTION_SEARCH. The search URL carries area_id,
                // channel and the trimmed keyword as typed; the search activity opens and the box
                // is cleared. Other actions return false so default handling runs.
                if (actionId == 3) {
                    String searchUrl = AppConstants.baseUrl + "/openapi/h5/b/wholesale/search?area_id=" + StoreInfoLoader.areaId + "&channel=android"
                            + "&keyword=" + searchEdit.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.setClass(WebViewBookedActivity.this, WebViewWYPSearchActivity.class);
                    intent.putExtra("url", searchUrl);
                    startActivity(intent);
                    searchEdit.setText("");
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.public_ll_return).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Same history rule as onKeyDown, but this goes straight to finish instead of
                // onBackPressed, so an open category panel does not stop it.
                if (webView.canGoBack() && !"about:blank".equals(webView.getUrl())) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sw);
        swipeRefresh.setOnRefreshListener(this);

        //分享
        shareApi= UMShareAPI.get(this);
        // Title, text and logo image shared by all four share actions below.
        shareImage=new UMImage(this,R.drawable.pic_icon_share_logo);
        shareTitle="天上真的会掉馅饼哦,你敢来,我敢送!";
        shareText="欢迎光临示例优选旗下门店咨询";

        //分类
        categoryGridView.setOnItemClickListener(new OnItemClickListener() {
            // position indexes categories, the same list the adapter shows, so the tapped cell and
            // the URL match. The panel is then hidden directly and the tab reset to home.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WebViewBookedActivity.this, WebViewWYPSearchActivity.class);
                intent.putExtra("url", AppConstants.baseUrl + AppConstants.WHOLESALE_CATEGORY_URL + StoreInfoLoader.areaId + "&category=" + categories.get(position));
                startActivity(intent);
                classifyLayout.setVisibility(View.GONE);
                currentTab=0;
                refreshMainIndex();
            }
        });

    }

    private GoodsOrderDialog dialogHelper;
    private PopupWindow popupWindow;
    /**
     * Request code passed to ApiClient and matched again in onExecuteSuccess.
     */
    private final int categoryRequest = 1;

    /**
     * The four platform methods build the same ShareAction, differing only in SHARE_MEDIA. Each
     * targets LocationApplication.shareURL, reports to umShareListener and then dismisses the
     * popup. SMS, Email and Copy do nothing.
     */
    ShareDialog.ShareListener shareListener = new ShareDialog.ShareListener() {

        @Override
        public void WeChatFriends(View parent) {
            //微信好友

            new ShareAction(WebViewBookedActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener).withTitle(shareTitle).withMedia(shareImage)
                    .withText(shareText).withTargetUrl(LocationApplication.shareURL).share();
            sharePopup.dismiss();
        }

        @Override
        public void FriendCircle(View parent) {
            //微信朋友圈
            new ShareAction(WebViewBookedActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(umShareListener).withTitle(shareTitle).withMedia(shareImage)
                    .withText(shareText).withTargetUrl(LocationApplication.shareURL).share();
            sharePopup.dismiss();
        }

        @Override
        public void QQFriends(View parent) {
            //QQ好友

            new ShareAction(WebViewBookedActivity.this).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(umShareListener).withTitle(shareTitle).withMedia(shareImage)
                    .withText(shareText).withTargetUrl(LocationApplication.shareURL).share();
            sharePopup.dismiss();
        }

        @Override
        public void QQZone(View parent) {
            //QQ空间
            new ShareAction(WebViewBookedActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(umShareListener).withTitle(shareTitle).withMedia(shareImage)
                    .withText(shareText).withTargetUrl(LocationApplication.shareURL).share();
            sharePopup.dismiss();
        }

        @Override
        public void SMS(View parent) {

        }

        @Override
        public void Email(View parent) {

        }

        @Override
        public void Copy(View parent) {

        }
    };



    private LogoutUtils responseChecker;
    private String errorMessage;

    /**
     * Gate for every bridge call: true only when the live page's host equals the starting host,
     * ignoring case. A page on that host with another path or scheme passes. A null on either side
     * returns false. It reads webView.getUrl, a WebView call that belongs on the main thread.
     */
    private boolean isPageFromStartHost() {
        String current = webView.getUrl();
        if (current == null || pageHost == null) {
            return false;
        }
        return pageHost.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    /**
     * Page scripts call these methods on a WebView background thread. Each one posts to a Handler
     * created on the main thread (initWebView builds this object there), and only then runs the
     * host check.
     */
    final class JSInterface {
        private Handler handler = new Handler();
        public void logout(String error) {
        }

        @JavascriptInterface
        public void goToWypCategory(final String category){
            // A delay of 0 still defers the work to the main queue, where the host check can
            // safely call the WebView.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isPageFromStartHost()) {
                        return;
                    }
                    Log.v("booked", "goToWypCategory");
                    Intent GoWYPintent = new Intent(WebViewBookedActivity.this, WebViewWYPSearchActivity.class);
                    String WYPurl = AppConstants.baseUrl + AppConstants.WHOLESALE_CATEGORY_URL + StoreInfoLoader.areaId + "&category=" + category;
                    GoWYPintent.putExtra("url", WYPurl);
                    startActivity(GoWYPintent);
                }
            }, 0);
        }

        //门店领取成功之后跳转到订单页面
        @JavascriptInterface
        public void storeGetFreeSucc(){
            // Waits 1500 ms before opening order tab "2". The host check runs after the delay, so
            // leaving the host in the meantime cancels the jump.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!isPageFromStartHost()) {
                        return;
                    }
                    Log.v("booked", "店东领取成功，跳转到订单页面");
                    Intent MTintent = new Intent(WebViewBookedActivity.this, TheSingleOrderActivity.class);
                    MTintent.putExtra("showFragmentIndex","2");
                    startActivity(MTintent);
                }
            }, 1500);

        }


        @JavascriptInterface
        public void openAdLayer(final String jsonData){
            // Expects JSON with a "url" string. Bad JSON or a missing key throws JSONException,
            // which is printed, and no activity opens.
            handler.post(new Runnable() {
                public void run() {
                    if (!isPageFromStartHost()) {
                        return;
                    }
                    Log.v("booked", "openAdLayer jsonData:"+jsonData);
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        String adUrl=object.getString("url");
                        Intent intent = new Intent(WebViewBookedActivity.this,WebViewAdActivity.class);
                        intent.putExtra("url",adUrl);
                        startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void scan(final String json){
            // All three keys must be present; if any is missing, the call is dropped silently.
            handler.post(new Runnable() {
                public void run() {
                    if (!isPageFromStartHost()) {
                        return;
                    }
                    Log.v("booked","scan:"+json);
                    try {
                        JSONObject object=new JSONObject(json);
                        String goods_code=object.getString("goods_code");
                        String goods_url=object.getString("goods_url");
                        String amount=object.getString("amount");
                        Intent intent = new Intent(WebViewBookedActivity.this,FreeScanActivity.class);
                        intent.putExtra("goods_code",goods_code);
                        intent.putExtra("goods_url",goods_url);
                        intent.putExtra("amount",amount);
                        startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });
        }

    }

    /**
     * Message codes that PostGoodsInfo sends to the handler below.
     */
    private final int successWhat=8;
    private final int failWhat=9;

    /**
     * Runs on the main thread. Both codes dismiss the progress dialog. Success shows a long
     * confirmation toast; failure shows errorMessage only when it is not empty.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case successWhat:
                    dismissProgressDialog();
                    Toast.makeText(WebViewBookedActivity.this,"您的订单已提交，供应商将安排工作人员在24小时内确认订单并协商配送事宜，谢谢合作。",Toast.LENGTH_LONG).show();
                    break;
                case failWhat:
                    dismissProgressDialog();
                    if(!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(WebViewBookedActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Thread that posts a single-goods order. The network call runs here, and results reach the UI
     * only as successWhat or failWhat messages to handler.
     */
    public class PostGoodsInfo extends Thread {
        private int num;
        private String money;
        private BookedBean bean;

        public PostGoodsInfo(int num, String money,BookedBean bean) {
            this.num = num;
            this.money = money;
            this.bean=bean;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> params=new ArrayList<>();
                DecimalFormat df   =new  DecimalFormat( "######0.00");
                // Example: market price "12.50" and num 3 give 37.5, sent as "37.50"; money "30"
                // gives a discount of 7.5, sent as "7.50". The format always keeps two decimals,
                // while money is sent as given.
                double sale_price=Double.parseDouble(bean.getMarket_price())*num;
                double discount_fee=sale_price-Double.parseDouble(money);
                JSONObject goods=new JSONObject();
                goods.put("goods_id",bean.getGoods_id());
                goods.put("qty",num+"");
                goods.put("goods_unit",bean.getGoods_unit());
                goods.put("sale_price",df.format(sale_price));
                goods.put("total_fee",money);
                goods.put("discount_fee",df.format(discount_fee));
                goods.put("goods_title",bean.getTitle());
                goods.put("goods_pic_info",bean.getPic_info());

                // Order-level fields with item_num "1". ps_goods holds the goods object serialised
                // to a string, not as a nested object.
                JSONObject json=new JSONObject();
                json.put("desc1",bean.getTitle());
                json.put("item_num","1");
                json.put("total_fee",money);
                json.put("discount_fee",df.format(discount_fee));
                json.put("sale_fee",df.format(sale_price));
                json.put("member_id",MainActivity.member_id);
                json.put("member_type_key","stores");
                json.put("delivery_address",StoreInfoLoader.address);
                json.put("contact_person",StoreInfoLoader.contactPerson);
                json.put("contact_tel", StoreInfoLoader.contactTel);
                json.put("ps_goods",goods.toString());
                params.add(new BasicNameValuePair("params",json.toString()));
                params.add(new BasicNameValuePair("service", "order.psOrderAdd"));
                params.add(new BasicNameValuePair("user_token", MainActivity.user_token));
                // The signature covers the three pairs added so far and is appended last, so this
                // order of steps is needed.
                String sign=HttpRequestUtil.signRequestWithUserCode(params);
                params.add(new BasicNameValuePair("sign",sign));
                JSONObject jso= HttpRequestUtil.postForm(params,StoreInfoLoader.serverUrl+"/openapi/opsorder");
                if(jso.getString("rsp_code").equals("succ")){
                    Message msg=Message.obtain();
                    msg.what=successWhat;
                    handler.sendMessage(msg);
                }else{
                    // When logoutOnTokenError handles a token error, no failure message is sent.
                    // Otherwise error_msg is stored before sending, so the main thread reads it
                    // when handling failWhat.
                    if(!responseChecker.logoutOnTokenError(jso)){
                        Message msg=Message.obtain();
                        msg.what=failWhat;
                        errorMessage=jso.getString("error_msg");
                        handler.sendMessage(msg);
                    }

                }
            } catch (Exception e) {
                // Any parse, JSON or network exception sends failWhat without updating
                // errorMessage.
                Message msg=Message.obtain();
                msg.what=failWhat;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Resumes in case an error paused the page, then reloads the last finished page through
     * initWebView. The spinner stops at once and the progress bar reports the load.
     */
    @Override
    public void onRefresh() {
        webView.onResume();
        webView.resumeTimers();
        initWebView();
        swipeRefresh.setRefreshing(false);
    }


    //分享
    private UMImage shareImage;
    private String shareTitle;
    private String shareText;
    private UMShareAPI shareApi;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so shares that return from a platform app can complete.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the panel at once and fetches categories only while the list is empty, so a failed
     * request is retried the next time the panel opens.
     */
    private void showCategoryPanel() {
        classifyLayout.setVisibility(View.VISIBLE);
        if(categories==null||categories.size()==0) {
            apiClient.requestCategoryList(categoryRequest);
        }
    }

    private void hideCategoryPanel(){
        if(classifyLayout.getVisibility()==View.VISIBLE) {
            classifyLayout.setVisibility(View.GONE);
        }
    }

    private List<String> categories =new ArrayList<>();
    private ApiClient apiClient;

    @Override
    public void onExecuteSuccess(int requestCode, String result, String url) {
        Log.v("booked","请求成功:"+result);
        switch(requestCode){
            case categoryRequest:
                Log.d("category", result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    JSONArray array=jsonObject.getJSONArray("list");
                    for(int i=0;i<array.length();i++){
                        categories.add(array.getString(i));
                    }
                    categoryAdapter = new ClassifyGridAdapter(WebViewBookedActivity.this, categories);
                    categoryGridView.setAdapter(categoryAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onExecuteFail(int requestCode,   String value) {
        Log.v("booked","请求失败:"+value);
    }

    @Override
    public void onAfinalFail() {

    }

    //友盟分享的监听
    private UMShareListener umShareListener = new UMShareListener() {
        // Toasts the share outcome for any platform.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(WebViewBookedActivity.this, " 分享"+ "成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewBookedActivity.this, " 分享"  + "失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if ("QQ".equals(platform.toString())){
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back closes an open category panel first; the next back finishes the activity.
        if(classifyLayout.getVisibility()==View.VISIBLE){
            classifyLayout.setVisibility(View.GONE);
        }else {
            finish();
        }
    }
}
