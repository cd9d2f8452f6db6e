/*
 * Shows the store's exchange-history records in a paged AutoListView. Pull-to-refresh and
 * load-more listeners ask ApiClient for a page. The reply comes back through the RequestCallback
 * methods, which parse its JSON "list" into HistoryBean objects with Gson and post them to the
 * handler. The handler then updates the shared historyList and the adapter and advances pageIndex.
 * Requests with code 1 are page loads that append rows; code 2 is a refresh that replaces them.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.HistoryAdapter;
import com.store.app.bean.HistoryBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换券历史页
 */
public class CoupleExchangeHistoryActivity extends BaseActivity implements RequestCallback {

    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_FAILURE = 1;
    private static final int MSG_REFRESH_SUCCESS = 2;
    private static final int MSG_REFRESH_FAILURE = 3;
    private static final int MSG_STOP_LOADING = 6;
    private static final int MSG_TOAST = 7;
    private ImageView returnButton;
    private TextView titleView;
    private AutoListView listView;
    private HistoryAdapter adapter;
    /**
     * Next page number to request. Refresh resets it to 1, and the handler increments it after
     * each page it applies.
     */
    private int pageIndex;
    private int pageSize;
    private List<HistoryBean> historyList;
    private ApiClient requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initData();
        initView();
        initListeners();
        // Requests the first page through the load listener, so initListeners must run before this
        // line.
        listView.callLoadListener();
    }

    private void initData() {
        historyList = new ArrayList<HistoryBean>();
        pageIndex = 1;
        pageSize = 15;
        requester = new ApiClient(this);

    }

    private void initView() {
        returnButton = (ImageView) findViewById(R.id.public_ll_return);
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (AutoListView) findViewById(R.id.lv_message);
        titleView.setText("历史记录");
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoupleExchangeHistoryActivity.this.finish();
            }
        });

        // The adapter wraps historyList itself, so the handler changes that list in place and then
        // notifies the adapter rather than replacing it.
        adapter = new HistoryAdapter(historyList, this);
        listView.setAdapter(adapter);
        Log.v("zyl", "initView onLoad");
    }

    private void initListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. The rows are cleared only when the refresh reply
                // arrives, so the old list stays visible in the meantime.
                pageIndex = 1;
                requester.loadExchangeHistory(MSG_REFRESH_SUCCESS, "" + pageIndex, "" + pageSize);

            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                Log.v("zyl", " onLoad");
                // Page loads use request code 1, which onExecuteSuccess routes to
                // MSG_LOAD_SUCCESS. Refresh uses code 2, the same value as MSG_REFRESH_SUCCESS.
                requester.loadExchangeHistory(1, "" + pageIndex, "" + pageSize);

            }
        });

    }

    /**
     * Constructed with the activity on the main thread, so its messages run there and the list and
     * adapter are changed only from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    Log.v("zyl", "onLoadComplete");
                    listView.finishLoad();
                    // arg1 carries the server's page_no, and rows are appended only when it equals
                    // the page expected next. Example: with pageIndex 3, a reply for page 3 is
                    // appended and pageIndex becomes 4. A second reply for page 3 then only
                    // triggers finishLoad.
                    if (msg.arg1 == pageIndex) {
                        List<HistoryBean> result = (List<HistoryBean>) msg.obj;
                        Log.v("zyl", "result:" + result.size());
                        listView.setResultSize(result.size());
                        historyList.addAll(result);
                        adapter.notifyDataSetChanged();
                        pageIndex++;
                        if (historyList.size() == 0) {
                        }
                    }
                    break;
                case MSG_LOAD_FAILURE:
                    listView.setResultSize(0);
                    listView.finishLoad();
                    Toast.makeText(CoupleExchangeHistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_SUCCESS:
                    listView.finishLoad();
                    listView.refreshComplete();
                    List<HistoryBean> result = (List<HistoryBean>) msg.obj;
                    listView.setResultSize(result.size());
                    // A refresh reply is not checked against pageIndex. It replaces the whole list
                    // and sets pageIndex to 2, so the next load asks for the page after the first.
                    historyList.clear();
                    historyList.addAll(result);
                    adapter.notifyDataSetChanged();
                    pageIndex++;
                    break;
                case MSG_REFRESH_FAILURE:
                    listView.refreshComplete();
                    Toast.makeText(CoupleExchangeHistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_STOP_LOADING:
                    // Turns this message into a refresh by invoking the refresh listener.
                    listView.callRefreshListener();
                    break;
                case MSG_TOAST:
                    Toast.makeText(CoupleExchangeHistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onAfinalFail() {
        ToastUtils.showToast(this, "请检查本地网络");
        if (listView != null) {
            listView.refreshComplete();
        }
    }

    @Override
    public void onExecuteSuccess(int request_code, String data, String extra) {
        // Both branches parse the same shape: a "list" array of records and a "page" object whose
        // page_no goes into arg1 for the handler's page check.
        if (request_code == 1) {
            try {
                JSONObject object = new JSONObject(data);
                Log.v("zyl", "data1:" + object.toString());
                Gson gson = new Gson();
                JSONArray jsonArray = object.getJSONArray("list");
                List<HistoryBean> list = new ArrayList<>();
                HistoryBean category;
                for (int i = 0; i < jsonArray.length(); i++) {
                    category = gson.fromJson(jsonArray.getJSONObject(i).toString(), HistoryBean.class);
                    list.add(category);
                }
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_SUCCESS;
                // This local pageIndex shadows the field. It holds the server's page number, not
                // the page the activity expects next.
                int pageIndex = object.getJSONObject("page").getInt("page_no");
                msg.arg1 = pageIndex;
                msg.obj = list;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == 2) {
            try {
                JSONObject object = new JSONObject(data);
                Gson gson = new Gson();
                JSONArray jsonArray = object.getJSONArray("list");
                List<HistoryBean> list = new ArrayList<>();
                HistoryBean category;
                for (int i = 0; i < jsonArray.length(); i++) {
                    category = gson.fromJson(jsonArray.getJSONObject(i).toString(), HistoryBean.class);
                    list.add(category);
                }
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_SUCCESS;
                int pageIndex = object.getJSONObject("page").getInt("page_no");
                msg.arg1 = pageIndex;
                msg.obj = list;
                handler.sendMessage(msg);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onExecuteFail(int request_code, String error_msg) {
    }
}
