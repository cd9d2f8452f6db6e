/*
 * Shows a store's goods as a paged list with five filter tabs, a source popup, keyboard search,
 * long-press delete and buttons that open add, scan and detail screens. reloadData, refreshData
 * and queryGoodsData each build one queryGoodsList call from mode, subMode, pageNo and the search
 * text; they differ in the first argument: 1 appends, 2 refreshes, 3 searches. onExecuteSuccess
 * and onExecuteFail turn responses into Messages, and GoodsHandler applies them to goodsList, the
 * adapter and the status overlay on the main thread. DeleteGoodsThread posts its outcome to the
 * same handler. onCreate must bind views and create ApiClient, goodsList and the handler before
 * the first load is triggered.
 */
package com.store.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.GoodsListAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GoodsBean;
import com.store.app.bean.GoodsListNewBean;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the tab bar, scan and add buttons, and as the RequestCallback
 * handed to ApiClient. onExecuteSuccess and onExecuteFail branch on codes 1, 2 and 3, the same
 * values the three query methods pass first to queryGoodsList.
 */
public class GoodsActivity extends BaseActivity implements OnClickListener, RequestCallback {

    /**
     * Message.what codes read by GoodsHandler. The request callbacks and DeleteGoodsThread pick
     * one per outcome, so list changes after a request all happen in handleMessage on the main
     * thread.
     */
    private static final int MSG_LOAD_OK = 0;
    private static final int MSG_LOAD_FAIL = 1;
    private static final int MSG_REFRESH_OK = 2;
    private static final int MSG_REFRESH_FAIL = 3;
    private static final int MSG_NONE = 99;
    private static final int MSG_SEARCH_OK = 4;
    private static final int MSG_QUERY_FAIL = 5;
    private static final int MSG_DELETE_OK = 6;
    private static final int MSG_DELETE_FAIL = 7;
    private static final int MSG_RESET = 8;

    /**
     * Request codes passed to startActivityForResult for the add, scan and detail screens.
     */
    private static final int REQUEST_ADD = 1;
    private static final int REQUEST_SCAN = 2;
    private static final int REQUEST_DETAIL = 3;
    private ImageView ivLoadFailNoNet;
    private ImageView ivLoadFailNoText;
    private RelativeLayout loadFailLayout;
    private LinearLayout llLoadFail;
    private LinearLayout llLoadNull;
    private TextView reloadButton;
    private TextView tvAllGoods;
    private LinearLayout llAllGoods;
    private TextView tvPromoGoods;
    private LinearLayout llPromoGoods;
    private TextView tvShopGoods;
    private LinearLayout llShopGoods;
    private TextView tvQuickGoods;
    private LinearLayout llQuickGoods;
    private TextView tvSourceGoods;
    private TextView tvFilter;
    private RelativeLayout rlFilter;
    private LinearLayout llSourceGoods;
    private TextView tvOptionYaopi;
    private TextView tvOptionHuiyi;
    private TextView tvOptionLingle;
    private TextView tvOptionHuopin;
    private TextView tvOptionCustom;
    /**
     * Built once in initFilterPopup and reused for every opening; updateFilterColors and the
     * option handlers check it for null before use.
     */
    private PopupWindow filterPopup;
    /**
     * Selected tab. Values 1 to 4 are set by llAllGoods, llPromoGoods, llShopGoods and
     * llQuickGoods, and 5 by the source row and the filter popup. The query methods read it to
     * choose which optional queryGoodsList argument to fill, and refreshUI reads it to highlight a
     * tab. Only 1 to 5 are ever assigned, which the if-chains depend on, because any other value
     * would send no request at all.
     */
    private int mode = 1;
    /**
     * Source option, used only while mode is 5. tvOptionYaopi sets 1, tvOptionHuiyi 2,
     * tvOptionCustom 3, tvOptionLingle 4 and tvOptionHuopin 5. The query methods map it to the
     * last queryGoodsList argument, and updateFilterColors maps it to the highlighted option.
     */
    private int subMode = 1;
    private ImageView ivReturn;
    private LogoutUtils goodsLoader;
    /**
     * ApiClient created in onCreate with this activity as its callback target. All three query
     * methods send through it, so it must exist before the first load runs.
     */
    private ApiClient goodsRequest;

