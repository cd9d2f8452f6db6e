/*
 * Shows one paged list of tasks, filtered by the status string from the fragment arguments, and
 * opens a detail screen when a row is tapped. The first load, each next-page load and
 * pull-to-refresh all call ApiClient.getTaskList: tag 1 asks for the next page and tag 2 refreshes
 * from page 1. Replies come back through the RequestCallback methods. onExecuteSuccess parses the
 * JSON list and page number into a Message for the handler, which updates taskList, the adapter
 * and the page counter. EventBus events of type 224 or 225 rerun the refresh when they match the
 * fragment's status.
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
import com.store.app.activity.OtherTaskDetailsActivity;
import com.store.app.activity.WillSubmitTaskDetailsActivity;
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

public class Task2Fragment extends Fragment implements RequestCallback {
    /**
     * Codes read by the handler's switch; onExecuteSuccess sends the first four of them.
     */
    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_FAIL = 1;
    private static final int MSG_REFRESH_SUCCESS = 2;
    private static final int MSG_REFRESH_FAIL = 3;
    private static final int MSG_STOP_LOAD = 6;
    private static final int MSG_SHOW_TOAST = 7;
    private static final int MSG_RESERVED = 8;

    private View rootView;
    private AutoListView listView;
    /**
     * Backing list shared with taskAdapter, which is built on this same instance, so it is only
     * changed in place and never reassigned after onCreateView.
     */
    private List<TaskListBean> taskList;
    private TaskListAdapter taskAdapter;
    private RelativeLayout failLayout;
    private LinearLayout nullLayout;
    private TextView failText;

    /**
     * currentPage is the next page the load path will request; it starts at 1 and advances only
     * when a reply's page_no matches it. pageSize stays 15 and is sent as a string.
     */
    private int currentPage, pageSize;
    private ApiClient requestHelper;
    /**
     * Filter sent with every request and used to choose the detail screen; the fragment must be
     * created with a "status" argument.
     */
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, container, false);
        taskList = new ArrayList<>();
        status = getArguments().getString("status");
        currentPage = 1;
        pageSize = 15;

        // initViews has to run first because the listeners set up next use the listView and
        // requestHelper it creates.
        initViews();
        initListeners();
        // Runs the load path once so page 1 is requested as soon as the view opens.
        listView.callLoadListener();

        // Paired with the unregister in onDestroyView so events stop arriving once the views are
        // gone.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Only type 224 on the "submitted" list and type 225 on the "audited" list cause a reload;
     * other pairs are ignored. The reload hides the failure and empty layouts, resets to page 1
     * and uses tag 2, so the reply replaces the list through the refresh branch.
     */
    public void onEvent(EventBusBean event) {
        Log.v("applog", "收到信号要去刷新页面");
        if (event.type == 224) {
            if (status.equals("submitted")) {
                failLayout.setVisibility(View.GONE);
                nullLayout.setVisibility(View.GONE);
                currentPage = 1;
                requestHelper.getTaskList(2, currentPage + "", pageSize + "", status);
            }
        } else if (event.type == 225) {
            if (status.equals("audited")) {

                failLayout.setVisibility(View.GONE);
                nullLayout.setVisibility(View.GONE);
                currentPage = 1;
                requestHelper.getTaskList(2, currentPage + "", pageSize + "", status);
            }
        }
    }


    private void initViews() {
        requestHelper = new ApiClient(this, getActivity());

        listView = (AutoListView) rootView.findViewById(R.id.lv_task);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Row positions run one ahead of taskList, so position p shows taskList[p-1]; with
               // 3 tasks, positions 1 to 3 map to indices 0 to 2, while positions 0 and 4 fail the
               // check and do nothing.
               if (position<=taskList.size()&&position>0) {
                    // Submitted tasks open WillSubmitTaskDetailsActivity, any other non-null
                    // status opens OtherTaskDetailsActivity; both receive the row's processing_id.
                    if (status != null) {
                        if (status.equals("submitted")) {
                            Intent intent = new Intent(getActivity(), WillSubmitTaskDetailsActivity.class);
                            intent.putExtra("processing_id", taskList.get(position-1).getProcessing_id());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), OtherTaskDetailsActivity.class);
                            intent.putExtra("processing_id", taskList.get(position-1).getProcessing_id());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The adapter reads taskList itself, so the handler's addAll or clear followed by
        // notifyDataSetChanged is enough to redraw.
        taskAdapter = new TaskListAdapter(getActivity(), taskList);
        listView.setAdapter(taskAdapter);

        failLayout = (RelativeLayout) rootView.findViewById(R.id.loadfail);//加载失败布局
        nullLayout = (LinearLayout) rootView.findViewById(R.id.ll_load_null);//无数据布局
        failText = (TextView) rootView.findViewById(R.id.loadfail_tv);
        failText.setText("暂无任务");

    }

    private void initListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1; the reply's page_no then sets currentPage
                // in MSG_REFRESH_SUCCESS.
                currentPage = 1;
                requestHelper.getTaskList(2, currentPage + "", pageSize + "", status);
            }
        });

        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The load asks for currentPage without changing it; the counter moves only when
                // the matching reply arrives, so repeated loads before a reply ask for the same
                // page.
                requestHelper.getTaskList(1, currentPage + "", pageSize + "", status);
            }
        });
    }

    @Override
    public void onAfinalFail() {
        if (getActivity() != null) {
            ToastUtils.showToast(getActivity(), "请检查本地网络！");
        }
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }

    }

    @Override
    public void onExecuteSuccess(int status, String data, String second_data) {
        if (status == 1) {
            try {
                JSONObject json = new JSONObject(data);
                Log.v("applog", "data1:" + this.status + "eeeeeee" + json.toString());
                Gson gson = new Gson();
                JSONArray jsonArray = json.getJSONArray("list");
                List<TaskListBean> tasks = new ArrayList<TaskListBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is turned back into JSON text and mapped onto
                    // TaskListBean by Gson field names.
                    TaskListBean task = gson.fromJson(jsonArray.getJSONObject(i).toString(), TaskListBean.class);
                    tasks.add(task);
                }
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_SUCCESS;
                JSONObject page = json.getJSONObject("page");
                // arg1 carries the server's page_no so the handler can compare it with
                // currentPage.
                msg.arg1 = page.getInt("page_no");
                msg.obj = tasks;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_LOAD_FAIL, "加载失败").sendToTarget();
            }
        } else if (status == 2) {
            try {
                JSONObject json = new JSONObject(data);
                Gson gson = new Gson();
                JSONArray jsonArray = json.getJSONArray("list");
                List<TaskListBean> tasks = new ArrayList<TaskListBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    TaskListBean task = gson.fromJson(jsonArray.getJSONObject(i).toString(), TaskListBean.class);
                    tasks.add(task);
                }
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_SUCCESS;
                JSONObject page = json.getJSONObject("page");
                msg.arg1 = page.getInt("page_no");
                Log.v("applog", "订单数据：" + json.getString("list"));
                msg.obj = tasks;
                handler.sendMessage(msg);

            } catch (Exception e) {
                handler.obtainMessage(MSG_REFRESH_FAIL, "加载失败").sendToTarget();
            }
        }
    }

    @Override
    public void onExecuteFail(int status, String errMsg) {
        if (!errMsg.contains("重新登") && getActivity() != null) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment; every change to the list
     * and adapter that follows a reply happens in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOAD_SUCCESS:
                    Log.v("applog", "onLoadComplete");
                    listView.finishLoad();
                    // Appends only the expected page: with currentPage 2, a reply with page_no 2
                    // is added and currentPage becomes 3, while a late page 1 reply after a
                    // refresh is dropped, though loading was still ended above.
                    if (msg.arg1 == currentPage) {
                        List<TaskListBean> tasks = (List<TaskListBean>) msg.obj;
                        listView.setResultSize(tasks.size());
                        taskList.addAll(tasks);
                        taskAdapter.notifyDataSetChanged();
                        currentPage++;
                        if (taskList.size() == 0) {
                        }
                    }
                    break;
                case MSG_LOAD_FAIL:
                    // Reports an empty result to the list before ending the load.
                    listView.setResultSize(0);
                    listView.finishLoad();

                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_SUCCESS:
                    // Ends both states, then replaces instead of appending: taskList becomes
                    // exactly the reply and currentPage becomes page_no + 1, for example 2 after
                    // page 1.
                    listView.finishLoad();
                    listView.refreshComplete();
                    List<TaskListBean> tasks = (List<TaskListBean>) msg.obj;
                    listView.setResultSize(tasks.size());
                    taskList.clear();
                    taskList.addAll(tasks);
                    taskAdapter.notifyDataSetChanged();
                    currentPage = msg.arg1 + 1;
                    break;
                case MSG_REFRESH_FAIL:
                    listView.refreshComplete();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_STOP_LOAD:
                    // Starts a refresh through the list's refresh listener, which resets to page
                    // 1.
                    listView.callRefreshListener();
                    break;
                case MSG_SHOW_TOAST:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };
}
