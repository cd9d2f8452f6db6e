/*
 * Shows a paged task list in an AutoListView, with pull-to-refresh and load-more both served by
 * ApiClient.getTaskList. Request code 1 means load more and code 2 means refresh. onExecuteSuccess
 * parses the JSON and hands the TaskListBean list plus the server's page number to a Handler,
 * which updates the shared list and the page counter. An EventBusBean of type 224 also starts a
 * refresh, and tapping a row opens NewTaskDetailsActivity for that task.
 */
package com.store.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.R;
import com.store.app.activity.NewTaskDetailsActivity;
import com.store.app.adapter.TaskListAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.TaskListBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task1Fragment extends Fragment implements RequestCallback {
    private View                   mRootView;
    private AutoListView           listView;
    /**
     * The list the adapter renders. Only the handler changes it: a refresh replaces its contents
     * and a load-more appends to it.
     */
    private List<TaskListBean>     orderSellBeans;
    private TaskListAdapter        adapter;
    /**
     * Next page number to request. It starts at 1, refresh paths reset it to 1, and only the
     * handler advances it after a successful reply.
     */
    private int                  page;
    private int                  pageSize;
    private ApiClient            requester;
    private RelativeLayout                    loadFailLayout;
    private LinearLayout           emptyLayout;
    private TextView               mLoadFailText;

    /**
     * Created without a Looper, so it runs on the thread that created the fragment; every list and
     * page update goes through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_MORE_OK:

                    Log.v("storeapp", "onLoadComplete");
                    listView.finishLoad();
                    // Only append when the response belongs to the page currently expected
                    if (msg.arg1 == page) {
                        List<TaskListBean> SellOrders = (List<TaskListBean>) msg.obj;
                        // Passes the number of returned rows to the list view before the rows are
                        // appended.
                        listView.setResultSize(SellOrders.size());
                        orderSellBeans.addAll(SellOrders);
                        adapter.notifyDataSetChanged();
                        // Example: page is 1 and a reply with arg1 1 arrives, so 15 rows are
                        // appended and page becomes 2. A second reply for page 1 then fails the
                        // check and is dropped, although finishLoad has already run.
                        page++;

                        if (orderSellBeans.size() == 0) {
                        }
                    }
                    break;

                case MSG_LOAD_MORE_FAIL:
                    // A failed load reports zero results before ending the load indicator.
                    listView.setResultSize(0);
                    listView.finishLoad();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_OK:
                    // Both indicators are ended because a refresh can overlap a pending load-more.
                    listView.finishLoad();
                    listView.refreshComplete();
                    List<TaskListBean> SellOrders = (List<TaskListBean>) msg.obj;
                    listView.setResultSize(SellOrders.size());
                    orderSellBeans.clear();
                    orderSellBeans.addAll(SellOrders);
                    adapter.notifyDataSetChanged();
                    // Example: the server reports page_no 1, so the next load-more asks for page
                    // 2, whatever page held before.
                    page = msg.arg1 + 1;
                    break;

                case MSG_REFRESH_FAIL:
                    listView.refreshComplete();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_NO_MORE:
                    listView.callRefreshListener();
                    break;
                case MSG_TOAST:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private static final int MSG_LOAD_MORE_OK = 0;
    private static final int MSG_LOAD_MORE_FAIL = 1;
    private static final int MSG_REFRESH_OK = 2;
    private static final int MSG_REFRESH_FAIL = 3;
    private static final int MSG_NO_MORE = 6;
    private static final int MSG_TOAST = 7;
    private static final int MSG_EXTRA = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task, container, false);
        orderSellBeans = new ArrayList<TaskListBean>();
        // Set before initListeners so the refresh and load callbacks read valid values.
        page = 1;
        pageSize = 15;
        initViews();
        initListeners();
        // Called after initListeners so the load listener is already attached when the list starts
        // the first fetch.
        listView.callLoadListener();

        // Registered once per view and unregistered in onDestroyView, so each view creation pairs
        // with one teardown.
        EventBus.getDefault().register(this);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接受广播来更新界面
     */
    public void onEvent(EventBusBean busBean) {

        // Type 224 hides the fail and empty layouts, resets page to 1 and sends a refresh request,
        // code 2.
        if (busBean.type == 224) {

            loadFailLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            page = 1;
            requester.getTaskList(2, "" + page, "" + pageSize);
        }


    }

    private void initViews() {
        requester = new ApiClient(this, getActivity());
        listView = (AutoListView) mRootView.findViewById(R.id.lv_task);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a task row: position i maps to index i - 1, so valid positions
                // are 1 to size. With 3 tasks, i = 3 opens index 2 and i = 4 is ignored.
                if(i<=orderSellBeans.size()&&i>0){
                    Intent intent =new Intent(getActivity(), NewTaskDetailsActivity.class);
                    intent.putExtra("task_id",orderSellBeans.get(i-1).getTask_id());
                    intent.putExtra("processing_id",orderSellBeans.get(i-1).getProcessing_id());
                    startActivity(intent);
                }
            }
        });
        adapter = new TaskListAdapter(getActivity(), orderSellBeans);
        listView.setAdapter(adapter);
        loadFailLayout = (RelativeLayout) mRootView.findViewById(R.id.loadfail);
        emptyLayout = (LinearLayout) mRootView.findViewById(R.id.ll_load_null);
        mLoadFailText = (TextView) mRootView.findViewById(R.id.loadfail_tv);
        mLoadFailText.setText("暂无任务");
    }

    private void initListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 before the request; the handler then sets page from the
                // server's page_no.
                page = 1;
                requester.getTaskList(2, "" + page, "" + pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Requests the current page without advancing it. Two loads before a reply ask for
                // the same page, and the handler's page check drops the second reply.
                requester.getTaskList(1, "" + page, "" + pageSize);
            }
        });
    }

    @Override
    public void onAfinalFail() {
        if (getActivity() != null)
            ToastUtils.showToast(getActivity(), "请检查本地网络！");

        // Ends the refresh and load-more indicators. The view may not exist yet when a network
        // failure arrives.
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }

    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String msg) {

        if (requestCode == 1) {
            try {
                JSONObject data = new JSONObject(result);
                Log.v("storeapp","data1:"+data.toString());
                Gson gson = new Gson();
                JSONArray taskArray = data.getJSONArray("list");
                List<TaskListBean> taskListBeanList = new ArrayList<TaskListBean>();
                for (int i = 0; i < taskArray.length(); i++) {
                    JSONObject taskObject = taskArray.getJSONObject(i);
                    // Gson fills TaskListBean from each list object by matching field names.
                    TaskListBean taskListBean =  gson.fromJson(taskObject.toString(), TaskListBean.class);
                    taskListBeanList.add(taskListBean);
                }
                JSONObject page = data.getJSONObject("page");
                int page_no = page.getInt("page_no");
                Message message = Message.obtain();
                message.what = MSG_LOAD_MORE_OK;
                // arg1 carries the server's page_no so the handler can compare it with the page it
                // expects.
                message.arg1=page_no;
                message.obj = taskListBeanList;
                handler.sendMessage(message);
            } catch (Exception E) {
                E.printStackTrace();
                // Any parse failure reaches the handler as a load-more failure with a fixed
                // message.
                handler.obtainMessage(MSG_LOAD_MORE_FAIL, "加载失败").sendToTarget();
            }
        } else if (requestCode == 2) {
            try {
                JSONObject data = new JSONObject(result);
                Gson gson = new Gson();
                JSONArray taskArray = data.getJSONArray("list");
                List<TaskListBean> taskListBeanList = new ArrayList<TaskListBean>();
                for (int i = 0; i < taskArray.length(); i++) {
                    JSONObject taskObject = taskArray.getJSONObject(i);
                    TaskListBean taskListBean =  gson.fromJson(taskObject.toString(), TaskListBean.class);
                    taskListBeanList.add(taskListBean);
                }
                JSONObject page = data.getJSONObject("page");
                int page_no = page.getInt("page_no");
                Message message = Message.obtain();
                message.what = MSG_REFRESH_OK;
                message.arg1=page_no;
                Log.v("storeapp","订单数据："+data.getString("list"));
                message.obj = taskListBeanList;
                handler.sendMessage(message);
            } catch (Exception E) {
                // Parse failures during a refresh end the refresh indicator through the handler
                // and show a fixed message.
                handler.obtainMessage(MSG_REFRESH_FAIL, "加载失败").sendToTarget();
            }
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String error) {
        // Errors asking the user to log in again are not shown here
        if (!error.contains("重新登")) {
            if (getActivity() != null){
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
        // Ends only the indicator that matches the request code: code 1 finishes load-more, code 2
        // finishes refresh.
        if (listView != null) {
            if (requestCode == 1) {
                listView.finishLoad();
            } else if (requestCode == 2) {
                listView.refreshComplete();
            }
        }

    }

}
