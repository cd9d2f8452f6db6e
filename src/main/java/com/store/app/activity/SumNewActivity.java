/*
 * Runs the checkout screen of the cashier. It takes the original total from the launching intent
 * and works out the member-discounted amount, the rebate and the reward shown to the customer. The
 * cashier can enter a deduction and then pick a payment method, and each method opens its own
 * screen through startActivityForResult. When that screen returns OK, onActivityResult asks
 * ApiClient to create a receipt and, for three methods, to submit a payment record. The receipt
 * success callback opens XiaopiaoDialogActivity, and an OK result from that dialog closes this
 * screen. The deduction, trade number, trade time, pay type and change stay in fields between
 * these steps, so each step reads what an earlier step wrote.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DateUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.PriceUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.utils.ToastUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Handles its own clicks and ApiClient results. initData passes this activity to ApiClient, and
 * onAfinalFail, onExecuteSuccess and onExecuteFail deal with the request outcomes.
 */
public class SumNewActivity extends BaseActivity implements View.OnClickListener,
        RequestCallback {
    /**
     * These are request codes for startActivityForResult, and onActivityResult branches on them,
     * so the values must stay distinct. XIAOPIAO is the code for the receipt dialog rather than a
     * payment method.
     */
    public static final int WECHAT_PAY = 1;
    public static final int HZF_PAY = 3;//条码支付
    public static final int ALIPAY = 4;//支付宝
    public static final int FAMILYPAY = 5; //卡支付
    public static final int CASH_PAY = 6;//现金支付
    public static final int PHONE_PAY = 7;//会员支付
    public static final int XIAOPIAO = 20;//小票
    public static final int YI_PAY = 11;//易支付

    private ImageView backButton;//返回
    private TextView confirmButton;
    private LinearLayout cashLayout;//现金
    private LinearLayout familyCardLayout;//卡支付
    private LinearLayout payCodeLayout;//条码支付
    private LinearLayout alipayLayout;//支付宝
    private LinearLayout wechatLayout;//微信
    private LinearLayout yiPayLayout;//易支付

    /**
     * Created in initData. The tags passed to its calls are the codes the callbacks test: 1 for
     * createReceipt, 2 for queryConsumer and 3 for submitPayRecord.
     */
    private ApiClient presenter;
    /**
     * Read from the default display in initData. showSuccPop uses screenWidth to size its popup.
     */
    private int screenWidth;
    private int screenHeight;
    private TextView sendCodeView;
    private EditText memberPhoneEdit;//会员手机号
    private TextView discountText;//减免
    private TextView rebateText;//返现
    private TextView rewardText;//送币
    /**
     * Holds the deduction amount, limited by DecimalInputFilter to two decimals. Every payment
     * branch treats an empty field as a deduction of zero.
     */
    private EditText deductEdit;//抵扣金额

    /** 原价金额 */
    private String priceOriginal = "0";
    /** 减免金额 */
    private String discountPrice = "0";
    /** 应付金额 */
    private String needPay = "0";
    /** 送币金额 */
    private String rewardAmount = "0";
    /** 返现金额 */
    private String rebateAmount = "0";
    /** 抵扣金额 */
    private String deductionAmount = "0";

    /**
     * Handed to the receipt dialog in onExecuteSuccess. For barcode and member payments it carries
     * a suffix ("ZFFS_05H", "ZFFS_05Y") that the code sent to createReceipt ("ZFFS_05") does not
     * have.
     */
    private String payType;//支付类型，如 ZFFS_04
    /**
     * Only the cash branch of onActivityResult writes this value; every other path leaves its last
     * value, which starts at "0.00".
     */
    private String change = "0.00";

    /**
     * onActivityResult resets outTradeNo and outTradeDate on every return, and the receipt
     * callback reads them to build the dialog intent.
     */
    private String outTradeNo = "";//商户订单号
    private String outTradeDate = "";//订单的时间；

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // feature is requested after the content is set. The translucent-status flag lets the
        // layout extend under the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_sum);
        ExitApplication.getInstance().addActivity(this);
        // initViews must run before initData, because initData writes into confirmButton and the
        // three favourable-text views.
        initViews();
        initData();
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        ToastUtils.showToast(this, "请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int code, String s, String flag) {
        dismissProgressDialog();
        // Code 1 is the tag passed to createReceipt. The dialog opens only while CashierActivity's
        // shared goods list still holds items; otherwise a toast appears and this screen stays
        // open.
        if (code == 1) {//创建小票成功
            try {
                if (CashierActivity.goodsListBeanList == null || CashierActivity.goodsListBeanList.size() == 0){
                    Toast.makeText(SumNewActivity.this,"获取小票失败！",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent mIntent = new Intent(SumNewActivity.this, XiaopiaoDialogActivity.class);
                mIntent.putExtra("price_original", NumberUtils.formatDecimal(priceOriginal));
                mIntent.putExtra("discount_price", discountPrice);
                mIntent.putExtra("needPay", needPay);
                mIntent.putExtra("pay_type", payType);
                mIntent.putExtra("change", change);
                mIntent.putExtra("outtradeno_date", outTradeDate);
                mIntent.putExtra("outtradeno", outTradeNo);
                // The deduction shown on the receipt is read again from the field rather than from
                // deductionAmount, and it becomes "0.00" when the field is empty.
                String dikou = deductEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(dikou)){
                    mIntent.putExtra("dikou", dikou);
                }else {
                    mIntent.putExtra("dikou", "0.00");
                }
                mIntent.putExtra("songbi", rewardAmount);
                mIntent.putExtra("fangxian", rebateAmount);
                // When the dialog returns RESULT_OK under XIAOPIAO, onActivityResult finishes this
                // activity.
                startActivityForResult(mIntent, XIAOPIAO);
            }catch (Exception e){
                finish();
            }
        } else if (code == 2) {//返回会员信息
            // Code 2 is the tag onClick gives queryConsumer. The JSON must contain consumer_id,
            // mobile and nick_name, because getString throws for a missing key. The empty catch
            // absorbs that, so nothing opens and no message appears.
            try {
                JSONObject json = new JSONObject(s);
                String consumer_id = json.getString("consumer_id");
                String mobile = json.getString("mobile");
                String nick_name = json.getString("nick_name");

                Intent intent = new Intent(this,CodePaymentActivity.class);
                intent.putExtra("price_original", Double.parseDouble(priceOriginal));
                intent.putExtra("phone",mobile);
                intent.putExtra("consumer_id",consumer_id);
                intent.putExtra("nick_name",nick_name);
                // As in the card and barcode branches, the member charge starts from needPay, the
                // discounted amount, reduced by any deduction. deductionAmount is stored here
                // because onActivityResult reads it after PHONE_PAY returns.
                if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                    deductionAmount = deductEdit.getText().toString().trim();
                    intent.putExtra("money", NumberUtils.subtractStrings(needPay,deductEdit.getText().toString().trim()));
                }else {
                    deductionAmount = "0";
                    intent.putExtra("money", needPay);
                }
                intent.putExtra("price_original", priceOriginal);
                intent.putExtra("discount_price", discountPrice);
                intent.putExtra("dikouData", deductionAmount);
                intent.putExtra("rebateData", rebateAmount);
                intent.putExtra("rewardData", rewardAmount);
                startActivityForResult(intent,PHONE_PAY);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onExecuteFail(int code, String s) {
        dismissProgressDialog();
        // Failures under code 3, the submitPayRecord tag, show nothing, so a failed payment record
        // never interrupts the receipt flow. Every other failure shows the returned message s as a
        // toast.
        if (code != 3) {
            ToastUtils.showToast(SumNewActivity.this, s);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.retreat);
        confirmButton = (TextView) findViewById(R.id.handle);
        cashLayout = (LinearLayout) findViewById(R.id.manner_cash);
        familyCardLayout = (LinearLayout) findViewById(R.id.manner_family_card);
        payCodeLayout = (LinearLayout) findViewById(R.id.manner_pay_code);
        alipayLayout = (LinearLayout) findViewById(R.id.manner_alipay);
        wechatLayout = (LinearLayout) findViewById(R.id.manner_wechat);
        yiPayLayout = (LinearLayout) findViewById(R.id.manner_yi_pay);

        // Every payment layout, the back button and the send-code view all route to onClick, which
        // branches on the view id.
        backButton.setOnClickListener(this);//返回
        cashLayout.setOnClickListener(this);//现金
        familyCardLayout.setOnClickListener(this);//卡支付
        payCodeLayout.setOnClickListener(this);//条码支付
        alipayLayout.setOnClickListener(this);//支付宝
        wechatLayout.setOnClickListener(this);//微信
        yiPayLayout.setOnClickListener(this);//易支付

        sendCodeView = (TextView) findViewById(R.id.tv_send_code);
        sendCodeView.setOnClickListener(this);
        memberPhoneEdit = (EditText) findViewById(R.id.et_member_phone);
        discountText = (TextView) findViewById(R.id.vip_favorable_text1);
        rebateText = (TextView) findViewById(R.id.vip_favorable_text2);
        rewardText = (TextView) findViewById(R.id.vip_favorable_text3);
        deductEdit = (EditText) findViewById(R.id.et_dikou);
        // setFilters replaces the whole filter array, so any filters declared on this field in the
        // layout are dropped.
        deductEdit.setFilters(new InputFilter[]{new DecimalInputFilter()});

    }


    /**
     * 初始化数据
     */
    private void initData() {
        // price_original must be present and numeric. Later code passes it to Double.parseDouble
        // and the NumberUtils helpers, and the confirm button shows it as received.
        priceOriginal = getIntent().getStringExtra("price_original");
        Log.v("zyl","接收到的price_original："+priceOriginal);
        confirmButton.setText(priceOriginal);
        presenter = new ApiClient(this);
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // needPay comes from PriceUtils.applyDiscount, and discountPrice is the gap between it and
        // the original; both are kept as strings. The card, barcode and member branches charge
        // from needPay and report discountPrice.
        needPay = PriceUtils.applyDiscount(priceOriginal);//计算应付金额，即会员减免后的价格；
        discountPrice =  NumberUtils.subtractStrings(priceOriginal,   needPay);//计算会员减免的金额;

        // 显示会员优惠字样
        showPreferentialText();

    }

    /**
     * Each of the three labels depends on an AppConstants status equal to "enable", and rebate and
     * reward also need priceOriginal to meet their thresholds. Only the enabled branches that meet
     * the threshold write rebateAmount and rewardAmount; otherwise both keep "0", and the payment
     * branches send zero. Turning the discount off changes only its label, and discountPrice keeps
     * its computed value.
     */
    private void showPreferentialText() {
        if (AppConstants.discountStatus.equals("enable")) {//减免功能是开启的
            discountText.setText("减免 ¥ " + discountPrice);
        } else {
            discountText.setText("减免 ¥ " + "0.00");
        }

        if (AppConstants.rebateStatus.equals("enable")) {//返现功能是开启的
            if (NumberUtils.isGreaterOrEqual(priceOriginal,AppConstants.rebateThreshold)) {
                rebateText.setText("返现 ¥ " + NumberUtils.formatDecimal(AppConstants.rebateValue));
                rebateAmount = AppConstants.rebateValue;
            } else {
                rebateText.setText("返现 ¥ " + "0.00");
            }
        } else {
            rebateText.setText("返现 ¥ " + "0.00");
        }

        if (AppConstants.rewardStatus.equals("enable")) {//送币功能是开启的
            if (NumberUtils.isGreaterOrEqual(priceOriginal,AppConstants.rewardThreshold)) {
                rewardText.setText("送币 " + AppConstants.rewardValue);
                rewardAmount = AppConstants.rewardValue;
            } else {
                rewardText.setText("送币 0 ");
            }
        } else {
            rewardText.setText("送币 0 ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retreat://返回
                finish();
                break;
            case R.id.tv_send_code://获取验证码
                String mobile = memberPhoneEdit.getText().toString().trim();
                Log.v("zyl","获取验证码："+mobile);
                // The isFastClick guard comes first. The checks then run in order: deduction
                // against needPay, empty phone, phone format. queryConsumer is sent only when all
                // of them pass, and the member payment screen opens later from onExecuteSuccess.
                if (!CommonUtils.isFastClick()) {//非快速点击
                    if (!checkMoneyWithDis()){
                        Log.v("zyl","获取验证码价格是否通过“"+( !checkMoneyWithDis()) + "");
                        return;
                    }

                    if (TextUtils.isEmpty(mobile)){
                        Toast.makeText(SumNewActivity.this, "请输入会员的手机号！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!CommonUtils.isPhoneNumber(mobile)) {//验证手机号格式
                        Toast.makeText(SumNewActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //查询会员信息
                    presenter.queryConsumer(2, mobile);
                }
                break;
            case R.id.manner_cash://现金
                // Cash, Alipay, WeChat and Yi Pay validate with checkMoneyWithNodis and charge
                // priceOriginal less the deduction. Card, barcode and member payments validate and
                // charge against needPay.
                if (checkMoneyWithNodis()) {
                    Intent intent = new Intent();
                    intent.setClass(SumNewActivity.this, PayByCashActivity.class);
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        // Cash receives price_original as a double. The other methods get a string
                        // "money" extra.
                        intent.putExtra("price_original", Double.parseDouble(NumberUtils.subtractStrings(priceOriginal,deductEdit.getText().toString().trim())));

                    }else {
                        deductionAmount = "0";
                        intent.putExtra("price_original", Double.parseDouble(priceOriginal));
                    }
                    startActivityForResult(intent, CASH_PAY);
                }
                break;
            case R.id.manner_family_card://卡支付
                // The card screen gets the full breakdown (original, discount, deduction, rebate,
                // reward) together with the amount to charge, in the same extras as the member and
                // barcode screens.
                if (checkMoneyWithDis()) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        intent.putExtra("money",NumberUtils.subtractStrings(needPay, deductEdit.getText().toString().trim()));
                    }else {
                        deductionAmount = "0";
                        intent.putExtra("money",needPay);
                    }
                    intent.putExtra("price_original", priceOriginal);
                    intent.putExtra("discount_price", discountPrice);
                    intent.putExtra("dikouData", deductionAmount);
                    intent.putExtra("rebateData", rebateAmount);
                    intent.putExtra("rewardData", rewardAmount);
                    intent.setClass(SumNewActivity.this, FamilyCardPayCaptureActivity.class);
                    startActivityForResult(intent, FAMILYPAY);
                }
                break;
            case R.id.manner_pay_code://条码支付
                if (checkMoneyWithDis()) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        intent.putExtra("money",NumberUtils.subtractStrings(needPay, deductEdit.getText().toString().trim()));
                    }else {
                        deductionAmount = "0";
                        intent.putExtra("money",needPay);
                    }
                    intent.setClass(SumNewActivity.this, PayCaptureActivity.class);
                    intent.putExtra("price_original", priceOriginal);
                    intent.putExtra("discount_price", discountPrice);
                    intent.putExtra("dikouData", deductionAmount);
                    intent.putExtra("rebateData", rebateAmount);
                    intent.putExtra("rewardData", rewardAmount);
                    startActivityForResult(intent, HZF_PAY);
                }
                break;
            case R.id.manner_alipay://支付宝
                // Alipay, WeChat and Yi Pay pass only "money"; onActivityResult supplies the other
                // figures from fields when the receipt is created.
                if (checkMoneyWithNodis()) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        intent.putExtra("money",NumberUtils.subtractStrings(priceOriginal, deductEdit.getText().toString().trim()));
                    }else {
                        deductionAmount = "0";
                        intent.putExtra("money",priceOriginal);
                    }
                    intent.setClass(SumNewActivity.this, AlipayCaptureActivity.class);
                    startActivityForResult(intent, ALIPAY);
                }
                break;
            case R.id.manner_wechat://微信
                if (checkMoneyWithNodis()) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        intent.putExtra("money",NumberUtils.subtractStrings(priceOriginal, deductEdit.getText().toString().trim()));
                    }else {
                        deductionAmount = "0";
                        intent.putExtra("money",priceOriginal);
                    }
                    intent.setClass(SumNewActivity.this, WeChatCaptureActivity.class);
                    startActivityForResult(intent, WECHAT_PAY);

                }
                break;
            case R.id.manner_yi_pay://易支付
                if (checkMoneyWithNodis()) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(deductEdit.getText().toString().trim())){
                        deductionAmount = deductEdit.getText().toString().trim();
                        intent.putExtra("money",NumberUtils.subtractStrings(priceOriginal, deductEdit.getText().toString().trim()));
                    }else {
                        deductionAmount = "0";
                        intent.putExtra("money",priceOriginal);
                    }
                    intent.setClass(SumNewActivity.this, YiPayCaptureActivity.class);
                    startActivityForResult(intent, YI_PAY);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 判断输入的抵扣金额是否不超过限制
     */
    public boolean checkMoneyWithDis() {
        // Passes when the field is empty. Otherwise needPay minus the deduction must be strictly
        // greater than "0", so a result of exactly zero fails and the deduction has to stay below
        // the discounted amount. On failure it shows a toast and returns false.
        boolean isPass = true;

        String sDiscount = deductEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(sDiscount)) {

            String tempneedPay = NumberUtils.subtractStrings(needPay, sDiscount);
            Log.v("zyl","tempneedPay:"+tempneedPay);
            if (!NumberUtils.isGreater(tempneedPay,"0")) {
                ToastUtils.showToast(SumNewActivity.this, "实收金额应大于0");
                isPass = false;
            }else {
                Log.v("zyl","应付价格："+needPay);
            }
        }else {
            Log.v("zyl","应付价格："+needPay);
        }
        return isPass;
    }

    /**
     * 判断输入的抵扣金额是否不超过限制
     */
    public boolean checkMoneyWithNodis() {
        // Applies the same rule as checkMoneyWithDis but measures the deduction against
        // priceOriginal, the amount before member discount.
        boolean isPass = true;
        String sDiscount = deductEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(sDiscount)) {
            String tempneedPay = NumberUtils.subtractStrings(priceOriginal, sDiscount);
            Log.v("zyl","tempneedPay:"+tempneedPay);
            if (!NumberUtils.isGreater(tempneedPay,"0")) {
                ToastUtils.showToast(SumNewActivity.this, "实收金额应大于0");
                isPass = false;
            }else {
                Log.v("zyl","应付价格："+priceOriginal);
            }
        }else {
            Log.v("zyl","应付价格："+priceOriginal);
        }
        return isPass;
    }

    /**
     * An inner, non-static class, because it writes to deductEdit.
     */
    public class DecimalInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //以点开头时在前面补0
            if (source.toString().equals(".") && dstart == 0 && dend == 0){
                deductEdit.setText("0" + source + dest);
                deductEdit.setSelection(2);
            }
            //小数点后最多两位
            return dest.toString().indexOf(".") != -1 && dest.length() - dest.toString().indexOf(".") > 2 &&
                    dest.length() - dstart < 3 ? "" : null;
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The time is taken on every return, including cancels and the dialog's own return, so the
        // receipt shows when the payment screen came back.
        outTradeDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        outTradeNo = "";

        if (requestCode == CASH_PAY) {//现金支付
            if (resultCode == RESULT_OK) {
                // Cash makes its own trade number. It sends rebate, reward and discount as "0" and
                // reports the original price less deductionAmount as the paid amount.
                outTradeNo = TradeNoUtils.generateTradeNo();
                Log.v("zyl", "discount_price:"+ discountPrice);
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1,"0", "0", outTradeNo, priceOriginal,
                        deductionAmount, "0", NumberUtils.subtractStrings(priceOriginal, deductionAmount), "ZFFS_04");
                // payType and change are set after createReceipt is called; they are read only in
                // onExecuteSuccess.
                payType = "ZFFS_04";
                // When the cash screen sends back no change, the value falls back to "0.00".
                String sChange = data.getStringExtra("change");
                if (TextUtils.isEmpty(sChange)){
                    change = "0.00";
                }else {
                    change = sChange;
                }
            }
        } else if (requestCode == WECHAT_PAY) {//微信支付
            if (resultCode == RESULT_OK) {
                // WeChat, Yi Pay and Alipay results must carry out_trade_no, resultMoney and
                // transaction_no. These three also submit a payment record under tag 3, and
                // onExecuteFail keeps its failures silent.
                outTradeNo = data.getStringExtra("out_trade_no");
                Log.v("zyl","data.getStringExtra:"+data.getStringExtra("resultMoney"));
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, "0", "0", outTradeNo,
                        priceOriginal, deductionAmount, "0", data.getStringExtra("resultMoney") ,"ZFFS_11");
                payType = "ZFFS_11";

                // The record sends discountPrice, rebateAmount and rewardAmount, while the receipt
                // above passes "0" in those positions.
                presenter.submitPayRecord(3, outTradeNo, "10000005",
                        MainActivity.member_id, "微信", "ZFFS_11",
                        priceOriginal, discountPrice, deductionAmount, rebateAmount, rewardAmount,
                        data.getStringExtra("resultMoney"), data.getStringExtra("transaction_no"),
                        "", "");
            }
        }else if (requestCode == YI_PAY) {//易支付
            if (resultCode == RESULT_OK) {
                outTradeNo = data.getStringExtra("out_trade_no");
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, "0", "0", outTradeNo, priceOriginal,
                        deductionAmount, "0", data.getStringExtra("resultMoney"),
                        "ZFFS_14");
                payType = "ZFFS_14";

                presenter.submitPayRecord(3, outTradeNo, "10000005",
                        MainActivity.member_id, "翼支付", "ZFFS_14",
                        priceOriginal, discountPrice, deductionAmount, rebateAmount, rewardAmount,
                        data.getStringExtra("resultMoney"), data.getStringExtra("transaction_no"),
                        "", "");
            }
        } else if (requestCode == HZF_PAY) {//条码支付
            if (resultCode == RESULT_OK) {
                // Barcode, card and member results create a receipt carrying rebate, reward and
                // discount, and none of them submits a payment record.
                outTradeNo = data.getStringExtra("out_trade_no");

                Log.v("zyl", "获取到的s_outtradeno：" + outTradeNo);
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, rebateAmount,
                        rewardAmount, outTradeNo, priceOriginal,
                        deductionAmount, discountPrice, data.getStringExtra("resultMoney"),
                        "ZFFS_05");

                payType = "ZFFS_05H";
            }
        } else if (requestCode == ALIPAY) {//支付宝
            if (resultCode == RESULT_OK) {
                outTradeNo = data.getStringExtra("out_trade_no");
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, "0", "0", outTradeNo, priceOriginal,
                        deductionAmount, "0", data.getStringExtra("resultMoney"), "ZFFS_10");
                payType = "ZFFS_10";

                presenter.submitPayRecord(3, outTradeNo, "10000005",
                        MainActivity.member_id, "支付宝", "ZFFS_10",
                        priceOriginal, discountPrice, deductionAmount, rebateAmount, rewardAmount,
                        data.getStringExtra("resultMoney"), data.getStringExtra("transaction_no"),
                        "", "");
            }
        } else if (requestCode == FAMILYPAY) {//卡支付
            if (resultCode == RESULT_OK) {
                outTradeNo = data.getStringExtra("out_trade_no");
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, rebateAmount,
                        rewardAmount, outTradeNo, priceOriginal,
                        deductionAmount, discountPrice, data.getStringExtra("resultMoney"), "ZFFS_05");

                payType = "ZFFS_05";
            }
        } else if (requestCode == PHONE_PAY) {//会员支付
            if (resultCode == RESULT_OK) {
                outTradeNo = data.getStringExtra("out_trade_no");
                showProgressDialog("", "正在生成小票...");
                presenter.createReceipt(1, rebateAmount, rewardAmount, outTradeNo,
                        priceOriginal, deductionAmount, discountPrice,
                        data.getStringExtra("resultMoney"), "ZFFS_05");
                payType = "ZFFS_05Y";
            }
        }else if (requestCode == XIAOPIAO) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * 显示支付成功小弹窗
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void showSuccPop(View view) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.cash_register_finish, null);
        ImageView occlude = (ImageView) contentView
                .findViewById(R.id.occlude);

        occlude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashierActivity.goodsListBeanList.clear();
                CashierActivity.handler.sendEmptyMessage(1);
                finish();
            }
        });

        PopupWindow pw = new PopupWindow(contentView, screenWidth - 100,
                WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setAnimationStyle(R.style.popwin_anim_style);
        pw.setTouchable(true);
        // The dim flag is added to this activity's window rather than to the popup, and it stays
        // set until the activity finishes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        pw.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
