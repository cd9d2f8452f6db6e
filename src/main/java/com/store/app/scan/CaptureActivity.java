/*
 * A scanner screen that sends each decoded code down a path chosen by the selected tab: family
 * card, scan pay, member, coupon or redeem code. Some paths use worker threads that post signed
 * forms to the finance open API. Others use ApiClient calls, whose results come back through
 * onExecuteSuccess and onExecuteFail keyed by request code. The Thread subclasses never touch
 * views; they write results into fields such as memberId, balance and errorMessage, then post a
 * message code to the main-thread handler, which shows dialogs, toggles layouts and enables
 * buttons. In scan pay, VerifyCodeThread leads to message 12, which arms the pay button; its tap
 * starts BalancePayThread, and success ends in message 98. Many outcomes finish by posting
 * MSG_RESET_PAGE, often delayed, so restartScan runs for the next code.
 */
package com.store.app.scan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.activity.CashierActivity;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.TradeNoUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码页面：扫码收款、亲情卡、会员扫码、优惠券验证、兑奖码
 */

public class CaptureActivity extends Capture_ZxingActivity implements OnClickListener, RequestCallback {
    /**
     * Message codes for the handler. Other cases in the switch use bare literals (1, 3 to 7, 12,
     * 98), so a new code must not collide with those as well as with these names.
     */
    private static final int MSG_TIMED_TOAST = 16;
    private static final int MSG_MEMBER_INFO = 13;
    /**
     * Raw text of the last decode while scanType is 0. Being static, one value is shared by every
     * instance of this activity and stays readable from other classes after this one finishes.
     */
    public static String product_id;
    private static final int MSG_CHECK_BALANCE = 0;
    private static final int MSG_DEDUCT_SUCCESS = 14;
    private static final int MSG_DEDUCT_FAIL = 9;
    private static final int MSG_NETWORK_ERROR = 2;
    private static final int MSG_CASHIER_DONE = 15;
    private static final int MSG_PAY_FAIL = 8;
    private static final int MSG_RESET_PAGE = 99;

    /**
     * 扫描结果时的文本控件
     **/
    private TextView payeeAmountView;
    /**
     * Intent extra read in onCreate, where equals is called on it directly, so the caller must
     * supply it; "function" switches scanType to 2 and moves the tip text.
     */
    private String genre;
    /**
     * Raw text of the most recent decode; handler case 3 parses it again as JSON rather than
     * reusing scanJson.
     */
    private String scanResult;
    /**
     * Set by MemberQueryThread from member_id; VoucherRewardThread reads it at run time as the
     * buyer, and MSG_CHECK_BALANCE hands it to OrderPayThread.
     */
    private String memberId; // 会员id
    /**
     * Kept as the server's string: MSG_CHECK_BALANCE parses it with Double.parseDouble, while the
     * member dialog shows it unchanged.
     */
    private String balance; // 账户余额
    /**
     * With 0, a decode is only stored in scanResult and product_id; with 2, handleDecode
     * dispatches by tab. MemberQueryThread also reads it to choose between the member dialog and
     * the balance check.
     */
    private int scanType = 0; // 默认为收款状态
    /**
     * Read when used, by the balance check, the reminder dialog and CashierCreateThread, so its
     * value at that moment is what gets compared, shown or recorded.
     */
    private double amount = 0.00; // 实付额
    private double discountAmount = 0.00; // 优惠额
    /**
     * Vouchers to grant after a successful deduction; 0 skips the grant. MSG_DEDUCT_SUCCESS sets
     * it to 0 when the store balance cannot cover it, so VoucherRewardThread is not started.
     */
    private int voucherAmount = 0; // 赠送的总礼券
    /**
     * Holds 0 or 1. It becomes 1 directly when no vouchers are granted, or through
     * VoucherRewardThread on success; MSG_CASHIER_DONE needs it at 1 together with cashierDone.
     */
    private int voucherDone = 0; // 赠送礼券后更新状态
    /**
     * CashierCreateThread sets it to 1 before posting MSG_CASHIER_DONE, so the handler sees the
     * new value when it checks both flags.
     */
    private int cashierDone = 0; // 是否生成交易记录
    /**
     * Becomes true just before the completion popup is shown by MSG_CASHIER_DONE.
     */
    private boolean failShown = false;
    /**
     * Written by a worker thread right before it posts a failure code, and read by that code's
     * handler case; MSG_PAY_FAIL sets it to an empty string after building its toast.
     */
    private String errorMessage; // 错误信息提示
    /**
     * Seconds since the epoch, written by OrderPayThread and BalancePayThread; OrderPayThread
     * formats it with time_String for transaction_date.
     */
    private Long timestamp;

    /**
     * Built in onCreate with this activity, which implements RequestCallback; each call passes a
     * request code that matches a branch of onExecuteSuccess or onExecuteFail.
     */
    private ApiClient financeService;
    /**
     * Parsed scan-pay payload. The pay button and case 5 hand it to BalancePayThread, which keeps
     * its own reference from that moment.
     */
    JSONObject scanJson;
    /**
     * Created last in onCreate. Each worker thread asks it first on a non-succ response, and posts
     * nothing when it returns true.
     */
    private LogoutUtils errorHandler;
    private TextView titleView; // 顶部扫一扫右面的文字

    /**
     * Shown by the reminder dialog; the member query in this class fills nickName, balance,
     * voucherBalance and gold but not this field or memberNumber.
     */
    String memberName; // 会员名字
    String memberNumber; // 会员手机号
    String nickName;// 昵称
    /**
     * String taken from voucher_balance in the member query; a response without that key fails the
     * whole query.
     */
    String voucherBalance; // 礼券账户余额
    String gold;// 福分

    /**
     * Display size from getDefaultDisplay in onCreate; screenWidth sets the completion popup's
     * width. The function branch of onCreate declares locals with the same names from
     * LocationApplication's metrics, leaving these fields as they are.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Most recent AlertDialog built by the handler; each new one replaces the reference without
     * dismissing the previous one.
     */
    private Dialog dialog;
    /**
     * Set to this activity in onCreate; show_failure inflates its popup layout from it.
     */
    private Context context;
    private TextView dialogNameView;
    private TextView dialogNumberView;
    private TextView dialogConsumptionView;
    private LinearLayout gatheringContainer;
    /**
     * Member result panel, made visible on a successful request 3 and hidden by its cancel button
     * or a successful thaw.
     */
    private RelativeLayout thawLayout;
    private RelativeLayout bottomLayout;
    private TextView tipView;
    private TextView mistakeView;
    private LinearLayout payButton;
    private ImageView backButton;
    /**
     * Overlay for a failed request 1; its OK button hides it and restarts scanning.
     */
    private RelativeLayout failLayout; // 收款失败布局
    /**
     * Overlay shared by coupon verification and the already-verified case; its text is set in
     * successContentView before it is shown.
     */
    private RelativeLayout successLayout; // 收款成功布局
    private LinearLayout familyCardLayout;// 亲情卡
    private LinearLayout scanPayLayout;// 扫码支付
    private LinearLayout memberLayout; // 会员扫码
    private LinearLayout couponLayout; // 优惠券
    private TextView failOkView;   // 收款失败对话框确定按钮
    private TextView successOkView; //   收款成功对话框确定按钮
    private TextView successContentView; // 成功的显示内容
    private TextView familyCardTextView; // 亲情卡文本
    private TextView scanPayTextView; // 扫码支付文本
    private TextView memberTextView;  // 会员扫码文本
    private TextView couponTextView;  // 优惠券文本
    private ImageView familyCardImageView; // 亲情卡图标
    private ImageView scanPayImageView;    // 扫码支付图标
    private ImageView memberImageView;     // 会员扫码图标
    private ImageView couponImageView;     // 优惠券图标

