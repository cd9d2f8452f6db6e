/*
 * Collects a phone number and a top-up amount, checks them on submit, then asks the server for the
 * member id linked to that phone through couponApi, using request type 1. A successful reply is
 * parsed, and the member id is passed to CashPaymentActivity together with the entered phone and
 * the formatted amount. The phone and money fields carry the submitted values from submit() to
 * onExecuteSuccess, so submit() must set them before the request goes out. The screen registers on
 * EventBus in onCreate and unregisters in onDestroy, and a CouponGoCashBean event of type 1 closes
 * it.
 */
package com.store.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.GoCashAdapter;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponGoCashActivity extends BaseActivity implements RequestCallback {

    private EditText tvPhone, tvMoney;
    private TextView tvSubmit, tvTitle;
    private ApiClient couponApi;
    private volatile ProgressDialog pb;
    /**
     * Values captured by the last submit(). onExecuteSuccess reads them when the lookup returns,
     * so they reflect the inputs at submit time rather than what the fields hold later.
     */
    private String phone,money;
    private GoCashAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupongocash);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        couponApi = new ApiClient(this);
        couponApi.setMode(2);
        tvPhone = (EditText) findViewById(R.id.et_phone);
        tvMoney = (EditText) findViewById(R.id.et_money);
        tvSubmit = (TextView) findViewById(R.id.submit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("零钱充值");
        View returnView = findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty phone, phone refused
     * when CommonUtils.isEmptyString returns false, empty amount, then the range check on the
     * formatted amount. The progress dialog is shown and the request sent only when all of them
     * pass.
     */
    private void submit() {
        phone = tvPhone.getText().toString().trim();
        money = tvMoney.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isEmptyString(phone)) {
            Toast.makeText(this,"手机号格式不对!",Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(money)) {
            Toast.makeText(this,"请输入充值金额",Toast.LENGTH_SHORT).show();
        } else {
            money = NumberUtils.formatDecimal(money);
            // The amount must be above 0 and at most 200, and moneyComp is a strict greater-than.
            // So 200 passes because 200 > 200 is false, 200.01 is refused, and 0 fails the second
            // check because 0 > 0 is false.
            if (moneyComp(money,"200")) {
                Toast.makeText(this,"请输入小于或等于200元金额",Toast.LENGTH_SHORT).show();
            } else if (!moneyComp(money,"0")) {
                Toast.makeText(this,"输入金额需大于0",Toast.LENGTH_SHORT).show();
            } else {
                showProgressDialog("", "手机号验证中。。。");
                // Request type 1 is passed back to onExecuteSuccess and onExecuteFail, which is
                // how those callbacks recognise the reply to this lookup.
                couponApi.getMemberIdByMobile(1, phone);
            }
        }
    }
    /**
     * Hides the soft keyboard after finishing. getCurrentFocus() can return null when no view has
     * focus, and the catch absorbs that and any other failure, so closing the screen never throws
     * from here.
     */
    @Override
    public void finish(){
        super.finish();
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
        }
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
    }

    @Override
    public void onExecuteSuccess(int type, String json, String url) {
        // The dialog is dismissed before parsing, so it closes even when the reply has no
        // member_id. In that case the JSONException is only printed and no screen is opened.
        dismissProgressDialog();
        if (type == 1) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String memberId = jsonObject.getString("member_id");
                Intent intent = new Intent(this, CashPaymentActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("money", money);
                intent.putExtra("member_id", memberId);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int type, String msg) {
        // Shows the message string delivered with the failure, for every request type.
        dismissProgressDialog();
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void dismissProgressDialog() {
        try {
            if (pb != null) {
                pb.dismiss();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void showProgressDialog(String title, String msg) {
        if (pb == null) {
            pb = new ProgressDialog(this);
        }
        if (!TextUtils.isEmpty(title)) {
            pb.setTitle(title);
        }
        pb.setMessage(msg);
        pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pb.setCancelable(false);
        pb.show();

    }
    /**
     * Called by EventBus because this activity registered in onCreate. Only type 1 closes the
     * screen; other types are ignored.
     */
    public void onEvent(CouponGoCashBean couponUpdateBean) {
        if (couponUpdateBean.type == 1) {
            finish();
        }
    }

    // true when amount x is greater than amount y
    public boolean moneyComp(String x,String y) {
       return new BigDecimal(x).compareTo(new BigDecimal(y)) > 0;
    }
}