    private ImageView ivScan;
    private ImageView ivAdd;
    private EditText etSearch;
    private AutoListView goodsListView;
    /**
     * Rows on screen; this same list instance is handed to GoodsListAdapter. GoodsHandler and the
     * reload button change it on the main thread, each time followed by notifyDataSetChanged. The
     * click handlers read it at position minus one, and DeleteGoodsThread reads it at its captured
     * index.
     */
    private List<GoodsListNewBean> goodsList;
    private GoodsListAdapter goodsAdapter;
    /**
     * GoodsHandler is constructed in onCreate on the main thread, so handleMessage runs there even
     * when DeleteGoodsThread posts from its own thread.
     */
    private Handler handler;
    /**
     * Next page number to request. refreshData and queryGoodsData set it to 1, and GoodsHandler
     * raises it after each accepted page. reloadData never resets it, so it always asks for the
     * page after the last one accepted.
     */
    private int pageNo;
    /**
     * Rows per page, sent as a string with every query; onCreate sets it to 15.
     */
    private int pageSize;

    /**
     * Handles a transport-level failure. It stops both the load-more and the pull-to-refresh
     * indicators because either kind of request may be pending, then closes the progress dialog
     * and shows a network toast. No handler message is posted, so the rows and the status overlay
     * stay as they were.
     */
    @Override
    public void onAfinalFail() {
        if (goodsListView != null) {
            goodsListView.finishLoad();
            goodsListView.refreshComplete();
        }
        this.dismissProgressDialog();
        this.showToast("请检查本地网络！");
    }