    private TextView phoneView; // 手机号
    private TextView balanceView; // 余额
    private TextView goldView; // 福分
    private TextView frozenView; // 冻结金额
    private TextView freeCountView; // 免费次数
    private TextView violationView; //  违规次数
    private TextView cancelButton; // 取消活动
    private TextView thawButton; //   解冻
    /**
     * Code from the last member scan, reused as the argument of the thaw request.
     */
    private String memberScanCode; // 会员扫码code
    /**
     * cash_froze string from the last successful member query; it stays null until then, and the
     * thaw button compares it with "0" before asking the server.
     */
    private String frozenCash; // 解冻金额

    // 以下是兑奖码功能模块所需要的参数
    private ImageView redeemImageView;
    private TextView redeemTextView;
    private LinearLayout redeemLayout;
    private TextView luckNumberView;
    private TextView rewardView;
    private TextView redeemOkView;
    /**
     * Shown on a successful request 7; its OK button hides it and calls restartScan.
     */
    private RelativeLayout redeemSuccessLayout;
    private TextView redeemFailWhyView;
    private TextView redeemFailOkView;
    /**
     * Shown on a failed request 7 with the server message or a fallback; its OK button only hides
     * it, because that failure branch has already queued a reset.
     */
    private RelativeLayout redeemFailLayout;


    /**
     * Dialog returned by builder.show() in the coupon and draw-code branches. Its OK and cancel
     * listeners dismiss it through this field, which they read at click time, after show() has
     * assigned it.
     */
    private Dialog popupDialog;

    /**
     * popupWindow弹出窗口
     **/
    private PopupWindow popupWindow = null;

