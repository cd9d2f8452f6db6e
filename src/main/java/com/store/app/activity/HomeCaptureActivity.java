/*
 * Runs a merchant QR scanning screen on top of the inherited camera decoder, where the merchant
 * picks one of five scan modes (family card, scan-to-pay, member card, coupon, prize-draw code)
 * and each decoded code is handled by the mode in captureMode. handleDecode checks the scanned
 * text and sends the first ApiClient request, and onExecuteSuccess routes each reply by its
 * integer request code to the next step, usually a confirmation dialog or overlay whose button
 * sends a follow-up request. State passes between these steps through fields set at scan time:
 * payQrCode, memberQrCode, couponCode and duijiangBean. After every decode the preview restarts
 * three seconds later through a Handler message, so the same code can be read again while a dialog
 * is open.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.DJMBean;
import com.store.app.bean.PayCodeBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:商家的扫一扫，以及会员卡、扫码支付、优惠劵验证和兑奖码的扫描功能
 */
public class HomeCaptureActivity extends Capture_ZxingActivity implements View.OnClickListener, RequestCallback {

    /**
     * Each field holds the dialog last returned by builder.show(), so the button listeners created
     * with it, which run later, dismiss the dialog that is on screen.
     */
    private Dialog duijiangDialog;
    private Dialog thawDialog;
    private Dialog couponDialog;
    /**
     * Mode values are compared only against captureMode inside handleDecode; onClick assigns them
     * when the merchant taps a mode tab.
     */
    private final int modeFamilyCard = 1;//家庭卡
    private final int modeScanPay = 2;//扫码支付
    private final int modeMember = 3;//会员卡
    private final int modeCoupon = 4;//优惠券
    private final int modeDuijiangma = 5;//兑奖码
    /**
     * Decides which branch of handleDecode treats a scan, and defaults to scan-to-pay until
     * another tab is tapped.
     */
    private int captureMode = modeScanPay;//扫描类型
    private ImageView imgScanPay;
    private TextView tvScanPay;
    private LinearLayout llScanPay;
    private ImageView imgFamilyCard;
    private TextView tvFamilyCard;
    private LinearLayout llFamilyCard;
    private ImageView imgValidateCoupon;
    private TextView tvValidateCoupon;
    private LinearLayout llValidateCoupon;
    /**
     * Filled from the amount field of a scanned pay code, then filled again from payQrCode when
     * collection is confirmed.
     */
    private TextView tvPayAmount;// 等待收款金额
    private LinearLayout llOkGetMoney;
    private ImageView ivMember;
    private TextView tvMember;
    private LinearLayout llMember;
    /**
     * Built only when the collect button is pressed and set back to null if payQrCode cannot be
     * parsed; collection runs only while it is non-null.
     */
    private PayCodeBean payCode;
    /**
     * Made visible when the pay code passes verification (request 2), and hidden again when
     * collection succeeds or fails (request 3).
     */
    private LinearLayout llGetMoney;// 收款中
    private ImageView ivDuijiangma;
    private TextView tvDuijiangma;
    private LinearLayout llDuijiangma;
    private TextView tvSuccessContent;
    private TextView tvSuccessOk;
    private RelativeLayout rlDialogSuccess;
    private TextView tvGetReward;
    private TextView tvDuijiangmaOk;
    private RelativeLayout rlDuijiangSuccess;
    /**
     * Holds the fields of the last prize-draw code scan; it is read when redemption is confirmed,
     * so each new scan replaces what gets redeemed.
     */
    private DJMBean duijiangBean;

    //商家的二维码类型
    private final String MTH = "MTH";// 亲情卡
    /**
     * Three-character prefixes compared with the first three characters of a scan; a coupon's own
     * code is the text after its prefix.
     */
    private final String YHQ = "YHQ";// 优惠券
    /**
     * Matched against the type field of a pay QR code, which is parsed as JSON rather than checked
     * by prefix.
     */
    private final String PAY = "P";// 付款码

