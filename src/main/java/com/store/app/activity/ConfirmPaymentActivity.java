/*
 * Lets the user pay an order from wallet balance, Alipay or WeChat; the order id, sale fee and
 * delivery fee arrive as intent extras. onCreate sends two ApiClient requests, and each request's
 * int tag comes back in onExecuteSuccess: tag 1 loads the usable balance and tag 6 loads the
 * order's pay_info map and total. The pay button then sends pay with tag 3, 4 or 5 depending on
 * payMethod, and every method needs payInfo to be loaded first. Balance success, the Alipay
 * callback and a "FINISH" broadcast each post the same two EventBus events and then close the
 * screen.
 */
package com.store.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.EventBusBean;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class ConfirmPaymentActivity extends BaseActivity implements RequestCallback, AlipayCallback {
    private TextView titleView;
    private LinearLayout payButton;
    private RelativeLayout balanceOption;
    private RelativeLayout alipayOption;
    private RelativeLayout wechatOption;
    private TextView balanceText;
    private ImageView balanceCheck;
    private ImageView alipayCheck;
    private ImageView wechatCheck;
    private AlipayOrder alipayOrderInfo;
    private PayOrderInfo wechatPayInfo;
    private TextView totalPriceText;
    private TextView allMoneyText;
    private TextView divFeeText;
    private ApiClient payPresenter;
    /**
     * Parsed from the server's pay_info object and null until the tag 6 response parses; while it
     * is null the pay button does nothing for any method.
     */
    private Map payInfo;
    private PaymentFinishReceiver finishReceiver;
    /**
     * Selected method: 1 is balance, 2 is Alipay, 3 is WeChat; it starts at 1.
     */
    private int payMethod = 1;
    private String payInfoJson;
    /**
     * Usable balance as text from the tag 1 response; it stays "0" if that response never arrives
     * or does not parse.
     */
    private String usableBalance = "0";
    /**
     * Order total as text; it reads "0.00" until the tag 6 response replaces it with
     * pay_info.total_fee.
     */
    private String totalFee = "0.00";
    private String orderId;
    private String saleFee = "0.00";
    private String deliveryFee = "0.00";
    private String unusedText;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ExitApplication.getInstance().addActivity(this);
        // getStringExtra returns null when an extra is absent, so a missing extra replaces the
        // "0.00" default with null.
        saleFee = getIntent().getStringExtra("sale_fee");
        orderId = getIntent().getStringExtra("order_id");
        deliveryFee = getIntent().getStringExtra("delivery_fee");
        setContentView(R.layout.activity_confirmpayment);
        bindViews();
        initTexts();
        setClickListeners();
        // Kept in a field so the same instance can be unregistered in onDestroy.
        finishReceiver = new PaymentFinishReceiver();
        // From Android 13 a runtime receiver must say whether it is exported; NOT_EXPORTED lets
        // only this app's own "FINISH" broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(finishReceiver, new IntentFilter("FINISH"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(finishReceiver, new IntentFilter("FINISH"));
        payPresenter = new ApiClient(this);
        // Both requests go out before any tap can pay; tags 1 and 6 pick the matching branches in
        // onExecuteSuccess.
        payPresenter.queryUsableBalance(1);
        payPresenter.requestPayInfo(6, orderId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void finish() {
        // Every exit path ends here, including the back button and each success path, so a
        // progress dialog left from a payment attempt is removed before the window goes.
        dismissProgressDialog();
        super.finish();
    }

    private void setClickListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that CommonUtils.isFastClick flags, so one press cannot send two
                // payments.
                if (CommonUtils.isFastClick())
                    return;
                if (payMethod == 1) {
                    // Compares the loaded balance with the total shown on screen, not with
                    // totalFee; until the tag 6 response arrives, the shown total is "0.00".
                    if (!NumberUtils.isGreaterOrEqual(usableBalance + "", totalPriceText.getText().toString())) {
                        Toast.makeText(ConfirmPaymentActivity.this, "可用零钱余额不足,请选择其他支付方式！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only balance payment asks for confirmation with the amount; if payInfo is
                    // still null the tap is dropped with no message.
                    if (payInfo != null)
                        showConfirmDialog("", "是否确定支付" + totalPriceText.getText().toString() + "元 ?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog("", "支付中...", true);
                                Log.v("dev", "支付中");
                                // Tag 3 routes the result to the branch that announces success and
                                // closes the screen.
                                payPresenter.pay(3, payInfo, "ZFFS_05");
                            }
                        });
                } else if (payMethod == 2) {
                    // Tag 4 returns an Alipay order string, which onExecuteSuccess passes to
                    // AlipayTask.
                    if (payInfo != null) payPresenter.pay(4, payInfo, "ZFFS_01");
                } else if (payMethod == 3) {
                    if (payInfo != null) {
                        // Checks that WeChat is available before asking for the tag 5 parameters,
                        // so no order is prepared when the app cannot be launched.
                        if (!CommonUtils.isWeChatAvailable(ConfirmPaymentActivity.this))
                            showToast("尚未安装微信,请检查您的手机");
                        else
                            payPresenter.pay(5, payInfo, "ZFFS_02");
                    }
                }
            }
        });
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The three option handlers only set payMethod and swap which check icon is highlighted;
        // no request is sent until the pay button is pressed.
        balanceOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 1;
                balanceCheck.setBackgroundResource(R.drawable.wyp_pay_circle);
                alipayCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
                wechatCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
            }
        });
        alipayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 2;
                balanceCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
                alipayCheck.setBackgroundResource(R.drawable.wyp_pay_circle);
                wechatCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
            }
        });
        wechatOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = 3;
                balanceCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
                alipayCheck.setBackgroundResource(R.drawable.wyp_pay_circle_gray);
                wechatCheck.setBackgroundResource(R.drawable.wyp_pay_circle);
            }
        });
    }

    private void initTexts() {
        titleView.setText("确认支付");
        // totalFee still holds its default here, because the tag 6 response that sets it has not
        // arrived yet.
        totalPriceText.setText(totalFee);
        allMoneyText.setText(saleFee);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        payButton = (LinearLayout) findViewById(R.id.btnPay);
        balanceOption = (RelativeLayout) findViewById(R.id.pay_relat1);
        alipayOption = (RelativeLayout) findViewById(R.id.pay_relat2);
        wechatOption = (RelativeLayout) findViewById(R.id.pay_relat3);
        balanceText = (TextView) findViewById(R.id.yuer);
        balanceCheck = (ImageView) findViewById(R.id.pay_check_1);
        alipayCheck = (ImageView) findViewById(R.id.pay_check_2);
        wechatCheck = (ImageView) findViewById(R.id.pay_check_3);
        totalPriceText = (TextView) findViewById(R.id.all_price);
        allMoneyText = (TextView) findViewById(R.id.allMoney);
        divFeeText = (TextView) findViewById(R.id.tv_div_fee);
        // The sale fee is written here and again in initTexts, both from the same intent value.
        allMoneyText.setText(saleFee);
        divFeeText.setText(deliveryFee);
    }

    @Override
    public void onAlipaySuccess() {
        Log.v("dev", "支付宝支付成功");
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        // These are the same two events that the balance and broadcast success paths post.
        EventBus.getDefault().post(new EventBusBean(206));
        EventBus.getDefault().post(new EventBusBean(207));
        finish();
    }

    @Override
    public void onAlipayFail() {
        // Failure only logs, and the screen stays open so another method can be tried.
        Log.v("dev", "支付宝支付失败");
    }

    @Override
    public void onAfinalFail() {
        // Hides the dialog when a request fails before any result arrives, leaving the screen
        // usable.
        dismissProgressDialog();
    }

    @Override
    public void onExecuteSuccess(int i, String s, String s2) {
        // Runs for every tag, including 1 and 6, which never showed a dialog.
        dismissProgressDialog();
        if (i == 1) {
            try {
                JSONObject o = new JSONObject(s);
                // A parse failure is swallowed, so usableBalance and the balance label keep their
                // previous values.
                usableBalance = o.getString("usable_cash_balance");
                Log.v("dev", "设置可用金额：" + usableBalance);
                balanceText.setText("¥ " + usableBalance);
            } catch (Exception e) {
            }
        }
        else if (i == 2) {
        } else if (i == 3) {
            ToastUtils.showToast(this, "余额支付成功");
            EventBus.getDefault().post(new EventBusBean(206));
            EventBus.getDefault().post(new EventBusBean(207));
            finish();
        } else if (i == 4) {
            // The whole response body is used as the order string; AlipayTask reports back through
            // onAlipaySuccess or onAlipayFail on this activity.
            alipayOrderInfo = new AlipayOrder();
            alipayOrderInfo.setOrderInfo(s);
            new AlipayTask(this, alipayOrderInfo, this).execute();
        } else if (i == 5) {
            try {
                // Copies each server field into PayOrderInfo for WxPayRequest; getString throws on
                // any missing key, so a partial response sends nothing and only prints the trace.
                JSONObject jsonObject = new JSONObject(s);
                wechatPayInfo = new PayOrderInfo();
                wechatPayInfo.setExtra(jsonObject.getString("transaction_no"));
                wechatPayInfo.setTimeStamp(jsonObject.getString("timestamp"));
                wechatPayInfo.setSign(jsonObject.getString("sign"));
                wechatPayInfo.setPartnerId(jsonObject.getString("partnerid"));
                wechatPayInfo.setPackageValue(jsonObject.getString("package"));
                wechatPayInfo.setNonceStr(jsonObject.getString("noncestr"));
                wechatPayInfo.setAppId(jsonObject.getString("appid"));
                wechatPayInfo.setPrepayId(jsonObject.getString("prepayid"));
                new WxPayRequest(this, wechatPayInfo).send();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (i == 6) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Only the nested pay_info object is kept; it becomes both the Map passed to every
                // pay call and the source of the displayed total.
                JSONObject succeed_object = jsonObject.getJSONObject("pay_info");
                payInfoJson = succeed_object.toString();
                payInfo = CommonUtils.parseJsonToMap(payInfoJson);
                totalFee = payInfo.get("total_fee").toString();
                // This label is what the balance check on the pay button reads back.
                totalPriceText.setText(totalFee);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int i, String s) {
        // Any failed request, including a payment, hides the dialog and shows the server's
        // message.
        dismissProgressDialog();
        ToastUtils.showToast(this, s);
    }

    /**
     * Treats any "FINISH" broadcast as a completed payment: it shows a toast, posts the same two
     * events as the other success paths and closes the screen.
     */
    private class PaymentFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("dev", "接收到广播");
            Toast.makeText(ConfirmPaymentActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new EventBusBean(206));
            EventBus.getDefault().post(new EventBusBean(207));
            finish();
        }
    }


}
