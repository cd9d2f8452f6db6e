/*
 * Shows a paged order list that the user can refresh, extend, open, cancel or confirm as received.
 * Requests go through an ApiClient that answers this fragment's RequestCallback methods with a
 * type code. Code 1 appends a page and 2 replaces the list. Codes 3 and 4 follow a cancellation or
 * receipt confirmation and reload page 1 as a refresh. Parsed pages travel as Messages to a
 * Handler, which updates the shared orders list, the adapter and pageNo, the next page to request.
 * EventBus delivers OrderAdapterBean events that open call or receipt dialogs; registration
 * happens in onCreateView and ends in onDestroy.
 */
package com.store.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.activity.HPTDetailsActivity;
import com.store.app.adapter.OrderAdapter;
import com.store.app.bean.OrderAdapterBean;
import com.store.app.bean.OrderBean;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheOrderHPTFragment extends Fragment implements RequestCallback {
    private View rootView;
    private AutoListView listView;
    private LinearLayout loadFailLayout;

    /**
     * Built on the same orders instance, so it shows changes to that list once
     * notifyDataSetChanged is called.
     */
    private OrderAdapter orderAdapter;

    private ApiClient orderApi;

    /**
     * Shared by reference with orderAdapter; the handler appends to it or replaces its contents,
     * and click, event and thread code index into it.
     */
    private List<OrderBean> orders;

    /**
     * 页码
     */
    private int pageNo;
    /**
     * 每页记录数
     */
    private int pageSize;

    /**
     * Handler message codes; for the load and refresh results, arg1 carries the page number
     * returned by the server and obj the parsed order list.
     */
    private static final int MSG_LOAD_COMPLETE = 0;

    private static final int MSG_LOAD_FAILED = 1;

    private static final int MSG_REFRESH_COMPLETE = 2;

    private static final int MSG_REFRESH_FAILED = 3;

    private static final int MSG_LOAD_MORE_END = 6;

    private static final int MSG_TOAST = 7;

    private static final int MSG_UNUSED = 8;

    private static final int MSG_RECEIVE_OK = 10;

    private static final int MSG_RECEIVE_FAILED = 11;


    /**
     * The cancel dialog's buttons dismiss whatever instance is stored here, so opening another
     * dialog makes them act on the newer one.
     */
    private Dialog dialog;
    private ImageView noNetImage;
    private ImageView noTextImage;
    private TextView loadFailText;

    AlertDialog.Builder dialogBuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theorderbuy, container, false);
        // Paging state is reset each time the view is created: the first request asks for page 1
        // with 15 rows per page.
        orders = new ArrayList<>();
        pageNo = 1;
        pageSize = 15;
        initViews();
        initListeners();
        // Needs initListeners to have run first, so that a load listener is set to send the first
        // request with type 1.
        listView.callLoadListener();
        // The guard keeps a view recreated during the fragment's lifetime from registering the
        // same subscriber twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for a cancellation reason. An empty reason only toasts and leaves the dialog open.
     * Otherwise cancelPsOrder is sent as type 3, whose success reloads page 1.
     */
    private void showCancelDialog(final String orderId) {
        LinearLayout dialogLinearLayout = (LinearLayout) LayoutInflater.from(getActivity()).
                inflate(R.layout.goto_cancle_order, null);
        final TextView cancelTextView = (TextView) dialogLinearLayout.findViewById(R.id.cancel);
        final TextView publishTextView = (TextView) dialogLinearLayout.findViewById(R.id.submit);
        final EditText remarkEdittext = (EditText) dialogLinearLayout.findViewById(R.id.order_remark);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLinearLayout);
        dialog = dialogBuilder.show();
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        publishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(remarkEdittext.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入取消订单的理由", Toast.LENGTH_SHORT).show();
                } else {
                    orderApi.cancelPsOrder(3, orderId, remarkEdittext.getText().toString());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // Results of every orderApi call in this fragment come back through onExecuteSuccess,
        // onExecuteFail or onAfinalFail using the type code given here.
        orderApi = new ApiClient(this, getActivity());
        noNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);//没有网络的时候的图片
        noTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);//异常情况的处理图片
        loadFailText = (TextView) rootView.findViewById(R.id.loadfail_tv);//错误信息
        listView = (AutoListView) rootView.findViewById(R.id.lv_goods);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.v("zyl", "position:" + i);
                // Position 0 and any position past orders.size() are not order rows, so row i maps
                // to orders.get(i - 1); with 15 orders, position 1 opens the first order and
                // position 16 does nothing.
                if (i >= 1 && i < orders.size() + 1) {
                    Intent intent = new Intent(getActivity(), HPTDetailsActivity.class);
                    if (TextUtils.isEmpty(orders.get(i - 1).getOrder_id())) {
                        ToastUtils.showToast(getActivity(), "获取不到订单id");
                    } else {
                        intent.putExtra("parent_order_id", orders.get(i - 1).getOrder_id());
                        startActivity(intent);
                    }
                }
            }
        });
        orderAdapter = new OrderAdapter(orders, getActivity(), new OrderAdapter.OrderActionListener() {
            @Override
            public void onCancel(OrderBean order) {
                showCancelDialog(order.getOrder_id());
            }

            @Override
            public void onConfirm(final OrderBean order) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("是否确认收货？").setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Type 4; a successful reply makes onExecuteSuccess reload page 1 as a
                        // refresh.
                        orderApi.confirmReceipt(4, order.getOrder_id());
                    }
                });
                builder.show();
            }

            @Override
            public void onDetail(OrderBean order) {
                // Only orders of type "activity" open details; getOrder_type() must not be null
                // here.
                if (order.getOrder_type().equals("activity")) {
                    Intent intent = new Intent(getActivity(), HPTDetailsActivity.class);
                    if (TextUtils.isEmpty(order.getOrder_id())) {
                        ToastUtils.showToast(getActivity(), "获取不到订单id");
                    } else {
                        intent.putExtra("parent_order_id", order.getOrder_id());
                        startActivity(intent);
                    }
                }
            }
        });
        listView.setAdapter(orderAdapter);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1 and uses type 2, whose result replaces the
                // whole list.
                pageNo = 1;
                orderApi.loadOrderList(2, "" + pageNo, "" + pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // pageNo is not advanced here but only when a matching page arrives, so a failed
                // load asks for the same page again.
                orderApi.loadOrderList(1, "" + pageNo, "" + pageSize);
            }
        });

    }


    @Override
    public void onAfinalFail() {
        // The callback carries no request type, so both the load footer and the refresh header are
        // ended.
        if (getActivity() != null) {
            ToastUtils.showToast(getActivity(), "请检查本地网络！");
        }
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }
    }

    @Override
    public void onExecuteSuccess(int type, String result, String failDetailInfo) {
        Log.v("zyl", "fragment result:" + result);
        if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.v("zyl", "data1:" + jsonObject.toString());
                Gson gson = new Gson();
                // doc_url maps a picture path_id to its URL; each order's first goods_pic_info
                // entry is looked up in it.
                Map<String, String> docUrlMap = CommonUtils.parseJsonToMap(jsonObject.getString("doc_url"));
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                List<OrderBean> orderBeans = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    OrderBean orderBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderBean.class);
                    // A missing or malformed picture entry only leaves that order's picture URL
                    // unset; the order is still added.
                    try {
                        JSONArray jsonArray1 = new JSONArray(orderBean.getGoods_pic_info());
                        String pic_url = docUrlMap.get(jsonArray1.getJSONObject(0).getString("path_id"));
                        // A known path_id without a URL becomes an empty string rather than null.
                        if (pic_url == null) pic_url = "";
                        orderBean.setGoods_pic_info_url(pic_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderBeans.add(orderBean);
                }

                Message msg = Message.obtain();
                msg.what = MSG_LOAD_COMPLETE;
                // The returned page_no goes in arg1 so the handler can skip a page that no longer
                // matches pageNo.
                msg.arg1 = jsonObject.getJSONObject("page").getInt("page_no");
                Log.v("zyl", "订单数据：" + jsonObject.getString("list"));
                msg.obj = orderBeans;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_LOAD_FAILED, "加载失败").sendToTarget();
            }
        } else if (type == 2) {
            // Same parsing as type 1, but the result replaces the list instead of extending it.
            try {
                JSONObject jsonObject = new JSONObject(result);
                Log.v("zyl", "data2:" + jsonObject.toString());
                Gson gson = new Gson();
                Map<String, String> docUrlMap = CommonUtils.parseJsonToMap(jsonObject.getString("doc_url"));
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                List<OrderBean> orderBeans = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    OrderBean orderBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderBean.class);
                    try {
                        JSONArray jsonArray1 = new JSONArray(orderBean.getGoods_pic_info());
                        String pic_url = docUrlMap.get(jsonArray1.getJSONObject(0).getString("path_id"));
                        if (pic_url == null) pic_url = "";
                        orderBean.setGoods_pic_info_url(pic_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderBeans.add(orderBean);
                }
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_COMPLETE;
                msg.arg1 = jsonObject.getJSONObject("page").getInt("page_no");
                Log.v("zyl", "订单数据：" + jsonObject.getString("list"));
                msg.obj = orderBeans;
                handler.sendMessage(msg);
            } catch (Exception e) {
                handler.obtainMessage(MSG_REFRESH_FAILED, "加载失败").sendToTarget();
            }
        } else if (type == 3) {
            // After a cancellation or confirmed receipt, page 1 is reloaded as a refresh so the
            // new order status replaces the old rows.
            pageNo = 1;// reload
            orderApi.loadOrderList(2, "" + pageNo, "" + pageSize);
        } else if (type == 4) {
            pageNo = 1;
            orderApi.loadOrderList(2, "" + pageNo, "" + pageSize);
        }
    }

    @Override
    public void onExecuteFail(int errorCode, String errorMessage) {
        if (listView != null && errorCode == 1)
            listView.finishLoad();
        if (listView != null && errorCode == 2)
            listView.refreshComplete();
        // Messages that contain the re-login phrase are not toasted here.
        if (!errorMessage.contains("重新登") && getActivity() != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_COMPLETE:
                    Log.v("zyl", "onLoadComplete");
                    listView.finishLoad();
                    // Skips stale pages: if a load for page 1 returns after a refresh already set
                    // pageNo to 2, its rows are not appended a second time.
                    if (msg.arg1 == pageNo) {// 当前请求的页码和返回的页码一致
                        List<OrderBean> temList = (List<OrderBean>) msg.obj;
                        listView.setResultSize(temList.size());
                        orders.addAll(temList);
                        orderAdapter.notifyDataSetChanged();
                        // pageNo moves only after an accepted page, so appending page 3 sets it to
                        // 4.
                        pageNo++;
                        if (orders.size() == 0) {
                        }
                    }
                    break;
                case MSG_LOAD_FAILED:
                    listView.setResultSize(0);
                    listView.finishLoad();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_COMPLETE:
                    listView.refreshComplete();
                    List<OrderBean> temList = (List<OrderBean>) msg.obj;
                    listView.setResultSize(temList.size());
                    // A refresh drops every earlier row before adding the new page.
                    orders.clear();
                    orders.addAll(temList);
                    orderAdapter.notifyDataSetChanged();
                    // Follows the page the server returned, so a refresh answered with page 1
                    // makes the next load ask for page 2.
                    pageNo = msg.arg1 + 1;
                    break;
                case MSG_REFRESH_FAILED:
                    listView.refreshComplete();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_LOAD_MORE_END:
                    // Restarts from page 1 through the refresh listener.
                    listView.callRefreshListener();
                    break;
                case MSG_TOAST:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_RECEIVE_FAILED:
                    Toast.makeText(getActivity(), "确认收货失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };


    /**
     * Posts a receipt confirmation for orders[position] directly over HTTP on its own thread and
     * reports MSG_RECEIVE_OK with the position, or MSG_RECEIVE_FAILED with a message.
     */
    public class ConfirmReceiptThread extends Thread {

        private int position;

        public ConfirmReceiptThread(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            try {
                List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
                JSONObject params = new JSONObject();
                try {
                    params.put("order_id", orders.get(position).getOrder_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nvPairs.add(new BasicNameValuePair("params", params.toString()));
                nvPairs.add(new BasicNameValuePair("service", "order.psOrderReceived"));
                nvPairs.add(new BasicNameValuePair("user_token", MainActivity.user_token));
                // The signature is computed over params, service and user_token, so sign is
                // appended only after those three.
                String sign = HttpRequestUtil.signRequestWithUserCode(nvPairs);
                nvPairs.add(new BasicNameValuePair("sign", sign));

                JSONObject jObject = HttpRequestUtil.postForm(nvPairs, StoreInfoLoader.serverUrl + "/openapi/opsorder");
                Log.i("mylog", jObject.toString());

                // Only a rsp_code of "succ" counts as success; any other code forwards the
                // server's error_msg.
                if (jObject.getString("rsp_code").equals("succ")) {
                    Message msg = Message.obtain();
                    msg.what = MSG_RECEIVE_OK;
                    msg.obj = position;
                    handler.sendMessage(msg);
                } else {
                    String error_msg = jObject.getString("error_msg");
                    Message msg = Message.obtain();
                    msg.what = MSG_RECEIVE_FAILED;
                    msg.obj = error_msg;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = Message.obtain();
                msg.what = MSG_RECEIVE_FAILED;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * statu selects the action; event.position indexes orders directly, without the header offset
     * used by item clicks.
     */
    public void onEvent(final OrderAdapterBean event) {
        if (event.statu.equals("confirmed") ||
                event.statu.equals("processing")) {
            String contactPerson = orders.get(event.position).getItem_contact_person();
            // Empty contact values become "" so the prompt text shows no "null".
            if (TextUtils.isEmpty(contactPerson)) {
                contactPerson = "";
            }
            String contactTel = orders.get(event.position).getItem_contact_tel();
            if (TextUtils.isEmpty(contactTel)) {
                contactTel = "";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("是否拨打" + contactTel).setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The number dialled is read from orders again when the button is pressed, not
                    // taken from the cleaned contactTel.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orders.get(event.position).getItem_contact_tel()));
                    startActivity(intent);
                }
            });
            builder.show();
        } else if (event.statu.equals("delivered")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("是否确认收货？").setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Type 4, like the adapter's confirm action, so success reloads page 1.
                    orderApi.confirmReceipt(4, orders.get(event.position).getOrder_id());
                }
            });
            builder.show();
        }
    }

}
