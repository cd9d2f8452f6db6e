/*
 * Shows a payment QR code for the amount from the intent and waits for a payer to complete the
 * transaction. onCreate reads the amount and pricing extras, then loadQrCode asks for a flow
 * number and security code (request 1). That reply is packed into JSON, encoded by ZXing into a
 * bitmap, and a countdown starts. During the countdown the status is polled (request 2, and
 * request 3 at the last second). A completed status submits the payment record (request 5), whose
 * success sets the caller's result and closes the screen. finish cancels the timer, so polling
 * stops whenever the screen closes.
 */
package com.store.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.ErrorDialogUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/*
  *  扫一扫付款
  * */
public class PaymentyardActivity extends BaseActivity implements RequestCallback {
    private ProgressDialog progressDialog;
    private TextView amountText;
    private ImageView qrImage;
    private String flowNo;
    private String securityCode;
    private ApiClient presenter;
    private RelativeLayout qrLayout;
    private ImageView retreatImage;
    private TextView timeText;
    private String  amount;
    private String  originalPrice;
    private String  discountPrice;
    private String  deductionData;
    private String  rebateData;
    private String  rewardData;
    private String  transactionNo;
    private String  buyerId;
    private CountDownTimer countDownTimer;

    /**
     * Size of the QR code in pixels. It is used both as the ZXing target size and as the bitmap
     * size.
     */
    private  int qrWidth=180;
    private  int qrHeight=180;
    private  TextView cancelText;

    private void initViews()
    {

        this.retreatImage=(ImageView)findViewById(R.id.retreat);
        this.retreatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.amountText=((TextView)findViewById(R.id.show_amount));
        this.qrImage = ((ImageView)findViewById(R.id.two_dimension));

        this.cancelText=(TextView)findViewById(R.id.tv_cancel);
        this.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                finish();
            }
        });
        this.timeText=(TextView) findViewById(R.id.tv_time);
