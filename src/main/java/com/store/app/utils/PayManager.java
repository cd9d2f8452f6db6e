/*
 * Runs one payment for one order and reports the outcome. The constructor captures the order
 * fields and overwrites the static outTradeNo, tradeId and WebViewHYDActivity.return_url_wc.
 * startPay launches PayOrderThread, which posts a signed finance.orderPay request and turns the
 * reply into a message code for handler. On the thread that built the object, handler starts the
 * Alipay task or WeChat request, or shows toasts, finishes the screen and posts EventBus events;
 * Alipay reports back through onAlipaySuccess or onAlipayFail. Event 211 carries returnUrl, with
 * "?is_success=F" appended on failure, and BalanceQueryThread refreshes StoreInfoLoader balances
 * and the optional balance TextView.
 */
package com.store.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.MainActivity;
import com.store.app.activity.TheOrderActivity;
import com.store.app.activity.WebViewHYDActivity;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.bean.EventBusBean;
import com.store.app.pay.alipay.AlipayCallback;
import com.store.app.pay.alipay.AlipayOrder;
import com.store.app.pay.alipay.AlipayTask;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.wxapi.PayOrderInfo;
import com.store.app.wxapi.WxPayRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @description 支付管理器
 */
public class PayManager implements AlipayCallback {

    private Context context;
    /**
     * volatile so a reference written on one thread is seen by others; the dialog itself is only
     * handled in showProgressDialog and dismissProgressDialog.
     */
    private volatile ProgressDialog progressDialog;
    private String amount;
    /**
     * Raw data string from a successful finance.orderPay reply, written by PayOrderThread before
     * it messages handler.
     */
    private String orderData;
    private String subject;
    private String detail;
    private String dataSource;
    private String sellerId;
    private LogoutUtils sessionHandler;
    /**
     * Optional; case 3 only writes the refreshed cash balance into it when it is non-null.
     */
    private TextView balanceView;
    private String buyerId;
    private String orderTypeKey;
    private String returnUrl;
    private String orderOutTradeNo;
    private String orderTradeId;

    /**
     * Static, so every new PayManager overwrites these for the whole process; the per-instance
     * copies orderOutTradeNo and orderTradeId are what this object actually sends.
     */
    public static String outTradeNo;
    public static String tradeId;

    public PayManager(TextView textView, String amount, Context context, String trade_id, String out_trade_no,
                      String detail, String subject, String dataSource, String sellerId, String buyerId, String orderTypeKey,String returnUrl) {
        this.amount = amount;
        this.context = context;
        this.balanceView = textView;
        outTradeNo = out_trade_no;
        this.orderOutTradeNo = out_trade_no;
        this.subject = subject;
        this.detail = detail;
        tradeId = trade_id;
        this.orderTradeId = trade_id;
        this.dataSource = dataSource;
        this.sellerId = sellerId;
        this.buyerId = buyerId;
        this.orderTypeKey = orderTypeKey;
        this.returnUrl = returnUrl;

        // Publishes returnUrl through a static field of WebViewHYDActivity, which is likewise
        // replaced by every new PayManager.
        WebViewHYDActivity.return_url_wc = returnUrl;

        Log.v("dev", "传递过来了：" + returnUrl);

        // Used by both worker threads to log the user out on token failures.
        sessionHandler = new LogoutUtils(context);
    }

    // 支付成功
    @Override
    public void onAlipaySuccess() {
        Log.v("dev", "支付宝支付成功");
        // The success event is only posted when a return address exists, but the coupon cashback
        // event below is posted in every case.
        if (!TextUtils.isEmpty(returnUrl)) {
            EventBus.getDefault().post(new EventBusBean(211, returnUrl));
        }
        // The screen is finished only when the context is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // 优惠卷返现提示
        EventBus.getDefault().post(new CouponGoCashBean(1));
    }

