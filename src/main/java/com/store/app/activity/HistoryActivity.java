/*
 * Paged history list backed by an AutoListView. Pull-to-refresh calls loadShopperHistory with ajax
 * id 2 and page 1. Load-more calls it with id 1 and currentPage, and both calls pass page size 15,
 * as strings. onExecuteSuccess parses the "list" array into HistoryBean objects and reads
 * "page.page_no", then sends both to the handler. The handler updates historyList and the adapter
 * on the main thread and advances currentPage. onCreate starts the first load through
 * callLoadListener after the adapter and listeners are in place.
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
import com.store.app.adapter.HistoryAdapter2;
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
 * @关联功能： 历史记录
 */
public class HistoryActivity extends BaseActivity implements RequestCallback {

    /**
     * Values of Message.what that select the cases in handleMessage.
     */
    private static final int MSG_LOAD_COMPLETE = 0;
    private static final int MSG_LOAD_FAIL = 1;
    private static final int MSG_REFRESH_SUCCESS = 2;
    private static final int MSG_REFRESH_FAIL = 3;
    
    private static final int MSG_HIDE_FOOTER = 6;
	private static final int MSG_TOAST = 7;

    private ApiClient presenter;
    private ImageView backButton;
    private TextView titleText;
    private AutoListView listView;

    /**
     * Given to HistoryAdapter2 in initViews; a load appends to it, while a refresh clears it and
     * refills it.
     */
    private List<HistoryBean> historyList;
    private HistoryAdapter2 historyAdapter;

    /** 显示第几页 */
    private int currentPage;
    /** 每页记录大小 */
    private int pageSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initData();
        initViews();
        bindListeners();
        // Calls onLoad, so the first request is load id 1 for page 1.
        listView.callLoadListener();
    }

    /**
     * currentPage is the next page to request: it starts at 1 and advances only after a handled
     * load or refresh response.
     */
    private void initData() {
        historyList = new ArrayList<HistoryBean>();
        currentPage = 1;
        pageSize = 15;
        presenter = new ApiClient(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleText = (TextView) findViewById(R.id.tvTitle);
        listView = (AutoListView) findViewById(R.id.lv_message);
        titleText.setText("历史记录");
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        historyAdapter = new HistoryAdapter2(historyList,this);
        listView.setAdapter(historyAdapter);
        Log.v("dev", "initView onLoad");
    }

    private void bindListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts at page 1. Its handled response raises currentPage to 2, so the
                // next load-more asks for page 2.
                currentPage = 1;
                presenter.loadShopperHistory(2, "" + currentPage, "" + pageSize);

            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                Log.v("dev", " onLoad");
                // The page is not advanced here; it advances only when the handler accepts the
                // response whose page_no matches.
                presenter.loadShopperHistory(1, "" + currentPage, "" + pageSize);

            }
        });
    }

    @Override
    public void onAfinalFail() {
    	// A network failure ends both the load and refresh indicators, since either request could
    	// be pending.
    	ToastUtils.showToast(this, "请检查本地网络");
        if(listView != null){
        	listView.finishLoad();
        	listView.refreshComplete();
        }
    }

    @Override
    public void onExecuteSuccess(int ajaxId, String result, String msg) {
        if (ajaxId == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.v("dev", "data1:" + jsonObject.toString());
                Gson gson = new Gson();
                JSONArray array = jsonObject.getJSONArray("list");
                List<HistoryBean> list = new ArrayList<HistoryBean>();
                for (int i = 0; i < array.length(); i++) {
                    HistoryBean bean = gson.fromJson(array.getJSONObject(i).toString(), HistoryBean.class);
                    list.add(bean);
                }
                Message msg1 = Message.obtain();
                msg1.what = MSG_LOAD_COMPLETE;
                // The page number the server echoes travels in arg1, so the handler can drop a
                // response for a page other than the one expected.
                msg1.arg1 = jsonObject.getJSONObject("page").getInt("page_no");
                msg1.obj = list;
                handler.sendMessage(msg1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(ajaxId == 2) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Gson gson = new Gson();
                JSONArray array = jsonObject.getJSONArray("list");
                List<HistoryBean> list = new ArrayList<HistoryBean>();
                for (int i = 0; i < array.length(); i++) {
                    HistoryBean bean = gson.fromJson(array.getJSONObject(i).toString(), HistoryBean.class);
                    list.add(bean);
                }
                Message msg2 = Message.obtain();
                msg2.what = MSG_REFRESH_SUCCESS;
                msg2.arg1 = jsonObject.getJSONObject("page").getInt("page_no");
                msg2.obj = list;
                handler.sendMessage(msg2);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onExecuteFail(int ajaxId, String result) {
        // Only the indicator for the failed request is stopped, and currentPage is unchanged, so
        // the next load retries the same page.
        if (ajaxId == 1)
            listView.finishLoad();
        else if (ajaxId == 2)
            listView.refreshComplete();
    }

    /**
     * Created during field initialisation on the main thread and bound to its looper, so list and
     * adapter changes happen on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            // 加载完成
            case MSG_LOAD_COMPLETE:
                Log.v("dev", "onLoadComplete");
                listView.finishLoad();
                // 返回的页码与当前页码一致时才有效
                if (msg.arg1 == currentPage) {
                    List<HistoryBean> result = (List<HistoryBean>) msg.obj;
                    Log.v("dev", "result:" + result.size());
                    listView.setResultSize(result.size());
                    historyList.addAll(result);
                    historyAdapter.notifyDataSetChanged();
                    currentPage++;
                    if (historyList.size() == 0) {
                    }
                }
                break;

            case MSG_LOAD_FAIL:
                listView.setResultSize(0);
                listView.finishLoad();
                Toast.makeText(HistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;

            // Unlike a load, this case does not compare page_no; it replaces the whole list and
            // advances currentPage from 1 to 2.
            case MSG_REFRESH_SUCCESS:
                listView.finishLoad();
                listView.refreshComplete();
                List<HistoryBean> result = (List<HistoryBean>) msg.obj;
                listView.setResultSize(result.size());
                historyList.clear();
                historyList.addAll(result);
                historyAdapter.notifyDataSetChanged();
                currentPage++;
                break;

            case MSG_REFRESH_FAIL:
                listView.refreshComplete();
                Toast.makeText(HistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;

            case MSG_HIDE_FOOTER:
               // Starts a refresh through the list view's refresh listener, which resets to page
               // 1.
               listView.callRefreshListener();
                break;
            case MSG_TOAST:
                Toast.makeText(HistoryActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };
}
