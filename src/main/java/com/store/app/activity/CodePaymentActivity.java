/*
 * Pays an amount by SMS verification code by chaining four ApiClient requests, whose request codes
 * drive onExecuteSuccess. Code 1 sends a code to the phone and starts a 60-second countdown on the
 * resend button. Code 2 checks the typed code, code 3 creates a transaction with a locally
 * generated trade number, and code 4 submits the pay record using the amounts passed in the
 * Intent. When step 4 succeeds, the screen returns RESULT_OK with the money, transaction_no and
 * out_trade_no. The first code is sent from onCreate after initViews has built countDownTimer,
 * because a code 1 success starts that timer.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.TradeNoUtils;

import org.json.JSONObject;

public class CodePaymentActivity extends BaseActivity implements RequestCallback {

    private TextView phoneView;//手机号码
    private EditText codeInput;
    private TextView cancelView;
    private TextView okView;
    private TextView moneyView;
    private ApiClient presenter;

    private ImageView  backButton;

    private String phone;
    private String money;

    private CountDownTimer countDownTimer;
    private TextView sendCodeView;
    /**
     * Generated when the code check succeeds, then reused for transaction creation, the pay record
     * and the returned result.
     */
    private String outTradeNo;
    private String priceOriginal;
    private String discountPrice;
    private String discountData;
    private String rebateData;
    private String rewardData;
    private String consumerId;
    /**
     * Taken from the step 3 response and needed by both step 4 and the returned Intent.
     */
    private String transactionNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_code_payment);
        phone = getIntent().getStringExtra("phone");
        money = getIntent().getStringExtra("money");
        consumerId = getIntent().getStringExtra("consumer_id");//用户consumer_id
        priceOriginal = getIntent().getStringExtra("price_original");//原价
        discountPrice = getIntent().getStringExtra("discount_price");//优惠后
        discountData = getIntent().getStringExtra("dikouData");//所有抵扣金币数量
        rebateData = getIntent().getStringExtra("rebateData");//返利金币量
        rewardData = getIntent().getStringExtra("rewardData");//被激励金币数量
        // Must come before sendVerifyCode, since countDownTimer and sendCodeView are created here
        // and used by the callbacks.
        initViews();
        ExitApplication.getInstance().addActivity(this);
        presenter = new ApiClient(this);
        // The send button starts out disabled and stays so until this request fails or the
        // countdown finishes.
        presenter.sendVerifyCode(1, MainActivity.app_token, phone);
    }


    @Override
    public void onAfinalFail() {
        // Re-enables sending so the user can retry after a network failure.
        sendCodeView.setEnabled(true);
        ToastUtils.showToast(this, "请检查本地网络");
    }

    @Override
    public void finish() {
        super.finish();
        // CountDownTimer.cancel does not invoke onFinish, so it is called directly to restore the
        // button text and enabled state.
        if ( countDownTimer != null ) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    @Override
    public void onExecuteSuccess(int code, String result, String msg) {
        if ( code == 1 ) {//发送验证码成功之后倒计时
            countDownTimer.start();
        } else if ( code == 2 ) {
            // Generated afresh on every successful code check, so pressing OK again after a later
            // failure produces a new trade number.
            outTradeNo = TradeNoUtils.generateTradeNo();//自己生成的流水号
            presenter.createTransaction(3, money, outTradeNo, consumerId);
        } else if ( code == 3 ) {
            // If transaction_no is missing or the result is not JSON, the chain stops here with a
            // message and the screen stays open.
            try {
                JSONObject jsonObject = new JSONObject(result);
                transactionNo = jsonObject.getString("transaction_no");
                // Passes the amounts from the Intent, the local trade number and the server's
                // transaction number. The last two arguments are empty strings.
                presenter.submitPayRecord(4, outTradeNo, consumerId, MainActivity.member_id, "验证码支付", "ZFFS_05", priceOriginal, discountPrice, discountData, rebateData, rewardData, money, transactionNo, "", "");
            } catch ( Exception e ) {
                Log.e("dev", "创建交易返回解析失败", e);
                ToastUtils.showToast(this, "创建交易失败，请重试");
            }
        } else if ( code == 4 ) {
            Log.v("dev", "调促销规则接口成功");
            Intent data = new Intent();
            data.putExtra("resultMoney", money);
            data.putExtra("transaction_no", transactionNo);
            data.putExtra("out_trade_no", outTradeNo);
            setResult(RESULT_OK, data);
            finish();

        }
    }

    @Override
    public void onExecuteFail(int code, String errMsg) {
        ToastUtils.showToast(this, errMsg);
        if ( code == 1 ) {
            sendCodeView.setEnabled(true);
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }


    private void initViews (){

        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        sendCodeView.setEnabled(false);

        backButton = (ImageView) findViewById(R.id.retreat);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView = (TextView) findViewById(R.id.tv_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only code is rejected before any request is sent.
                if ( TextUtils.isEmpty(codeInput.getText().toString().trim()) ) {
                    ToastUtils.showToast(CodePaymentActivity.this, "请输入验证码");
                    return;
                }
                presenter.checkVerifyCode(2, phone, codeInput.getText().toString().trim());
            }
        });
        // Runs for 60000 ms with 1000 ms ticks, showing whole seconds left. For example, 59400 ms
        // remaining displays "59 s".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeView.setText((millisUntilFinished / 1000) + " s");

            }

            @Override
            public void onFinish() {
                sendCodeView.setEnabled(true);
                sendCodeView.setText("重获验证码");
            }
        };

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no phone number the tap does nothing and the button stays enabled.
                if ( !TextUtils.isEmpty(phone) ) {
                    sendCodeView.setEnabled(false);
                    presenter.sendVerifyCode(1, MainActivity.app_token, phone);
                }
            }
        });
        codeInput = (EditText) findViewById(R.id.et_code);
        moneyView = (TextView) findViewById(R.id.tv_money);
        moneyView.setText("" + money);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        phoneView.setText(phone);
    }
}
