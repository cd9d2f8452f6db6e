/*
 * Lets the user type a cash withdrawal amount on an on-screen keypad and submit it to the bank
 * account passed in by the launching Intent. Pressing submit stores the typed text in amountText
 * and requests the current usable balance. The balance reply, handled in onExecuteSuccess under
 * status 1, refreshes the balance and checks the amount. Only when every check passes does
 * showLoading show a spinner and send the withdrawal. A status 4 reply closes the spinner, posts a
 * CouponGoCashBean(2) event and finishes the screen; amountText is the state shared by keypad,
 * submit handler and callback.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 零钱提现
 */
public class WithDrawalsActivity extends BaseActivity implements RequestCallback {
    private ImageView backView;
    private TextView titleView;
    private RelativeLayout rootLayout;
    private TextView amountView;
    private TextView usableBalanceView;
    private TextView bankNameView;
    private TextView bankNoView;
    private TextView submitView;
    private TextView bindAccountView;
    /**
     * Created at the end of onCreate, after the listeners are attached; they only use it when
     * clicked, so it is always set by then.
     */
    private ApiClient withdrawController;
    /**
     * Starts as the Intent extra and is replaced by the server value on each status 1 reply.
     */
    private String usableBalance; // 可用金额
    /**
     * Re-read from amountView by each key handler, so the view text is the real source of truth;
     * the submit handler's copy is the one validated and sent.
     */
    private String amountText;
    private String bankName;
    private String bankNo;
    /**
     * Null until the first showLoading, which is why every dismiss path checks for null.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        bankName = getIntent().getStringExtra("bankname");
        bankNo = getIntent().getStringExtra("bankno");
        // getStringExtra returns null when an extra is absent, and the text concatenation in
        // initViews would then show the word null.
        usableBalance = getIntent().getStringExtra("usable_cash_balance");
        ExitApplication.getInstance().addActivity(this);//将页面放入栈中
        initViews();
        initKeyboardView();
        withdrawController = new ApiClient(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAfinalFail() {
        // A transport-level failure only hides the spinner; no message is shown and amountText is
        // left as it was.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onExecuteSuccess(int status, String data, String msg) {
        // Status 1 carries the fresh balance. Any JSON error, such as a missing
        // usable_cash_balance key, lands in the empty catch, so no toast and no request follow.
        if (status == 1) {
            try {
                JSONObject json = new JSONObject(data);
                usableBalance = json.getString("usable_cash_balance");
                usableBalanceView.setText(""+usableBalance);
                Log.v("","设置可用金额："+usableBalance);
                // Checks run in this order: empty or negative amount, fast repeat click, balance
                // not above zero, balance below amount, amount under 100. The first one that
                // matches stops the chain. The keypad cannot type a minus sign, and "0." parses to
                // 0.0, so it passes this first test.
                if (TextUtils.isEmpty(amountText) || Double.parseDouble(amountText) < 0) {
                    //金额不合理不发起请求
                }else if (CommonUtils.isFastClick()){
                    Log.v("","");
                    //快速重复点击时不处理
                }else if (!NumberUtils.isGreater(usableBalance, "0")) {
                    Toast.makeText(this, "可用零钱余额不足", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(amountText)) {
                    //金额不合理不发起请求
                } else if (!NumberUtils.isGreaterOrEqual(usableBalance, amountText)) {
                    Toast.makeText(this, "可用零钱余额不足", Toast.LENGTH_LONG).show();
                } else {
                    Log.v("","**:"+!(NumberUtils.isGreaterOrEqual(amountText, "100")));
                    // The 100 minimum is checked only after the balance checks, so a small amount
                    // over a low balance gets the balance toast first.
                    if (!NumberUtils.isGreaterOrEqual(amountText, "100")) {
                        Toast.makeText(this, "提现金额100元起！", Toast.LENGTH_LONG).show();
                    } else {
                        // showLoading both shows the spinner and sends the withdrawal request.
                        showLoading();
                    }
                }
            } catch (Exception e) {
            }
        } else if (status == 4) {
            // Status 4 is the withdrawal reply. Any status other than 1 and 4 does nothing here.
            if (progressDialog != null){
                progressDialog.dismiss();
            }
            Toast.makeText(this, "提现申请已被受理，预计将在3个工作日转账至您注册时提供的银行账户内。如果有问题，星河优选客服将主动联系您，谢谢合作！", Toast.LENGTH_LONG).show();
            // The event is posted before finish(), while this activity still exists.
            EventBus.getDefault().post(new CouponGoCashBean(2));
            finish();
        }
    }

    //实现接口中的方法。
    @Override
    public void onExecuteFail(int status, String msg) {
        // Server-side failures hide the spinner and show the server's message as is.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.public_ll_return);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("");
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        rootLayout.setBackground(null);  // 去掉背景
        // 银行名称编号
        bankNameView = (TextView) findViewById(R.id.tv_bankname);
        bankNameView.setText(bankName);
        bankNoView = (TextView) findViewById(R.id.tv_bankno);
        bankNoView.setText(bankNo);
        usableBalanceView = (TextView) findViewById(R.id.tv_canuse_money);
        // Concatenating with an empty string turns a null balance into the text null instead of
        // throwing.
        usableBalanceView.setText(""+usableBalance);

        bindAccountView = (TextView) findViewById(R.id.tv_right_join);
        bindAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the binding screen without extras or a result request. The bank name and
                // number here are set only once in initViews, so they do not refresh on return.
                Intent intent = new Intent(WithDrawalsActivity.this, BindBalanceActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 将0-9的数字或小数点拼接起来
     */
    private void appendAmount(String r) {
        // Allows one more character only while at most one digit follows the dot. For "12.3", 4 -
        // 2 = 2, so "12.34" is accepted; for "12.34", 5 - 2 = 3, so the key is dropped.
        amountText = amountView.getText().toString();
        if(amountText.indexOf(".") != -1) {
            int f = amountText.indexOf(".");
            if(amountText.length() - f <= 2) {
                amountText += r;
            }
        } else {
            amountText += r;
        }
        amountView.setText(amountText);
    }