    // 当前选中的扫码类型，默认扫码支付
    private int selectedMode = 2;

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and every case below runs on the UI thread; worker threads
     * post codes here instead of touching views.
     */
    public Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The test is strictly greater: balance "50.00" with amount 50.0 gives 0, so the
                // insufficient-balance dialog appears. A null or non-numeric balance makes
                // parseDouble throw here.
                case MSG_CHECK_BALANCE:// 验证余额
                    Log.v("zyl", "账户是否大于要扣的金额");
                    if ((Double.parseDouble(balance) - amount) > 0) {
                        // The deduction runs off the main thread and reports back as
                        // MSG_DEDUCT_SUCCESS, MSG_DEDUCT_FAIL or MSG_NETWORK_ERROR.
                        OrderPayThread orderPayThread = new OrderPayThread(memberId, amount);
                        orderPayThread.start();
                    } else {
                        dismissProgressDialog();
                        new AlertDialog.Builder(CaptureActivity.this).setTitle("刷卡失败").setMessage("余额不足").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the insufficient-balance dialog leaves this screen
                                // rather than rescanning.
                                CaptureActivity.this.finish();
                            }
                        }).show();


                    }

                    break;
                // Posted with delays from 0 to 6000 ms by many paths; onDestroy drops any that are
                // still queued.
                case MSG_RESET_PAGE:
                    restartScan();
                    break;
                case MSG_NETWORK_ERROR:
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "请检查本地网络！", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CASHIER_DONE: // 生成收银记录
                    dismissProgressDialog();
                    // VoucherRewardThread and CashierCreateThread both post this code, and only
                    // the later arrival sees both flags at 1. Example: vouchers are granted first,
                    // giving voucherDone 1 and cashierDone 0, so nothing shows; the cashier record
                    // then makes both 1 and the popup opens.
                    if (voucherDone == 1 && cashierDone == 1) {
                        failShown = true;
                        show_failure(backButton);
                    }

                    break;


                // A payload whose type is not "P" does nothing. Invalid JSON or a missing type key
                // shows the unsupported-code toast without queuing a reset.
                case 3:// 开始查询验证码
                    try {
                        scanJson = new JSONObject(scanResult);
                        String type = scanJson.getString("type");
                        if (type.equals("P")) {
                            payButton.setVisibility(View.VISIBLE);
                            Log.v("zyl", "object:" + scanJson.toString());
                            new VerifyCodeThread(scanJson).start();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CaptureActivity.this, "不支持扫描该条码！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                // errorMessage here is the fixed text stored by VerifyCodeThread, which also
                // queues the reset three seconds later.
                case 4:// 验证码验证失败
                    payButton.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                // Reached only after the server accepted the code. It shows the payload amount,
                // changes the container border and makes the pay button clickable again; onCreate
                // or a previous tap had disabled it.
                case 12: { // 验码成功，扫码收款
                    payButton.setVisibility(View.VISIBLE);
                    try {
                        payeeAmountView.setText(scanJson.get("amount") + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Drawable drawable = getResources().getDrawable(R.drawable.border_scan);
                    gatheringContainer.setBackground(drawable);
                    payButton.setClickable(true);
                    break;
                }
                // Starts payment from the current scanJson without going through the pay button;
                // it is the same thread the button starts.
                case 5:// 开始扫码支付
                    BalancePayThread balancePayThread = new BalancePayThread(scanJson);
                    balancePayThread.start();
                    break;
                case 6:// 支付成功

                    Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Vouchers are granted only when StoreInfoLoader.voucherBalance is strictly above
                // voucherAmount. A balance of 10 with 10 to grant counts as short: the amount is
                // zeroed and the popup shows at once. The cashier record below is started in every
                // branch.
                case MSG_DEDUCT_SUCCESS:// 扣款成功，如果赠送礼券不为0，就赠送礼券
                    if (voucherAmount != 0) {
                        Log.v("zyl", "总余额Stores.voucher_balanc：" + StoreInfoLoader.voucherBalance);
                        if (StoreInfoLoader.voucherBalance <= voucherAmount) {
                            Toast.makeText(CaptureActivity.this, "礼券不足!", Toast.LENGTH_LONG).show();
                            voucherAmount = 0;
                            show_failure(backButton);
                            dismissProgressDialog();
                        } else {
                            VoucherRewardThread voucherRewardThread = new VoucherRewardThread();
                            voucherRewardThread.start();
                        }
                    } else {
                        dismissProgressDialog();
                        // Set before CashierCreateThread starts, so its MSG_CASHIER_DONE finds
                        // voucherDone at 1 and can open the popup.
                        voucherDone = 1;
                    }
                    CashierCreateThread cashierCreateThread = new CashierCreateThread();
                    cashierCreateThread.start();
                    break;
                // Shows the server message that OrderPayThread stored in errorMessage; closing the
                // dialog finishes this activity.
                case MSG_DEDUCT_FAIL: {// 扣款失败
                    dismissProgressDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                    builder.setTitle(R.string.soft_titleone);
                    View view = LayoutInflater.from(CaptureActivity.this).inflate(R.layout.defeated, null);
                    mistakeView = (TextView) view.findViewById(R.id.mistake);
                    mistakeView.setText(errorMessage);
                    builder.setView(view);
                    builder.setNegativeButton(R.string.soft_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            CaptureActivity.this.finish();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    break;
                }
                // Posted by BalancePayThread, CashierCreateThread and VoucherRewardThread. The
                // toast text is built before errorMessage is cleared, so this toast keeps the
                // message while later readers see an empty string.
                case MSG_PAY_FAIL:// 收款失败
                    dismissProgressDialog();
                    payButton.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                    Toast.makeText(CaptureActivity.this, "收款失败：" + errorMessage, Toast.LENGTH_SHORT).show();
                    errorMessage = "";
                    break;
                // obj carries the server's error_msg from MemberQueryThread, and toString needs it
                // non-null. The restart is scheduled on a java.util.Timer, so restartScan runs on
                // that timer's thread after 2500 ms rather than on the main thread, which is where
                // MSG_RESET_PAGE runs it.
                case MSG_TIMED_TOAST:// 查询失败，提示错误信息，2.5秒后重新扫描
                    dismissProgressDialog();
                    Message closegoodsActivity = msg;
                    Toast.makeText(CaptureActivity.this, closegoodsActivity.obj.toString(), Toast.LENGTH_SHORT).show();

                    Timer timerClose = new Timer();
                    TimerTask taskClose = new TimerTask() {
                        @Override
                        public void run() {
                            restartScan();
                            cancel();
                        }
                    };
                    timerClose.schedule(taskClose, 2500);
                    break;
                // Shows member name, number and the amount. Closing clears CashierActivity's
                // static goods list and sends 1 to its handler before this activity finishes.
                case 7: { // 消费提醒
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                    builder.setTitle(R.string.soft_title);
                    View view = LayoutInflater.from(CaptureActivity.this).inflate(R.layout.reminder, null);
                    dialogNameView = (TextView) view.findViewById(R.id.name);
                    dialogNameView.setText(memberName);
                    dialogNumberView = (TextView) view.findViewById(R.id.number);
                    dialogNumberView.setText(memberNumber);
                    dialogConsumptionView = (TextView) view.findViewById(R.id.consumption);
                    dialogConsumptionView.setText("" + amount);
                    builder.setView(view);
                    builder.setNegativeButton(R.string.soft_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            CashierActivity.goodsListBeanList.clear();
                            CashierActivity.handler.sendEmptyMessage(1);
                            CaptureActivity.this.finish();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();
                    break;
                }

                // Reuses the name, number and consumption views of the member_information layout
                // for nickname, balance and gold; closing calls restartScan rather than finishing.
                case MSG_MEMBER_INFO: { // 显示会员信息：昵称、余额、福分
                    AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                    builder.setTitle(R.string.member_info);  //标题
                    View view = LayoutInflater.from(CaptureActivity.this)   //定制对话框
                            .inflate(R.layout.member_information, null);
                    dialogNameView = (TextView) view.findViewById(R.id.name);
                    dialogNameView.setText(nickName);
                    dialogNumberView = (TextView) view.findViewById(R.id.number);
                    dialogNumberView.setText(balance);
                    dialogConsumptionView = (TextView) view.findViewById(R.id.consumption);
                    dialogConsumptionView.setText(gold);
                    builder.setView(view);
                    builder.setNegativeButton(R.string.soft_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            restartScan();
                        }
                    });
                    dialog = builder.create();
                    dialog.show();

                    break;
                }

                /* 关闭页面并返回收银页 */
                case 1:
                    // Posted by the completion popup's close image. The goods list is cleared and
                    // CashierActivity is signalled first; FLAG_ACTIVITY_CLEAR_TOP then brings back
                    // an existing CashierActivity by removing the activities above it.
                    CashierActivity.goodsListBeanList.clear();
                    CashierActivity.handler.sendEmptyMessage(1);
                    // 关闭当前activity
                    Log.v("zyl", "关闭页面");
                    Intent intentClose = new Intent(CaptureActivity.this, CashierActivity.class);
                    intentClose.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentClose);
                    CaptureActivity.this.finish();
                    break;
                // Posted by BalancePayThread on succ. The pay button stays hidden until another
                // code passes verification, and scanning restarts with no delay.
                case 98: // 扫码收款成功
                    Toast.makeText(getApplicationContext(), "收款成功", Toast.LENGTH_SHORT).show();
                    payButton.setVisibility(View.GONE);
                    restartScan();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * These hold the same values as the selectedMode literals assigned in onClick and compared in
     * handleDecode.
     */
    private final int MODE_FAMILY_CARD = 1;
    private final int MODE_SCAN_PAY = 2;
    private final int MODE_MEMBER = 3;
    private final int MODE_COUPON = 4;
    private final int MODE_REDEEM = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because initCategoryViews and initBeepSound look their
        // views up in this layout; bottomLayout and tipView, used further down, are bound by them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture2);
        initCategoryViews();
        financeService = new ApiClient(this);
        titleView = (TextView) findViewById(R.id.tv_title);

        Window window = this.getWindow();
        //设置透明状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 获得窗口管理器
        android.view.WindowManager wm = this.getWindowManager();
        // 得到屏幕的宽度和高度
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        setInintView();

        initBeepSound();
        context = this;

        // 判断是否为收款功能,0为收款,2为功能
        Intent intent = getIntent();
        genre = intent.getStringExtra("genre");

        bottomLayout.setVisibility(View.VISIBLE);
        // Only the function branch sets scanType; any other genre leaves it at 0, where decodes
        // are stored without any request.
        if (genre.equals("function")) {
            scanType = 2;
            // 获取屏幕宽高
            int screenWidth = LocationApplication.app.getDM().widthPixels;
            int screenHeight = LocationApplication.app.getDM().heightPixels;
            //扫描框的宽度和高度
            int scanframeWidth = screenWidth / 8 * 3;
            int scanframeHeight = scanframeWidth;
            int top = screenHeight / 2 - scanframeHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = top - MainActivity.dip2px(60);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tipView.setLayoutParams(params);
            tipView.setText("将二维码放入框内,即可自动扫描");
        }
        // 处理特殊错误码
        errorHandler = new LogoutUtils(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every queued message and runnable, so delayed resets do not fire after
        // destruction. A worker thread that finishes later can still post to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the scan-pay views, the back button and the pay button; the pay button starts
     * unclickable until handler case 12 enables it.
     */
    private void initBeepSound() {
        payeeAmountView = (TextView) findViewById(R.id.payee_amount);
        gatheringContainer = (LinearLayout) findViewById(R.id.acknowledgement);
        tipView = (TextView) findViewById(R.id.cap_tv);

        backButton = (ImageView) findViewById(R.id.retreat);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payButton = (LinearLayout) findViewById(R.id.gathering);
        payButton.setClickable(false);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled and greyed before the thread starts, so a second tap cannot start
                // another BalancePayThread; case 12 enables it again after the next verification.
                payButton.setClickable(false);
                gatheringContainer.setBackgroundResource(R.drawable.border_scan_gray);
                new BalancePayThread(scanJson).start();
            }

        });
    }

    /**
     * 实现结果的接口方法
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate(); // 播放哔的一声，震动一次
        final String resultString = result.getText();
        // An empty result only toasts; nothing here queues a reset.
        if (TextUtils.isEmpty(resultString)) {
            Toast.makeText(CaptureActivity.this, "扫描错误!", Toast.LENGTH_SHORT).show();
        } else {
            switch (scanType) {
                case 0: // 收款状态
                    // In collect mode the text is stored and nothing is sent.
                    scanResult = resultString;
                    product_id = scanResult;
                    break;
                case 2: // 功能模块
                    Log.v("zyl", "进入查询");
                    scanResult = resultString;
                    // Codes of three characters or fewer fall through silently, with neither a
                    // toast nor a reset. Example: "MTH0001" passes the prefix test, and the whole
                    // string, prefix included, goes to MemberQueryThread.
                    if (selectedMode == 1) {
                        // 验证是不是亲情卡
                        if (scanResult.length() > 3) {
                            String prefix = scanResult.substring(0, 3);
                            if (prefix.equals("MTH")) {
                                MemberQueryThread memberQueryThread = new MemberQueryThread(scanResult);
                                memberQueryThread.start();

                            } else {
                                handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                                Toast.makeText(CaptureActivity.this,
                                        "此二维码非亲情卡！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (selectedMode == 2) { // 扫码支付
                        // Only JSON whose type is "P" reaches VerifyCodeThread. Other types are
                        // dropped without a reset, while malformed JSON or a missing type key
                        // resets after 3 s.
                        try {
                            scanJson = new JSONObject(scanResult);
                            String type = scanJson.getString("type");
                            if (type.equals("P")) {
                                Log.v("zyl", "object:" + scanJson.toString());
                                new VerifyCodeThread(scanJson).start();
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                            Toast.makeText(CaptureActivity.this, "不支持扫描该条码！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else if (selectedMode == 4) { // 优惠券

                        // As in the family-card branch, three characters or fewer do nothing.
                        // "YHQABC" passes and couponCode becomes "ABC", the text after the prefix.
                        // The check answers as request 2, and the reset is queued for 6 s whatever
                        // the answer.
                        if (scanResult.length() > 3) {
                            String prefix = scanResult.substring(0, 3);
                            if (prefix.equals("YHQ")) {
                                couponCode = scanResult.substring(3, scanResult.length());
                                Log.v("zyl", "YHQ" + "---SKTCODE:" + couponCode);
                                financeService.checkCoupon(2, couponCode);
                                handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 6000);
                            } else {
                                handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                                Toast.makeText(CaptureActivity.this, "不支持扫描该条码！", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (selectedMode == 3) { // 会员扫码
                        // memberScanCode keeps the code for a later thaw. No reset is queued here,
                        // so the callbacks for request 3 decide what happens next.
                        Log.v("zyl", "会员扫：" + scanResult);
                        memberScanCode = scanResult;
                        financeService.queryMemberInfo(3, scanResult);
                    } else if (selectedMode == 5) { // 兑奖码
                        Log.v("zyl", "兑奖码：" + scanResult);
                        // getString throws on any missing key, which lands in the catch with the
                        // unsupported-code toast. The parsed values stay in fields for the request
                        // 9 confirm dialog.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(resultString);
                            drawCode = jsonObject.getString("draw_code");
                            activityId = jsonObject.getString("activity_id");
                            consumerId = jsonObject.getString("consumer_id");
                            activityType = jsonObject.getString("activity_type");
                            processId = jsonObject.getString("process_id");
                            // consumerId is not part of this check, but the confirm button later
                            // requires it.
                            if (!TextUtils.isEmpty(activityType) &&
                                    !TextUtils.isEmpty(MainActivity.member_id) &&
                                    !TextUtils.isEmpty(activityId) &&
                                    !TextUtils.isEmpty(processId) &&
                                    !TextUtils.isEmpty(drawCode)) {
                                financeService.queryDrawCode(9,
                                        activityType,
                                        MainActivity.member_id,
                                        activityId,
                                        processId,
                                        drawCode);
                            } else {
                                Toast.makeText(CaptureActivity.this, "二维码信息不完整", Toast.LENGTH_SHORT).show();
                            }


                            // Queued after either branch, so the scanner resets 6 s later whether
                            // or not the draw-code query succeeds.
                            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 6000);
                        } catch (Exception e) {
                            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                            Toast.makeText(CaptureActivity.this, "不支持扫描该条码！", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
            }

        }

    }

    /**
     * Binds the tabs, overlays, member panel and redeem views. Tab and OK-button clicks go to this
     * activity's onClick; the thaw, cancel and redeem-failure buttons get their own listeners
     * here.
     */
    private void initCategoryViews() {
        // 四个小按钮区域
        familyCardLayout = (LinearLayout) findViewById(R.id.ll_family_card);
        scanPayLayout = (LinearLayout) findViewById(R.id.ll_scan_pay);
        memberLayout = (LinearLayout) findViewById(R.id.ll_member);
        couponLayout = (LinearLayout) findViewById(R.id.ll_validate_coupon);
        familyCardLayout.setOnClickListener(this);
        scanPayLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        // dialog
        failLayout = (RelativeLayout) findViewById(R.id.rl_dialog_fail);
        successLayout = (RelativeLayout) findViewById(R.id.rl_dialog_success);
        failOkView = (TextView) findViewById(R.id.tv_fail_ok);
        failOkView.setOnClickListener(this);
        successOkView = (TextView) findViewById(R.id.tv_success_ok);
        successOkView.setOnClickListener(this);


        familyCardTextView = (TextView) findViewById(R.id.tv_family_card);
        memberTextView = (TextView) findViewById(R.id.tv_member);
        scanPayTextView = (TextView) findViewById(R.id.tv_scan_pay);
        couponTextView = (TextView) findViewById(R.id.tv_validate_coupon);
        familyCardImageView = (ImageView) findViewById(R.id.img_family_card);
        memberImageView = (ImageView) findViewById(R.id.iv_member);
        scanPayImageView = (ImageView) findViewById(R.id.img_scan_pay);
        couponImageView = (ImageView) findViewById(R.id.img_validate_coupon);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        successContentView = (TextView) findViewById(R.id.tv_dialog_success_content);

        // 会员扫码结果界面
        phoneView = (TextView) findViewById(R.id.tv_phone);
        phoneView.setOnClickListener(this);
        balanceView = (TextView) findViewById(R.id.tv_banlce);
        goldView = (TextView) findViewById(R.id.tv_gold);
        frozenView = (TextView) findViewById(R.id.tv_ban);
        freeCountView = (TextView) findViewById(R.id.tv_free);
        violationView = (TextView) findViewById(R.id.tv_Illegal);
        cancelButton = (TextView) findViewById(R.id.cancel);
        thawButton = (TextView) findViewById(R.id.tv_thaw);
        thawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thaw is requested with code 6 only when NumberUtils.isGreater reports frozenCash
                // above "0"; otherwise a toast says no thaw is needed.
                if (NumberUtils.isGreater(frozenCash, "0")) {
                    financeService.thawMember(6, memberScanCode);
                } else {
                    showToast("无需解冻");
                }

            }
        });
        thawLayout = (RelativeLayout) findViewById(R.id.rl_view);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thawLayout.setVisibility(View.GONE);
                // Posting with zero delay, rather than calling restartScan directly, runs the
                // restart after this click handler returns.
                handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 0);
            }
        });


        // 兑奖码区域
        redeemImageView = (ImageView) findViewById(R.id.iv_duijiangma);
        redeemTextView = (TextView) findViewById(R.id.tv_duijiangma);
        redeemLayout = (LinearLayout) findViewById(R.id.ll_duijiangma);
        redeemLayout.setOnClickListener(this);

        luckNumberView = (TextView) findViewById(R.id.tv_luck_number);
        rewardView = (TextView) findViewById(R.id.tv_get_reward);
        redeemOkView = (TextView) findViewById(R.id.tv_duijiangma_ok);
        redeemOkView.setOnClickListener(this);
        redeemSuccessLayout = (RelativeLayout) findViewById(R.id.rl_duijiang_success);
        redeemFailWhyView = (TextView) findViewById(R.id.tv_duijiang_fail_why);
        redeemFailOkView = (TextView) findViewById(R.id.tv_duijiang_fail_ok);
        redeemFailLayout = (RelativeLayout) findViewById(R.id.rl_duijiang_dialog_fail);

        redeemFailOkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemFailLayout.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Each tab case sets selectedMode and sets the text colour of all five tabs, orange1 for the
     * chosen one and gray for the rest. The OK cases hide their overlay and call restartScan.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fail_ok:
                failLayout.setVisibility(View.GONE);
                restartScan();
                break;
            case R.id.tv_success_ok:
                successLayout.setVisibility(View.GONE);
                restartScan();
                break;
            case R.id.tv_duijiangma_ok:
                redeemSuccessLayout.setVisibility(View.GONE);
                restartScan();
                break;
            case R.id.ll_scan_pay:
                selectedMode = 2;
                familyCardTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                memberImageView.setBackgroundResource(R.drawable.saohuima);
                memberTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                scanPayTextView.setTextColor(getResources().getColor(R.color.orange1));
                couponTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));

                familyCardImageView.setBackgroundResource(R.drawable.capture_family_card1);
                scanPayImageView.setBackgroundResource(R.drawable.capture_scan_pay);
                couponImageView.setBackgroundResource(R.drawable.capture_coupon_check);
                redeemTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                redeemImageView.setBackgroundResource(R.drawable.duijiangma_no_choose);

                break;
            case R.id.ll_family_card:
                selectedMode = 1;
                familyCardTextView.setTextColor(getResources().getColor(R.color.orange1));
                scanPayTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                memberImageView.setBackgroundResource(R.drawable.saohuima);
                memberTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                couponTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));

                familyCardImageView.setBackgroundResource(R.drawable.capture_family_card_check);
                scanPayImageView.setBackgroundResource(R.drawable.capture_scan_pay_check);
                couponImageView.setBackgroundResource(R.drawable.capture_coupon_check);
                redeemTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                redeemImageView.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_member:
                selectedMode = 3;
                familyCardTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                memberImageView.setBackgroundResource(R.drawable.red_saohuima);
                memberTextView.setTextColor(getResources().getColor(R.color.orange1));
                scanPayTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                couponTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));


                familyCardImageView.setBackgroundResource(R.drawable.capture_family_card1);
                scanPayImageView.setBackgroundResource(R.drawable.capture_scan_pay_check);
                couponImageView.setBackgroundResource(R.drawable.capture_coupon_check);
                redeemTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                redeemImageView.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_validate_coupon:
                selectedMode = 4;
                memberImageView.setBackgroundResource(R.drawable.saohuima);
                familyCardImageView.setBackgroundResource(R.drawable.capture_family_card1);
                scanPayImageView.setBackgroundResource(R.drawable.capture_scan_pay_check);
                couponImageView.setBackgroundResource(R.drawable.capture_coupon);
                memberTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                familyCardTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                scanPayTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                couponTextView.setTextColor(getResources().getColor(R.color.orange1));
                redeemTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                redeemImageView.setBackgroundResource(R.drawable.duijiangma_no_choose);


                break;
            case R.id.ll_duijiangma:
                selectedMode = 5;
                // redeemImageView gets a background here and another later in this case; the later
                // call is the one shown.
                redeemImageView.setBackgroundResource(R.drawable.saohuima);
                memberTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                familyCardTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                scanPayTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                couponTextView.setTextColor(getResources().getColor(R.color.text_color_capture_gray));


                familyCardImageView.setBackgroundResource(R.drawable.capture_family_card1);
                scanPayImageView.setBackgroundResource(R.drawable.capture_scan_pay_check);
                couponImageView.setBackgroundResource(R.drawable.capture_coupon_check);
                redeemTextView.setTextColor(getResources().getColor(R.color.orange1));

                redeemImageView.setBackgroundResource(R.drawable.duijiangma_choose);
                break;

            default:
                break;
        }
    }

    /**
     * Shows a network toast, dismisses progress and resets after 1 s, whichever request failed.
     */
    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络！");
        dismissProgressDialog();
        handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 1000);
    }

    /**
     * Dispatches on the request code given to ApiClient. Codes 2 and 8 come from coupon checks, 3
     * from the member query, 6 from thaw and 9 from the draw-code query. Codes 1 and 7 answer the
     * calls made from the dialogs below, and 5 triggers a cashier record. Progress is dismissed
     * first in every case.
     */
    @Override
    public void onExecuteSuccess(int requestCode, String result, String message) {
        dismissProgressDialog();
        if (requestCode == 1) {
            // A coupon verified with code 1 shows the shared success overlay, whose OK button
            // restarts scanning.
            successContentView.setText("验证成功");
            successLayout.setVisibility(View.VISIBLE);
        } else if (requestCode == 5) {
            // 亲情卡支付成功后,弹跳弹框提示成功
            showToast("亲情卡支付成功");
            Log.v("zyl", "扫描亲情卡支付成功");
            // This branch resets after 5 s and writes a cashier record from the current amount.
            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 5000);
            // 生成收银记录
            CashierCreateThread cashierCreateThread = new CashierCreateThread();
            cashierCreateThread.start();

        } else if (requestCode == 3) {
            // Six keys are read before any view is filled, so a missing key throws with the views
            // untouched. The panel then stays hidden, and this branch queues no reset.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String cashierBalance = jsonObject.getString("cash_balance");
                String gold = jsonObject.getString("gold");
                String totalNum = jsonObject.getString("total_num");
                String violationNum = jsonObject.getString("violation_num");
                String mobile = jsonObject.getString("mobile");
                frozenCash = jsonObject.getString("cash_froze");
                frozenView.setText(frozenCash);
                phoneView.setText(mobile);
                balanceView.setText(cashierBalance);
                goldView.setText(gold);
                freeCountView.setText(totalNum);
                violationView.setText(violationNum);
                Log.v("zyl", "解冻金额：" + frozenCash);

                // 会员卡扫描成功,生成弹窗提示界面
                thawLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 6) {
            // The panel hides and the reset is posted with no delay.
            thawLayout.setVisibility(View.GONE);
            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 0);
            showToast("解冻成功");
        } else if (requestCode == 7) { // 兑奖码请求
            // title is read before award_name and discarded, so a response without title skips
            // into the catch with awardName still empty; the panel then opens showing only the
            // prefix.
            String awardName = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("title");
                awardName = jsonObject.getString("award_name");
                jsonObject.getString("luck_code");
            } catch (Exception e) {

            }
            String string = "奖品:" + awardName;
            if (!TextUtils.isEmpty(string)) {
                rewardView.setText(string);
            }
            redeemSuccessLayout.setVisibility(View.VISIBLE);

        } else if (requestCode == 8) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // status is final so the OK listener can read it. "verified" opens the success
                // overlay locally with no server call; any other status calls verifyCoupon with
                // code 7.
                final String status = jsonObject.getString("status");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.create();
                View layout = LayoutInflater.from(this).inflate(R.layout.dialog_youhuiquan, null);
                TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
                TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                tv_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When member_id or couponCode is empty, OK does nothing and the dialog
                        // stays open.
                        if (!TextUtils.isEmpty(MainActivity.member_id) &&
                                !TextUtils.isEmpty(couponCode)) {
                            popupDialog.dismiss();
                            if (status.equals("verified")) {
                                successContentView.setText("无需验证");
                                successLayout.setVisibility(View.VISIBLE);
                            } else {
                                financeService.verifyCoupon(7, couponCode);
                            }
                        }
                    }
                });
                tv_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
                builder.setView(layout);
                // popupDialog receives the dialog that show() returns, which the listeners above
                // dismiss.
                popupDialog = builder.show();

            } catch (Exception e) {

            }

        } else if (requestCode == 9) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // activityCode comes from this response, not from the scanned activityType, and it
                // is the value the confirm request sends.
                final String activityCode = jsonObject.getString("activity_type");
                String awardName = jsonObject.getString("award_name");
                String awardPicUrl = jsonObject.getString("award_pic_path1_url");
                String date = jsonObject.getString("created_date");
                String title = jsonObject.getString("title");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.create();
                View layout = LayoutInflater.from(this).inflate(R.layout.dialog_duijiangma, null);
                TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
                TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                TextView tv_activity_name = (TextView) layout.findViewById(R.id.tv_activity_name);
                TextView tv_activity_type = (TextView) layout.findViewById(R.id.tv_activity_type);
                TextView tv_time = (TextView) layout.findViewById(R.id.tv_time);
                TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
                ImageView imageView = (ImageView) layout.findViewById(R.id.iv);
                String typeName;
                // Three known codes get fixed display names; any other code is shown as received.
                if (activityCode.equals("YYY")) {
                    typeName = "摇一摇";
                } else if (activityCode.equals("GGL")) {
                    typeName = "刮刮乐";
                } else if (activityCode.equals("DSK")) {
                    typeName = "定时开";
                } else {
                    typeName = activityCode;
                }
                tv_activity_name.setText(awardName);
                tv_activity_type.setText(typeName);
                tv_time.setText(date);
                tv_title.setText(title);
                // Loaded with Universal Image Loader using imageOptions, so the default picture
                // shows while loading and on failure.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(awardPicUrl, imageView, imageOptions);
                tv_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All six values must be non-empty, or the tap is ignored and the dialog
                        // stays open. The fields hold the latest scan, so a new redeem scan before
                        // OK changes what is confirmed.
                        if (!TextUtils.isEmpty(MainActivity.member_id) &&
                                !TextUtils.isEmpty(activityId) &&
                                !TextUtils.isEmpty(consumerId) &&
                                !TextUtils.isEmpty(drawCode) &&
                                !TextUtils.isEmpty(activityCode) &&
                                !TextUtils.isEmpty(processId)) {
                            popupDialog.dismiss();
                            financeService.redeemConfirm(
                                    7,
                                    MainActivity.member_id,
                                    activityId,
                                    consumerId,
                                    drawCode,
                                    activityCode,
                                    processId);
                        }
                    }
                });
                tv_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
                builder.setView(layout);
                popupDialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 2) {
            // Same dialog as request 8, except a status other than "verified" calls verifyCoupon
            // with code 1, whose success opens the verified overlay.
            try {
                JSONObject jsonObject = new JSONObject(result);
                final String status = jsonObject.getString("status");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.create();
                View layout = LayoutInflater.from(this).inflate(R.layout.dialog_youhuiquan, null);
                TextView tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
                TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                tv_ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(MainActivity.member_id) &&
                                !TextUtils.isEmpty(couponCode)) {
                            popupDialog.dismiss();
                            if (status.equals("verified")) {
                                successContentView.setText("无需验证");
                                successLayout.setVisibility(View.VISIBLE);
                            } else {
                                financeService.verifyCoupon(1, couponCode);
                            }
                        }
                    }
                });
                tv_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupDialog.dismiss();
                    }
                });
                builder.setView(layout);
                popupDialog = builder.show();

            } catch (Exception e) {

            }
        }

    }

    /**
     * Values from the most recent coupon or redeem scan, set in handleDecode and read later by
     * dialog listeners on the main thread.
     */
    String couponCode;
    String drawCode;
    String activityId;
    String consumerId;
    String activityType;
    String processId;


    /**
     * Failure path, dispatched on the same request codes as onExecuteSuccess, with progress
     * dismissed first.
     */
    @Override
    public void onExecuteFail(int requestCode, String message) {
        dismissProgressDialog();
        // No reset is queued here; the failure overlay's OK button restarts scanning.
        if (requestCode == 1) {
            failLayout.setVisibility(View.VISIBLE);
        } else if (requestCode == 5) {
            showToast(message);
            Log.v("zyl", "扫描亲情卡支付失败");
            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);

        } else if (requestCode == 3) {
            showToast(message);
            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
        } else if (requestCode == 6) {
            // The member panel stays open, so the thaw can be tried again or cancelled.
            showToast(message);

        } else if (requestCode == 7) {
            // Shows the server message, or a fixed fallback when it is empty, and resets after 3
            // s.
            if (!TextUtils.isEmpty(message)) {
                redeemFailWhyView.setText(message);
            } else {
                redeemFailWhyView.setText("验证失败");
            }
            redeemFailLayout.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
        } else {
            // Other codes, such as 2, 8 and 9, only toast. For coupon and draw-code scans,
            // handleDecode has already queued a reset.
            showToast(message);
        }
    }


    // 收款完成后弹出提示窗口
    public void show_failure(View bt) {
        // Inflates the completion popup anchored to bt; tapping its close image posts message 1,
        // which returns to CashierActivity.
        View popupView = LayoutInflater.from(context).inflate(R.layout.cash_register_finish,
                null);
        ImageView occlude = (ImageView) popupView.findViewById(R.id.occlude);
        occlude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("zyl", "执行了关闭");
                handler.sendEmptyMessage(1);
            }
        });
        // The width is the display width minus 100 px: 1080 gives 980. The height wraps the
        // content.
        popupWindow = new PopupWindow(popupView, screenWidth - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setTouchable(true);
        // FLAG_DIM_BEHIND is added to the activity's window, not to the popup, and is not cleared
        // here.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Shown 50 px right of and 50 px below bt's bottom-left corner.
        popupWindow.showAsDropDown(bt, 50, 50);

    }


    // 查询会员账号线程
    public class MemberQueryThread extends Thread {
        /**
         * MemberQueryThread looks up a card, stores the member fields, then posts MSG_MEMBER_INFO
         * or MSG_CHECK_BALANCE according to scanType. Failures post MSG_TIMED_TOAST, or
         * MSG_NETWORK_ERROR on any exception.
         */
        private String cardNo;

        public MemberQueryThread(String cardNo) {
            super();
            this.cardNo = cardNo;
        }

        @Override
        public void run() {
            try {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                String appToken = MainActivity.app_token;
                // Signed with the app token through signRequest. The sign value is computed from
                // the pairs collected so far and appended last.
                pairs.add(new BasicNameValuePair("app_token", appToken));
                JSONObject params = new JSONObject();
                params.put("card_no", cardNo);
                pairs.add(new BasicNameValuePair("params", params.toString()));
                String apiUrl = "finance.consumerPrepayCardScan";
                pairs.add(new BasicNameValuePair("service", apiUrl));
                String sign = HttpRequestUtil.signRequest(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));

                // serverUrl is a static field, so every request in this class goes to the same
                // base address.
                JSONObject result = HttpRequestUtil.postForm(pairs, StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = result.getString("rsp_code");
                if (rsp_code.equals("succ")) {
                    JSONObject data = result.getJSONObject("data");
                    Log.v("zyl", "会员信息获取成功：" + data.toString());
                    // These fields are written on this thread and read by the handler only after
                    // the sendEmptyMessage below.
                    memberId = data.getString("member_id");
                    balance = data.getString("cash_balance");

                    // 如果获取失败，就创建默认的nickname为暂无昵称
                    try {
                        // nick_name is optional and falls back to a fixed text. voucher_balance
                        // and gold are required: a missing key throws to the outer catch and
                        // reports MSG_NETWORK_ERROR, even though the server answered succ.
                        nickName = data.getString("nick_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                        nickName = "暂无昵称";
                    }

                    voucherBalance = data.getString("voucher_balance");
                    gold = data.getString("gold");
                    // In function mode the member dialog shows; otherwise the balance check runs
                    // and may lead to a deduction.
                    if (scanType == 2) {
                        handler.sendEmptyMessage(MSG_MEMBER_INFO);
                    } else {
                        handler.sendEmptyMessage(MSG_CHECK_BALANCE);
                    }
                } else {
                    // When logoutOnTokenError returns true, no message is posted. The page then
                    // stays as it is, and the special error decides what happens next.
                    if (!errorHandler.logoutOnTokenError(result)) {
                        // The error text travels in obj rather than in errorMessage.
                        Message timedMsg = new Message();
                        timedMsg.obj = result.getString("error_msg");
                        timedMsg.what = MSG_TIMED_TOAST;
                        handler.sendMessage(timedMsg);
                        Log.v("zyl", "查询会员信息失败：" + result.getString("error_msg"));
                    }
                }
            } catch (Exception e) {
                Log.v("zyl", "会员信息获取失败,网络不通");
                // Any exception, including a missing key in the response, is reported as a network
                // error.
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    }

    // 亲情卡扣款
    public class OrderPayThread extends Thread {
        /**
         * OrderPayThread posts a finance.orderPay form signed with the user token. Buyer and
         * amount are fixed at construction rather than read from fields at run time.
         */
        private String buyerId;
        private double payAmount;

        public OrderPayThread(String buyerId, double payAmount) {
            this.buyerId = buyerId;
            this.payAmount = payAmount;
        }

        @Override
        public void run() {
            try {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                String userToken = MainActivity.user_token;
                pairs.add(new BasicNameValuePair("user_token", userToken));
                JSONObject params = new JSONObject();
                params.put("data_source", "SJLY_02");
                // The time in seconds is stored in the shared field and formatted through
                // time_String.
                timestamp = System.currentTimeMillis() / 1000;
                params.put("transaction_date", time_String(timestamp));
                params.put("detail", "亲情卡");
                // payAmount + "" uses Java's double-to-string form: 12.5 becomes "12.5" and 10
                // becomes "10.0".
                params.put("amount", payAmount + "");
                // A new out_trade_no is generated for each run.
                params.put("out_trade_no", TradeNoUtils.generate());
                params.put("payment_way_key", "ZFFS_05");
                params.put("buyer_id", buyerId);
                params.put("seller_id", MainActivity.member_id);

                pairs.add(new BasicNameValuePair("params", params.toString()));

                String apiUrl = "finance.orderPay";
                pairs.add(new BasicNameValuePair("service", apiUrl));
                String sign = HttpRequestUtil.signRequestWithUserCode(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));

                JSONObject result = HttpRequestUtil.postForm(pairs, StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = result.getString("rsp_code");
                if (rsp_code.equals("succ")) {
                    Log.v("zyl", "扣款成功");
                    handler.sendEmptyMessage(MSG_DEDUCT_SUCCESS);
                } else {
                    if (!errorHandler.logoutOnTokenError(result)) {
                        // errorMessage is written before the post, so the failure dialog reads
                        // this thread's message.
                        errorMessage = (String) result.get("error_msg");
                        handler.sendEmptyMessage(MSG_DEDUCT_FAIL);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    }

    // 扫码收款
    public class BalancePayThread extends Thread {
        /**
         * BalancePayThread keeps its own reference to the payload passed in, so a later scan that
         * replaces the activity's scanJson does not change what this thread pays.
         */
        JSONObject scanJson;

        public BalancePayThread(JSONObject scanJson) {
            this.scanJson = scanJson;
        }

        @Override
        public void run() {

            try {
                Log.v("zyl", "object:" + scanJson);
                JSONObject orderDic = new JSONObject();
                orderDic.put("data_source", "SJLY_02");
                timestamp = System.currentTimeMillis() / 1000;
                orderDic.put("pid", MainActivity.member_id);
                // voucher is optional. A missing key throws, is caught and leaves null; null or
                // empty selects the first detail text, anything else the second.
                String voucher = null;
                try {
                    voucher = scanJson.getString("voucher");
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(voucher)) {
                    orderDic.put("detail", "扫码支付");
                } else {
                    orderDic.put("detail", "零钱");
                }
                orderDic.put("payment_way_key", "ZFFS_05");
                // amount, member_id and security_code use get, which throws on a missing key, so
                // no request is sent and MSG_NETWORK_ERROR is posted. Appending "" sends numbers
                // as strings.
                orderDic.put("amount", scanJson.get("amount") + "");
                orderDic.put("buyer_id", scanJson.get("member_id") + "");
                orderDic.put("seller_id", MainActivity.member_id);
                // flow_no is optional; out_trade_no is added only when it is present and
                // non-empty.
                try {
                    String flowNo = scanJson.getString("flow_no");
                    if (!TextUtils.isEmpty(flowNo)) {
                        orderDic.put("out_trade_no", flowNo);
                    }
                } catch (Exception e) {
                }
                // out_trade_body is a nested JSON object serialized to a string inside orderDic.
                JSONObject orderBodyDic = new JSONObject();
                orderBodyDic.put("buyer_id", scanJson.get("member_id") + "");
                orderBodyDic.put("seller_id", MainActivity.member_id);
                orderBodyDic.put("security_code", scanJson.get("security_code") + "");
                orderBodyDic.put("security_code_type", "P");
                orderDic.put("out_trade_body", orderBodyDic.toString());

                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                pairs.add(new BasicNameValuePair("params",
                        orderDic.toString()));

                pairs.add(new BasicNameValuePair("service",
                        "finance.balancePay"));

                String userToken = MainActivity.user_token;
                pairs.add(new BasicNameValuePair("user_token", userToken));
                // Signed with the user token through signRequestWithUserCode, as in
                // OrderPayThread; the other threads use the app token and signRequest.
                String sign = HttpRequestUtil.signRequestWithUserCode(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));

                JSONObject result = HttpRequestUtil.postForm(pairs,
                        StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = result.getString("rsp_code");
                Log.v("zyl", "交易接口:" + result.toString());
                if (rsp_code.equals("succ")) {
                    // Success posts 98. Failure stores the server's error_msg and posts
                    // MSG_PAY_FAIL.
                    handler.sendEmptyMessage(98);
                } else {
                    if (!errorHandler.logoutOnTokenError(result)) {
                        errorMessage = (String) result.get("error_msg");
                        handler.sendEmptyMessage(MSG_PAY_FAIL);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    }

    // 验证扫码
    public class VerifyCodeThread extends Thread {
        /**
         * VerifyCodeThread sends flow_no and security_code as top-level form fields, with no
         * service or params pair, to /openapi/trade/verify.
         */
        JSONObject scanJson;

        public VerifyCodeThread(JSONObject scanJson) {
            this.scanJson = scanJson;
        }

        @Override
        public void run() {

            try {
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                String appToken = MainActivity.app_token;
                pairs.add(new BasicNameValuePair("app_token", appToken));
                // getString throws if either key is missing, and that ends in MSG_NETWORK_ERROR.
                pairs.add(new BasicNameValuePair("flow_no", scanJson
                        .getString("flow_no")));
                pairs.add(new BasicNameValuePair("security_code", scanJson
                        .getString("security_code")));
                String sign = HttpRequestUtil.signRequest(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));
                /* 参数处理完毕 */
                JSONObject result = HttpRequestUtil.postForm(pairs,
                        StoreInfoLoader.serverUrl + "/openapi/trade/verify");
                Log.v("zyl", "验证二维码：" + result.toString());
                String rsp_code = result.getString("rsp_code");
                if (rsp_code.equals("succ")) {
                    handler.sendEmptyMessage(12);
                } else {
                    if (!errorHandler.logoutOnTokenError(result)) {
                        // The fixed message replaces whatever the server said. Code 4 hides the
                        // pay button, and a reset follows 3 s later.
                        errorMessage = "二维码已失效";
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessageDelayed(MSG_RESET_PAGE, 3000);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    }

    // 生成收银记录
    public class CashierCreateThread extends Thread {

        @Override
        public void run() {
            try {
                // CashierCreateThread reads amount and discountAmount when it runs, not when it is
                // created.
                JSONObject params = new JSONObject();
                params.put("flow_no", TradeNoUtils.generate());
                params.put("stores_id", MainActivity.member_id);
                // amount is sent as a string and pay_amount as a number: 12.5 gives "12.5" and
                // 12.5.
                params.put("amount", "" + amount);
                params.put("discount_amount", "" + discountAmount);
                params.put("pay_amount", amount);
                // stores_id and cashier_id both carry MainActivity.member_id.
                params.put("cashier_id", MainActivity.member_id); // 店员编号
                params.put("payment_way_key", "ZFFS_05");
                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                String appToken = MainActivity.app_token;
                pairs.add(new BasicNameValuePair("app_token", appToken));
                pairs.add(new BasicNameValuePair("params", params.toString()));
                String apiUrl = "finance.storesCashierCreate";
                pairs.add(new BasicNameValuePair("service", apiUrl));
                String sign = HttpRequestUtil.signRequest(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));
                JSONObject result = HttpRequestUtil.postForm(pairs, StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = result.getString("rsp_code");
                if (rsp_code.equals("succ")) {
                    // The flag is set before the post, so MSG_CASHIER_DONE sees it.
                    cashierDone = 1;
                    handler.sendEmptyMessage(MSG_CASHIER_DONE);
                    Log.v("zyl", "生成收银记录成功");
                } else {
                    if (!errorHandler.logoutOnTokenError(result)) {
                        errorMessage = (String) result.get("error_msg");
                        handler.sendEmptyMessage(MSG_PAY_FAIL);
                        Log.v("zyl", "生成收银记录失败：" + errorMessage);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }
    }

    // 礼券赠送
    public class VoucherRewardThread extends Thread {

        @Override
        public void run() {
            try {
                // VoucherRewardThread grants voucherAmount to memberId through
                // finance.orderReward, signed with the app token.
                JSONObject params = new JSONObject();
                params.put("data_source", "SJLY_02");
                params.put("detail", "店东赠送");
                params.put("amount", voucherAmount + "");
                params.put("out_trade_no", TradeNoUtils.generate());
                params.put("payment_way_key", "ZFFS_06");
                params.put("buyer_id", memberId);

                params.put("seller_id", MainActivity.member_id);

                // out_trade_body holds the JSON text of the seven fields put so far; it is added
                // afterwards, so it does not contain itself.
                params.put("out_trade_body", params.toString());

                List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                String appToken = MainActivity.app_token;
                pairs.add(new BasicNameValuePair("app_token", appToken));
                pairs.add(new BasicNameValuePair("params", params.toString()));

                String apiUrl = "finance.orderReward";
                pairs.add(new BasicNameValuePair("service", apiUrl));
                String sign = HttpRequestUtil.signRequest(pairs);
                pairs.add(new BasicNameValuePair("sign", sign));

                /* 参数处理完毕 */
                JSONObject result = HttpRequestUtil.postForm(pairs, StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = result.getString("rsp_code");
                if (rsp_code.equals("succ")) {
                    Log.v("zyl", "礼券赠送成功");
                    // Lowers the shared static balance from this worker thread; voucherDone is set
                    // before the post so MSG_CASHIER_DONE sees it.
                    StoreInfoLoader.voucherBalance -= voucherAmount;
                    voucherDone = 1;
                    handler.sendEmptyMessage(MSG_CASHIER_DONE);
                } else {
                    if (!errorHandler.logoutOnTokenError(result)) {
                        errorMessage = (String) result.get("error_msg");
                        Log.v("zyl", "礼券赠送失败:" + errorMessage);
                        handler.sendEmptyMessage(MSG_PAY_FAIL);
                    }
                }
            } catch (Exception e) {
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
            }
        }

    }

    // 秒级时间戳转为日期字符串
    @Override
    public String time_String(long timestamp) { // 时间戳
        // 时间转换
        timestamp = timestamp * 1000;
        // Overrides the superclass method. The caller passes seconds, which become milliseconds
        // for Date: 90 becomes 90000.
        Date date = new Date(timestamp);
        // A new formatter on each call means concurrent worker threads never share one, since
        // SimpleDateFormat is not thread-safe. Output uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Options for the prize image in the draw-code dialog: memory caching, one default picture for
     * loading, stub and failure, EXACTLY scaling, and RGB_565, which stores two bytes per pixel
     * with no alpha.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
            .showImageOnLoading(R.drawable.default_picture_s)
            .showImageOnFail(R.drawable.default_picture_s)
            .showStubImage(R.drawable.default_picture_s)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
}
