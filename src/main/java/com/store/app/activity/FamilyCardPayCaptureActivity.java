/*
 * Takes a family-card payment by scanning a QR code and chaining three ApiClient requests that are
 * told apart by tag. handleDecode accepts codes starting with "MTH", stores the code as cardNo and
 * asks for the card's info (tag 1). onExecuteSuccess then checks the balance, starts the payment
 * with a fresh out-trade number (tag 2), records the payment (tag 3), and returns the amount,
 * card, buyer and trade number to the caller with RESULT_OK. Each rejection or failure posts
 * message 1 to the handler, which restarts the camera preview five seconds later.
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
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import org.json.JSONObject;

/**
 *
 * 亲情卡支付
 *
 *
 */
public class FamilyCardPayCaptureActivity extends Capture_ZxingActivity implements RequestCallback {

    private TextView title_tv;
    private TextView cap_tv;
    private TextView cap_tv_money;
    /* 实收款 */
    private String money = "0.0";
    /* 商品原价 */
    private String priceOriginal;
    /* 折扣价 */
    private String discountPrice;
    private String discountData;
    private String rebateData;
    private String rewardData;

    /**
     * Generated just before the tag 2 request and reused for the record request and the result
     * intent, so both calls and the caller see the same number.
     */
    private String outTradeNo;
    private String transactionNo;
    private String cardNo = "";
    /* 消费者id */
    private String buyerId;

    private ApiClient service;

    /**
     * Dismisses the progress dialog and schedules a rescan 5 seconds later, the same as
     * onExecuteFail but without a toast.
     */
    @Override
    public void onAfinalFail() {
        handler.sendEmptyMessageDelayed(1, 5000L);
        dismissProgressDialog();
    }

    @Override
    public void onExecuteSuccess(int tag, String result, String msg) {
        dismissProgressDialog();
        if (tag == 1) {
            Log.i("zyl", "1 " + result);
            try {
                JSONObject json = new JSONObject(result);
                buyerId = json.getString("member_id");

                String balance = json.getString("usable_balance");
                // The difference returned by NumberUtils as a string is parsed here. A negative
                // value refuses the payment, while zero, where the amount equals the balance, lets
                // it go ahead.
                double lastMoney = Double.parseDouble(NumberUtils.subtractStrings(balance, money));
                if (lastMoney < 0) {
                    Toast.makeText(this, "消费者余额不足", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(1, 5000L);
                } else {
                    outTradeNo = TradeNoUtils.createOutTradeNo();
                    Log.v("zyl", "亲情卡支付时候的out_trade_no：" + outTradeNo);
                    service.familyCardPay(2, buyerId, money, cardNo, outTradeNo);
                }
            } catch (Exception e) {
                Toast.makeText(this, "亲情卡支付失败", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 5000L);
            }
        } else if (tag == 2) {
            Log.i("zyl", "2 " + result);
            try {
                JSONObject json = new JSONObject(result);
                transactionNo = json.getString("transaction_no");
                // Records the payment with MainActivity.member_id, the price and discount values
                // taken from the intent, and the transaction number just received, sending the
                // card code as the last argument.
                service.submitPayRecord(3, outTradeNo, buyerId, MainActivity.member_id, "亲情卡", "ZFFS_05", priceOriginal, discountPrice, discountData, rebateData, rewardData, money, transactionNo, "", cardNo);
            } catch (Exception e) {
                Toast.makeText(this, "亲情卡支付失败", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessageDelayed(1, 5000L);
            }
        } else if (tag == 3) {
            Log.v("zyl", "调用促销规则成功");
            Intent intent = new Intent();
            intent.putExtra("resultMoney", money);
            intent.putExtra("card_no", cardNo);
            intent.putExtra("buyer_id", buyerId);
            intent.putExtra("out_trade_no", outTradeNo);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onExecuteFail(int tag, String msg) {
        dismissProgressDialog();
        ToastUtils.showToast(FamilyCardPayCaptureActivity.this, msg);
        handler.sendEmptyMessageDelayed(1, 5000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new ApiClient(this);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wechat_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every amount and discount value comes from the starting intent; money replaces the "0.0"
        // default, and the same string is shown, compared with the balance and charged.
        money = getIntent().getStringExtra("money");
        priceOriginal = getIntent().getStringExtra("price_original");
        discountPrice = getIntent().getStringExtra("discount_price");
        discountData = getIntent().getStringExtra("dikouData");
        rebateData = getIntent().getStringExtra("rebateData");
        rewardData = getIntent().getStringExtra("rewardData");

        Log.v("zyl", "FamilyCardPayCaptureActivity:" + money);
        setInintView();
        initBeepSound();
    }

    private void initBeepSound() {
        findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText("亲情卡收款");
        cap_tv = (TextView) findViewById(R.id.cap_tv);
        cap_tv_money = (TextView) findViewById(R.id.cap_tv_money);
        int screenWidth = LocationApplication.app.getDM().widthPixels;
        int screenHeight = LocationApplication.app.getDM().heightPixels;
        // Places the hint below the scan area. On a 1080×1920 screen the top is 1920/2 + 1080/8*3
        // = 960 + 405 = 1365 px, and 20 dp is added as margin; the integer division happens before
        // the multiplication.
        int top = screenHeight / 2 + screenWidth / 8 * 3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = top + MainActivity.dip2px(20);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cap_tv.setLayoutParams(lp);
        cap_tv.setText("扫描亲情卡上的二维码，即可亲情卡支付");
        cap_tv_money.setText(money);
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String result = obj.getText();
        if (!TextUtils.isEmpty(result)) {
            // A code of three characters or fewer falls through here with no message and no
            // restart scheduled.
            if (result.length() > 3) {
                String card = result.substring(0, 3);
                if (card.equals("MTH")) {
                    Log.v("zyl", "亲情卡支付");
                    // When MainActivity.member_id is empty the scan is dropped silently, and no
                    // restart is scheduled.
                    if (!TextUtils.isEmpty(MainActivity.member_id)) {
                        showProgressDialog("亲情卡收款", "收款中……");
                        service.getFamilyCardInfo(1, result);
                        // cardNo is set right after the request is issued; the reply handlers read
                        // it for the payment, the record and the result intent.
                        cardNo = result;
                    }
                } else {
                    handler.sendEmptyMessageDelayed(1, 5000L);
                    Toast.makeText(this, "此二维码非亲情卡！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "无法识别此二维码!", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(1, 5000L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending restart so that restartPreview never runs after the activity has been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 重新开始扫描
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only message handled. Every failure path posts it with a 5000 ms
            // delay, which leaves a pause after each toast before scanning resumes.
            switch (msg.what) {
                case 1:
                    restartPreview();
                    break;
            }
        }
    };
}
