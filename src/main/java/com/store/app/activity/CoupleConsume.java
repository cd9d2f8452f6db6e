/*
 * Redeems a customer's gift vouchers at the store. Looking up a phone number sends tag 1; its
 * consumer_id is saved and chained into a tag 2 query that fills the voucher balance label. Asking
 * for a code sends tag 4 and starts a 60-second resend timer, and submit sends tag 3 with the id,
 * phone, amount and code. Submit and the code request run the same checks, and both need the
 * balance label filled by a lookup first. Each callback branch is picked by the tag passed to
 * ApiClient.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;

import org.json.JSONObject;

public class CoupleConsume extends BaseActivity implements View.OnClickListener, RequestCallback {
    private ImageView backButton;
    private TextView titleText;
    private Button submitButton;
    private EditText phoneInput;
    private EditText exchangeInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private ApiClient apiClient;
    /**
     * Set by the tag 1 lookup; submit sends nothing while it is empty.
     */
    private String consumerId;
    private TextView voucherText;
    private TextView historyButton;
    private TextView queryButton;
    private TextView nameAndPhoneText;
    private TextView unusedLabel;
    private TextView unusedValue;
    private EditText unusedInput;
    private TextView exchangeButton;
    private TextView balanceLabel;
    /**
     * Resend countdown for the code button; it is created once in bindViews and restarted on each
     * code request.
     */
    private CountDownTimer countdown;
    /**
     * The number last used to ask for a code, taken from the input as typed.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_consume);
        apiClient = new ApiClient(this);
        bindViews();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        historyButton = (TextView) findViewById(R.id.public_tv_right);
        historyButton.setText("历史记录");
        historyButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("礼券兑换");
        queryButton = (TextView) findViewById(R.id.tv_query);
        nameAndPhoneText = (TextView) findViewById(R.id.tv_name_phone);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        exchangeButton = (TextView) findViewById(R.id.tv_duihuan);
        exchangeInput = (EditText) findViewById(R.id.et_duihuan);
        balanceLabel = (TextView) findViewById(R.id.tv_yue);
        voucherText = (TextView) findViewById(R.id.tv_balance);
        submitButton = (Button) findViewById(R.id.bt_submit);
        codeInput = (EditText) findViewById(R.id.edit_sendcode);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        // Runs 60000 ms with a tick every 1000 ms, and the label shows whole seconds left; for
        // example, 45300 ms remaining shows 45.
        countdown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                sendCodeButton.setText(l / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // Re-enables the button that requestCode disabled.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("获取验证码");
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:
                if (CommonUtils.isFastClick()) return;
                // The checks run in order and stop at the first failure: phone present and valid,
                // amount present and not "0", balance loaded, balance covers amount, code present.
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    showToast("请输入手机号");
                    return;
                }
                if (!CommonUtils.isMobileNumber(phoneInput.getText().toString().trim())) {
                    showToast("请输入正确手机号");
                    return;
                }
                if (TextUtils.isEmpty(exchangeInput.getText().toString().trim())) {
                    showToast("请输入兑换数量");
                    return;
                }
                // Only the exact text "0" is caught by this check.
                if (exchangeInput.getText().toString().trim().equals("0")) {
                    showToast("兑换数量不能为0");
                    return;
                }
                // Only the tag 2 response fills the balance label, so this check forces a lookup
                // before any exchange.
                if (TextUtils.isEmpty(voucherText.getText().toString().trim())) {
                    showToast("请先点击查找获取用户礼券余额");
                    return;
                }
                // Passes the label and the amount as text to NumberUtils.isGreaterOrEqual, the
                // same comparison requestCode uses.
                if (!NumberUtils.isGreaterOrEqual(voucherText.getText().toString().trim(), exchangeInput.getText().toString().trim())) {
                    showToast("礼券余额不足");
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    showToast("请输入验证码");
                    return;
                }
                // Without a consumer id from the lookup, the tap ends with no message.
                if (!TextUtils.isEmpty(consumerId)) {
                    showProgressDialog("", "正在兑换礼券...", false);
                    apiClient.exchangeVoucher(3, consumerId, phoneInput.getText().toString().trim(), exchangeInput.getText()
                            .toString().trim(), codeInput.getText().toString()
                            .trim());
                }
                break;
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.public_tv_right:
                startActivity(new Intent(this, CoupleExchangeHistoryActivity.class));
                break;
            case R.id.tv_send_code:
                requestCode();
                break;
            case R.id.tv_query:
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                    return;
                } else if (!CommonUtils.isMobileNumber(phone)) {
                    showToast("请输入正确手机号");
                    return;
                }
                showProgressDialog("", "正在查找...");
                // Tag 1 starts the lookup chain; its handler hides this dialog before the tag 2
                // balance query runs without one.
                apiClient.queryConsumer(1, phone);
                break;
        }
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        // Hides any dialog and shows a network-check message.
        showToast("请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int type, String s, String s2) {
        if (type == 1) {
            dismissProgressDialog();
            try {
                JSONObject o = new JSONObject(s);
                // On a parse failure, consumerId keeps its earlier value and the tag 2 query below
                // still runs.
                consumerId = o.getString("consumer_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The balance query reads the phone input again rather than reusing the lookup's
            // number.
            apiClient.queryVoucher(2, phoneInput.getText().toString().trim());
        } else if (type == 2) {
            dismissProgressDialog();
            try {
                JSONObject o = new JSONObject(s);
                String voucher = o.getString("voucher");
                // The voucher value is stored as text, and NumberUtils later compares it with the
                // amount.
                voucherText.setText(voucher);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 3) {
            showToast("兑换成功");
            // The inputs are cleared just before finish closes the screen.
            phoneInput.setText("");
            exchangeInput.setText("");
            voucherText.setText("");
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public void onExecuteFail(int type, String s) {
        dismissProgressDialog();
        showToast(s);

        // A failed code request (tag 4) stops the timer, and onFinish is called by hand because
        // cancel does not call it; this restores the label and re-enables the button.
        if (type == 4) {
            sendCodeButton.setEnabled(true);
            countdown.cancel();
            countdown.onFinish();
        }
    }

    /**
     * Repeats the submit checks except the code check, so a code is sent only for an exchange that
     * could pass them.
     */
    private void requestCode() {
        phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(CoupleConsume.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        } else if (!CommonUtils.isMobileNumber(phone)) {
            Toast.makeText(CoupleConsume.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(exchangeInput.getText().toString().trim())) {
            showToast("请输入兑换数量");
            return;
        }
        if (exchangeInput.getText().toString().trim().equals("0")) {
            showToast("兑换数量不能为0");
            return;
        }
        if (TextUtils.isEmpty(voucherText.getText().toString().trim())) {
            showToast("请先点击查找获取用户礼券余额");
            return;
        }
        if (!NumberUtils.isGreaterOrEqual(voucherText.getText().toString().trim(), exchangeInput.getText().toString().trim())) {
            showToast("礼券余额不足");
            return;
        }

        //获取验证码
        countdown.start();
        sendCodeButton.setEnabled(false);
        codeInput.requestFocus();
        // Sends MainActivity.app_token with the phone; tag 4 matters only in onExecuteFail, since
        // onExecuteSuccess has no branch for it.
        apiClient.sendVerifyCode(4, MainActivity.app_token, phone);
    }
}