    // 支付失败
    @Override
    public void onAlipayFail() {
        Log.v("dev", "支付宝支付失败");
        // The literal "?is_success=F" is appended to returnUrl, so "/done" becomes
        // "/done?is_success=F".
        if (!TextUtils.isEmpty(returnUrl)) {
            EventBus.getDefault().post(new EventBusBean(211, returnUrl + "?is_success=F"));
        }
    }

    // 开始支付
    public void startPay(String way) {
        // Each call starts its own worker thread and sends its own request.
        new PayOrderThread(way).start();
    }

    protected void showProgressDialog(String title, String msg, boolean cancelable) {

        if (progressDialog == null || !progressDialog.getContext().equals(this)) {
            progressDialog = new ProgressDialog(this.context);
        }
        // The title is set only when non-empty; message, spinner style and cancelability are set
        // on every call before showing.
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Exceptions from dismiss are printed and swallowed so the handler case that called it
        // still goes on to its toast and navigation.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 支付订单 线程
    public class PayOrderThread extends Thread {

        /**
         * Payment way code from AppConstants; it is sent as payment_way_key and also decides which
         * message is sent on success.
         */
        private String payWay;

        public PayOrderThread(String payWay) {
            this.payWay = payWay;
        }

        @Override
        public void run() {
            try {
                JSONObject order_body = new JSONObject();
                Log.v("dev", "return_url:" + returnUrl);
                // return_url is left out of the body entirely when returnUrl is empty, rather than
                // sent as an empty string.
                if (!TextUtils.isEmpty(returnUrl)) {
                    order_body.put("return_url", returnUrl);
                }
                order_body.put("data_source", dataSource);
                order_body.put("out_trade_no", orderOutTradeNo);
                order_body.put("detail", detail);
                order_body.put("amount", amount);
                order_body.put("payment_way_key", payWay);
                order_body.put("buyer_id", buyerId);
                order_body.put("seller_id", sellerId);
                order_body.put("order_type_key", orderTypeKey);

                Log.v("de;", "提交之前的：" + order_body.toString());
                // This second object is serialized and nested as out_trade_body, repeating the
                // order under other keys: payment_id is the out trade number, money the amount,
                // title the detail, tid the trade id and stores_id the buyer id.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("payment_id", orderOutTradeNo);
                jsonObject.put("money", amount);
                jsonObject.put("title", detail);
                jsonObject.put("tid", orderTradeId);
                jsonObject.put("stores_id", buyerId);
                jsonObject.put("payment_way_key", payWay);

                order_body.put("out_trade_body", jsonObject.toString());

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("params", order_body.toString()));
                params.add(new BasicNameValuePair("service", "finance.orderPay"));
                params.add(new BasicNameValuePair("user_token", MainActivity.user_token));

                // The signer receives params as built so far and "sign" is appended afterwards, so
                // any parameter added after signing would not be passed to the signer.
                String sign = HttpRequestUtil.signRequestWithUserCode(params);
                params.add(new BasicNameValuePair("sign", sign));

                // Blocking network call on this worker thread; the reply needs rsp_code, plus data
                // on success or error_msg otherwise, or getString throws into the catch below.
                JSONObject result = HttpRequestUtil.postForm(params, StoreInfoLoader.serverUrl + "/openapi/finance");
                if (result.getString("rsp_code").equals("succ")) {
                    orderData = result.getString("data");
                    Log.v("dev", "订单支付成功:" + orderData);
                    // ZFFS_01 sends message 1 with the Alipay order, ZFFS_02 parses data into
                    // PayOrderInfo and sends 4, ZFFS_05 sends 2 and ZFFS_08 sends 6; any other way
                    // sends no message at all.
                    if (payWay.equals(AppConstants.PAY_WAY_01)) {
                        //支付宝
                        AlipayOrder alipayOrder = new AlipayOrder();
                        alipayOrder.setOrderData(orderData);
                        handler.obtainMessage(1, alipayOrder).sendToTarget();
                    } else if (payWay.equals(AppConstants.PAY_WAY_WECHAT)) {
                        PayOrderInfo payOrderInfo = new PayOrderInfo();
                        // For WeChat, data must itself be a JSON string holding all eight keys
                        // read below; a missing key throws a JSONException and ends in message 7.
                        JSONObject result_json = new JSONObject(orderData);
                        payOrderInfo.setExtra(result_json.getString("transaction_no"));
                        payOrderInfo.setTimeStamp(result_json.getString("timestamp"));
                        payOrderInfo.setSign(result_json.getString("sign"));
                        payOrderInfo.setPartnerId(result_json.getString("partnerid"));
                        payOrderInfo.setPackageValue(result_json.getString("package"));
                        payOrderInfo.setNonceStr(result_json.getString("noncestr"));
                        payOrderInfo.setAppId(result_json.getString("appid"));
                        payOrderInfo.setPrepayId(result_json.getString("prepayid"));
                        handler.obtainMessage(4, payOrderInfo).sendToTarget();

                    } else if (payWay.equals(AppConstants.PAY_WAY_05)) {
                        //余额支付
                        handler.sendEmptyMessage(2);
                    } else if (payWay.equals(AppConstants.PAY_WAY_08)) {
                        //金币支付
                        handler.sendEmptyMessage(6);
                    }
                } else {
                    String errorMsg = result.getString("error_msg");
                    Message message = Message.obtain();
                    message.what = 8;
                    message.obj = errorMsg;
                    Log.v("dev","errorMsg:"+errorMsg);
                    // An error text containing "token" logs the user out instead of being shown,
                    // so message 8 and its failure event are skipped in that case.
                    if(errorMsg.contains("token")){
                       sessionHandler.logout();
                    }else {
                        handler.sendMessage(message);
                    }
                    Log.v("dev", "订单支付失败:" + result.getString("error_msg"));
                }
            } catch (Exception e) {
                // Any exception here, whether from the network call, a missing key or parsing,
                // becomes message 7.
                handler.sendEmptyMessage(7);
                e.printStackTrace();
            }
        }
    }