    /**
     * This activity is passed in as the callback, so every request's result arrives in
     * onExecuteSuccess, onExecuteFail or onAfinalFail, tagged with the code given at call time.
     */
    private ApiClient paymentApiClient;//网络接口实例
    /**
     * The full JSON text of the last accepted pay code; the collect button parses it again instead
     * of keeping the fields from scan time.
     */
    private String payQrCode;//扫码支付二维码
    /**
     * Set on every member-card scan and used by the thaw button, so a thaw always applies to the
     * most recently scanned member code.
     */
    private String memberQrCode;//会员二维码
    /**
     * Holds the coupon text with its prefix already removed, e.g. a scan of YHQ123 stores 123, and
     * verifyCoupon sends it after the coupon dialog is confirmed.
     */
    private String couponCode;//优惠券

    /**
     * Message 1 is the only one handled; handleDecode sends it three seconds after each decode so
     * scanning starts again without the merchant doing anything.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A decoder that stays paused would ignore all later codes, and this restart is
                // what resumes it.
                case 1://解码后延时重新开始扫描
                    restartPreview();
                    break;

            }
        }
    };
    /**
     * Used for the prize image in the draw-code dialog; RGB_565 stores two bytes per pixel, and
     * the default picture is shown while loading and when loading fails.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()

            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.default_picture_s)
            .showImageOnFail(R.drawable.default_picture_s)
            .showStubImage(R.drawable.default_picture_s)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * Called when a request fails at the network level; it only closes the progress dialog and
     * shows a toast, so no overlay state is changed.
     */
    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        showToast("请检查本地网络！");
    }

    /**
     * The progress dialog is closed first for every code, including code 10 (the notifyMember
     * calls), which has no branch of its own and so ends here.
     */
    @Override
    public void onExecuteSuccess(int requestCode, String result, String message) {
        dismissProgressDialog();
        // A family card reply with no nickname is given a placeholder name, while a missing
        // member_id, cash_balance or gold throws, is caught and shows no dialog.
        if (requestCode == 1) {//扫码成功
            try {
                JSONObject object = new JSONObject(result);
                String member_id = object.getString("member_id");//会员id
                String balance = object.getString("cash_balance");//现金余额
                String nick_name = object.optString("nick_name");//会员昵称
                String gold = object.getString("gold");
                if (TextUtils.isEmpty(nick_name)) {
                    nick_name = "暂无昵称";
                }
                showMemberInfoDialog(balance, gold, nick_name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {//验证成功
            llGetMoney.setVisibility(View.VISIBLE);
        } else if (requestCode == 3) {//收款成功
            Toast.makeText(getApplicationContext(), "收款成功", Toast.LENGTH_SHORT).show();
            llGetMoney.setVisibility(View.GONE);
        } else if (requestCode == 4) {
            showCouponInfoDialog();//弹出优惠券确认弹窗
        } else if (requestCode == 5) {//优惠券
            rlDialogSuccess.setVisibility(View.VISIBLE);
        } else if (requestCode == 6) {
            try {
                JSONObject object = new JSONObject(result);
                String mobile = object.getString("mobile");//手机号
                String balance = object.getString("cash_balance");//现金余额
                String cash_froze = object.getString("cash_froze");//冻结现金
                String gold = object.getString("gold");//金币
                String total_num = object.getString("total_num");//免费次数
                String violation_num = object.getString("violation_num");//已违规次数
                showJDMInfoDialog(mobile, balance, cash_froze, gold, total_num, violation_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 7) {
            showToast("解冻成功");
        } else if (requestCode == 8) {
            try {
                JSONObject object = new JSONObject(result);
                String activity_type = object.getString("activity_type");
                String award_name = object.getString("award_name");
                String award_pic_path1_url = object.getString("award_pic_path1_url");
                String created_date = object.getString("created_date");
                String title = object.getString("title");
                showDJMInfoDialog(activity_type, award_name, award_pic_path1_url, created_date, title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 9) {
            try {
                JSONObject object = new JSONObject(result);
                String awerd_name = object.getString("award_name");
                String award_content = "奖品:" + awerd_name;
                if (!TextUtils.isEmpty(awerd_name)) {
                    tvGetReward.setText(award_content);
                }
                rlDuijiangSuccess.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 显示兑奖码信息弹窗
    public void showDJMInfoDialog(String activity_type, String award_name, String award_pic_path1_url, String created_date, String title) {
        // Builds the draw-code confirmation dialog from the request 8 reply; confirming sends
        // request 9 with the values kept in duijiangBean, not with the values shown in the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_duijiangma,
                null);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvName = (TextView) view.findViewById(R.id.tv_activity_name);
        TextView tvActivityType = (TextView) view.findViewById(R.id.tv_activity_type);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);


        // Three known activity type codes are shown as readable labels, and any other code is
        // shown as it arrived.
        String typeText = activity_type;
        if (activity_type.equals("YYY")) {
            typeText = "摇一摇";
        } else if (activity_type.equals("GGL")) {
            typeText = "刮刮乐";
        } else if (activity_type.equals("DSK")) {
            typeText = "定时开";
        }
        tvName.setText(award_name);
        tvActivityType.setText(typeText);
        tvTime.setText(created_date);
        tvTitle.setText(title);
        // The image loads asynchronously, so the dialog can be shown before the picture arrives
        // and displays the default picture meanwhile.
        ImageLoader.getInstance().displayImage(award_pic_path1_url, iv, imageOptions);


        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // duijiangBean is set before request 8 is sent, so it is normally present here; if
                // it is null, tapping does nothing and the dialog stays open.
                if (null != duijiangBean) {
                    duijiangDialog.dismiss();
                    // MainActivity.member_id is passed as the merchant identity, next to the
                    // consumer and activity ids taken from the scanned code.
                    paymentApiClient.redeemConfirm(9, MainActivity.member_id, duijiangBean.getActivity_id(), duijiangBean.getConsumer_id(),
                            duijiangBean.getDraw_code(), duijiangBean.getActivity_type(), duijiangBean.getProcess_id());
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                duijiangDialog.dismiss();
            }
        });
        builder.setView(view);
        duijiangDialog = builder.show();
    }

    /**
     * 显示会员卡的会员信息及解冻按钮
     */
    public void showJDMInfoDialog(String phone, String number, String cash_froze, String consumption, String free, String Illegal) {
        // Parameters go straight into text views in order: phone, cash balance, frozen cash, gold,
        // free uses and violation count, all from the request 6 reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_jiedongma,
                null);
        TextView tvThaw = (TextView) view.findViewById(R.id.tv_thaw);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tvBanlce = (TextView) view.findViewById(R.id.tv_banlce);
        TextView tvBan = (TextView) view.findViewById(R.id.tv_ban);
        TextView tvGod = (TextView) view.findViewById(R.id.tv_gold);
        TextView tvFree = (TextView) view.findViewById(R.id.tv_free);
        TextView tvIllegal = (TextView) view.findViewById(R.id.tv_Illegal);
        tvPhone.setText(phone);
        tvBanlce.setText(number);
        tvBan.setText(cash_froze);
        tvGod.setText(consumption);
        tvFree.setText(free);
        tvIllegal.setText(Illegal);

        // The dialog closes before the frozen amount is checked, so the merchant gets either a
        // toast or a thaw request, never both.
        tvThaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thawDialog.dismiss();
                // When frozen cash is not greater than "0", e.g. "0" or "0.00", no request is sent
                // and a toast says no thaw is needed.
                if (!NumberUtils.isGreater(cash_froze, "0")) {
                    showToast("无需解冻");
                } else {
                    if (!TextUtils.isEmpty(memberQrCode)) {
                        // Code 10 is sent first and its reply is ignored apart from closing the
                        // progress dialog; code 7 carries the thaw result to a toast.
                        paymentApiClient.notifyMember(10, memberQrCode);
                        paymentApiClient.thawMember(7, memberQrCode);
                    }
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thawDialog.dismiss();

            }
        });
        builder.setView(view);
        thawDialog = builder.show();
    }

    /**
     * 显示验证的优惠券信息
     */
    public void showCouponInfoDialog() {
        // Shows the coupon confirmation dialog after request 4 succeeds; the coupon code itself
        // comes from the couponCode field, not from the reply.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.create();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_youhuiquan, null);
        final TextView tvOK = (TextView) view
                .findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view
                .findViewById(R.id.tv_cancel);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the merchant id and the scanned coupon code must be non-empty; if not,
                // tapping OK does nothing and the dialog stays open.
                if (!TextUtils.isEmpty(MainActivity.member_id) && !TextUtils.isEmpty(couponCode)) {
                    couponDialog.dismiss();
                    paymentApiClient.verifyCoupon(5, couponCode);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponDialog.dismiss();
            }
        });
        builder.setView(view);
        couponDialog = builder.show();
    }

    /**
     * 显示会员卡的会员信息
     */
    public void showMemberInfoDialog(String number, String consumption,
                                     String id) {
        // Parameter names do not match what is passed: request 1 supplies cash balance, gold and
        // nickname, and the nickname is shown in the name view.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.member_info);

        View view = LayoutInflater.from(this).inflate(
                R.layout.member_information, null);
        TextView name_text = (TextView) view.findViewById(R.id.name);
        TextView number_text = (TextView) view.findViewById(R.id.number);
        TextView consumption_text = (TextView) view
                .findViewById(R.id.consumption);
        name_text.setText(id);
        number_text.setText(number);
        consumption_text.setText(consumption);

        builder.setView(view);
        // This dialog is not kept in a field because its only button dismisses it through the
        // DialogInterface it is given.
        builder.setNegativeButton(R.string.soft_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * The server message is shown for every failed request, and only a failed collection also
     * hides the collecting panel.
     */
    @Override
    public void onExecuteFail(int requestCode, String msg) {
        dismissProgressDialog();
        ToastUtils.showToast(this, msg);
        if (requestCode == 3) {
            llGetMoney.setVisibility(View.GONE);
        }
    }

    /**
     * ApiClient is created before the layout and views so that every click or decode path can send
     * requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentApiClient = new ApiClient(this);

        // Registers the activity with the app-wide list that ExitApplication keeps.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_home_capture);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置屏幕方向为竖向
        // setInintView is inherited and runs before initBeepSound, which looks up views in the
        // layout set just above.
        setInintView();// 初始化控件
        initBeepSound();// 初始化标题栏和扫描类型选项
    }

    /**
     * Despite its name, this sets up the back button, the title, the hint position and every mode
     * tab and overlay view, and registers this activity as their click listener.
     */
    private void initBeepSound() {
        TextView captureTipTV = (TextView) findViewById(R.id.cap_tv);
        // 返回按钮
        View retreat = findViewById(R.id.retreat);
        retreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束当前activity
                HomeCaptureActivity.this.finish();
            }
        });
        // 标题
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("扫描二维码");

        // Screen size from the application's display metrics drives the hint position, because the
        // hint must sit just above the scan frame.
        int windowsWidth = LocationApplication.app.getDM().widthPixels;
        int windowsHeight = LocationApplication.app.getDM().heightPixels;
        // Integer division happens before multiplying, e.g. width 1080 gives 1080 / 8 = 135, times
        // 3 = 405; height 1920 then gives top = 960 - 405 = 555.
        int barHeight = windowsWidth / 8 * 3;
        int top = (windowsHeight / 2 - barHeight);
        // 提示文字的位置根据扫描框计算，所以在代码里设置tv的位置
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The hint sits MainActivity.dip2px(60) above that top edge; with the numbers above its
        // margin is 555 minus that value.
        tParams.topMargin = top - MainActivity.dip2px(60);
        // 水平居中
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        captureTipTV.setLayoutParams(tParams);
        captureTipTV.setText("将二维码放入框内,即可自动扫描");

        // Each tab has an icon, a label and a clickable container; onClick restyles icons and
        // labels to show which tab is active.
        imgScanPay = (ImageView) findViewById(R.id.img_scan_pay);
        tvScanPay = (TextView) findViewById(R.id.tv_scan_pay);
        llScanPay = (LinearLayout) findViewById(R.id.ll_scan_pay);
        imgFamilyCard = (ImageView) findViewById(R.id.img_family_card);
        tvFamilyCard = (TextView) findViewById(R.id.tv_family_card);
        llFamilyCard = (LinearLayout) findViewById(R.id.ll_family_card);
        ivMember = (ImageView) findViewById(R.id.iv_member);
        tvMember = (TextView) findViewById(R.id.tv_member);
        llMember = (LinearLayout) findViewById(R.id.ll_member);
        imgValidateCoupon = (ImageView) findViewById(R.id.img_validate_coupon);
        tvValidateCoupon = (TextView) findViewById(R.id.tv_validate_coupon);
        llValidateCoupon = (LinearLayout) findViewById(R.id.ll_validate_coupon);
        ivDuijiangma = (ImageView) findViewById(R.id.iv_duijiangma);
        tvDuijiangma = (TextView) findViewById(R.id.tv_duijiangma);
        llDuijiangma = (LinearLayout) findViewById(R.id.ll_duijiangma);
        tvPayAmount = (TextView) findViewById(R.id.pay_amount);
        llOkGetMoney = (LinearLayout) findViewById(R.id.ll_ok_get_money);
        // The collect button is listened to here but stays clickable only after a pay code is
        // scanned; collecting disables it again.
        llOkGetMoney.setOnClickListener(this);
        llGetMoney = (LinearLayout) findViewById(R.id.ll_get_money);
        llGetMoney.setOnClickListener(this);
        llScanPay.setOnClickListener(this);
        llFamilyCard.setOnClickListener(this);
        llMember.setOnClickListener(this);
        llValidateCoupon.setOnClickListener(this);
        llDuijiangma.setOnClickListener(this);

        // These overlays are part of the activity layout rather than dialogs, and their OK buttons
        // simply hide them again in onClick.
        tvSuccessContent = (TextView) findViewById(R.id.tv_dialog_success_content);
        tvSuccessOk = (TextView) findViewById(R.id.tv_success_ok);
        tvSuccessOk.setOnClickListener(this);
        rlDialogSuccess = (RelativeLayout) findViewById(R.id.rl_dialog_success);
        tvGetReward = (TextView) findViewById(R.id.tv_get_reward);
        tvDuijiangmaOk = (TextView) findViewById(R.id.tv_duijiangma_ok);
        tvDuijiangmaOk.setOnClickListener(this);
        rlDuijiangSuccess = (RelativeLayout) findViewById(R.id.rl_duijiang_success);
    }

    /**
     * 解码后的处理
     */
    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Every decode resets the inherited inactivity timer and plays the beep, before the text
        // is checked.
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        // The restart message is queued for every decode, valid or not, so even rejected codes
        // resume scanning after three seconds.
        String barcodeString = result.getText();

        // 处理结果
        handler.sendEmptyMessageDelayed(1, 3000);
        if (!TextUtils.isEmpty(barcodeString)) {
            // Family card and coupon codes need more than three characters, so text of exactly MTH
            // or YHQ is rejected as not a card or coupon.
            if (captureMode == modeFamilyCard) {//家庭卡
                // 判断是否是自己家的会员
                if (barcodeString.length() > 3) {
                    // 获取二维码的前三个，判断是否是亲情卡
                    String prefix = barcodeString.substring(0, 3);
                    // Only the prefix is checked here; the whole scanned text, prefix included, is
                    // sent in request 1.
                    if (prefix.equals(MTH)) {
                        // 是亲情卡，开始进行联网查询该码
                        showProgressDialog("", "正在查询亲情卡信息...");
                        paymentApiClient.getFamilyCardInfo(1, barcodeString);
                    } else {
                        Toast.makeText(this, "此二维码非亲情卡！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "此二维码非亲情卡！", Toast.LENGTH_SHORT).show();
                }
            } else if (captureMode == modeScanPay) {//扫描支付
                // Text that is not JSON, or JSON with no type field, ends in the catch and shows a
                // not-a-pay-code toast.
                try {//先将二维码转为json
                    JSONObject object = new JSONObject(barcodeString);
                    String type = object.getString("type");//类型
                    // JSON with a type other than P is ignored without any message.
                    if (type.equals(PAY)) {
                        // Stored before the remaining fields are read, so the collect button can
                        // later parse the same text even if a field read here fails.
                        payQrCode = barcodeString;
                        String flow_no = object.getString("flow_no");//交易流水号
                        String secruity_code = object
                                .getString("security_code");//收款签名
                        String amount = object.getString("amount");//收款金额
                        // The amount is shown, and the collect button is given its active border
                        // and made clickable, before the server has verified the code.
                        tvPayAmount.setText(amount + "");
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.border_scan);
                        llOkGetMoney.setBackground(drawable);
                        llOkGetMoney.setClickable(true);
                        showProgressDialog("", "正在验证交易凭证...");
                        // Only the flow number and security code are sent for verification; the
                        // amount and member id are read again at collect time.
                        paymentApiClient.verifyPayCode(2, flow_no, secruity_code);
                    }
                } catch (JSONException e) {
                    // A JSONException from reading any required field lands here too, not only
                    // text that is not JSON.
                    Toast.makeText(this, "此二维码非付款码！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (captureMode == modeCoupon) {//优惠卷
                // The checks match the family card branch, but here the prefix is removed before
                // the code is stored and sent.
                if (barcodeString.length() > 3) {
                    // 获取二维码的前三个，判断是否是优惠券
                    String prefix = barcodeString.substring(0, 3);
                    if (prefix.equals(YHQ)) {
                        couponCode = barcodeString.substring(3, barcodeString.length());//优惠券标识
                        showProgressDialog("", "正在查询优惠券信息...");
                        paymentApiClient.checkCoupon(4, couponCode);//联网获取优惠券信息
                    } else {
                        Toast.makeText(this, "此二维码非优惠券！", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(this, "此二维码非优惠券！", Toast.LENGTH_SHORT).show();
                }
            } else if (captureMode == modeMember) {//查询会员信息
                // Member codes are not checked locally; any non-empty text is stored for the thaw
                // step and sent in request 6.
                memberQrCode = barcodeString;
                showProgressDialog("", "正在查询会员信息...");
                paymentApiClient.queryMemberInfo(6, barcodeString);
            } else if (captureMode == modeDuijiangma) {//兑奖码
                // While a draw-code dialog is open, later scans, including those after the
                // three-second restart, are skipped so dialogs do not stack and duijiangBean stays
                // unchanged.
                if (duijiangDialog != null && duijiangDialog.isShowing()) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(barcodeString);
                    String draw_code = object.getString("draw_code");
                    String activity_id = object.getString("activity_id");
                    String consumer_id = object.getString("consumer_id");
                    String activity_type = object.getString("activity_type");
                    String process_id = object.getString("process_id");
                    // The bean is replaced even if the completeness check below fails, so a later
                    // confirm uses the newest scan.
                    duijiangBean = new DJMBean();
                    duijiangBean.setActivity_type(activity_type);
                    duijiangBean.setDraw_code(draw_code);
                    duijiangBean.setConsumer_id(consumer_id);
                    duijiangBean.setProcess_id(process_id);
                    duijiangBean.setActivity_id(activity_id);
                    // All four code fields and the merchant id must be non-empty; e.g. an empty
                    // process_id shows the incomplete toast and sends no request.
                    if (!TextUtils.isEmpty(activity_type) && !TextUtils.isEmpty(MainActivity.member_id) && !TextUtils.isEmpty(activity_id)
                            && !TextUtils.isEmpty(process_id) && !TextUtils.isEmpty(draw_code)) {
                        showProgressDialog("", "正在查询兑奖码信息...");
                        paymentApiClient.queryDrawCode(8, activity_type, MainActivity.member_id, activity_id, process_id, draw_code);
                    } else {
                        Toast.makeText(this, "二维码信息不完整", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "此二维码非兑奖码！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Also reached when the decoder returns empty text, whatever mode is selected.
            ToastUtils.showToast(this, "无法识别此二维码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending restart message so restartPreview cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles the two overlay OK buttons, the five mode tabs and the collect button; any other
     * view id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_success_ok:
                rlDialogSuccess.setVisibility(View.GONE);
                break;
            case R.id.tv_duijiangma_ok:
                rlDuijiangSuccess.setVisibility(View.GONE);
                break;
            // Each tab case sets captureMode and then sets all five labels and icons, giving
            // orange1 only to the chosen tab, so the look never depends on which tab was active
            // before.
            case R.id.ll_scan_pay:
                captureMode = modeScanPay;
                tvFamilyCard.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivMember.setBackgroundResource(R.drawable.saohuima);
                tvMember.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvScanPay.setTextColor(getResources().getColor(R.color.orange1));
                tvValidateCoupon.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                imgFamilyCard.setBackgroundResource(R.drawable.capture_family_card1);
                imgScanPay.setBackgroundResource(R.drawable.capture_scan_pay);
                imgValidateCoupon.setBackgroundResource(R.drawable.capture_coupon_check);
                tvDuijiangma.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivDuijiangma.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_family_card:
                captureMode = modeFamilyCard;
                tvFamilyCard.setTextColor(getResources().getColor(R.color.orange1));
                tvScanPay.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvValidateCoupon.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvMember.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvDuijiangma.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivMember.setBackgroundResource(R.drawable.saohuima);
                imgFamilyCard.setBackgroundResource(R.drawable.capture_family_card_check);
                imgScanPay.setBackgroundResource(R.drawable.capture_scan_pay_check);
                imgValidateCoupon.setBackgroundResource(R.drawable.capture_coupon_check);
                ivDuijiangma.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_member:
                captureMode = modeMember;
                tvFamilyCard.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivMember.setBackgroundResource(R.drawable.red_saohuima);
                tvMember.setTextColor(getResources().getColor(R.color.orange1));
                tvScanPay.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvValidateCoupon.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                imgFamilyCard.setBackgroundResource(R.drawable.capture_family_card1);
                imgScanPay.setBackgroundResource(R.drawable.capture_scan_pay_check);
                imgValidateCoupon.setBackgroundResource(R.drawable.capture_coupon_check);
                tvDuijiangma.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivDuijiangma.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_validate_coupon:
                captureMode = modeCoupon;
                ivMember.setBackgroundResource(R.drawable.saohuima);
                imgFamilyCard.setBackgroundResource(R.drawable.capture_family_card1);
                imgScanPay.setBackgroundResource(R.drawable.capture_scan_pay_check);
                imgValidateCoupon.setBackgroundResource(R.drawable.capture_coupon);
                tvMember.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvFamilyCard.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvScanPay.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvValidateCoupon.setTextColor(getResources().getColor(R.color.orange1));
                tvDuijiangma.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                ivDuijiangma.setBackgroundResource(R.drawable.duijiangma_no_choose);
                break;
            case R.id.ll_duijiangma:
                captureMode = modeDuijiangma;
                ivMember.setBackgroundResource(R.drawable.saohuima);
                tvMember.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvFamilyCard.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvScanPay.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                tvValidateCoupon.setTextColor(getResources().getColor(R.color.text_color_capture_gray));
                imgFamilyCard.setBackgroundResource(R.drawable.capture_family_card1);
                imgScanPay.setBackgroundResource(R.drawable.capture_scan_pay_check);
                imgValidateCoupon.setBackgroundResource(R.drawable.capture_coupon_check);
                tvDuijiangma.setTextColor(getResources().getColor(R.color.orange1));
                ivDuijiangma.setBackgroundResource(R.drawable.duijiangma_choose);
                break;
            // The progress dialog is shown before the fast-click check, so a second quick tap
            // returns early without sending anything.
            case R.id.ll_ok_get_money:
                showProgressDialog("", "正在收款...");
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Parse failures clear payCode and close the progress dialog. Collection below
                // runs only if payCode is non-null.
                try {
                    // payQrCode must be set by an earlier scan; if it is null or lacks member_id,
                    // which the scan step never read, parsing fails and the catch runs.
                    JSONObject object = new JSONObject(payQrCode);
                    String amount = object.getString("amount");
                    String member_id = object.getString("member_id");
                    String flow_no = object.getString("flow_no");
                    String secruity_code = object.getString("security_code");
                    tvPayAmount.setText(amount);
                    payCode = new PayCodeBean();
                    payCode.setAmount(amount);
                    payCode.setMember_id(member_id);
                    payCode.setFlow_no(flow_no);
                    payCode.setSecurity_code(secruity_code);
                } catch (Exception e) {
                    e.printStackTrace();
                    payCode = null;
                    dismissProgressDialog();
                    showToast("付款码信息不完整，请重新扫描");
                }
                // If the previous press built payCode and this parse fails, the catch has already
                // cleared it, so an old pay code is never collected again.
                if (null != payCode) {
                    // The button stays disabled and gray until the next accepted pay code makes it
                    // clickable, which blocks collecting the same code twice.
                    llOkGetMoney.setClickable(false);
                    llOkGetMoney.setBackgroundResource(R.drawable.border_scan_gray);
                    // The member is notified first under code 10, whose reply is ignored, and the
                    // collection result arrives under code 3.
                    paymentApiClient.notifyMember(10, payCode.getMember_id());
                    paymentApiClient.collectPayment(3, payCode.getMember_id(), payCode.getAmount(), payCode.getFlow_no(), payCode.getSecurity_code());

                }
                break;
        }
    }
}
