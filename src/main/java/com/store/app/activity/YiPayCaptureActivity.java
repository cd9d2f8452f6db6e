/*
 * Runs a barcode-payment checkout: the scanner decodes the buyer's payment code, a payment request
 * for the amount passed in the intent is sent, and a timer then polls the transaction status every
 * 5 seconds until it is completed or closed or the tries run out. Handler message 1 calls
 * restartPreview, which is the common way back to scanning after any failure. Requests are tagged
 * 1 for the payment and 2 for the status query, and the callbacks branch on that tag. The request
 * callbacks and the timer task share transactionNo, outTradeNo, pollCount, polling and pollTimer.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.HttpRequester;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 扫码收款界面
 */

public class YiPayCaptureActivity extends Capture_ZxingActivity implements RequestCallback {
    private TextView capTextView;
    private TextView capMoneyTextView;

    /**
     * Replaced in onCreate by the intent's "money" extra. The same string is shown on screen, sent
     * as the amount and returned as resultMoney.
     */
    private String money = "0.0";


    private ApiClient payPresenter;
    private String transactionNo;
    private String outTradeNo;
    /**
     * Every timer tick except the last one increments this, including ticks that skip the query.
     * It is reset to 0 whenever polling stops.
     */
    private int pollCount = 0;//轮询次数
    /**
     * Set just before a status query is sent and cleared by that query's success or failure
     * callback, so at most one query is outstanding.
     */
    private boolean polling = false;//当前是否在轮询中
    /**
     * A new Timer is made for each accepted payment request and cancelled when the status is final
     * or the tick limit is reached.
     */
    Timer pollTimer;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is posted, with a delay of 0 or 5000 ms, from the failure paths, the
            // closed status and the poll limit.
            if (msg.what == 1) {
                restartPreview();
            }

        }
    };

    /**
     * 扫描结果返回监听
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String qrResultCode = rawResult.getText();
        // Only text that passes CommonUtils.isDigits is taken as a payment code. Anything else
        // shows a toast and rescans after 5 s.
        if (!TextUtils.isEmpty(qrResultCode) && CommonUtils.isDigits(qrResultCode)) {//扫描结果有效
            showProgressDialog("翼支付收款", "收款中……");
            // A fresh merchant trade number is made for each scan and kept so it can be returned
            // with the result.
            outTradeNo = TradeNoUtils.createOutTradeNo();
            payPresenter.yiPayBarcodePay(1, qrResultCode, "" + money, outTradeNo);//扫码支付
        } else {
            ToastUtils.showToast(YiPayCaptureActivity.this, "无法识别此二维码");
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending rescan message so restartPreview does not run after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);


    }

    private void initBeepSound() {

        View retreat = findViewById(R.id.retreat);
        retreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //超时时间改回30秒
                HttpRequester.getClient().configTimeout(30000);

                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title_tv);
        textView.setText("翼支付收款");
        capTextView = (TextView) findViewById(R.id.cap_tv);
        capMoneyTextView = (TextView) findViewById(R.id.cap_tv_money);
        int screenWidth = LocationApplication.app.getDM().widthPixels;//屏幕宽高
        int screenHeight = LocationApplication.app.getDM().heightPixels;

        // Places the hint 3/8 of the screen width below the vertical center, then 20 dp lower. For
        // example, 1080x1920 gives 1080/8*3 + 960 = 405 + 960 = 1365 px before the 20 dp is added.
        int top = screenWidth / 8 * 3 + screenHeight / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top + MainActivity.dip2px(20.0F);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        capTextView.setLayoutParams(params);
        capTextView.setText("扫描买方翼支付付款码，即可完成支付");
        capMoneyTextView.setText(money);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payPresenter = new ApiClient(this);

        // Raises the shared client's timeout to 60 s for this screen; the back button sets it back
        // to 30 s.
        HttpRequester.getClient().configTimeout(60000);

        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wechat_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        // Overwrites the "0.0" default. initBeepSound later puts this value into the money view,
        // so it must be read first.
        money = intent.getStringExtra("money");
        Log.v("zyl", "YiPayCaptureActivity:" + money);
        setInintView();

        initBeepSound();

    }


    @Override
    public void onExecuteSuccess(int type, String result, String tag) {
        if (type == 1) {//发起支付请求，开始轮询查询
            try {
                JSONObject jsonObject = new JSONObject(result);
                // If transaction_no is missing, getString throws and the catch below runs, which
                // closes the dialog and rescans in 5 s without polling.
                transactionNo = jsonObject.getString("transaction_no");
                // The first tick runs at once, then one runs every 5 s. Ticks 1 to 9 each try a
                // query, so the 9th runs at 40 s. The 10th tick, at 45 s, cancels the timer,
                // resets the count and restarts the scanner.
                pollTimer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        //每5s轮询一次，最多轮询9次
                        if (pollCount > 8) {
                            Log.v("zyl", "达到9次 取消");
                            pollTimer.cancel();//定时器取消
                            pollCount = 0;

                            dismissProgressDialog();
                            handler.sendEmptyMessage(1);

                        } else {
                            pollCount++;
                            queryState();
                        }

                    }
                };
                pollTimer.schedule(timerTask, 0, 5000);


            } catch (Exception ex) {
                dismissProgressDialog();
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } else if (type == 2) {//查单
            // Cleared before parsing, so the next tick can query again even if this response
            // cannot be parsed.
            polling = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                String transaction_status = jsonObject.getString("transaction_status");
                Log.v("zyl", "支付状态未：" + transaction_status);

                // Any status other than completed or closed leaves the timer running, so the next
                // tick queries again.
                if (transaction_status.equals("completed")) {//支付成功
                    dismissProgressDialog();
                    pollTimer.cancel();
                    pollCount = 0;
                    Intent intent = new Intent();
                    intent.putExtra("resultMoney", money);
                    intent.putExtra("transaction_no", transactionNo);
                    intent.putExtra("out_trade_no", outTradeNo);
                    // The caller reads resultMoney, transaction_no and out_trade_no from the
                    // result.
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (transaction_status.equals("closed")) {//交易已关闭
                    handler.sendEmptyMessageDelayed(1, 0);
                    dismissProgressDialog();
                    pollTimer.cancel();
                    pollCount = 0;
                    showToast("交易已取消，请重新扫描对方付款码！");
                }
            } catch (Exception ex) {
            }
        }
    }


    public void queryState() {
        //支付状态轮询查询
        Log.v("zyl", "当前是否在轮询中:" + polling);
        // A tick that finds a query still in flight skips it, but that tick has already been
        // counted, so slow replies use up the 9 tries. For example, if the first reply takes 7 s,
        // the tick at 5 s skips while pollCount is already 2.
        if (!polling) {//当前不在轮询中，进入轮询
            polling = true;
            Log.v("zyl", "第" + pollCount + "次轮询");
            payPresenter.queryTransactionStatus(2, transactionNo);
        } else {
            Log.v("zyl", "跳过此次轮询");
        }
    }


    @Override
    public void onExecuteFail(int type, String errorMsg) {
        // A failed payment request schedules a rescan in 5 s. For a failed status query (type 2)
        // the dialog stays up and polling goes on, with no rescan.
        if (type != 2) {
            handler.sendEmptyMessageDelayed(1, 5000);
            dismissProgressDialog();
            ToastUtils.showToast(YiPayCaptureActivity.this, errorMsg);
        } else {
            polling = false;

        }

    }

    @Override
    public void onAfinalFail() {
        // A failed status query lets the next tick query again. After any other network failure
        // the dialog closes and scanning restarts in 5 s.
        if (polling) {
            polling = false;
            return;
        }
        showToast("请检查本地网络");
        dismissProgressDialog();
        handler.sendEmptyMessageDelayed(1, 5000);
    }


}
