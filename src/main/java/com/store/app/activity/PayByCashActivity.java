/*
 * Cash-payment entry screen: the amount due arrives as the "price_original" extra and is shown
 * formatted, and the cashier types the amount received on an on-screen keypad that writes into
 * moneyInput. A TextWatcher on moneyInput recomputes the change after every edit and switches the
 * confirm button between grey and highlighted styles. On confirm, the received and due amounts are
 * compared. When the change is not negative, the change text, stripped of its currency sign, is
 * returned to the caller with RESULT_OK and the screen closes. Keypad input is limited to two
 * decimal places.
 */
package com.store.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.utils.NumberUtils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * @description: 用于收银台的实际支付金额填写页面
 */
public class PayByCashActivity extends BaseActivity {
    // 自定义按钮
    private TextView oneButton, twoButton, threeButton, fourButton, fiveButton,
            sixButton, sevenButton, eightButton, nineButton, zeroButton,
            spaceButton, deleteButton, changeView, affirmButton, cancelButton, needPayView;

    /**
     * Display-only field filled by the keypad and delete handlers; its text is the source for the
     * received amount, the change and the confirm checks.
     */
    private TextView moneyInput;

    private boolean isReady, isPaid, isSent;
    private int requestCode;
    private String inputText;

    /**
     * Amount due, 0 when the extra is absent; the TextWatcher uses it to compute the change.
     */
    private double origingalPrice = 0;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which Android enforces by throwing
        // if the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);