    public void showLoading(){
        // A new non-cancelable dialog is built on each call, so the user cannot dismiss it; only a
        // callback path closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
        // The request uses amountText, not the view. Clearing the view afterwards greys the submit
        // button through the TextWatcher but leaves amountText unchanged.
        withdrawController.applyWithdrawal(4, amountText);
        amountView.setText("");
    }

    public void initKeyboardView() {
        // The same id is looked up again as et1 below, so the TextWatcher is attached to this same
        // view.
        amountView = (TextView) findViewById(R.id.payee_amount);
        amountView.setHint("");
        // 取消
        TextView cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountView.setText("");
            }
        });
        // 确认
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local validation happens here; the amount is checked only after the balance
                // reply arrives.
                amountText = amountView.getText().toString();
                withdrawController.queryUsableBalance(1);
            }
        });
        // Same view as amountView; used only to attach the TextWatcher.
        TextView et1 = (TextView) findViewById(R.id.payee_amount);
        //0-9键
        TextView one = (TextView) findViewById(R.id.pay_one);
        one.setOnClickListener(getViewonClickListener);
        TextView two = (TextView) findViewById(R.id.pay_two);
        two.setOnClickListener(getViewonClickListener);
        TextView three = (TextView) findViewById(R.id.pay_three);
        three.setOnClickListener(getViewonClickListener);
        TextView four = (TextView) findViewById(R.id.pay_four);
        four.setOnClickListener(getViewonClickListener);
        TextView five = (TextView) findViewById(R.id.pay_five);
        five.setOnClickListener(getViewonClickListener);
        TextView six = (TextView) findViewById(R.id.pay_six);
        six.setOnClickListener(getViewonClickListener);
        TextView seven = (TextView) findViewById(R.id.pay_seven);
        seven.setOnClickListener(getViewonClickListener);
        TextView eight = (TextView) findViewById(R.id.pay_eight);
        eight.setOnClickListener(getViewonClickListener);
        TextView nine = (TextView) findViewById(R.id.pay_nine);
        nine.setOnClickListener(getViewonClickListener);
        TextView zero = (TextView) findViewById(R.id.pay_zero);
        zero.setOnClickListener(getViewonClickListener);
        // 点
        TextView space = (TextView) findViewById(R.id.pay_space);
        space.setOnClickListener(getViewonClickListener);
        //删除
        TextView del = (TextView) findViewById(R.id.pay_del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is skipped only when getSelectionStart() returns 0; otherwise the last
                // character is always removed, whatever the cursor position.
                int pos = amountView.getSelectionStart();
                if (pos != 0) {
                    amountText = amountView.getText().toString();
                    if(!TextUtils.isEmpty(amountText)) {
                        amountText = amountText.substring(0, amountText.length() - 1);
                        amountView.setText(amountText);
                    }
                }
            }
        });


        // 文本编辑状态
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for every change, including setText calls from cancel, delete and
                // showLoading, so the button style always follows whether any text is present.
                int size = editable.length();
                if (size > 0) {
                    submitView.setBackgroundResource(R.drawable.border5px_blue_00c3e2);
                    submitView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    submitView.setBackgroundResource(R.drawable.border_gray_80ffffff);
                    submitView.setTextColor(getResources().getColor(R.color.text_color_black));
                }
            }
        });
    }

    /**
     * 各种键盘点击事件
     */
    View.OnClickListener getViewonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            amountText = amountView.getText().toString();//得到当前金额
            if (amountText.contains(".")) {//包含小数点
                // This guard blocks every key, the dot included, once two decimals are present.
                // "5.25" splits into "5" and "25", so the handler returns. "5." splits into one
                // part, so typing continues.
                String[] prices = amountText.split("\\.");
                if (prices.length > 1 && prices[1].length() > 1) {
                    return;
                }

            }
            switch (v.getId()) {
                //输入1
                case R.id.pay_one:
                    appendAmount("1");
                    break;
                //输入2
                case R.id.pay_two:
                    appendAmount("2");
                    break;
                //输入3
                case R.id.pay_three:
                    appendAmount("3");
                    break;
                //输入4
                case R.id.pay_four:
                    appendAmount("4");
                    break;
                //输入5
                case R.id.pay_five:
                    appendAmount("5");
                    break;
                //输入6
                case R.id.pay_six:
                    appendAmount("6");
                    break;
                //输入7
                case R.id.pay_seven:
                    appendAmount("7");
                    break;
                //输入8
                case R.id.pay_eight:
                    appendAmount("8");
                    break;
                //输入9
                case R.id.pay_nine:
                    appendAmount("9");
                    break;
                //输入0
                case R.id.pay_zero:
                    appendAmount("0");
                    break;
                //输入小数点
                case R.id.pay_space:
                    // Only one dot is allowed. An empty amount gets "0." so the text never starts
                    // with a bare dot, and "12" becomes "12.".
                    amountText = amountView.getText().toString();
                    if (!amountText.contains(".")) {
                        if (amountText.equals("")) {
                            appendAmount("0.");
                        }
                        else {
                            appendAmount(".");
                        }
                    }
                    break;

            }

        }
    };


}
