/*
 * Scans a member QR code or family card and turns it into a free-goods record request. A decoded
 * text starting with "MTH" is looked up with scanPrepayCardNoCheck. Other texts for which
 * CommonUtils.isEmptyString returns true are looked up with getMemberIdByMobile. Either reply
 * yields a member_id, which is sent with the goods_code, goods_url and amount extras to
 * consumerFreeGetRecordCreate. The request type constants go to ApiClient and come back in the
 * RequestCallback methods, which pick the next step by them. Rejected scans and failed requests
 * post MSG_RESTART_SCAN to restart the preview five seconds later, and success of the record
 * request closes the screen.
 */
package com.store.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.sourceforge.zbar.ImageScanner;

import org.json.JSONObject;

public class FreeScanActivity extends Capture_ZxingActivity implements
        OnClickListener, RequestCallback {
    /**
     * Request type ids handed to ApiClient calls and echoed back in the callbacks so each reply
     * can be routed: TYPE_MEMBER_ID marks the card lookup, TYPE_MEMBER_ID_ALT the mobile lookup
     * and TYPE_SMS_SENT the final record request.
     */
    private static final int TYPE_IDLE = 0;
    private static final int TYPE_MEMBER_ID = 1;
    private static final int TYPE_MEMBER_ID_ALT = 2;
    private static final int TYPE_SMS_SENT = 3; // 短信已发送

    /**
     * Message code for the handler that restarts the camera preview; every post of it in this
     * class uses a 5000 ms delay.
     */
    private static final int MSG_RESTART_SCAN = 4;
    private TextView cap_tv;
    private RelativeLayout failDialog;
    private RelativeLayout successDialog;

    private ImageScanner scanner = null;

    private Dialog dialog;
    /**
     * Static, so the last accepted text outlives this activity instance; it is written for each
     * non-empty decode except the rejected ones that return early.
     */
    private static String lastResult;// 上次扫描的结果

    private String phoneNumber;

    private Handler handler;

    private ApiClient requestClient;

    private String orderId;

    private TextView failOkButton;
    private TextView successOkButton;
    private TextView successContentText;
    private String goodsCode, goodsUrl, amount;
    /**
     * Card code forwarded with the record request: set to the MTH text for a card scan, emptied
     * for a mobile scan, and cleared again once the record request is sent.
     */
    private String pendingCode;
    private  RelativeLayout overlayLayout;
    private TextView hintText;
    private TextView tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_free_scan);
        initBeepSound();
        // 透明状态栏
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setInintView();
        initRequest();
        handler = new ScanHandler(this);
        setupCaptureText();

    }

    /**
     * Restores the stored user token before creating the client used for every request on this
     * screen.
     */
    private void initRequest() {
        TokenUtils.restoreUserToken(this);
        requestClient = new ApiClient(this);
    }

    private void setupCaptureText() {
        findViewById(R.id.retreat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cap_tv = (TextView) findViewById(R.id.cap_tv);
        int w = LocationApplication.app.getDM().widthPixels;
        int h = LocationApplication.app.getDM().heightPixels;
        // Places the hint below the scan frame using integer arithmetic: a 1080x1920 screen gives
        // 1920/2 + 1080/8*3 = 960 + 405 = 1365 px, and the label's top margin is that plus
        // dip2px(20).
        int scanRectTop = h / 2 + w / 8 * 3;
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layout.topMargin = scanRectTop
                + MainActivity.dip2px(20.0F);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cap_tv.setLayoutParams(layout);
        cap_tv.setText("扫描会员二维码或亲情卡");

    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        Log.v("zyl", "resultString:" + resultString);
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(FreeScanActivity.this, "扫描错误!", Toast.LENGTH_SHORT)
                    .show();
            // Empty text sends no request; the preview restarts after five seconds.
            handler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 5000);
        } else {
            pendingCode = "";
            // Texts of three characters or fewer fall through: no request is sent and no restart
            // is scheduled, only lastResult is updated.
            if (resultString.length() > 3) {
                // An MTH prefix marks a card code: the text is looked up with the card request and
                // kept in pendingCode for the record request.
                if (resultString.substring(0, 3).equals("MTH")) {
                    requestClient.scanPrepayCardNoCheck(TYPE_MEMBER_ID, resultString);
                    Log.v("zyl", "YHQ---SKTCODE:" + resultString);
                    pendingCode = resultString;
                } else {

                    // When CommonUtils.isEmptyString returns false the text is refused with a hint
                    // and the scan restarts after five seconds; returning here leaves lastResult
                    // unchanged.
                    if (!CommonUtils.isEmptyString(resultString)) {
                        handler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 5000);
                        Toast.makeText(FreeScanActivity.this, "请展示亲情卡或者消费者二维码！", Toast.LENGTH_SHORT)
                                .show();
                        Log.v("zyl", "非正常手机号");
                        return;
                    } else {
                        pendingCode = "";
                        Log.v("zyl", "正常手机号");
                        // 得到会员ID
                        requestClient.getMemberIdByMobile(TYPE_MEMBER_ID_ALT, resultString);
                    }
                }

            }

            lastResult = resultString;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_fail_ok:
            failDialog.setVisibility(View.GONE);
            break;
        case R.id.tv_success_ok:
            successDialog.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public void onAfinalFail() {

        successDialog.setVisibility(View.GONE);
        failDialog.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 5000);
    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String returnCode) {
        // Both lookups read member_id from the reply JSON; bad JSON or a missing field is
        // swallowed, so no record request is sent and no restart is scheduled.
        if (requestType == TYPE_MEMBER_ID) {
            try {
                String memberID = new JSONObject(result).getString("member_id");
                Log.v("zyl", "获取到的member_id为：" + memberID);
                requestClient.consumerFreeGetRecordCreate(
                        TYPE_SMS_SENT,
                        goodsCode,
                        goodsUrl,
                        amount,
                        memberID,pendingCode);
                pendingCode = "";

            } catch (Exception e) {
            }

        } else if (requestType == TYPE_MEMBER_ID_ALT) {
            try {
                String memberID = new JSONObject(result).getString("member_id");
                Log.v("zyl", "获取到的member_id为2：" + memberID);
                requestClient.consumerFreeGetRecordCreate(
                        TYPE_SMS_SENT,
                        goodsCode,
                        goodsUrl,
                        amount,
                        memberID,pendingCode);
                pendingCode = "";
            } catch (Exception e) {
            }

        } else if (requestType == TYPE_SMS_SENT) {
            // The record request succeeded: show a toast and close the scanner.
            showToast("已发送短信!");
            this.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onExecuteFail(int requestType, String errorMsg) {
        // A failed request of any type restarts the preview after five seconds and shows the
        // returned message.
        handler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 5000);
        showToast(errorMsg);
    }

    /**
     * Reads the goods_code, goods_url and amount extras used by each record request (left null
     * without an intent) and wires both dialog OK buttons to onClick.
     */
    private void initBeepSound() {
        Intent intent = getIntent();
        if (intent != null) {
            goodsCode = intent.getStringExtra("goods_code");
            goodsUrl = intent.getStringExtra("goods_url");
            amount = intent.getStringExtra("amount");
        }
        failDialog = (RelativeLayout) findViewById(R.id.rl_dialog_fail);
        successDialog = (RelativeLayout) findViewById(R.id.rl_dialog_success);
        failOkButton = (TextView) findViewById(R.id.tv_fail_ok);
        failOkButton.setOnClickListener(this);
        successOkButton = (TextView) findViewById(R.id.tv_success_ok);
        successOkButton.setOnClickListener(this);
        successContentText = (TextView) findViewById(R.id.tv_dialog_success_content);
    }

    /**
     * Holds the activity weakly and ignores messages once it is gone; each message first dismisses
     * the progress dialog, then MSG_RESTART_SCAN restarts the preview.
     */
    private class ScanHandler extends Handler {
        private final WeakReference<FreeScanActivity> activityRef;

        public ScanHandler(FreeScanActivity activity) {
            activityRef = new WeakReference<FreeScanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dismissProgressDialog();
            switch (msg.what) {
            case MSG_RESTART_SCAN:
                Log.v("zyl", "重新开启扫描");
                FreeScanActivity.this.restartPreview();
                break;
            }
        }

    }

    /**
     * Reads the status_bar_height resource id from the platform's internal R$dimen class by
     * reflection and converts it to pixels; any failure prints the stack trace and yields 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
