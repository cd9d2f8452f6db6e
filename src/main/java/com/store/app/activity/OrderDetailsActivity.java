/*
 * Shows one order: most of the fields come from intent extras and are displayed at once, while the
 * item rows are fetched from the server by order id. setData sends request type 1 and binds the
 * extras, and onExecuteSuccess parses the response into WypDetailsListBean rows that share one
 * parsed doc_url map, then refreshes the adapter. The order number can be copied to the clipboard,
 * and an EventBusBean of type 207 closes the page.
 */
package com.store.app.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.OrderDetailsAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.WypDetailsListBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements OnClickListener, RequestCallback {
    private String deliveryFee, status;
    private TextView titleView, allCountView, totalText, discountView, deliveryFeeView, paidView, payWayView;
    private TextView createTimeView, contactView, addressView, remarkView, copyView, orderText;

    private MyListView listView;
    private OrderDetailsAdapter adapter;
    private List<WypDetailsListBean> detailsList;
    private ImageView returnView;

    private ApiClient apiClient;

    /**
     * Each of these is an intent extra read once in onCreate and shown unchanged, except
     * paymentWayKey, which is turned into a label.
     */
    private String orderId, totalFee, saleFee,
            itemNum, paymentWayKey, orderDate, contactTel, contactPerson, deliverAddress, remark, orderNo;

    private LinearLayout remarkLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.order_details);
        orderId = getIntent().getStringExtra("order_id");
        totalFee = getIntent().getStringExtra("total_fee");
        saleFee = getIntent().getStringExtra("sale_fee");
        deliveryFee = getIntent().getStringExtra("delivery_fee");
        itemNum = getIntent().getStringExtra("item_num");
        paymentWayKey = getIntent().getStringExtra("payment_way_key");
        orderDate = getIntent().getStringExtra("order_date");
        contactTel = getIntent().getStringExtra("contact_tel");
        contactPerson = getIntent().getStringExtra("contact_person");
        deliverAddress = getIntent().getStringExtra("deliver_address");
        remark = getIntent().getStringExtra("remark");
        orderNo = getIntent().getStringExtra("order_no");
        status = getIntent().getStringExtra("status");
        initViews();
        // initViews must run first because setData writes into the views it finds; EventBus
        // registration follows, and onDestroy undoes it.
        setData();
        registerEventBus();
    }

    /**
     * 初始化View视图
     */
    private void initViews() {
        returnView = (ImageView) findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
        orderText = (TextView) findViewById(R.id.tv_order);
        copyView = (TextView) findViewById(R.id.tv_copy);
        allCountView = (TextView) findViewById(R.id.tv_all_count);

        copyView.setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.lv);
        totalText = (TextView) findViewById(R.id.tv_total);
        discountView = (TextView) findViewById(R.id.tv_youhui);
        discountView.setOnClickListener(this);
        deliveryFeeView = (TextView) findViewById(R.id.tv_peisongfei);
        deliveryFeeView.setOnClickListener(this);
        paidView = (TextView) findViewById(R.id.tv_shifu);
        payWayView = (TextView) findViewById(R.id.tv_pay_way);
        payWayView.setOnClickListener(this);
        createTimeView = (TextView) findViewById(R.id.tv_create_time);
        createTimeView.setOnClickListener(this);
        contactView = (TextView) findViewById(R.id.tv_contact);
        contactView.setOnClickListener(this);
        addressView = (TextView) findViewById(R.id.tv_address);
        addressView.setOnClickListener(this);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        remarkView.setOnClickListener(this);
    }

    /**
     * Turns a payment code into its display name; an unlisted code such as ZFFS_13 gives "其它". key
     * must not be null, since equals is called on it.
     */
    private String paymentWayName(String key) {
        if (key.equals("ZFFS_01")) {
            return "支付宝";
        } else if (key.equals("ZFFS_02")) {
            return "微信";
        } else if (key.equals("ZFFS_03")) {
            return "银联";
        } else if (key.equals("ZFFS_04")) {
            return "现金";
        } else if (key.equals("ZFFS_05")) {
            return "零钱";
        } else if (key.equals("ZFFS_06")) {
            return "礼券";
        } else if (key.equals("ZFFS_07")) {
            return "亲情卡";
        } else if (key.equals("ZFFS_08")) {
            return "金币";
        } else if (key.equals("ZFFS_09")) {
            return "积分";
        } else if (key.equals("ZFFS_10")) {
            return "支付宝扫描支付";
        } else if (key.equals("ZFFS_11")) {
            return "微信扫描支付";
        } else if (key.equals("ZFFS_12")) {
            return "翼支付";
        } else if (key.equals("ZFFS_14")) {
            return "翼支付扫码支付";
        } else {
            return "其它";
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        apiClient = new ApiClient(this);
        // The request is sent before detailsList and adapter are created below, and
        // onExecuteSuccess needs both by the time the response is handled.
        apiClient.getOrderDetails(1, orderId);
        paidView.setText(totalFee);
        orderText.setText(orderNo);
        deliveryFeeView.setText(deliveryFee);
        titleView.setText("详情");
        totalText.setText(saleFee);
        allCountView.setText(itemNum);
        payWayView.setText(paymentWayName(paymentWayKey));
        createTimeView.setText(orderDate);
        // Contact person and phone are joined by one space into a single line.
        contactView.setText(contactPerson + " " + contactTel);
        addressView.setText(deliverAddress);

        // TextUtils.isEmpty treats null and "" alike, so with no remark the whole remark row is
        // hidden.
        if (!TextUtils.isEmpty(remark)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkView.setText(remark);
        } else {
            remarkLayout.setVisibility(View.GONE);
        }

        // The adapter starts with an empty list that the response fills in place.
        detailsList = new ArrayList<>();
        adapter = new OrderDetailsAdapter(this, detailsList);
        listView.setAdapter(adapter);
        // The list's height is set by CommonUtils right after the adapter is attached, while the
        // list is still empty.
        CommonUtils.setListViewHeight(listView);
    }
    /**********************
     * 注册EventBus事件响应
     **********************************/
    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusBean event) {
        // Type 207 posted on the default EventBus closes this page.
        if (event.type == 207) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.tv_copy:
                // The toast appears only if the clipboard, read back, holds non-blank text after
                // the order number is written.
                if (!copy(orderNo).isEmpty()) {
                    Toast.makeText(OrderDetailsActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 复制内容到剪切板
     */
    public String copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Uses the android.content ClipboardManager text API, which replaces the clipboard
        // contents.
        cmb.setText(content);
        // Returns what the clipboard now holds with whitespace trimmed, not the argument itself.
        return cmb.getText().toString().trim();
    }

    @Override
    public void onAfinalFail() {
        // Network-level failures only show a hint to check the local network; the item list stays
        // empty.
        ToastUtils.showToast(this, "请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String method) {
        if (requestType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // doc_url is a JSON string parsed into one map, and that same map is attached to
                // every item row.
                Map<String, String> parseJsonToMap = CommonUtils.parseJsonToMap(jsonObject.getString("doc_url"));
                JSONArray url_list = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                // The list is cleared before the rows are added, so handling a response twice does
                // not duplicate rows.
                detailsList.clear();
                for (int i = 0; i < url_list.length(); i++) {
                    WypDetailsListBean o2oDetailListBean = new WypDetailsListBean();
                    // Each element of the list array is deserialized by Gson into a
                    // WypDetailsListBean.
                    o2oDetailListBean = gson.fromJson(url_list.getJSONObject(i).toString(), WypDetailsListBean.class);
                    o2oDetailListBean.setMap(parseJsonToMap);
                    detailsList.add(o2oDetailListBean);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // On a parse error the stack trace is printed and no message is shown, so the rows
                // stay as they were.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int requestType, String resultString) {
        // Server-side failures show the server's own message.
        ToastUtils.showToast(this, resultString);
    }
}