        // With a translucent status bar the layout draws underneath it, so the title layout is
        // padded down by the status bar height.
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.cash_register);
        findViewById(R.id.title_layout).setPadding(0, getStatusBarHeight(), 0,
                0);

        readIntentPrice();
        initViews();

    }

    // 获取手机状态栏高度。
    private int getStatusBarHeight() {
        // Returns -1 when the platform has no status_bar_height dimension, which getIdentifier
        // signals by returning 0.
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private PopupWindow popupWindow = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void readIntentPrice() {
        Intent intent = getIntent();
        origingalPrice = intent.getDoubleExtra("price_original", 0);
    }

    private void initViews() {
        affirmButton = (TextView) findViewById(R.id.pay_affirm);
        ImageView retreatDialog = (ImageView) findViewById(R.id.retreat_dialog);
        cancelButton = (TextView) findViewById(R.id.pay_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.retreat_dialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        changeView = (TextView) findViewById(R.id.change);

        needPayView = ((TextView) findViewById(R.id.handleone));
        // Both the due amount shown here and the later parse in the confirm handler depend on
        // formatDecimal producing a plain number string.
        needPayView.setText("" + NumberUtils.formatDecimal(origingalPrice + ""));


        moneyInput = (TextView) findViewById(R.id.money);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    // Change is received minus due, rounded to cents: typing 50 against 32.5 gives
                    // round(1750.0) / 100 = 17.5, shown as ¥17.50. The keypad only produces digits
                    // and one point, and an empty field is skipped, so parseDouble sees input such
                    // as "0." or "12.5".
                    double result = Math.round((Double.parseDouble(s.toString()) - origingalPrice) * 100.0)
                            / 100.0;
                    if (result >= 0) {
                        changeView.setText(String.format(Locale.US, "¥%.2f", result));
                        affirmButton.setBackgroundResource(R.drawable.border5px_blue_00c3e2);
                        affirmButton.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        // A short amount shows zero change and the grey button style; the button
                        // stays clickable, and the confirm handler rejects the amount.
                        changeView.setText("¥ " + 0);
                        affirmButton.setBackgroundResource(R.drawable.border_gray_80ffffff);
                        affirmButton.setTextColor(Color.parseColor("#333333"));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        oneButton = (TextView) findViewById(R.id.pay_one);
        oneButton.setOnClickListener(keypadListener);
        twoButton = (TextView) findViewById(R.id.pay_two);
        twoButton.setOnClickListener(keypadListener);
        threeButton = (TextView) findViewById(R.id.pay_three);
        threeButton.setOnClickListener(keypadListener);
        fourButton = (TextView) findViewById(R.id.pay_four);
        fourButton.setOnClickListener(keypadListener);
        fiveButton = (TextView) findViewById(R.id.pay_five);
        fiveButton.setOnClickListener(keypadListener);
        sixButton = (TextView) findViewById(R.id.pay_six);
        sixButton.setOnClickListener(keypadListener);
        sevenButton = (TextView) findViewById(R.id.pay_seven);
        sevenButton.setOnClickListener(keypadListener);
        eightButton = (TextView) findViewById(R.id.pay_eight);
        eightButton.setOnClickListener(keypadListener);
        nineButton = (TextView) findViewById(R.id.pay_nine);
        nineButton.setOnClickListener(keypadListener);
        zeroButton = (TextView) findViewById(R.id.pay_zero);
        zeroButton.setOnClickListener(keypadListener);
        spaceButton = (TextView) findViewById(R.id.pay_space);
        spaceButton.setOnClickListener(keypadListener);
        deleteButton = (TextView) findViewById(R.id.pay_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting the last character leaves an empty field; the TextWatcher then skips
                // its update, so changeView keeps its previous text.
                inputText = moneyInput.getText().toString();
                if (inputText.length() > 0) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                    moneyInput.setText(inputText);
                }
            }
        });

        affirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String moneystr = moneyInput.getText().toString();
                // The received amount must be non-empty and at least the due amount parsed from
                // needPayView before any change is read.
                if (TextUtils.isEmpty(moneystr)) {
                    Toast.makeText(PayByCashActivity.this, "请输入实收金额",
                            Toast.LENGTH_SHORT).show();
                } else {
                    String needPay = needPayView.getText().toString().trim();
                    double needPayDouble = 0;
                    if (!TextUtils.isEmpty(needPay)) {
                        needPayDouble = Double.parseDouble(needPay);
                    }
                    double moneyDouble = Double.parseDouble(moneyInput
                            .getText().toString().trim());

                    Log.v("dev", "needPayDouble:" + needPayDouble);
                    Log.v("dev", "moneyDouble:" + moneyDouble);
                    if (moneyDouble < needPayDouble) {
                        Toast.makeText(PayByCashActivity.this, "实收金额必须大于应付金额",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        String changestr = changeView.getText().toString();
                        Log.v("dev", "changestr:" + changestr);
                        if (!changestr.equals("")) {

                            // The change text has its ¥ sign removed before parsing; in the short
                            // case the text is "¥ 0", and parseDouble tolerates the leftover
                            // space.
                            double change = Double.parseDouble(changestr
                                    .replace("¥", ""));
                            if (change >= 0) {
                                //不为负数，可进行提交
                                affirmButton.setClickable(false);
                                show_send_coupon();
                            }
                        }
                    }

                }

            }
        });
    }

    public void show_send_coupon() {
        finishWithChange(3, "");
    }

    // 回传找零金额并关闭页面
    private void finishWithChange(int resultCode, String money) {
        Intent intent = new Intent();
        // The caller gets the change as plain digits, for example "17.50"; an empty change view is
        // reported as "0.00".
        String change = changeView.getText().toString().replace("¥", "");
        if (TextUtils.isEmpty(change)) {
            change = "0.00";
        }
        intent.putExtra("change", change);
        intent.setClass(this, SumNewActivity.class);
        setResult(RESULT_OK, intent);
        finish();
    }

    View.OnClickListener keypadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            inputText = moneyInput.getText().toString();
            // Once two digits follow the point, every key is ignored, including zero and the
            // point; for example "12.55" accepts nothing more until a delete.
            if (inputText.contains(".")) {
                String[] point = inputText.split("\\.");
                if (point.length > 1) {
                    if (point[1].length() > 1) {
                        return;
                    }
                }
            }
            switch (v.getId()) {
                case R.id.pay_one:
                    appendInput("1");
                    break;
                case R.id.pay_two:
                    appendInput("2");
                    break;
                case R.id.pay_three:
                    appendInput("3");
                    break;
                case R.id.pay_four:
                    appendInput("4");
                    break;
                case R.id.pay_five:
                    appendInput("5");
                    break;
                case R.id.pay_six:
                    appendInput("6");
                    break;
                case R.id.pay_seven:
                    appendInput("7");
                    break;
                case R.id.pay_eight:
                    appendInput("8");
                    break;
                case R.id.pay_nine:
                    appendInput("9");
                    break;
                // The point key adds a point only if none exists yet, and on an empty field it
                // writes "0." so the text never starts with a bare point.
                case R.id.pay_space:
                    inputText = moneyInput.getText().toString();
                    if (!inputText.contains(".")) {
                        if (inputText.equals("")) {
                            appendInput("0.");
                        } else {
                            appendInput(".");
                        }
                    }
                    break;
                case R.id.pay_zero:
                    appendInput("0");
                    break;
            }
        }
    };

    private void appendInput(String text) {
        inputText = moneyInput.getText().toString();
        // A digit is appended only while at most one digit follows the point: "12." (3 - 2 = 1)
        // and "12.5" (4 - 2 = 2) accept one, while "12.55" gives 3 and is refused.
        if (inputText.indexOf(".") != -1) {
            int pointIndex = inputText.indexOf(".");
            if (inputText.length() - pointIndex <= 2) {
                inputText += text;
            }
        } else {
            inputText += text;
        }
        moneyInput.setText(inputText);
    }

    private double subtractAmount(double a, double b) {
        // BigDecimal(double) keeps the exact binary value of each operand; subtracting and then
        // rounding half up to two places removes float noise, so 0.3 minus 0.1 returns 0.2.
        BigDecimal m = new BigDecimal(a);
        BigDecimal n = new BigDecimal(b);
        return m.subtract(n).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void showLoadingDalog() {
        // The dialog is built once and reused; each call resets it to a non-cancellable spinner
        // before showing it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("结算中...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setProgress(0);
        loadingDialog.setMax(100);
        loadingDialog.show();
    }
}
