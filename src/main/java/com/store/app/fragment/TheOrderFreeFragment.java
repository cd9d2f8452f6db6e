/*
 * Shows a paged list of orders filtered by status, with five tabs that choose the status and an
 * EventBus hook that can switch tab from elsewhere. Each request goes through
 * ApiClient.requestFreeOrders with a request index: 1 appends the next page and 2 replaces the
 * list from a given page. Results return through the RequestCallback methods, are parsed into
 * FreeBean lists and are handed to uiHandler, which updates orderList, pageNo and the adapter.
 * After each successful load, uiHandler restarts a one-second timerTask loop, and each tick passes
 * elapsedSeconds to the adapter's updateCountdowns. pageNo, statusKey and tabCode are shared by
 * the click, event, listener and handler paths, so each tab change resets pageNo to 1 before
 * requesting.
 */
package com.store.app.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.R;
import com.store.app.adapter.FreeOrderAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.FreeBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自由选单 订单主界面 fragment
 */
public class TheOrderFreeFragment extends Fragment implements View.OnClickListener,
        RequestCallback {
    private ImageView loadFailNoNetImage;// 网络异常时的图片
    private ImageView loadFailNoTextImage;// 请求返回为空时的图片
    private TextView loadFailTextView;// 加载失败的提示框
    private AutoListView listView;
    private LinearLayout contentLayout;
    private LinearLayout tipLayout;// 提示
    private TextView tipTextView;// 显示的提示
    /**
     * Built in initViews with this fragment as the callback, so every reply arrives in
     * onExecuteSuccess, onExecuteFail or onAfinalFail.
     */
    private ApiClient orderPresenter;
    /**
     * Owned by this fragment and given to the adapter, so it is changed only in uiHandler and then
     * followed by notifyDataSetChanged.
     */
    private List<FreeBean> orderList;
    private FreeOrderAdapter orderAdapter;

    private TextView processingTab, confirmedTab, closedTab, cancelledTab, allTab;

    /**
     * Next page number to ask for; set to 1 by a tab change or refresh, and moved forward only by
     * uiHandler when a page arrives.
     */
    private int pageNo;
    private int pageSize;
    private View rootView;

    private final int MSG_LOAD_COMPLETE = 0;// 加载后成功
    private final int MSG_LOAD_FAILED = 1;// 加载后失败
    private final int MSG_REFRESH_OK = 2;// 刷新成功
    private final int MSG_REFRESH_FAILED = 3;// 刷新失败
    private final int MSG_LOAD_MORE_DONE = 6;// 触发刷新
    private final int MSG_LOAD_ERROR = 7;// 显示提示
    private final int MSG_EXTRA_8 = 8;
    private final int MSG_CONFIRM_OK = 10;// 确认收货成功
    private final int MSG_CONFIRM_FAILED = 11;// 确认收货失败
    private final int MSG_TICK = 12;// 计时

    /**
     * Seconds counted by MSG_TICK since the last refresh; a refresh sets it back to 0, while
     * appending a page keeps the count going.
     */
    private long elapsedSeconds;// 经过秒数 用于更新列表计时

    /**
     * Status filter sent with every request; the "all" tab sends an empty string.
     */
    private String statusKey = "processing";
    /**
     * Tab code "0" to "4" in the order processing, confirmed, closed, cancelled, all, as read by
     * highlightTab.
     */
    private String tabCode = "0";// 哪个被选中

    private String label;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // orderList and the paging values must be set before initViews, because the adapter is
        // built over orderList there.
        rootView = inflater.inflate(R.layout.fragment_llm_order, container, false);
        orderList = new ArrayList<FreeBean>();
        pageNo = 1;
        pageSize = 15;
        // initViews assigns listView, so it must run before initListeners and callLoadListener,
        // which use it.
        initViews();
        initListeners();
        listView.callLoadListener();

        // The check keeps a recreated view from registering the same instance a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.v("zyl", "TheOrderFreeFragment");
        return rootView;
    }

    /**
     * Runs for any posted EventBusBean; types 201, 227 and 228 pick the processing, confirmed and
     * cancelled filters and issue a refresh (index 2) from page 1, and any other type is ignored.
     */
    public void onEvent(EventBusBean event) {
        // Only this branch leaves the tab colours as they are, since it does not call
        // highlightTab.
        if (event.type == 201) {//未处理
            pageNo = 1;
            tabCode = "0";
            statusKey = "processing";
            orderPresenter.requestFreeOrders(2, pageNo + "", pageSize + "", statusKey);
        } else if (event.type == 227) {//已确认
            pageNo = 1;
            tabCode = "1";
            highlightTab(tabCode);
            statusKey = "confirmed";
            orderPresenter.requestFreeOrders(2, pageNo + "", pageSize + "", statusKey);
        } else if (event.type == 228) {//已取消
            pageNo = 1;
            tabCode = "3";
            highlightTab(tabCode);
            statusKey = "cancelled";
            orderPresenter.requestFreeOrders(2, pageNo + "", pageSize + "", statusKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // timerTask reposts itself every second, so without this removal it would keep running
        // after the fragment is destroyed.
        uiHandler.removeCallbacks(timerTask);
    }

    private void initViews() {
        // Both arguments are passed at once: this fragment as the RequestCallback and the hosting
        // activity.
        orderPresenter = new ApiClient(this, getActivity());
        loadFailNoNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);
        loadFailNoTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);
        loadFailTextView = (TextView) rootView.findViewById(R.id.loadfail_tv);
        listView = (AutoListView) rootView.findViewById(R.id.lv_goods);
        listView.setDivider(null);
        // The adapter gets the same list instance, so later addAll and clear calls on orderList
        // are what it displays.
        orderAdapter = new FreeOrderAdapter(orderList, getActivity(), listView);
        listView.setAdapter(orderAdapter);

        processingTab = (TextView) rootView.findViewById(R.id.tv_task1);
        confirmedTab = (TextView) rootView.findViewById(R.id.tv_task2);
        closedTab = (TextView) rootView.findViewById(R.id.tv_task3);
        cancelledTab = (TextView) rootView.findViewById(R.id.tv_task4);
        allTab = (TextView) rootView.findViewById(R.id.tv_task5);

        processingTab.setOnClickListener(this);
        confirmedTab.setOnClickListener(this);
        closedTab.setOnClickListener(this);
        cancelledTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
    }

    private void initListeners() {
        // Pull-to-refresh restarts at page 1 under the current statusKey; the reply replaces the
        // list.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                orderPresenter.requestFreeOrders(2, pageNo + "", pageSize + ""
                        , statusKey);
            }
        });

        // Load-more asks for pageNo without changing it; pageNo moves forward only when uiHandler
        // accepts the reply.
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                orderPresenter.requestFreeOrders(1, pageNo + "", pageSize + ""
                        , statusKey);
            }
        });
    }

    @Override
    public void onAfinalFail() {
        // getActivity() is null when the fragment is not attached, and the toast needs a context.
        if (getActivity() != null) {
            ToastUtils.showToast(getActivity(), "请检查本地网络！");
        }
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }
    }

    @Override
    public void onExecuteSuccess(int index, String result, String msg) {
        Log.v("zyl", "fragment result:" + result);
        // Index 1 is a load-more reply and index 2 a refresh reply; both parse the same shape: a
        // "doc_url" string holding a JSON map from path id to URL, a "list" array of orders and a
        // "page" object with "page_no".
        if (index == 1) {
            try {
                JSONObject object = new JSONObject(result);
                Log.v("zyl", "data1:" + object.toString());
                Gson gson = new Gson();
                // Maps each path id to its URL; an order's picture is looked up here by the first
                // entry of its own picture-info array.
                Map<String, String> map = CommonUtils.parseJsonToMap(object.getString("doc_url"));
                JSONArray arr = object.getJSONArray("list");
                List<FreeBean> data = new ArrayList<FreeBean>();
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject temp = arr.getJSONObject(i);
                    FreeBean orderInfo = gson.fromJson(temp.toString(), FreeBean.class);
                    // A failure for one order, such as an empty picture array where
                    // getJSONObject(0) throws, is caught here so the order is still added, only
                    // without a picture URL.
                    try {
                        JSONArray temp_arr = new JSONArray(orderInfo.getItem_goods_pic_info());
                        JSONObject obj = temp_arr.getJSONObject(0);
                        String dbObj = obj.getString("path_id");
                        // For example, with picture info [{"path_id":"a1"}] and a map holding a1,
                        // the URL stored under a1 is set; if a1 is missing, the URL becomes ""
                        // rather than null.
                        String url = map.get(dbObj);
                        url = url == null ? "" : url;
                        orderInfo.setGoods_pic_info_url(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.add(orderInfo);
                }
                // Parsed data is handed to uiHandler so the list and adapter change only on the
                // handler's thread. If parsing fails here, a load failure is sent and the list
                // stays as it was.
                Message msg1 = Message.obtain();
                msg1.what = MSG_LOAD_COMPLETE;
                JSONObject obj = object.getJSONObject("page");
                // The server's page number travels in arg1 so uiHandler can compare it with pageNo
                // before appending.
                msg1.arg1 = obj.getInt("page_no");
                Log.v("zyl", "订单数据：" + object.getString("list"));
                msg1.obj = data;
                uiHandler.sendMessage(msg1);
            } catch (Exception e) {
                e.printStackTrace();
                uiHandler.obtainMessage(MSG_LOAD_FAILED, "加载失败").sendToTarget();
            }
        } else if (index == 2) {
            try {
                JSONObject object = new JSONObject(result);
                Log.v("zyl", "data2:" + object.toString());
                Gson gson = new Gson();
                Map<String, String> map = CommonUtils.parseJsonToMap(object.getString("doc_url"));
                JSONArray arr = object.getJSONArray("list");
                List<FreeBean> data = new ArrayList<FreeBean>();
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject temp = arr.getJSONObject(i);
                    FreeBean orderInfo = gson.fromJson(temp.toString(), FreeBean.class);
                    try {
                        JSONArray temp_arr = new JSONArray(orderInfo.getItem_goods_pic_info());
                        JSONObject obj = temp_arr.getJSONObject(0);
                        String dbObj = obj.getString("path_id");
                        String url = map.get(dbObj);
                        url = url == null ? "" : url;
                        orderInfo.setGoods_pic_info_url(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.add(orderInfo);
                }
                Message msg1 = Message.obtain();
                msg1.what = MSG_REFRESH_OK;
                JSONObject obj = object.getJSONObject("page");
                msg1.arg1 = obj.getInt("page_no");
                Log.v("zyl", "订单数据：" + object.getString("list"));
                msg1.obj = data;
                uiHandler.sendMessage(msg1);
            } catch (Exception e) {
                // Any parse error, including a missing "page" or "list", ends the refresh with a
                // toast and keeps the old list.
                uiHandler.obtainMessage(MSG_REFRESH_FAILED, "加载失败").sendToTarget();
            }
        } else if (index == 3) {
            // Index 3 replies are only logged; nothing in the list changes.
            Log.v("zyl", "收到3:" + result);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment, and all list changes run there.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_COMPLETE:// 更多数据
                    Log.v("zyl", "onLoadComplete");
                    // The load indicator is ended even when the page is then discarded below.
                    listView.finishLoad();
                    // For example, with pageNo 3 a reply with page_no 3 is appended and pageNo
                    // becomes 4; if a tab change in the meantime set pageNo back to 1, a late
                    // page-3 reply is dropped.
                    if (msg.arg1 == pageNo) {// 只在服务器返回的页码与当前页码一致时才追加数据
                        List<FreeBean> data = (List<FreeBean>) msg.obj;
                        listView.setResultSize(data.size());
                        orderList.addAll(data);
                        orderAdapter.notifyDataSetChanged();
                        pageNo++;

                        // Removing first keeps a single timer chain; otherwise each load would
                        // start another chain and the ticks would come faster.
                        uiHandler.removeCallbacks(timerTask);
                        uiHandler.postDelayed(timerTask, 1000);//开启计时器
                    }
                    break;

                case MSG_REFRESH_OK:
                    listView.refreshComplete();
                    List<FreeBean> data = (List<FreeBean>) msg.obj;
                    listView.setResultSize(data.size());
                    orderList.clear();
                    orderList.addAll(data);
                    orderAdapter.notifyDataSetChanged();
                    // Taken from the server rather than assumed; a reply with page_no 1 sets
                    // pageNo to 2, so the next load-more asks for page 2.
                    pageNo = msg.arg1 + 1;
                    elapsedSeconds = 0;//清0

                    uiHandler.removeCallbacks(timerTask);
                    uiHandler.postDelayed(timerTask, 1000);//开启计时器

                    break;

                case MSG_LOAD_FAILED:
                    // Passes 0 to the list as the result size of the failed load.
                    listView.setResultSize(0);
                    listView.finishLoad();
                    Toast.makeText(getActivity(),
                            (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_FAILED:
                    listView.refreshComplete();
                    Toast.makeText(getActivity(),
                            (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOAD_MORE_DONE:
                    listView.callRefreshListener();
                    break;
                case MSG_LOAD_ERROR:
                    Toast.makeText(getActivity(),
                            (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CONFIRM_OK:
                    // msg.obj must hold a boxed Integer index into orderList; the cast unboxes it,
                    // and an index outside the list throws.
                    int pos = (int) msg.obj;
                    orderList.get(pos).setStatus("received");
                    orderAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "确认收货成功!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_CONFIRM_FAILED:
                    Toast.makeText(getActivity(), "确认收货失败!", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MSG_TICK:
                    // One tick is counted for each MSG_TICK, so the count is in seconds only while
                    // one timer chain is running.
                    elapsedSeconds++;
                    orderAdapter.updateCountdowns(elapsedSeconds);
                    break;
            }
        }
    };

    private Runnable timerTask = new Runnable() {//每次循环内部都会往消息队列中发送 1s的延迟消息
        @Override
        public void run() {
            // The tick goes through the message queue, so counting and the adapter update happen
            // in handleMessage on the handler's thread.
            uiHandler.sendEmptyMessage(MSG_TICK);//不延迟，直接就发送了
            // The loop stops only through removeCallbacks(timerTask), as in uiHandler and
            // onDestroy.
            uiHandler.postDelayed(this, 1000);//1s  per unit time
        }
    };

    @Override
    public void onExecuteFail(int index, String msg) {
        Log.v("zyl", "失败msg:" + msg);
        if (listView != null) {
            // The indicator ended matches the request kind: index 1 ends load-more and index 2
            // ends refresh; other indexes leave both as they are.
            if (index == 1) {
                listView.finishLoad();
            } else if (index == 2) {
                listView.refreshComplete();
            }
        }
        // Messages that contain "token" are not shown as a toast; all other failure texts are.
        if (!msg.contains("token")) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab resets pageNo to 1, records its code and status, recolours the tabs and issues
        // a refresh (index 2), so the reply replaces the list instead of appending to it.
        switch (v.getId()) {
            case R.id.tv_task1:
                Log.v("zyl", "tv_task1");
                pageNo = 1;
                tabCode = "0";//未处理
                highlightTab(tabCode);
                statusKey = "processing";
                orderPresenter.requestFreeOrders(2, pageNo + "", pageSize + ""
                        , statusKey);
                break;
            case R.id.tv_task2:
                Log.v("zyl", "tv_task2");
                pageNo = 1;
                tabCode = "1";//已确认
                highlightTab(tabCode);
                statusKey = "confirmed";
                orderPresenter.requestFreeOrders(2, pageNo + ""
                        , pageSize + "", statusKey);
                break;
            case R.id.tv_task3:
                pageNo = 1;
                tabCode = "2";//已完成
                highlightTab(tabCode);
                statusKey = "closed";
                orderPresenter.requestFreeOrders(2, pageNo + ""
                        , pageSize + "", statusKey);
                break;
            case R.id.tv_task4:
                pageNo = 1;
                tabCode = "3";//已取消
                highlightTab(tabCode);
                statusKey = "cancelled";
                orderPresenter.requestFreeOrders(2, pageNo + ""
                        , pageSize + "", statusKey);
                break;
            case R.id.tv_task5:
                pageNo = 1;
                tabCode = "4";//全部
                highlightTab(tabCode);
                // An empty status is sent for the "all" tab.
                statusKey = "";
                orderPresenter.requestFreeOrders(2, pageNo + ""
                        , pageSize + "", statusKey);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the tab for the given code red and bold and the other four grey and normal; a code
     * outside "0" to "4" changes nothing.
     */
    private void highlightTab(String tabCode) {
        if (tabCode.equals("0")) {
            processingTab.setTextColor(Color.parseColor("#ff403b"));
            processingTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            confirmedTab.setTextColor(Color.parseColor("#666666"));
            confirmedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            closedTab.setTextColor(Color.parseColor("#666666"));
            closedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cancelledTab.setTextColor(Color.parseColor("#666666"));
            cancelledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            allTab.setTextColor(Color.parseColor("#666666"));
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (tabCode.equals("1")) {
            processingTab.setTextColor(Color.parseColor("#666666"));
            processingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            confirmedTab.setTextColor(Color.parseColor("#ff403b"));
            confirmedTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            closedTab.setTextColor(Color.parseColor("#666666"));
            closedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cancelledTab.setTextColor(Color.parseColor("#666666"));
            cancelledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            allTab.setTextColor(Color.parseColor("#666666"));
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (tabCode.equals("2")) {
            processingTab.setTextColor(Color.parseColor("#666666"));
            processingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            confirmedTab.setTextColor(Color.parseColor("#666666"));
            confirmedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            closedTab.setTextColor(Color.parseColor("#ff403b"));
            closedTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            cancelledTab.setTextColor(Color.parseColor("#666666"));
            cancelledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            allTab.setTextColor(Color.parseColor("#666666"));
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (tabCode.equals("3")) {
            processingTab.setTextColor(Color.parseColor("#666666"));
            processingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            confirmedTab.setTextColor(Color.parseColor("#666666"));
            confirmedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            closedTab.setTextColor(Color.parseColor("#666666"));
            closedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cancelledTab.setTextColor(Color.parseColor("#ff403b"));
            cancelledTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            allTab.setTextColor(Color.parseColor("#666666"));
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (tabCode.equals("4")) {
            processingTab.setTextColor(Color.parseColor("#666666"));
            processingTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            confirmedTab.setTextColor(Color.parseColor("#666666"));
            confirmedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            closedTab.setTextColor(Color.parseColor("#666666"));
            closedTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            cancelledTab.setTextColor(Color.parseColor("#666666"));
            cancelledTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            allTab.setTextColor(Color.parseColor("#ff403b"));
            allTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

}
