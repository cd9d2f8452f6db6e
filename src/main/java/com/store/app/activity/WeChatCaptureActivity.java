/*
 * Takes payment from a buyer's WeChat payment code: a scanned code made only of digits starts a
 * payment request, and a successful reply starts a timer that asks for the transaction status
 * every 5 seconds. Request code 1 marks the payment request and request code 2 marks each status
 * query, so the callbacks can tell the replies apart. The polling flag, pollCount and timer are
 * shared between the timer thread and the callbacks. A completed payment returns the amount and
 * both transaction numbers to the caller. A closed trade, a failure or too many queries posts
 * message 1, which restarts the camera preview.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 微信捕获
 */
public class WeChatCaptureActivity extends Capture_ZxingActivity implements RequestCallback {
    private TextView titleTv; 
    private TextView moneyTv;
    private TextView tipTv;
    private String transactionNo; //交易码
    private ApiClient payApi;
    private String money="0.0";
    Timer timer;  //计时器
    private String outTradeNo;
    /**
     * Set while a status query is waiting for its reply, so a timer tick never sends a second
     * query on top of it. Each reply or failure path for request code 2 clears it.
     */
    private boolean polling=false; //是否在轮询中
    /**
     * Message 1 is the only message handled. Posting it with a delay leaves the error toast or
     * dialog on screen before scanning resumes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            /**
             * 重新开始扫描
             */
            if (msg.what == 1) {
                restartPreview();
            }
        };
    };
    
 
    @Override
    public void onAfinalFail() {
        if(polling){
            polling=false;
            return;
        }
        showToast("请检查本地网络");
        dismissProgressDialog();
        handler.sendEmptyMessageDelayed(1, 5000);
    }
    
    @Override
    public void onExecuteSuccess(int requestCode, String result, String successMsg) {
        // The payment request succeeded. The transaction number it returns is needed by every
        // status query that follows.
        if (requestCode == 1){
            try {
                JSONObject json=new JSONObject(result);
                transactionNo =json.getString("transaction_no");
                Log.v("dev","transaction_no:"+transactionNo);
                timer=new Timer();
                TimerTask task=new TimerTask(){
                    public void run() {
                        /**
                         * 每隔5s 调用接口看是否支付成功
                         */
                        if(pollCount>8){
                            Log.v("dev","达到9次 取消");
                            timer.cancel();
                            pollCount=0;
                            dismissProgressDialog();
                            handler.sendEmptyMessage(1);
                        }else{
                            pollCount++;
                            queryState();
                        }
                    }
                };
                timer.schedule(task, 0, 5000); //5s 查询一次
                
            }catch (Exception e){
                e.printStackTrace();
                dismissProgressDialog();
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            
        }else if(requestCode==2){
            // Any other status leaves the timer running, so the next tick queries again. A reply
            // that can't be parsed is dropped in the same way.
            polling=false;
            try {
                JSONObject json=new JSONObject(result);
                String state=json.getString("transaction_status");
                Log.v("dev","支付状态未："+state);
                if(state.equals("completed")){
                    dismissProgressDialog();
                    timer.cancel();
                    pollCount=0;
                    Intent intent=new Intent();
                    intent.putExtra("resultMoney", money);
                    intent.putExtra("transaction_no",transactionNo);
                    intent.putExtra("out_trade_no",outTradeNo);
                    // The amount, transaction_no and out_trade_no are handed back to the calling
                    // activity.
                    setResult(RESULT_OK, intent);
                    finish();
                }else if(state.equals("closed")){
                    handler.sendEmptyMessageDelayed(1, 0);
                    dismissProgressDialog();
                    timer.cancel();
                    pollCount=0;
                    showToast("交易已取消，请重新扫描对方付款码！");
                }
            } catch (Exception e) {
            }
        }
    }
    private int pollCount=0;
    /**
     * Runs on the timer thread. It sends nothing while an earlier query is still waiting.
     */
    public void queryState(){
        Log.v("dev","当前是否在轮询中:"+polling);
        if(!polling){
            polling=true;
            Log.v("dev","第"+pollCount+"次轮询");
            payApi.queryTransactionStatus(2, transactionNo);
        }else{
            Log.v("dev","跳过此次轮询");
        }
    }
 
    @Override
    public void onExecuteFail(int requestCode, String faiMsg) {
        // A failed status query only clears the flag and lets polling go on. A failed payment
        // request ends the attempt and restarts scanning after 5 seconds.
        if(requestCode==2){
            polling=false;
        }else{
             handler.sendEmptyMessageDelayed(1, 5000);
             dismissProgressDialog();
             ToastUtils.showToast(this, faiMsg);
        }
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payApi=new ApiClient(this);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_wechat_capture);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //强制为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        money=getIntent().getStringExtra("money");
        Log.v("dev", "WeChatCaptureActivity:"+money);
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
        titleTv = (TextView) findViewById(R.id.title_tv);
        moneyTv = (TextView) findViewById(R.id.cap_tv_money);
        titleTv.setText("微信收款");
        tipTv = (TextView) findViewById(R.id.cap_tv);
        //重新设置tipTv大小和布局
        int width=LocationApplication.app.getDM().widthPixels;
        int heigth=LocationApplication.app.getDM().heightPixels;
        // Integer division applies width/8 before multiplying by 3. With 1080×1920 this gives
        // 135·3 + 960 = 1365 px. A further 20 dp is added below, which places the tip under the
        // scan area.
        int tipLy=(width/8)*3+(heigth/2);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin=tipLy+MainActivity.dip2px(20);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipTv.setLayoutParams(layoutParams);
        tipTv.setText("扫描买方微信付款码，即可微信支付");
        moneyTv.setText(money);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        //重构这个方法 
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        // Only all-digit text is accepted as a payment code. Anything else shows a toast and
        // restarts scanning after 5 seconds.
        if (TextUtils.isEmpty(resultString) || !CommonUtils.isDigits(resultString)) {
            ToastUtils.showToast(WeChatCaptureActivity.this, "无法识别此二维码");
            handler.sendEmptyMessageDelayed(1, 5000);
            return;
        }
        showProgressDialog("微信收款", "收款中……");
        // A new merchant trade number is made for each scan and kept so that it can be returned
        // when the payment completes.
        outTradeNo=TradeNoUtils.createTradeNo();
        payApi.createPayment(1,resultString,  ""+money,outTradeNo);
    }

 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending restart messages so restartPreview does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
