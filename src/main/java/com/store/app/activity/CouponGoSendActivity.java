/*
 * Lets the store give a number of coupons to a customer identified by phone. sendCoupon checks the
 * phone and a whole-number count from 10 to 200, stores the count in the couponNum field, and
 * calls couponApi.giveCoupons with request type 1. When that request succeeds, the form is
 * cleared, focus returns to the phone field, a toast confirms, and StoreInfoLoader.voucherBalance
 * is reduced by the stored count. Failures only show a toast. The field has to be set before the
 * request, because the success callback reads it afterwards.
 */
package com.store.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;

public class CouponGoSendActivity extends BaseActivity implements RequestCallback {

    private EditText tvPhone, tvCoupon;
    private TextView tvSubmit, tvTitle;
    private ApiClient couponApi;
    private volatile ProgressDialog pb;
    /**
     * Count from the last validated submission. onExecuteSuccess subtracts it from the shared
     * balance, so it has to equal the count that was sent.
     */
    private int couponNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.fragment_go_send);
        initViews();
    }

    private void initViews() {
        couponApi = new ApiClient(this);
        couponApi.setMode(2);
        tvPhone = (EditText) findViewById(R.id.et_phone);
        tvCoupon = (EditText) findViewById(R.id.et_coupon);
        tvSubmit = (TextView) findViewById(R.id.submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCoupon();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("赠送礼券");
        View returnView = findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendCoupon() {
        String phone = tvPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isEmptyString(phone)) {
            Toast.makeText(this,"手机号格式不对!",Toast.LENGTH_SHORT).show();
        } else {
            // This local string hides the int field of the same name. The string is what goes to
            // the server, while the field set below is what is later subtracted from the balance.
            String couponNum = tvCoupon.getText().toString().trim();
            // Input with a leading zero, such as "05" or "0", is refused here with the same
            // message as empty input and never reaches parsing.
            if (TextUtils.isEmpty(couponNum) | couponNum.startsWith("0")) {
                Toast.makeText(this,"赠送礼券不能为空",Toast.LENGTH_SHORT).show();
            } else {
                try{
                    // Non-integer text such as "12.5" or "abc", or a number outside the int range,
                    // ends here with a toast and no request is sent.
                    this.couponNum = Integer.parseInt(couponNum);
                }catch (Exception e){
                    Toast.makeText(this,"请输入整数！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The accepted range is 10 to 200 inclusive: 9 and 201 are refused, while 10 and
                // 200 pass.
                if(this.couponNum>200){
                    Toast.makeText(this,"礼券单次赠送不能超过200！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(this.couponNum<10){
                    Toast.makeText(this,"礼券单次赠送不能少于10！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgressDialog("", "正在赠送礼券...");
                couponApi.giveCoupons(1, phone, couponNum);
            }
        }
    }
    @Override
    public void finish(){
        super.finish();
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){}
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        // Shows a fixed message here instead of one supplied with the failure.
        Toast.makeText(this, "网络不通,赠送失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExecuteSuccess(int type, String json, String url) {
        dismissProgressDialog();
        if (type == 1) {
            tvPhone.setText("");
            tvCoupon.setText("");
            // The phone field is made focusable again before requestFocus, so the next entry can
            // start right away.
            tvPhone.setFocusable(true);
            tvPhone.setFocusableInTouchMode(true);
            tvPhone.requestFocus();
            Toast.makeText(this, "赠送礼券成功", Toast.LENGTH_SHORT).show();
            try{
                // Static balance held by StoreInfoLoader, adjusted here by the given count. For
                // example, a balance of 500 becomes 480 after giving 20.
                StoreInfoLoader.voucherBalance -= this.couponNum;
            }catch (Exception e){
                e.printStackTrace();
                Log.v("dev", "礼券运算错误");
            }

            tvCoupon.setText("");
            return;
        }
    }

    @Override
    public void onExecuteFail(int type, String msg) {
        dismissProgressDialog();
        // Only failures of request type 1 show a toast; for any other type the callback just
        // closes the dialog.
        if (type == 1) {
            Toast.makeText(this, "赠送礼券失败:" + msg, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    protected void dismissProgressDialog() {
        try {
            if ((this.pb != null)) {
            this.pb.dismiss();
            return;
            }
        } catch (Exception e) {}
    }

    @Override
    protected void showProgressDialog(String title, String msg) {
        if ((this.pb == null)) {
            this.pb = new ProgressDialog(this);
        }
        if (!TextUtils.isEmpty(title)) {
            this.pb.setTitle(title);
        }
        this.pb.setMessage(msg);
        this.pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pb.setCancelable(false);
        this.pb.show();
    }
}
