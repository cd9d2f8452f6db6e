/*
 * Shows a phone top-up order passed in as JSON and lets the user pay it from the account balance,
 * Alipay or WeChat Pay. onCreate registers on the default EventBus, binds the views, then reads
 * the order extra and requests the usable balance. The pay button creates the order with a request
 * code per method. onExecuteSuccess then either finishes directly (balance), starts an AlipayTask,
 * or builds a PayOrderInfo for WxPayRequest. A successful payment on any route posts
 * EventBusBean(220), shows a toast and closes; the WeChat outcome arrives as a PayBean event.
 */
package com.store.app.activity;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.PayBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.utils.CommonUtils;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePayActivity extends BaseActivity implements
        View.OnClickListener, RequestCallback, AlipayCallback {
    private TextView titleView, payNumberView, payMoneyView, usableMoneyView,
            tipView;
    private ImageView returnButton;
    private RadioButton payMethodOne, payMethodTwo, payMethodThree;// 支付方式RadioButton
    private RadioGroup payMethodGroup;// 支付方式分组
    private Button payButton;

    /**
     * Order fields filled from the jsonInfo extra; the price defaults stay if parsing stops before
     * reaching them.
     */
    private String mobile = "", title = "", discount_price = "0.00",
            id = "", origin_price = "0.00", jsonstr;

    // 付款方式，1:余额付款，2:支付宝，3:微信，默认值选中"余额付款"
    private int payMethod = 1;

    /**
     * Request codes: 1 balance-pay order, 2 balance query, 3 Alipay order, 4 WeChat order;
     * onExecuteSuccess branches on them.
     */
    private ApiClient payRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);

        // 注册消息总线
        EventBus.getDefault().register(this);

        // Registration above happens before any request is made, so PayBean events can be received
        // for the whole life of the screen.
        initViews();

        // initViews must run first, since loadOrderInfo writes into the views it looks up.
        loadOrderInfo();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so the bus drops its reference to this activity.
        super.onDestroy();
        // 删除消息总线
        EventBus.getDefault().unregister(this);
    }

    // 根据传过来的json加载订单信息
    private void loadOrderInfo() {
        // The extra must hold the keys mobile, title, discount_price, goods_id and market_price;
        // getString throws on the first missing key, so every later field keeps its default.
        jsonstr = getIntent().getStringExtra("jsonInfo");// 获取json字符串

        try {
            JSONObject jobj = new JSONObject(jsonstr);
            mobile = jobj.getString("mobile");// 手机号码
            title = jobj.getString("title");// 商品标题
            discount_price = jobj.getString("discount_price");// 优惠价格
            id = jobj.getString("goods_id");
            origin_price = jobj.getString("market_price");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将充值的手机号设置到UI上
        payNumberView.setText("为" + mobile + "充值");

        // 原价
        payMoneyView.setText(origin_price);
        // 设置确认付款按钮上的优惠价
        payButton.setText("确认支付 ¥" + discount_price);

        // Html.fromHtml renders the font tag so the time span shows in the given color.
        String tip = "请在提交订单后<font color='#ffb142'>30分钟</font>内完成支付，否则系统将会自动取消订单";
        tipView.setText(Html.fromHtml(tip));// 加载提示语

        // 请求接口，获取余额信息
        payRequest = new ApiClient(this);
        titleView.setText("充值中心");
        // Request code 2 routes the reply to the branch that shows usable_cash_balance.
        payRequest.queryUsableBalance(2);
    }

    // 初始化UI
    private void initViews() {
        payNumberView = (TextView) findViewById(R.id.tv_pay_number);
        payMoneyView = (TextView) findViewById(R.id.tv_pay_money);
        tipView = (TextView) findViewById(R.id.tv_tip);

        // 支付方式RadioButton
        payMethodOne = (RadioButton) findViewById(R.id.rad1);
        payMethodTwo = (RadioButton) findViewById(R.id.rad2);
        payMethodThree = (RadioButton) findViewById(R.id.rad3);
        payMethodGroup = (RadioGroup) findViewById(R.id.radioGroup);// 支付方式分组

        payButton = (Button) findViewById(R.id.bt_pay);
        payButton.setOnClickListener(this);
        returnButton = (ImageView) findViewById(R.id.public_ll_return);
        returnButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);

        // Each option sets payMethod (1 balance, 2 Alipay, 3 WeChat) and redraws the check icons;
        // an id outside these three changes nothing.
        payMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int check) {
                switch (check) {
                    case R.id.rad1:
                        selectRadio(payMethodOne);
                        payMethod = 1;
                        break;
                    case R.id.rad2:
                        selectRadio(payMethodTwo);
                        payMethod = 2;
                        break;
                    case R.id.rad3:
                        selectRadio(payMethodThree);
                        payMethod = 3;
                        break;

                    default:
                        break;
                }

            }

        });
        usableMoneyView = (TextView) findViewById(R.id.tv_usable_money);
    }

    /**
     * 当用户选中某一种支付方式时，选中项的图标更换为选中图标
     */
    void selectRadio(RadioButton radio) {

        // The checked icon goes in the right-hand slot of the chosen button and the unchecked icon
        // on the other two, so exactly one button shows as checked; a button other than the three
        // changes nothing.
        Resources res = getResources();
        Drawable checkedIcon = res.getDrawable(R.drawable.check_pressed);
        Drawable uncheckedIcon = res.getDrawable(R.drawable.check_normal);

        if (radio == payMethodOne) {
            // 只在右侧设置图片，其余位置为null
            payMethodOne.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    checkedIcon, null);
            payMethodTwo.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedIcon,
                    null);
            payMethodThree.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    uncheckedIcon, null);
        } else if (radio == payMethodTwo) {
            payMethodOne.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedIcon,
                    null);
            payMethodTwo.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedIcon,
                    null);
            payMethodThree.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    uncheckedIcon, null);
        } else if (radio == payMethodThree) {
            payMethodOne.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedIcon,
                    null);
            payMethodTwo.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedIcon,
                    null);
            payMethodThree.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    checkedIcon, null);
        }
    }

    // 请求失败回调
    @Override
    public void onExecuteFail(int requestCode, String error) {
        showToast(error);
    }

    @Override
    public void onAfinalFail() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:// 返回点击
                finish();
                break;
            case R.id.bt_pay:// 付款按钮点击
                // Nothing happens for a tap that CommonUtils.isFastClick() flags.
                if (!CommonUtils.isFastClick()) {

                    // The stored login phone, or an empty string if none is stored, is sent twice
                    // along with the number being topped up and the goods id; the last argument is
                    // the method code paired with each option.
                    String phoneNum = PreferenceManager.getDefaultSharedPreferences(this).getString("login_phone", "");

                    if (payMethod == 1) {// 余额支付
                        // 请求接口
                        payRequest.createRechargeOrder(1, mobile,
                                phoneNum, phoneNum, id, "ZFFS_05");
                    } else if (payMethod == 2) {// 支付宝

                        // 支付宝支付
                        payRequest.createRechargeOrder(3, mobile,
                                phoneNum, phoneNum, id, "ZFFS_01");
                    } else if (payMethod == 3) {// 微信
                        // 微信支付
                        payRequest.createRechargeOrder(4, mobile,
                                phoneNum, phoneNum, id, "ZFFS_02");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result,
                                 String resultStr) {
        // Balance payment needs no third-party step: on success the balance is re-queried,
        // EventBusBean(220) is posted and the screen closes.
        if (requestCode == 1) {// 余额支付

            // 再请求一次接口，加载余额
            payRequest.queryUsableBalance(2);
            // 发送事件通知
            EventBus.getDefault().post(new EventBusBean(220));

            showToast("支付成功");
            finish();

        } else if (requestCode == 2) {// 请求余额信息
            // A missing field or malformed reply leaves the balance text unchanged.
            try {
                JSONObject jobj = new JSONObject(result);

                String usable_cash_balance = jobj.getString("usable_cash_balance");// 可用金额

                Log.v("zyl", "设置可用金额：" + usable_cash_balance);
                usableMoneyView.setText(usable_cash_balance + "元");// 将可用金额设置在UI上
            } catch (Exception e) {
            }
        } else if (requestCode == 3) {// 支付宝支付

            // 处理服务器返回的第三方支付信息
            AlipayOrder order = new AlipayOrder();
            // For Alipay the raw reply is passed as order info; AlipayTask reports back through
            // onAlipaySuccess or onAlipayFail on this activity.
            order.setOrderInfo(result);

            // 调起第三方支付宝支付服务
            AlipayTask alipayTask = new AlipayTask(this, order, this);
            alipayTask.pay();

        } else if (requestCode == 4) {// 微信支付
            try {
                // Every listed field must be present; a missing one throws before the WeChat
                // request is sent, and nothing else happens.
                JSONObject jobj = new JSONObject(result);

                // 处理返回的订单信息
                PayOrderInfo order = new PayOrderInfo();
                order.setExtra(jobj.getString("transaction_no"));
                order.setTimeStamp(jobj.getString("timestamp"));
                order.setSign(jobj.getString("sign"));
                order.setPartnerId(jobj.getString("partnerid"));
                order.setPackageValue(jobj.getString("package"));
                order.setNonceStr(jobj.getString("noncestr"));
                order.setAppId(jobj.getString("appid"));
                order.setPrepayId(jobj.getString("prepayid"));

                // 调起微信支付
                WxPayRequest wxPayRequest = new WxPayRequest(this, order);
                wxPayRequest.send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 微信支付回调
    public void onEvent(PayBean payBean) {
        // The greenrobot EventBus calls this for each posted PayBean. Type 2 is handled as
        // success, the same way as the Alipay path, while -1 and -2 are only logged and the screen
        // stays open.
        if (payBean.type == 2) {
            Log.v("zyl", "微信支付成功");
            showToast("支付成功");
            EventBus.getDefault().post(new EventBusBean(220));

            finish();
        } else if (payBean.type == -2) {
            Log.v("zyl", "微信取消");
        } else if (payBean.type == -1) {
            Log.v("zyl", "微信取消");
        }
    }

    // 支付宝支付成功
    @Override
    public void onAlipaySuccess() {
        // The same completion steps as balance payment, without the balance refresh.
        showToast("支付成功");
        // 发送事件通知
        EventBus.getDefault().post(new EventBusBean(220));
        finish();
    }

    // 支付宝支付失败
    @Override
    public void onAlipayFail() {

    }
}
