/*
 * Confirms and pays for one order passed in through Intent extras, showing its goods name,
 * quantity and amount beside the store contact data held in StoreInfoLoader's static fields. The
 * user picks one of four payment options, and the submit button checks balances and contact fields
 * before starting a worker thread that posts a signed form to the finance order-pay service.
 * Worker threads reach the UI only through the Handler's message codes, which start the Alipay
 * task or the WeChat request, or show a result and open the order list. Completion can also arrive
 * through the Alipay callback, an EventBus PayBean event or a "FINISH" broadcast, and each of
 * these routes to openOrderList. An ApiClient query with method id 1 fills the change balance used
 * by the change-payment check.
 */
package com.store.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.FreeBean;
import com.store.app.bean.PayBean;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConfirmPaymentActivityForLLM extends BaseActivity implements RequestCallback,AlipayCallback {
    /**
     * tvSumMoney's text is the amount every submit branch reads at click time, so whatever
     * loadStoreInfo puts there is what gets charged.
     */
    private TextView tvTitle, tvName, tvNum, tvMoney,tvSumMoney,tvSumMoneyGold,tvGold,tvEmsMoney;
    /**
     * Created in onCreate; its queryUsableBalance(1) results come back through onExecuteSuccess
     * and onExecuteFail with method id 1.
     */
    private ApiClient orderManager;

    private TextView yuerText;
    /**
     * Selected option: 1 change, 2 Alipay, 3 WeChat, 4 gold; set only by the row listeners and
     * read by the submit listener to pick a branch.
     */
    private int payType = 2;
    private EditText orderMessageEdit,addressEdit,phoneEdit,storeNameEdit;
    /**
     * Written on OrderPayThread before message 1 is posted, then read by the Handler on the main
     * thread to start the Alipay task.
     */
    private AlipayOrder payOrderInfo;
    /**
     * Written on WxPayThread before message 4 is posted; the Handler null-checks it before sending
     * the WeChat request.
     */
    private PayOrderInfo wechatPayInfo;

    private ImageView payCheck1, payCheck2, payCheck3, payCheck4;

    private RelativeLayout payRelat1, payRelat2, payRelat3, payRelat4;

    private TextView submitButton;

    /**
     * orderData keeps the "data" string of the last successful pay response; money is the raw
     * "money" extra shown as the order amount.
     */
    private String  orderData, money;

    /**
     * Read from the "num" extra with a default of 0 and only displayed.
     */
    private int quantity;

    /**
     * Captured from the contact fields on each submit and read later by the pay threads, so they
     * must be set before a thread starts.
     */
    private String contactPhone, deliveryAddress;

    private LogoutUtils sessionHandler;

    private FinishReceiver finishReceiver;
	/**
	 * Taken from the "bean" extra; loadStoreInfo and both pay threads dereference it, so the
	 * starting Intent must carry a FreeBean there.
	 */
	private FreeBean order;

    private boolean payInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ExitApplication so this screen is part of its activity list.
        ExitApplication.getInstance().addActivity(this);
        sessionHandler = new LogoutUtils(this);
        if (getIntent() != null) {
            order = (FreeBean) getIntent().getSerializableExtra("bean");
        }
        quantity = getIntent().getIntExtra("num",0);
        Log.v("", ""+quantity);
        money = getIntent().getStringExtra("money");
        // The layout must be set before bindViews looks up views, and bindViews must run before
        // loadStoreInfo and bindListeners because both use those view fields.
        setContentView(R.layout.activity_confirmpayment_ffl);
        bindViews();
        loadStoreInfo();
        bindListeners();

        finishReceiver = new FinishReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(finishReceiver, new IntentFilter("FINISH"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, new IntentFilter("FINISH"));
        }

        orderManager=new ApiClient(this);
        // The argument 1 is the method id echoed back to the RequestCallback methods, which only
        // handle id 1.
        orderManager.queryUsableBalance(1);
    }

    @Override
    protected void onDestroy() {
        // Both registrations made during onCreate are undone here: the receiver and the EventBus
        // subscription from bindViews.
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 打开订单列表
     */
    private void openOrderList() {
        // CLEAR_TOP removes activities above an existing order-list instance; the "2" extra tells
        // it which fragment to show, and this screen then finishes.
        Intent intent = new Intent(ConfirmPaymentActivityForLLM.this, TheSingleOrderActivity.class);
        intent.putExtra("showFragmentIndex", "2");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // The progress dialog is dismissed before finishing so it does not stay attached to a
        // closing window.
        dismissProgressDialog();
        super.finish();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                // Ignores a click that comes too soon after the previous one, which keeps a double
                // tap from starting two pay threads.
                if(CommonUtils.isFastClick()){
                    return;
                }

                // 零钱
                if (payType == 1) {
                    // usableBalance is "0" until the usable-balance query succeeds, and the
                    // comparison runs on strings through NumberUtils against the displayed total.
                    if(! NumberUtils.isGreaterOrEqual(""+usableBalance,tvSumMoney.getText().toString())){
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "可用零钱余额不足,请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The same three checks appear in every branch: phone non-empty, address
                    // non-empty, and address at most 200 characters. Both fields are disabled and
                    // filled from store info, so they fail only when StoreInfoLoader has no value.
                    contactPhone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(contactPhone)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的联系电话！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deliveryAddress = addressEdit.getText().toString();
                    if (TextUtils.isEmpty(deliveryAddress)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的地址！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (deliveryAddress.length() > 200) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "收货人的地址字数过多！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Change payment runs only after the user confirms; the progress dialog shown
                    // here is dismissed by Handler messages 2, 7 or 8.
                    showConfirmDialog("", "是否确定支付"+tvSumMoney.getText().toString()+"", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog("", "", true);
                            Log.v("", "");
                            new OrderPayThread(
                                    tvSumMoney.getText().toString(),
                                    "").start();
                        }
                    });
                } // 支付宝
                else if (payType == 2) {
                    contactPhone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(contactPhone)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的联系电话！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deliveryAddress = addressEdit.getText().toString();
                    if (TextUtils.isEmpty(deliveryAddress)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的地址！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (deliveryAddress.length() > 200) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "收货人的地址字数过多！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Alipay starts at once without a confirm dialog or progress dialog, sending
                    // the total after NumberUtils.formatDecimal.
                    new OrderPayThread(
                            NumberUtils.formatDecimal(tvSumMoney.getText().toString()),
                            "").start();
                } else if (payType == 3) { // 微信
                    contactPhone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(contactPhone)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的联系电话！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deliveryAddress = addressEdit.getText().toString();
                    if (TextUtils.isEmpty(deliveryAddress)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的地址！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (deliveryAddress.length() > 200) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "收货人的地址字数过多！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // WeChat payment needs the WeChat app; without it only a toast is shown and no
                    // request is sent.
                    if (CommonUtils.isWeChatAvailable(ConfirmPaymentActivityForLLM.this)) {
                        new WxPayThread(
                                NumberUtils.formatDecimal(tvSumMoney.getText().toString()),
                                "").start();
                    }else {
                        showToast("尚未安装微信,请检查您的手机");
                    }
                } else if (payType == 4) { // 金币
                    Log.v("", "" + StoreInfoLoader.goldBalance);
                    Log.v("", "需支付的价格：" + tvSumMoney.getText().toString());
                    Log.v("", "需支付的金币：" + NumberUtils.multiplyStrings(tvSumMoney.getText().toString(), "100"));
                    // 余额不足
                    if (!NumberUtils.isGreaterOrEqual("" + StoreInfoLoader.goldBalance,
                            NumberUtils.multiplyStrings(tvSumMoney.getText().toString(), "100"))) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "金币余额不足,请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    contactPhone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(contactPhone)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的联系电话！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    deliveryAddress = addressEdit.getText().toString();
                    if (TextUtils.isEmpty(deliveryAddress)) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "请输入收货人的地址！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (deliveryAddress.length() > 200) {
                        Toast.makeText(ConfirmPaymentActivityForLLM.this, "收货人的地址字数过多！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 金币数为金额乘以100，确认提示中取整显示
                    String price = "";
                    try {
                        // The confirm text shows the gold amount cut to an integer, so a product
                        // of 1250.0 shows as 1250; if parsing fails the raw product string is
                        // shown instead.
                        price = "" + (int) Double.parseDouble(
                                NumberUtils.multiplyStrings(tvSumMoney.getText().toString(), "100")
                        );
                    }catch (Exception e){
                        price = NumberUtils.multiplyStrings(tvSumMoney.getText().toString(), "100");
                        e.printStackTrace();
                    }

                    showConfirmDialog("", "是否确定支付"+price+"", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog("", "", true);
                            // For gold, the thread is given the gold count (total times 100), not
                            // the currency total used by the other branches.
                            new OrderPayThread(
                                    NumberUtils.multiplyStrings(tvSumMoney.getText().toString(), "100"),
                                    "").start();
                        }
                    });

                }

            }
        });
        /**
         * 回退
         */
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Back simply finishes, which also dismisses any progress dialog through the
                // finish override.
                finish();
            }
        });

		/**
		 * 零钱
		 */
        payRelat1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Each row listener sets payType and marks only its own check image as selected,
                // leaving the other three grey.
                payType = 1;
                payCheck1.setBackgroundResource(R.drawable.pay_circle);
                payCheck2.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck3.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck4.setBackgroundResource(R.drawable.pay_circle_gray);
            }
        });

		/**
		 * 支付宝
		 */
        payRelat2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                payType = 2;
                payCheck1.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck2.setBackgroundResource(R.drawable.pay_circle);
                payCheck3.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck4.setBackgroundResource(R.drawable.pay_circle_gray);
            }
        });

		/**
		 * 微信
		 */
        payRelat3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                payType = 3;
                payCheck1.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck2.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck3.setBackgroundResource(R.drawable.pay_circle);
                payCheck4.setBackgroundResource(R.drawable.pay_circle_gray);
            }
        });

		/**
		 * 金币
		 */
        payRelat4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                payType = 4;
                payCheck4.setBackgroundResource(R.drawable.pay_circle);
                payCheck1.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck2.setBackgroundResource(R.drawable.pay_circle_gray);
                payCheck3.setBackgroundResource(R.drawable.pay_circle_gray);
            }
        });
    }

    private void loadStoreInfo() {

        Log.v("", "init  Stores.address:" + StoreInfoLoader.address);
        Log.v("", "init  Stores.area_desc:" + StoreInfoLoader.areaDesc);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // When the static address parts are empty they are refilled from default SharedPreferences
        // and written back to StoreInfoLoader, so later readers see the restored values.
        if (TextUtils.isEmpty(StoreInfoLoader.address)) {
            StoreInfoLoader.address = preferences.getString("address", "");
        }

        if (TextUtils.isEmpty(StoreInfoLoader.areaDesc)) {
            StoreInfoLoader.areaDesc = preferences.getString("area_desc", "");
        }
        // Requires order to be non-null; a missing "bean" extra fails here during onCreate.
        String goodsName = order.getItem_goods_title();
        if (!TextUtils.isEmpty(goodsName)) {
            tvName.setText(goodsName);
        }

        String price = NumberUtils.addStrings(money, "");
        // This text becomes the amount every payment branch charges.
        tvSumMoney.setText(price);

        // 页面加载的时候 ，显示的金额为订单金额
        tvMoney.setText(money);
        tvTitle.setText("");

        String cash_balance = StoreInfoLoader.cashBalance + "";
        String gold = StoreInfoLoader.goldBalance;

        if (!TextUtils.isEmpty(gold)) {
            tvGold.setText(gold);
        }

        if (!TextUtils.isEmpty(StoreInfoLoader.contactPerson)) {
            storeNameEdit.setText(StoreInfoLoader.contactPerson);
        }
        // Contact fields are read-only, so the values sent with a payment always come from store
        // info.
        addressEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        storeNameEdit.setEnabled(false);

        if (!TextUtils.isEmpty(StoreInfoLoader.contactTel)) {
            phoneEdit.setText(StoreInfoLoader.contactTel);
        }

        tvNum.setText(quantity + "");

        // The address is shown only when both parts exist, with the area description placed before
        // the street address.
        if (!TextUtils.isEmpty(StoreInfoLoader.address)
                && !TextUtils.isEmpty(StoreInfoLoader.areaDesc)) {
            addressEdit.setText(StoreInfoLoader.areaDesc + StoreInfoLoader.address);
        }
    }

    /**
     * Called by greenrobot EventBus through the onEvent naming convention; only a PayBean of type
     * 2 leads to the order list, and other types are ignored.
     */
    @SuppressWarnings("unused")
    public void onEvent(PayBean paybean) {

        if (paybean.type == 2) {
            openOrderList();
        }
    }

    private void bindViews() {

        orderMessageEdit = (EditText) findViewById(R.id.et_order_message);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        submitButton = (TextView) findViewById(R.id.submit);

        payRelat1 = (RelativeLayout) findViewById(R.id.pay_relat1);
        payRelat2 = (RelativeLayout) findViewById(R.id.pay_relat2);
        payRelat3 = (RelativeLayout) findViewById(R.id.pay_relat3);
        payRelat4 = (RelativeLayout) findViewById(R.id.pay_relat4);

        yuerText = (TextView) findViewById(R.id.yuer);

        tvGold = (TextView) findViewById(R.id.tv_gold);

        payCheck1 = (ImageView) findViewById(R.id.pay_check_1);
        payCheck2 = (ImageView) findViewById(R.id.pay_check_2);
        payCheck3 = (ImageView) findViewById(R.id.pay_check_3);
        payCheck4 = (ImageView) findViewById(R.id.pay_check_4);

        addressEdit = (EditText) findViewById(R.id.tv_location);
        phoneEdit = (EditText) findViewById(R.id.compay_edit_tel);


        tvSumMoney= (TextView) findViewById(R.id.tv_sum_money);
        tvSumMoneyGold= (TextView) findViewById(R.id.tv_sum_money_gold);
        tvEmsMoney= (TextView) findViewById(R.id.tv_ems_money);

        storeNameEdit = (EditText) findViewById(R.id.etStoreName);
        // Registration happens here and is undone in onDestroy; EventBus rejects registering the
        // same subscriber twice, so bindViews must run only once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAlipaySuccess() {
        Log.v("", "支付宝支付成功");
        // Called by AlipayTask once payment succeeds; the user goes straight to the order list.
        Toast.makeText(ConfirmPaymentActivityForLLM.this, "支付成功,订单已生成",
                Toast.LENGTH_SHORT).show();
        openOrderList();
    }

    @Override
    public void onAlipayFail() {
        // A failed Alipay payment only logs, so the user stays on this screen and can submit
        // again.
        Log.v("", "");
    }

    @Override
    public void onAfinalFail() {

    }

    /**
     * 支付结果处理
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 1:

                    // payOrderInfo was set by OrderPayThread just before this message, and this
                    // activity receives the Alipay result callbacks.
                    new AlipayTask(ConfirmPaymentActivityForLLM.this,
                            payOrderInfo, ConfirmPaymentActivityForLLM.this).pay();

                    break;
                case 2:
                    dismissProgressDialog();
                    Toast.makeText(ConfirmPaymentActivityForLLM.this, "余额支付成功,订单已生成！",
                            Toast.LENGTH_LONG).show();
                    // Requests a new usable balance before leaving; its answer may arrive after
                    // this screen has begun to finish.
                    orderManager.queryUsableBalance(1);
                    openOrderList();
                    break;
                case 3:

                    break;
                case 4:
                    Log.v("", "开启微信支付");
                    // 跳转到微信支付界面
                    if (wechatPayInfo != null) {
                        // Sends the WeChat pay request built from the fields WxPayThread parsed;
                        // the payment result is not handled in this case.
                        WxPayRequest wxPayRequest = new WxPayRequest(
                                ConfirmPaymentActivityForLLM.this,
                                wechatPayInfo);
                        wxPayRequest.send();
                    }

                    break;
                case 5:
                    showToast("");
                    break;
                case 6:

                    dismissProgressDialog();
                    Toast.makeText(ConfirmPaymentActivityForLLM.this,
                            "金币支付成功,订单已生成！",
                            Toast.LENGTH_LONG).show();

                    // 金币支付后，金币数量已经发生了变化，这里需要重新查询一次余额
                    BalanceQueryThread thread = new BalanceQueryThread();
                    thread.start();
                    openOrderList();
                    break;
                case 7:
                    dismissProgressDialog();
                    showToast("");
                    break;
                case 8:
                    dismissProgressDialog();
                    // obj carries the server's error_msg, set by OrderPayThread.
                    showToast(msg.obj.toString());
                    break;

                case 9:
                    showToast("");
                    break;
            }
        }
    };

    /**
     * Any "FINISH" broadcast is treated as a completed payment: it shows a success toast and moves
     * to the order list.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.v("", "");
            Toast.makeText(ConfirmPaymentActivityForLLM.this, "支付成功,订单已生成",
                    Toast.LENGTH_LONG).show();
            openOrderList();
            finish();
        }
    }

    /**
     * 支付 请求接口 必须联网
     */
    public class OrderPayThread extends Thread {
        String amount;

        private String payWayKey;

        public OrderPayThread(String amount, String payWayKey) {
            this.amount = amount;
            this.payWayKey = payWayKey;
        }

        public void run() {
            try {

                JSONObject params = new JSONObject();
                //总金额
                params.put("amount", "" + amount);
                params.put("buyer_id", MainActivity.member_id);
                params.put("seller_id", AppConstants.defaultStoresId);
                params.put("data_source", "");
                params.put("order_type_key", "");
                params.put("detail", "");
                Log.v("", "total_priceser:" + amount);
                params.put("payment_way_key", payWayKey);

                JSONObject outTradeBody = new JSONObject();
                // Reads the remark EditText from this worker thread at run time, so the remark
                // sent is whatever the field holds when the thread runs.
                outTradeBody.put("remark", "" + orderMessageEdit.getText().toString().trim());
                outTradeBody.put("data_source", "sampleshop");
                outTradeBody.put("order_id", order.getOrder_id());
                outTradeBody.put("payment_way_key", payWayKey);
                outTradeBody.put("delivery_address", deliveryAddress);
                outTradeBody.put("contact_person", StoreInfoLoader.contactPerson);
                outTradeBody.put("contact_tel", contactPhone);

                params.put("out_trade_body", outTradeBody.toString());

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("params", params.toString()));
                list.add(new BasicNameValuePair("service", "finance.orderPay"));
                list.add(new BasicNameValuePair("user_token", MainActivity.user_token));
                // The signature covers the three pairs already in the list, so sign has to be
                // appended last and any new pair must be added before this call.
                String sign = HttpRequestUtil.signRequestWithUserCode(list);
                list.add(new BasicNameValuePair("sign", sign));

                JSONObject dataJson = HttpRequestUtil.postForm(list, StoreInfoLoader.serverUrl
                        + "/openapi/finance");
                // On success the first matching payWayKey comparison decides the message: 1 for
                // Alipay after the order info is stored, otherwise 2 or 6.
                if (dataJson.getString("").equals("succ")) {

                    orderData = dataJson.getString("data");
                    Log.v("", "订单支付成功:" + orderData);

                    if (payWayKey.equals("")) {
                        payOrderInfo = new AlipayOrder();
                        payOrderInfo.setOrderInfo(orderData);
                        handler.sendEmptyMessage(1);
                    } else if (payWayKey.equals("")) {
                        handler.sendEmptyMessage(2);
                    } else if (payWayKey.equals("")) {
                        handler.sendEmptyMessage(6);
                    }

                } else {
                    String eildMessage = dataJson.getString("error_msg");
                    Message msg = Message.obtain();
                    msg.what = 8;
                    msg.obj = eildMessage;

                    // An error_msg that mentions "token" logs the user out instead of posting
                    // message 8, so no error toast is shown in that case.
                    if (eildMessage.contains("token")) {
                        sessionHandler.logout();
                    } else {
                        // 提示错误信息
                        handler.sendMessage(msg);
                    }

                    Log.v("", "" + dataJson.getString("error_msg"));
                }
            } catch (Exception e) {
                // Network, JSON or missing-field failures all end here, and message 7 dismisses
                // the progress dialog.
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询余额信息
     */
    public class BalanceQueryThread extends Thread {

        public void run() {

            try {

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("app_token", MainActivity.app_token));

                JSONObject params = new JSONObject();
                params.put("member_id", "" + MainActivity.member_id);

                list.add(new BasicNameValuePair("params", params.toString()));
                list.add(new BasicNameValuePair("service", "finance.memberAssetFind"));

                String sign = HttpRequestUtil.signRequest(list);
                list.add(new BasicNameValuePair("sign", sign));

                JSONObject dataJson = HttpRequestUtil.postForm(list, StoreInfoLoader.serverUrl
                        + "/openapi/finance");

                if (dataJson.getString("").equals("succ")) {

                    Log.v("", "查询余额信息成功:" + dataJson.getString("data"));

                    // The "data" value is itself a JSON string and is parsed a second time;
                    // voucher_balance must be an integer string, so "12.5" throws here before any
                    // static field changes.
                    JSONObject data = new JSONObject(dataJson.getString("data"));
                    int vou = Integer.parseInt(data.getString("voucher_balance"));
                    // 现金账号余额，转为double
                    double money = Double.parseDouble(data.getString("cash_balance"));

                    StoreInfoLoader.cashBalance = (money);

                    StoreInfoLoader.voucherBalance = (vou);

                    StoreInfoLoader.goldBalance = data.getString("gold");
                    Log.v("", "查询到的金币：" + StoreInfoLoader.goldBalance);

                    Log.v("", "Stores.voucher_balance:" + StoreInfoLoader.voucherBalance);

                    handler.sendEmptyMessage(3);

                } else {
                    // logoutOnTokenError performs the logout on token errors; no message is posted
                    // on this failure path.
                    if(sessionHandler.logoutOnTokenError(dataJson)){
                    }

                    Log.v("", "");
                }
            } catch (Exception e) {
                // Failures are only logged, so the balances keep their old values and the Handler
                // gets no message.
                Log.v("", "");
            }
        }
    }

    /**
     * 支付 请求接口 必须联网
     */
    public class WxPayThread extends Thread {
        String amount;

        private String payWayKey;

        public WxPayThread(String amount, String payWayKey) {
            this.amount = amount;
            this.payWayKey = payWayKey;
        }

        public void run() {
            try {
                JSONObject params = new JSONObject();
                //总金额
                params.put("amount", "" + amount);
                params.put("buyer_id", MainActivity.member_id);
                params.put("seller_id", AppConstants.defaultStoresId);
                params.put("data_source", "");
                params.put("order_type_key", "");
                params.put("detail", "");
                Log.v("", "total_priceser:" + amount);
                params.put("payment_way_key", payWayKey);

                JSONObject outTradeBody = new JSONObject();
                outTradeBody.put("remark", "" + orderMessageEdit.getText().toString().trim());
                outTradeBody.put("data_source", "sampleshop");
                outTradeBody.put("order_id", order.getOrder_id());
                // 微信支付
                outTradeBody.put("payment_way_key", payWayKey);
                outTradeBody.put("delivery_address", deliveryAddress);
                outTradeBody.put("contact_person", StoreInfoLoader.contactPerson);
                outTradeBody.put("contact_tel", contactPhone);

                params.put("out_trade_body", outTradeBody.toString());
                Log.i("mylog", outTradeBody.toString());

                List<NameValuePair> list = new ArrayList<NameValuePair>();
                list.add(new BasicNameValuePair("params", params.toString()));
                list.add(new BasicNameValuePair("service", "finance.orderPay"));
                list.add(new BasicNameValuePair("user_token", MainActivity.user_token));
                String sign = HttpRequestUtil.signRequestWithUserCode(list);
                list.add(new BasicNameValuePair("sign", sign));

                JSONObject dataJson = HttpRequestUtil.postForm(list, StoreInfoLoader.serverUrl
                        + "/openapi/finance");

                if (dataJson.getString("").equals("succ")) {
                    // The data string is parsed as JSON; each getString below throws if its key is
                    // absent, which leaves wechatPayInfo half-filled and posts 9 instead of 4.
                    orderData = dataJson.getString("data");

                    JSONObject jsonInfo = new JSONObject(orderData);

                    Log.v("", "微信生成订单成功:" + orderData);
                    wechatPayInfo = new PayOrderInfo();

                    wechatPayInfo.setExtra(jsonInfo.getString("transaction_no"));
                    wechatPayInfo.setTimeStamp(jsonInfo.getString("timestamp"));
                    wechatPayInfo.setSign(jsonInfo.getString("sign"));

                    wechatPayInfo.setPartnerId(jsonInfo.getString("partnerid"));
                    wechatPayInfo.setPackageValue(jsonInfo.getString("package"));
                    wechatPayInfo.setNonceStr(jsonInfo.getString("noncestr"));
                    wechatPayInfo.setAppId(jsonInfo.getString("appid"));
                    wechatPayInfo.setPrepayId(jsonInfo.getString("prepayid"));
                    
                    // Posted only after every field is set, so the Handler sends a complete
                    // request.
                    handler.sendEmptyMessage(4);

                } else {
                    Log.v("", "" + dataJson.getString("error_msg"));

                    // A token error logs out through sessionHandler; any other refusal posts 5.
                    if(!sessionHandler.logoutOnTokenError(dataJson)){
                        handler.sendEmptyMessage(5);
                    }
                }

            } catch (Exception e) {
                handler.sendEmptyMessage(9);
                e.printStackTrace();
                Log.v("", "", e);
            }

        }
    }

    @Override
    public void onExecuteSuccess(int method, String result, String msg) {
        // Only method id 1, the usable-balance query, is handled; a parse error is swallowed and
        // leaves the previous balance, "0" at first.
        if (method == 1) {
            JSONObject jstr =  null;
            try {
                jstr = new JSONObject(result);
                usableBalance = jstr.getString("usable_cash_balance");
                Log.v("", "设置可用金额：" + usableBalance);
                yuerText.setText(usableBalance);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Defaults to "0", so the change-payment check compares against zero until the first
     * successful balance query.
     */
    private String usableBalance="0";

    @Override
    public void onExecuteFail(int method, String msg) {
        // A failed balance query shows its message, and usableBalance keeps its current value.
        if (method == 1) {
            ToastUtils.showToast(this, msg);
        }
    }
}