/* 共125秒，显示的时间比实际少5秒 */
        countDownTimer =new CountDownTimer(60000*2+5000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v("abc","真正倒计时时间:"+millisUntilFinished/1000);
                // The label shows the real seconds minus five. Example: 65000 ms left shows 60, so
                // the label reaches 0 while five real seconds remain.
                if(millisUntilFinished /1000-5>=0){
                    timeText.setText(""+((millisUntilFinished /1000)-5));
                }


                 /*每隔五秒检查一次是否交易成功*/
                if(((millisUntilFinished /1000)%5)==0){
                    presenter.queryTransactionStatus(2,flowNo);

                }

                // 最后一秒再检查一次是否交易成功
                if(millisUntilFinished/1000==1)
                {
                    // Uses request code 3, whose failure onExecuteFail treats as an expired code
                    // and uses to close the screen.
                    presenter.queryTransactionStatus(3,flowNo);
                }

            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.paymentyard);
        ExitApplication.getInstance().addActivity(this);

        amount=getIntent().getStringExtra("money");
        originalPrice=getIntent().getStringExtra("price_original");
        discountPrice =getIntent().getStringExtra("discount_price");

        deductionData=getIntent().getStringExtra("dikouData");
        rebateData=getIntent().getStringExtra("rebateData");
        rewardData=getIntent().getStringExtra("rewardData");

        Log.v("abc","PaymentyardActivity:"+amount);

        initViews();
        loadQrCode();
    }

    private void loadQrCode(){
        presenter= new ApiClient(this);
        // Can be cancelled. It is dismissed once the QR image is drawn or when a request fails.
        this.progressDialog = new ProgressDialog(amountText.getContext());
        this.progressDialog.setCancelable(true);
        this.progressDialog.setMessage("获取中...");
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(100);
        this.progressDialog.show();
        // The reply to request 1 carries the flow number and security code used to build the QR
        // payload.
        presenter.requestPaymentCode(1);
    }

    public void createQRImage(String url)
    {
        try
        {

             // Returns without drawing anything for null or empty content.
             if (url == null || "".equals(url) || url.length() < 1) {
                 return;
             }
             /*qr_code*/
            Hashtable hst = new Hashtable();
            // The UTF-8 hint lets non-ASCII content be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
             BitMatrix matrix=new QRCodeWriter().encode(url,BarcodeFormat.QR_CODE,qrWidth,qrHeight,hst);
            int[] pixels = new int[qrWidth * qrHeight];
            // Turns the bit matrix into ARGB pixels row by row, black for set modules and white
            // for the rest. Index y * qrWidth + x matches the setPixels stride. Example: x = 3, y
            // = 2 gives 363.
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);

            qrImage.setImageBitmap(bitmap);

             if(progressDialog!=null){
                 progressDialog.dismiss();
             }
        } catch (WriterException writerException) {
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            writerException.printStackTrace();
        }
    }

    @Override
    public void onAfinalFail() {
        ToastUtils.showToast(this,"请检查本地网络");
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels the timer and sets it to null. After that, the null checks elsewhere skip it and
        // no further status polls are sent.
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer=null;
        }
    }

    @Override
    public void onExecuteSuccess(int requestCode, String response,String jsonName) {

        if(requestCode==1){

            try{
                // If parsing fails, the exception is swallowed and flowNo and securityCode stay
                // null, but the payload is still built.
                JSONObject jsonresponse=new JSONObject(response);
                flowNo=jsonresponse.getString("flow_no");
                securityCode=jsonresponse.getString("security_code");

            }catch (Exception e){}

            JSONObject qrJson=new JSONObject();

            try{
                // Payload fields: fixed type, member type, receive type and voucher values, the
                // member id from MainActivity's static field, and the amount shown to the user.
                qrJson.put("type","R");
                qrJson.put("security_code",securityCode);
                qrJson.put("flow_no",flowNo);
                qrJson.put("member_id",MainActivity.member_id);
                qrJson.put("member_type_key","stores");
                qrJson.put("receive_type","S");
                qrJson.put("amount",amount);
                qrJson.put("voucher","0");
            }catch (JSONException e){
                e.printStackTrace();
            }

            amountText.setText(amount);

            createQRImage(qrJson.toString());

            // The countdown starts only after the image is drawn, and the first status query goes
            // out right away.
            if(countDownTimer!=null){
                countDownTimer.start();

            }
            presenter.queryTransactionStatus(2,flowNo);

        }else if(requestCode==2){

            try{
                JSONObject jsonresponse=new JSONObject(response);
                // A completed status stops the timer first, so no more polls are sent, and then
                // submits the payment record as request 5.
                if(jsonresponse.getString("transaction_status").equals("completed")){
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                    buyerId=jsonresponse.getString("buyer_id");
                    transactionNo=jsonresponse.getString("transaction_no");

                    presenter.submitPayRecord(5, flowNo,buyerId, MainActivity.member_id,"付款码","ZFFS_05",originalPrice,discountPrice,deductionData,rebateData,rewardData,amount,transactionNo,flowNo,"");


                }
            }catch (Exception e){}
        }else if(requestCode==3){
            try{
                JSONObject jsonresponse=new JSONObject(response);
                // The final check does not cancel the timer, because it runs at the last second
                // anyway.
                if(jsonresponse.getString("transaction_status").equals("completed")){
                    buyerId=jsonresponse.getString("buyer_id");
                    transactionNo=jsonresponse.getString("transaction_no");
                    presenter.submitPayRecord(5, flowNo,buyerId, MainActivity.member_id,"付款码","ZFFS_05",originalPrice,discountPrice,deductionData,rebateData,rewardData,amount,transactionNo,flowNo,"");

                }
            }catch (Exception e){}
        }
        else if(requestCode==5) {

            Intent intent=new Intent();
            // Sets the caller's result and adds the flow number, amount, buyer id and transaction
            // number as extras before finishing.
            PaymentyardActivity.this.setResult(Activity.RESULT_OK,intent);
            intent.putExtra("flow_no",flowNo);
            intent.putExtra("resultMoney",amount);
            intent.putExtra("buyer_id",buyerId);
            intent.putExtra("transaction_no",transactionNo);
            finish();
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String response) {
        // The dialog is dismissed for every failure. Request 2 failures have no other handling, so
        // polling goes on.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if(requestCode==1)
        {
                ErrorDialogUtil.show(this,response);
        }
        else if(requestCode==3)
        {
            {
                ToastUtils.showToast(this,"二维码已失效");
                finish();
            }
        }
        else if(requestCode==5)
        {
                ToastUtils.showToast(this,response);
        }

    }
}