    // 查询余额线程
    public class BalanceQueryThread extends Thread {
        @Override
        public void run() {
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // The balance query authenticates with app_token and signRequest, unlike the order
                // request's user_token and signRequestWithUserCode.
                params.add(new BasicNameValuePair("app_token", MainActivity.app_token));
                //参数 params 的 json 封装
                JSONObject params_json = new JSONObject();
                // Prefixing with "" sends the text "null" if member_id is null.
                params_json.put("member_id", "" + MainActivity.member_id);
                params.add(new BasicNameValuePair("params", params_json.toString()));
                params.add(new BasicNameValuePair("service", "finance.memberAssetFind"));

                // 签名
                String sign = HttpRequestUtil.signRequest(params);
                params.add(new BasicNameValuePair("sign", sign));

                JSONObject result = HttpRequestUtil.postForm(params, StoreInfoLoader.serverUrl + "/openapi/finance");
                if (result.getString("rsp_code").equals("succ")) {
                    Log.v("dev", "查询余额信息成功:" + result.getString("data"));

                    JSONObject json_data = new JSONObject(result.getString("data"));
                    // voucher_balance must parse as an int and cash_balance as a double; a voucher
                    // value like "3.5" throws here, the catch only logs, and all three balances
                    // stay unchanged.
                    int voucherBalance = Integer.parseInt(json_data.getString("voucher_balance"));
                    // These static fields are written on this worker thread; message 3 then
                    // displays cashBalance on the handler's thread.
                    StoreInfoLoader.cashBalance = Double.parseDouble(json_data.getString("cash_balance"));
                    StoreInfoLoader.voucherBalance = voucherBalance;
                    StoreInfoLoader.goldBalance = json_data.getString("gold");

                    Log.v("dev", "查询到的金币：" + StoreInfoLoader.goldBalance);

                    Log.v("dev", "Stores.voucher_balance:" + StoreInfoLoader.voucherBalance);

                    handler.sendEmptyMessage(3);
                } else {
                    // Non-success replies go to logoutOnTokenError and no message is sent, so
                    // balanceView keeps its old text.
                    sessionHandler.logoutOnTokenError(result);
                    Log.v("dev", "查询余额信息失败");
                }
            } catch (Exception e) {
                Log.v("dev", "网络不通");
            }
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs PayManager, so
     * construction must happen on a thread with a Looper, and every case below runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 支付宝支付
                    AlipayOrder alipayOrder = (AlipayOrder) msg.obj;
                    // The cast requires context to be an Activity; AlipayTask reports back to this
                    // object through the AlipayCallback methods above.
                    new AlipayTask((Activity) context, alipayOrder, PayManager.this).execute();
                    break;
                case 2: {
                    // 余额支付成功
                    dismissProgressDialog();
                    // Balance payment success: the balance refresh is started before the screen
                    // finishes, and its message 3 still arrives at this handler afterwards.
                    Toast.makeText(context, "支付成功！", Toast.LENGTH_LONG).show();
                    //更新余额
                    new BalanceQueryThread().start();


                    // 关闭当前界面
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }

                    Log.v("dev", "return_url:" + returnUrl);
                    EventBus.getDefault().post(new CouponGoCashBean(1));

                    // Unlike the Alipay path, event 211 is posted here even when returnUrl is
                    // empty.
                    EventBus.getDefault().post(new EventBusBean(211, returnUrl));
                    break;
                }
                case 3: {
                    if (balanceView != null) {
                        // Prefixing with "" converts the double to text, e.g. 12.5 becomes "12.5".
                        balanceView.setText("" + StoreInfoLoader.cashBalance);// 更新余额 显示
                    }
                    break;
                }
                case 4: {
                    //微信支付
                    Log.v("dev", "开启微信支付界面");
                    PayOrderInfo payOrderInfo = (PayOrderInfo) msg.obj;
                    if (payOrderInfo != null) {
                        // WxPayRequest gets the Activity and the signed fields parsed from the
                        // server reply; nothing is sent when the object is null.
                        WxPayRequest wxPayRequest = new WxPayRequest((Activity)context, payOrderInfo);
                        wxPayRequest.send();
                    }
                    break;
                }
                case 5:
                    dismissProgressDialog();
                    Toast.makeText(context, "微信支付失败,网络波动", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // 金币支付成功
                    dismissProgressDialog();
                    Toast.makeText(context, "金币支付成功,订单已生成！", Toast.LENGTH_LONG).show();
                    //更新余额
                    new BalanceQueryThread().start();
                    // 打开订单列表
                    Intent intent = new Intent(context, TheOrderActivity.class);
                    // Opens the order list with showFragmentIndex "1", then finishes the current
                    // screen; the cast to Activity is unconditional here.
                    intent.putExtra("showFragmentIndex", "1");
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    break;
                case 7:
                    // Message 7 comes from any exception in PayOrderThread, so this toast names
                    // the local network whatever the actual cause.
                    Toast.makeText(context, "支付失败，请检查本地网络", Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                    break;
                case 8:
                    // 支付失败
                    dismissProgressDialog();
                    // msg.obj holds the server's error_msg; the failure event appends
                    // "?is_success=F" without checking returnUrl, so an empty returnUrl yields
                    // just "?is_success=F".
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventBusBean(211, returnUrl + "?is_success=F"));
                    break;
                case 9: {
                    dismissProgressDialog();
                    Toast.makeText(context, "微信支付失败,网络不通", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    private class PaySuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("dev", "示例商城发送微信广播");
            // Posts the same success event as the Alipay path, only when returnUrl is non-empty,
            // without finishing any screen.
            if (!TextUtils.isEmpty(returnUrl)) {
                EventBus.getDefault().post(new EventBusBean(211, returnUrl));
            }
        }
    }
}