    /**
     * Parses the JSON body into GoodsListNewBean objects and hands them to GoodsHandler. Codes 1
     * and 2 also put page.page_no into arg1, and MSG_LOAD_OK compares that with pageNo. Code 3 is
     * posted as MSG_REFRESH_OK, so search results replace the rows the way a refresh does. Its
     * arg1 stays 0 from Message.obtain, which the refresh branch never reads.
     */
    @Override
    public void onExecuteSuccess(int requestCode, String result, String url) {
        this.dismissProgressDialog();
        if (requestCode == 1) {
            // If list, page or page_no is missing, the catch below swallows the JSONException and
            // nothing is posted, so handleMessage does not run for this response; only the dialog
            // dismissal above has happened.
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Each array element is turned back into a string and mapped by Gson, giving one
                // bean per entry in server order. An empty array gives an empty list, which still
                // reaches the handler.
                JSONArray goodsArray = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                List<GoodsListNewBean> goodsList = new ArrayList<GoodsListNewBean>();
                for (int i = 0; i < goodsArray.length(); i++) {
                    GoodsListNewBean bean = gson.fromJson(goodsArray.getJSONObject(i).toString(), GoodsListNewBean.class);
                    goodsList.add(bean);
                }
                // page_no is taken from the response rather than from pageNo, so the handler can
                // tell whether this page is still the one it expects.
                JSONObject pageObject = jsonObject.getJSONObject("page");
                int currentPage = pageObject.getInt("page_no");
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_OK;
                msg.arg1 = currentPage;
                msg.obj = goodsList;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                // malformed response is ignored
            }
        } else if (requestCode == 2) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray goodsArray = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                List<GoodsListNewBean> goodsList = new ArrayList<GoodsListNewBean>();
                for (int i = 0; i < goodsArray.length(); i++) {
                    GoodsListNewBean bean = gson.fromJson(goodsArray.getJSONObject(i).toString(), GoodsListNewBean.class);
                    goodsList.add(bean);
                }
                JSONObject pageObject = jsonObject.getJSONObject("page");
                int currentPage = pageObject.getInt("page_no");
                Message msg = Message.obtain();
                // A refresh result is posted without a page check. MSG_REFRESH_OK replaces every
                // row instead of appending.
                msg.what = MSG_REFRESH_OK;
                msg.arg1 = currentPage;
                msg.obj = goodsList;
                handler.sendMessage(msg);
            } catch (JSONException e) {
                // malformed response is ignored
            }
        } else if (requestCode == 3) {
            // Search results. Unlike codes 1 and 2, this branch reads no page object and catches
            // every Exception, printing its stack trace.
            try {
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                JSONArray goodsArray = jsonObject.getJSONArray("list");
                List<GoodsListNewBean> goodsList = new ArrayList<GoodsListNewBean>();
                for (int i = 0; i < goodsArray.length(); i++) {
                    GoodsListNewBean bean = gson.fromJson(goodsArray.getJSONObject(i).toString(), GoodsListNewBean.class);
                    goodsList.add(bean);
                }
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_OK;
                msg.obj = goodsList;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inflates the source-option popup once and wires its five options. Each option sets subMode,
     * forces mode to 5, reloads page 1 through refreshData, closes the popup and recolours the
     * options. The tab colours are not redrawn here because rl_sjx has already set mode 5 and
     * called refreshUI before opening the popup.
     */
    private void initFilterPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_data_source, null);
        tvOptionYaopi = (TextView) view.findViewById(R.id.tv_wyp);
        tvOptionHuiyi = (TextView) view.findViewById(R.id.tv_hyd);
        tvOptionLingle = (TextView) view.findViewById(R.id.tv_llm);
        tvOptionHuopin = (TextView) view.findViewById(R.id.tv_hpt);
        tvOptionCustom = (TextView) view.findViewById(R.id.tv_zdy);

        filterPopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        filterPopup.setTouchable(true);
        // Focusable, with outside touches enabled, so a tap outside the popup dismisses it instead
        // of reaching the list below.
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on older Android releases; an empty BitmapDrawable meets that need without drawing
        // anything.
        filterPopup.setBackgroundDrawable(new BitmapDrawable());

        tvOptionYaopi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both fields are set before refreshData, which reads them to build the request;
                // reversing the order would fetch the previous source.
                subMode = 1;
                mode = 5;
                refreshData();
                if (filterPopup != null)
                    filterPopup.dismiss();
                updateFilterColors();
            }
        });
        tvOptionHuiyi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                subMode = 2;
                mode = 5;
                refreshData();
                if (filterPopup != null)
                    filterPopup.dismiss();
                updateFilterColors();
            }
        });
        tvOptionLingle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subMode numbers do not follow field order: this option is 4 and
                // tvOptionCustom below is 3. These numbers must stay in step with the strings the
                // query methods send and with the colours in updateFilterColors.
                subMode = 4;
                mode = 5;
                refreshData();
                if (filterPopup != null)
                    filterPopup.dismiss();
                updateFilterColors();
            }
        });
        tvOptionHuopin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                subMode = 5;
                mode = 5;
                refreshData();
                if (filterPopup != null)
                    filterPopup.dismiss();
                updateFilterColors();
            }
        });
        tvOptionCustom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                subMode = 3;
                mode = 5;
                refreshData();
                if (filterPopup != null)
                    filterPopup.dismiss();
                updateFilterColors();
            }
        });
    }

    /**
     * Shows the server's error text, then posts the failure code that matches the request: 1
     * becomes MSG_LOAD_FAIL, 2 becomes MSG_REFRESH_FAIL and 3 becomes MSG_QUERY_FAIL. For any
     * other request code, only the dialog is dismissed.
     */
    @Override
    public void onExecuteFail(int requestCode, String errorMsg) {
        this.dismissProgressDialog();
        if (requestCode == 1) {
            ToastUtils.showToast(this, errorMsg);
            Message msg = Message.obtain();
            msg.what = MSG_LOAD_FAIL;
            handler.sendMessage(msg);
        } else if (requestCode == 2) {
            ToastUtils.showToast(this, errorMsg);
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_FAIL;
            handler.sendMessage(msg);
        } else if (requestCode == 3) {
            ToastUtils.showToast(this, errorMsg);
            Message msg = Message.obtain();
            msg.what = MSG_QUERY_FAIL;
            handler.sendMessage(msg);
        }
    }

    /**
     * Drives the loadfail overlay. Flag 1 shows the failure view, 2 shows the empty view, and any
     * other value (this class uses 3) hides the whole overlay so the list shows through.
     */
    public void showLoadResult(int flag) {
        if (1 == flag) {
            loadFailLayout.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.VISIBLE);
            llLoadNull.setVisibility(View.GONE);
        } else if (2 == flag) {
            loadFailLayout.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.GONE);
            llLoadNull.setVisibility(View.VISIBLE);
        } else {
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the tab bar and the filter row and routes their clicks to onClick; the back image gets
     * its own listener that calls finish. It must run before refreshUI, which recolours these text
     * views.
     */
    private void initViews() {
        tvAllGoods = (TextView) findViewById(R.id.tv_all_goods);
        llAllGoods = (LinearLayout) findViewById(R.id.ll_all_goods);
        tvPromoGoods = (TextView) findViewById(R.id.tv_cuxiao_goods);
        llPromoGoods = (LinearLayout) findViewById(R.id.ll_cuxiao_goods);
        tvShopGoods = (TextView) findViewById(R.id.tv_wangdian_goods);
        llShopGoods = (LinearLayout) findViewById(R.id.ll_wangdian_goods);
        tvQuickGoods = (TextView) findViewById(R.id.tv_quick_goods);
        llQuickGoods = (LinearLayout) findViewById(R.id.ll_quick_goods);
        tvSourceGoods = (TextView) findViewById(R.id.tv_data_source_goods);
        llSourceGoods = (LinearLayout) findViewById(R.id.ll_data_source_goods);
        tvFilter = (TextView) findViewById(R.id.tv_sjx);
        rlFilter = (RelativeLayout) findViewById(R.id.rl_sjx);

        rlFilter.setOnClickListener(this);
        llAllGoods.setOnClickListener(this);
        llPromoGoods.setOnClickListener(this);
        llShopGoods.setOnClickListener(this);
        llQuickGoods.setOnClickListener(this);
        llSourceGoods.setOnClickListener(this);

        ivReturn = (ImageView) findViewById(R.id.public_ll_return);
        ivReturn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Setup order matters. Views are bound first. ApiClient, goodsList and the handler are created
     * next, because the adapter built in initLoadViews wraps goodsList and responses are posted to
     * handler. initListeners installs the load listener, which calls reloadData, before
     * callLoadListener is called. pageNo 1 and pageSize 15 therefore make the first request fetch
     * the first 15 rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        initViews();
        ExitApplication.getInstance().addActivity(this);
        goodsRequest = new ApiClient(this);
        goodsList = new ArrayList<GoodsListNewBean>();
        handler = new GoodsHandler(GoodsActivity.this);
        pageNo = 1;
        pageSize = 15;
        initLoadViews();
        initListeners();
        // Starts the first page request through the load listener; reloadData sends it with code
        // 1, so MSG_LOAD_OK appends it when page_no is 1.
        goodsListView.callLoadListener();
        goodsLoader = new LogoutUtils(this);
        initFilterPopup();
        // Highlights the tab for the initial mode, 1.
        this.refreshUI();
        // Registered last and unregistered in onDestroy. Only while registered can onEvent trigger
        // a refresh.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the status overlay, the search bar and the list, and attaches GoodsListAdapter over
     * goodsList, so goodsList must exist before this runs.
     */
    private void initLoadViews() {
        loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        llLoadNull = (LinearLayout) findViewById(R.id.ll_load_null);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        reloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isFastClick keeps repeated taps from starting several loads. Clearing the rows
                // and resetting pageNo to 1 restarts paging, so the next MSG_LOAD_OK is accepted
                // only if it reports page_no 1.
                if (!CommonUtils.isFastClick()) {
                    if (goodsListView != null) {
                        goodsList.clear();
                        goodsAdapter.notifyDataSetChanged();
                        pageNo = 1;
                        goodsListView.callLoadListener();
                    }
                }
            }
        });
        ivLoadFailNoNet = (ImageView) findViewById(R.id.loadfail_nonet);
        ivLoadFailNoText = (ImageView) findViewById(R.id.loadfail_notext);

        ivScan = (ImageView) findViewById(R.id.iv_scan);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        etSearch = (EditText) findViewById(R.id.et_search);
        goodsListView = (AutoListView) findViewById(R.id.lv_goods);
        goodsListView.setDivider(null);
        goodsAdapter = new GoodsListAdapter(goodsList, GoodsActivity.this);
        goodsListView.setAdapter(goodsAdapter);
        TokenUtils.restoreUserToken(this);
    }

    /**
     * Wires search, item clicks, long-press delete and the list's refresh and load callbacks. It
     * uses ivScan, etSearch and goodsListView, so initLoadViews must run first.
     */
    private void initListeners() {
        ivScan.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action starts a query. Returning false lets the editor
                // go on with its default handling of that action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showProgressDialog("", "正在搜索...");
                    queryGoodsData();
                }
                return false;
            }

        });

        goodsListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("position", "position: " + position);
                // position 0 is the list header
                if (position >= 1 && position < goodsList.size() + 1) {
                    // Position minus one is the row index, and positions past the last row fail
                    // the check above and open nothing. The detail screen receives the row's
                    // stores_goods_id.
                    Intent intent = new Intent(GoodsActivity.this, GoodDetailsNewActivity.class);
                    intent.putExtra("item_store_id", goodsList.get(position - 1).getStores_goods_id());
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
            }
        });

        goodsListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
                // Uses the same header offset as the click handler. Returning true consumes the
                // long press, so the item click does not also fire.
                if (position >= 1 && position < goodsList.size() + 1) {
                    showConfirmDialog("删除商品", "确定删除" + "\"" + goodsList.get(position - 1).getGoods_name() + "\"" + "?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete runs on a background thread with the row index
                                    // taken at this moment. The progress dialog stays open until
                                    // GoodsHandler receives MSG_DELETE_OK or MSG_DELETE_FAIL.
                                    showProgressDialog("", "正在删除" + goodsList.get(position - 1).getGoods_name());
                                    new DeleteGoodsThread(position - 1).start();
                                }
                            });
                }
                return true;
            }
        });
        goodsListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 under the current mode and search text.
                refreshData();
            }
        });
        goodsListView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // Reaching the end of the list requests page pageNo, the page after the last one
                // accepted.
                reloadData();
            }
        });
    }

    /**
     * Requests page pageNo with code 1, so the result is appended. Mode 1 sends no flag, modes 2,
     * 3 and 4 each put "Y" in a different one of the three flag slots, and mode 5 leaves those
     * null and sends a source string chosen by subMode. For example, mode 3 on page 2 with the
     * search text " tea " sends (1, "2", "15", "tea", null, "Y", null, null).
     */
    public void reloadData() {
        if (mode == 1) {
            goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                    null);
        } else if (mode == 2) {
            goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), "Y", null, null, null);
        } else if (mode == 3) {
            goodsRequest
                    .queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, "Y", null, null);
        } else if (mode == 4) {
            goodsRequest
                    .queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, "Y", null);
        } else if (mode == 5) {
            if (subMode == 1) {
                goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "woyaopi");
            } else if (subMode == 2) {
                goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huiyiding");
            } else if (subMode == 3) {
                goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "zidingyi");
            } else if (subMode == 4) {
                goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "lingleme");
            } else if (subMode == 5) {
                goodsRequest.queryGoodsList(1, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huopintuan");
            }
        }
    }

    /**
     * Uses the same argument mapping as reloadData, but with code 3 and pageNo reset to 1, so the
     * results replace the rows. finishLoad first stops any load-more indicator that is showing.
     * The editor listener opens the progress dialog before calling this.
     */
    public void queryGoodsData() {
        // 搜索
        goodsListView.finishLoad();
        pageNo = 1;
        if (mode == 1) {
            goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                    null);
        } else if (mode == 2) {
            goodsRequest
                    .queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), "Y", null, null, null);
        } else if (mode == 3) {
            goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, "Y", null, null);
        } else if (mode == 4) {
            goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, "Y", null);
        } else if (mode == 5) {
            if (subMode == 1) {
                goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "woyaopi");
            } else if (subMode == 2) {
                goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huiyiding");
            } else if (subMode == 3) {
                goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "zidingyi");
            } else if (subMode == 4) {
                goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "lingleme");
            } else if (subMode == 5) {
                goodsRequest.queryGoodsList(3, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huopintuan");
            }
        }
    }

    /**
     * Uses the same argument mapping with code 2. It opens a progress dialog, resets pageNo to 1
     * and fetches page 1. MSG_REFRESH_OK then replaces the rows and raises pageNo to 2, so the
     * next load-more asks for page 2.
     */
    public void refreshData() {
        Log.v("GoodsActivity", "refreshData");
        showProgressDialog("", "正在刷新商品数据...");
        pageNo = 1;
        if (mode == 1) {
            goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                    null);
        } else if (mode == 2) {
            goodsRequest
                    .queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), "Y", null, null, null);
        } else if (mode == 3) {
            goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, "Y", null, null);
        } else if (mode == 4) {
            goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, "Y", null);
        } else if (mode == 5) {
            if (subMode == 1) {
                goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "woyaopi");
            } else if (subMode == 2) {
                goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huiyiding");
            } else if (subMode == 3) {
                goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "zidingyi");
            } else if (subMode == 4) {
                goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "lingleme");
            } else if (subMode == 5) {
                goodsRequest.queryGoodsList(2, pageNo + "", pageSize + "", etSearch.getText().toString().trim(), null, null, null,
                        "huopintuan");
            }
        }
    }

    /**
     * The four fixed tabs switch and refresh only when a different tab is tapped.
     * ll_data_source_goods refreshes every time, even when mode is already 5. rl_sjx switches to
     * mode 5 but only opens the popup, leaving the request to whichever option is chosen there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retreat:
                finish();
                break;
            case R.id.iv_add:
                Log.v("GoodsActivity", "add");
                startActivityForResult(new Intent(this, AddGoodNewActivity.class), REQUEST_ADD);
                break;
            case R.id.iv_scan:
                Log.v("GoodsActivity", "iv_scan");
                startActivityForResult(new Intent(this, GoodsCaptureActivity.class), REQUEST_SCAN);
                break;
            case R.id.ll_all_goods:
                if (mode != 1) {
                    // refreshUI runs before refreshData, so the highlighted tab already matches
                    // the mode while the request is in flight.
                    mode = 1;
                    refreshUI();
                    refreshData();
                }
                break;
            case R.id.ll_cuxiao_goods:
                if (mode != 2) {
                    mode = 2;
                    refreshUI();
                    refreshData();
                }
                break;
            case R.id.ll_wangdian_goods:
                if (mode != 3) {
                    mode = 3;
                    refreshUI();
                    refreshData();
                }
                break;
            case R.id.ll_quick_goods:
                if (mode != 4) {
                    mode = 4;
                    refreshUI();
                    refreshData();
                }
                break;
            case R.id.ll_data_source_goods:
                mode = 5;
                refreshUI();
                refreshData();
                break;
            case R.id.rl_sjx:
                mode = 5;
                refreshUI();
                // The popup opens below tvFilter. updateFilterColors marks the current subMode, so
                // reopening the popup shows the last choice.
                filterPopup.showAsDropDown(tvFilter);
                updateFilterColors();
                break;
            default:
                break;
        }
    }

    /**
     * Colours the option matching subMode #f46534 and the other four #333333. The filterPopup
     * check keeps it from touching option views before initFilterPopup has bound them.
     */
    private void updateFilterColors() {
        if (filterPopup != null) {
            if (subMode == 1) {
                tvOptionYaopi.setTextColor(Color.parseColor("#f46534"));
                tvOptionHuiyi.setTextColor(Color.parseColor("#333333"));
                tvOptionCustom.setTextColor(Color.parseColor("#333333"));
                tvOptionLingle.setTextColor(Color.parseColor("#333333"));
                tvOptionHuopin.setTextColor(Color.parseColor("#333333"));
            } else if (subMode == 2) {
                tvOptionYaopi.setTextColor(Color.parseColor("#333333"));
                tvOptionHuiyi.setTextColor(Color.parseColor("#f46534"));
                tvOptionCustom.setTextColor(Color.parseColor("#333333"));
                tvOptionLingle.setTextColor(Color.parseColor("#333333"));
                tvOptionHuopin.setTextColor(Color.parseColor("#333333"));
            } else if (subMode == 3) {
                tvOptionYaopi.setTextColor(Color.parseColor("#333333"));
                tvOptionHuiyi.setTextColor(Color.parseColor("#333333"));
                tvOptionCustom.setTextColor(Color.parseColor("#f46534"));
                tvOptionLingle.setTextColor(Color.parseColor("#333333"));
                tvOptionHuopin.setTextColor(Color.parseColor("#333333"));
            } else if (subMode == 4) {
                tvOptionYaopi.setTextColor(Color.parseColor("#333333"));
                tvOptionHuiyi.setTextColor(Color.parseColor("#333333"));
                tvOptionCustom.setTextColor(Color.parseColor("#333333"));
                tvOptionLingle.setTextColor(Color.parseColor("#f46534"));
                tvOptionHuopin.setTextColor(Color.parseColor("#333333"));
            } else if (subMode == 5) {
                tvOptionYaopi.setTextColor(Color.parseColor("#333333"));
                tvOptionHuiyi.setTextColor(Color.parseColor("#333333"));
                tvOptionCustom.setTextColor(Color.parseColor("#333333"));
                tvOptionLingle.setTextColor(Color.parseColor("#333333"));
                tvOptionHuopin.setTextColor(Color.parseColor("#f46534"));
            }
        }
    }

    /**
     * Gives the tab matching mode the colour #f46534 and fake bold, and the other four #666666
     * without bold, so exactly one tab stands out for modes 1 to 5. Any other mode leaves the
     * previous styling in place.
     */
    public void refreshUI() {
        if (mode == 1) {
            tvAllGoods.setTextColor(Color.parseColor("#f46534"));
            tvPromoGoods.setTextColor(Color.parseColor("#666666"));
            tvShopGoods.setTextColor(Color.parseColor("#666666"));
            tvQuickGoods.setTextColor(Color.parseColor("#666666"));
            tvSourceGoods.setTextColor(Color.parseColor("#666666"));

            tvAllGoods.getPaint().setFakeBoldText(true);
            tvPromoGoods.getPaint().setFakeBoldText(false);
            tvShopGoods.getPaint().setFakeBoldText(false);
            tvQuickGoods.getPaint().setFakeBoldText(false);
            tvSourceGoods.getPaint().setFakeBoldText(false);

        } else if (mode == 2) {
            tvAllGoods.setTextColor(Color.parseColor("#666666"));
            tvPromoGoods.setTextColor(Color.parseColor("#f46534"));
            tvShopGoods.setTextColor(Color.parseColor("#666666"));
            tvQuickGoods.setTextColor(Color.parseColor("#666666"));
            tvSourceGoods.setTextColor(Color.parseColor("#666666"));

            tvAllGoods.getPaint().setFakeBoldText(false);
            tvPromoGoods.getPaint().setFakeBoldText(true);
            tvShopGoods.getPaint().setFakeBoldText(false);
            tvQuickGoods.getPaint().setFakeBoldText(false);
            tvSourceGoods.getPaint().setFakeBoldText(false);

        } else if (mode == 3) {
            tvAllGoods.setTextColor(Color.parseColor("#666666"));
            tvPromoGoods.setTextColor(Color.parseColor("#666666"));
            tvShopGoods.setTextColor(Color.parseColor("#f46534"));
            tvQuickGoods.setTextColor(Color.parseColor("#666666"));
            tvSourceGoods.setTextColor(Color.parseColor("#666666"));

            tvAllGoods.getPaint().setFakeBoldText(false);
            tvPromoGoods.getPaint().setFakeBoldText(false);
            tvShopGoods.getPaint().setFakeBoldText(true);
            tvQuickGoods.getPaint().setFakeBoldText(false);
            tvSourceGoods.getPaint().setFakeBoldText(false);

        } else if (mode == 4) {
            tvAllGoods.setTextColor(Color.parseColor("#666666"));
            tvPromoGoods.setTextColor(Color.parseColor("#666666"));
            tvShopGoods.setTextColor(Color.parseColor("#666666"));
            tvQuickGoods.setTextColor(Color.parseColor("#f46534"));
            tvSourceGoods.setTextColor(Color.parseColor("#666666"));

            tvAllGoods.getPaint().setFakeBoldText(false);
            tvPromoGoods.getPaint().setFakeBoldText(false);
            tvShopGoods.getPaint().setFakeBoldText(false);
            tvQuickGoods.getPaint().setFakeBoldText(true);
            tvSourceGoods.getPaint().setFakeBoldText(false);

        } else if (mode == 5) {
            tvAllGoods.setTextColor(Color.parseColor("#666666"));
            tvPromoGoods.setTextColor(Color.parseColor("#666666"));
            tvShopGoods.setTextColor(Color.parseColor("#666666"));
            tvQuickGoods.setTextColor(Color.parseColor("#666666"));
            tvSourceGoods.setTextColor(Color.parseColor("#f46534"));

            tvAllGoods.getPaint().setFakeBoldText(false);
            tvPromoGoods.getPaint().setFakeBoldText(false);
            tvShopGoods.getPaint().setFakeBoldText(false);
            tvQuickGoods.getPaint().setFakeBoldText(false);
            tvSourceGoods.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Applies request outcomes to the list on the main thread. It reaches the activity through a
     * WeakReference and drops the message once that reference has been cleared. Every message
     * first dismisses the progress dialog, so the dialogs opened by refresh, search and delete
     * close whatever the outcome.
     */
    private class GoodsHandler extends Handler {

        private final WeakReference<GoodsActivity> activityRef;

        public GoodsHandler(GoodsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            GoodsActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressDialog();
                List<GoodsListNewBean> list;
                switch (msg.what) {
                    case MSG_LOAD_OK:
                        activity.goodsListView.finishLoad();
                        // Worked case: with pageNo 3, a response for page 3 appends its rows and
                        // makes pageNo 4, while a late response for page 2 changes nothing except
                        // stopping the load indicator.
                        int pageNo = msg.arg1;
                        // ignore pages that arrive out of order
                        if (pageNo == activity.pageNo) {
                            list = (List<GoodsListNewBean>) msg.obj;
                            activity.goodsListView.setResultSize(list.size());
                            activity.goodsList.addAll(list);
                            activity.goodsAdapter.notifyDataSetChanged();
                            activity.pageNo++;
                            // The empty view (flag 2) appears only when the whole list is still
                            // empty after appending, for example when page 1 returned no rows;
                            // otherwise the overlay is hidden.
                            if (activity.goodsList.size() == 0) {
                                showLoadResult(2);
                            } else {
                                showLoadResult(3);
                            }
                        }
                        break;
                    case MSG_REFRESH_OK:
                        Log.v("GoodsActivity", "刷新了图片列表");
                        // Handles both refresh and search results. Rows are replaced rather than
                        // appended, and pageNo moves on from the 1 that refreshData or
                        // queryGoodsData set. The overlay is hidden even when the result is empty.
                        activity.goodsListView.refreshComplete();
                        list = (List<GoodsListNewBean>) msg.obj;
                        activity.goodsListView.setResultSize(list.size());
                        activity.goodsList.clear();
                        activity.goodsList.addAll(list);
                        activity.goodsAdapter.notifyDataSetChanged();
                        activity.pageNo++;
                        if (activity.goodsList.size() >= 0) {
                            showLoadResult(3);
                        }
                        break;
                    case MSG_SEARCH_OK:
                        activity.goodsListView.finishLoad();
                        // 搜索商品数据成功
                        GoodsListNewBean goodsBean = (GoodsListNewBean) msg.obj;
                        // A bean with an empty barcode leaves the list empty; otherwise that bean
                        // becomes the only row.
                        if (!TextUtils.isEmpty(goodsBean.getBarcode())) {
                            activity.goodsListView.setResultSize(0);
                            activity.goodsList.clear();
                            activity.goodsList.add(goodsBean);
                            activity.goodsAdapter.notifyDataSetChanged();
                            activity.goodsListView.setResultSize(0);
                            activity.goodsListView.finishLoad();
                        } else {
                            activity.goodsListView.setResultSize(0);
                            activity.goodsList.clear();
                            activity.goodsAdapter.notifyDataSetChanged();
                            activity.goodsListView.setResultSize(0);
                            activity.goodsListView.finishLoad();
                        }
                        break;
                    case MSG_REFRESH_FAIL:
                        // A failed refresh keeps the existing rows but covers them with the
                        // failure view.
                        activity.goodsListView.refreshComplete();
                        showLoadResult(1);
                        break;
                    case MSG_LOAD_FAIL:
                        // A failed load-more stops the indicator and shows the failure view.
                        // pageNo is not advanced, so the next load asks for the same page again.
                        activity.goodsListView.setResultSize(0);
                        activity.goodsListView.finishLoad();
                        showLoadResult(1);
                        break;
                    case MSG_QUERY_FAIL:
                        // 搜索商品数据失败
                        activity.goodsListView.setResultSize(0);
                        // Unlike a failed refresh, a failed search empties the list before showing
                        // the failure view.
                        activity.goodsList.clear();
                        activity.goodsAdapter.notifyDataSetChanged();
                        activity.goodsListView.setResultSize(0);
                        activity.goodsListView.finishLoad();
                        showLoadResult(1);
                        break;
                    case MSG_DELETE_OK:
                        // 删除商品成功
                        if (msg.arg1 < activity.goodsList.size()) {
                            activity.goodsList.remove(msg.arg1);
                        }
                        if (activity.goodsList.size() > 1) {
                            // With more than one row left, the list scrolls to position 1, the
                            // first row after the header. callRefreshListener then reloads from
                            // the server, so the rows match the server again.
                            activity.goodsListView.setSelection(1);
                        }

                        activity.dismissProgressDialog();
                        activity.goodsListView.callRefreshListener();
                        showLoadResult(3);
                        break;
                    case MSG_DELETE_FAIL:
                        // 删除商品失败
                        activity.dismissProgressDialog();
                        // A failed delete keeps every row and shows the failure view.
                        showLoadResult(1);
                        break;
                    case MSG_RESET:
                        showLoadResult(1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Deletes the goods of one row on a background thread and reports through handler. The form
     * carries params (JSON holding stores_goods_id), service, user_token and sign. A non-succ
     * rsp_code, or any exception from building, posting or reading the response, ends in
     * MSG_DELETE_FAIL.
     */
    public class DeleteGoodsThread extends Thread {

        private int position;

        public DeleteGoodsThread(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Reads goodsList from this thread at the index captured when the delete was
                    // confirmed. The id is the same stores_goods_id field that the detail screen
                    // receives.
                    jsonObject.put("stores_goods_id", goodsList.get(position).getStores_goods_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                paramsList.add(new BasicNameValuePair("params", jsonObject.toString()));
                paramsList.add(new BasicNameValuePair("service", "storesGoods.stores.goodsDelete"));
                paramsList.add(new BasicNameValuePair("user_token", MainActivity.user_token));
                // sign covers the list as built so far, so it is computed after the other three
                // parameters and appended last.
                String sign = HttpRequestUtil.signRequestWithUserCode(paramsList);
                paramsList.add(new BasicNameValuePair("sign", sign));
                JSONObject result = HttpRequestUtil.postForm(paramsList,
                        StoreInfoLoader.serverUrl + "/openapi/goods");
                // Only rsp_code "succ" counts as deleted. The data field is parsed into a
                // GoodsBean and attached, but the handler uses only arg1.
                if (result.getString("rsp_code").equals("succ")) {
                    Gson gson = new Gson();
                    Message msg = Message.obtain();
                    msg.what = MSG_DELETE_OK;
                    msg.obj = gson.fromJson(result.getString("data"), GoodsBean.class);
                    // The handler drops the row from the local list before it reloads from the
                    // server. The index is the one captured when the delete was confirmed.
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_DELETE_FAIL;
                    // The text is attached, but GoodsHandler does not read obj for
                    // MSG_DELETE_FAIL.
                    msg.obj = "删除失败";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any exception, whether from the post or from reading rsp_code or data, takes the
                // same failure path as a rejected delete.
                Message msg = Message.obtain();
                msg.what = MSG_DELETE_FAIL;
                msg.obj = "删除失败";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * EventBus delivers EventBusBean posts here while the activity is registered. Type 229 asks
     * the list to run its refresh listener, which initListeners set to refreshData, so page 1
     * reloads under the current mode. All other types are ignored.
     */
    public void onEvent(EventBusBean event) {
        if (event.type == 229) {
            goodsListView.callRefreshListener();
        }

    }

}
