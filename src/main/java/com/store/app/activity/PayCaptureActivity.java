/*
 * Cashier scan screen built on the zxing capture activity: it shows the amount from the intent and
 * chains three requests when a decoded code passes CommonUtils.isPayCode. Code 1 looks up the
 * member by the scanned pay code, code 2 collects the payment under a freshly generated out-trade
 * number, and code 3 submits the pay record. Only then is the activity finished, with the amount,
 * buyer id and trade number as its result, and fields hold the state passed between steps. A
 * failure or an unrecognised code restarts the camera preview five seconds later through the
 * handler.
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
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.gson.Gson;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.ScanBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import org.json.JSONObject;

public class PayCaptureActivity extends Capture_ZxingActivity implements RequestCallback {

    private TextView titleView, tipView, moneyView;

    private String money = "0.0";

    /**
     * The discount, rebate and reward values are only forwarded from the intent to
     * submitPayRecord; this activity does not read them.
     */
    private String priceOriginal, discountPrice, discountData,rebateData,rewardData, outTradeNo, buyerId, transactionNo,
            scanCode;
    private ApiClient apiClient;

    /**
     * Unlike onExecuteFail, this shows no toast; the preview restart is scheduled so the cashier
     * can scan again.
     */
    @Override
    public void onAfinalFail() {
        handler.sendEmptyMessageDelayed(1, 5000);
        dismissProgressDialog();
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String msg) {
        dismissProgressDialog();
        if (requestCode == 1) {
            ScanBean scanBean = new Gson().fromJson(result,
                    ScanBean.class);
            // buyerId and outTradeNo are kept in fields because steps 2 and 3 reuse them, and the
            // trade number created here is the one returned to the caller.
            buyerId = scanBean.getMember_id();
            outTradeNo = TradeNoUtils.createOutTradeNo();
            apiClient.collectPayment(2, scanBean.getMember_id(), money, outTradeNo,
                    scanCode);

        } else if (requestCode == 2) {
            Log.i("dev", "2 " + result);
            try {
                JSONObject jo = new JSONObject(result);
                // submitPayRecord needs the transaction_no from the collect response. If it is
                // missing, the JSON exception leads to a failure toast, and rescanning a code
                // starts the chain over with a new trade number.
                transactionNo = jo.getString("transaction_no");
                apiClient
                        .submitPayRecord(3, outTradeNo, buyerId, MainActivity.member_id, "扫码支付", "ZFFS_05", priceOriginal,
                                discountPrice, discountData,rebateData,rewardData, money, transactionNo, scanCode, "");
            } catch (Exception e) {
                Log.e("dev", "2 parse failed", e);
                ToastUtils.showToast(PayCaptureActivity.this, "支付失败");
                handler.sendEmptyMessageDelayed(1, 5000);
            }
        } else if (requestCode == 3) {
            Log.v("dev", "调用促销规则成功");
            // Reaching code 3 means all three requests succeeded; the caller reads resultMoney,
            // buyer_id and out_trade_no from this intent.
            Intent intent = new Intent();
            intent.putExtra("resultMoney", money);
            intent.putExtra("buyer_id", buyerId);
            Log.v("dev", "调用促销规则成功，此时out_trade_no：" + outTradeNo);
            intent.putExtra("out_trade_no", outTradeNo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String result) {
        dismissProgressDialog();
        ToastUtils.showToast(PayCaptureActivity.this, result);
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(this);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wechat_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        money = getIntent().getStringExtra("money");
        priceOriginal = getIntent().getStringExtra("price_original");
        discountPrice = getIntent().getStringExtra("discount_price");
        discountData = getIntent().getStringExtra("dikouData");
        rebateData = getIntent().getStringExtra("rebateData");
        rewardData = getIntent().getStringExtra("rewardData");
        setInintView();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title_tv);
        titleView.setText("收款码");

        tipView = (TextView) findViewById(R.id.cap_tv);
        moneyView = (TextView) findViewById(R.id.cap_tv_money);

        // Example on a 1080x1920 screen: 1080 / 8 * 3 is 405 (integer division before
        // multiplying), and adding half the height, 960, gives 1365, so the tip sits 1365 pixels
        // plus 20dp from the top, centred horizontally.
        int screenWidth = LocationApplication.app.getDM().widthPixels;
        int screenHeight = LocationApplication.app.getDM().heightPixels;

        int padding = screenWidth / 8 * 3;
        int top = padding + screenHeight / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top + MainActivity.dip2px(20);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipView.setLayoutParams(params);
        tipView.setText("扫描本地生活上的付款码，即可支付");
        moneyView.setText(money);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barCode) {
        // Resets the inactivity timer and plays the beep and vibration for every decode, even when
        // the code is then rejected.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = rawResult.getText();
        if (!TextUtils.isEmpty(resultString) && CommonUtils.isPayCode(resultString)) {
            // The raw code is stored because collectPayment and submitPayRecord both send it again
            // later.
            scanCode = resultString;
            apiClient.getMemberByPayCode(1, resultString);
        } else {
            Toast.makeText(PayCaptureActivity.this, "无法识别此二维码", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Message 1 is the only one handled; it is posted with a five-second delay after every failure
     * so the preview resumes.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                PayCaptureActivity.this.restartPreview();
            }
        }
    };

}
