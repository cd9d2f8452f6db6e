/*
 * Scans redemption QR codes on top of the capture activity and checks them with the server.
 * handleDecode parses each scanned JSON into the id fields and sends queryDrawCode (request type
 * 2). The reply's prize details are shown in an AlertDialog, and its confirm button sends
 * redeemConfirm (request type 1) using those stored fields. That reply reveals the in-layout
 * success panel. Scanning resumes when CheckHandler receives the delayed MSG_RESTART_SCAN and
 * calls restartPreview, and decodes that arrive while the prize dialog is open are dropped.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.TokenUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.sourceforge.zbar.ImageScanner;

import org.json.JSONObject;

/**
 * 核销
 */
public class OneYuanBuy_CheckActivity extends Capture_ZxingActivity implements OnClickListener, RequestCallback {

	/**
	 * These are layout panels shown and hidden through their visibility, not Dialog objects; the
	 * fail panel starts hidden.
	 */
	private RelativeLayout successDialog ,failDialog, unusedLayout; // 核销成功,核销失败
	private TextView successOkButton, failOkButton; // 弹窗确定
	private TextView failIconText, iconText2, awardNameText, captionText, unusedText1,unusedText2;
	
	/**
	 * Filled by handleDecode from the scanned JSON and read later by the confirm button. Scans are
	 * skipped while the prize dialog is showing, so the values stay tied to the prize on screen.
	 */
	private String drawCode, unusedStr, unusedStr2; // 二维码字段
	private String activityId, consumerId, activityType, extraCode, processId; // 二维码字段
    private static final int TYPE_NONE = 0;
    private static final int TYPE_FIRST = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static String lastScanResult;
    private ApiClient requester;
    /**
     * The currently shown prize dialog; handleDecode checks it to decide whether to drop a new
     * scan.
     */
    private Dialog resultDialog;

	/**
	 * Delays the restart of scanning after each result; removeCallbacksAndMessages in onDestroy
	 * clears its pending messages.
	 */
	private Handler restartHandler; // 重新扫描
	private static final int MSG_RESTART_SCAN=4;

    private ImageScanner scanner = null;

    /**
     * Prize images are cached in memory, use a placeholder while loading or on failure, and are
     * decoded as RGB_565, which takes two bytes per pixel instead of four.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.default_picture_s)
            .showImageOnFail(R.drawable.default_picture_s)
            .showStubImage(R.drawable.default_picture_s)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public void onAfinalFail() {
        // On a transport failure both panels are hidden, a toast is shown and scanning restarts
        // after 2 seconds.
        successDialog.setVisibility(View.GONE);
        failDialog.setVisibility(View.GONE);
        ToastUtils.showToast(this, "请检查本地网络！");
        restartHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 2000);
    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String result2) {
        // Type 1 is the confirmation reply. If award_name is missing or unparsable, the name stays
        // empty, the text view keeps its earlier text, and the success panel is still shown.
        if (requestType == 1) {
            String awardName = "";
            try {
                JSONObject obj = new JSONObject(result);
                awardName = obj.getString("award_name"); // 奖品
            } catch (Exception e) {

            }
            String awardText = "奖品:"+awardName;

            if (!TextUtils.isEmpty(awardName)) {

                awardNameText.setText(awardText);
            }
            successDialog.setVisibility(View.VISIBLE);
        } else if(requestType == 2) {
            try {
                JSONObject obj = new JSONObject(result);
                // Type 2 is the query reply. getString throws if any of these keys is missing; the
                // exception is caught, and then no dialog appears.
                final String activity_type = obj.getString("activity_type"); // 活动类型
                String award_name = obj.getString("award_name"); // 奖品
                String award_pic_path1_url = obj.getString("award_pic_path1_url"); // 图片
                String created_date = obj.getString("created_date"); // 领取时间
                String title = obj.getString("title"); // 标题

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.create();
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_duijiangma, null);
                TextView okView = (TextView) dialogView.findViewById(R.id.tv_ok);
                TextView cancelView = (TextView) dialogView.findViewById(R.id.tv_cancel);
                TextView tv_activity_name = (TextView) dialogView.findViewById(R.id.tv_activity_name); // 奖品名称
                TextView tv_activity_type = (TextView) dialogView.findViewById(R.id.tv_activity_type); // 活动类型
                TextView tv_time = (TextView) dialogView.findViewById(R.id.tv_time); // 领取时间
                TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title); // 标题
                ImageView iv = (ImageView) dialogView.findViewById(R.id.iv); // 奖品图片


                // 显示用的活动类型名称，请求仍使用原始类型
                String activityTypeName = activity_type;
                // Only the three known codes get a display name (for example "GGL" shows as 刮刮乐);
                // any other code is shown as received.
                if (activity_type.equals("YYY")) {
                    activityTypeName = "摇一摇";
                } else if (activity_type.equals("GGL")) {
                    activityTypeName = "刮刮乐";
                } else if (activity_type.equals("DSK")) {
                    activityTypeName = "定时开";
                }
                tv_activity_name.setText(award_name);
                tv_activity_type.setText(activityTypeName);
                tv_time.setText(created_date);
                tv_title.setText(title);
                ImageLoader.getInstance().displayImage(award_pic_path1_url, iv, displayOptions);

                okView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If any required value is empty, the tap does nothing and the dialog
                        // stays open.
                        if (TextUtils.isEmpty(MainActivity.member_id)
                                || TextUtils.isEmpty(activityId)
                                || TextUtils.isEmpty(consumerId)
                                || TextUtils.isEmpty(drawCode)
                                || TextUtils.isEmpty(activity_type)
                                || TextUtils.isEmpty(processId)) {
                            return;
                        }
                        resultDialog.dismiss();
                        // The confirm request uses the activity_type from the query reply rather
                        // than the scanned activityType field, and its reply arrives as type 1.
                        requester.redeemConfirm(1, MainActivity.member_id, activityId, consumerId, drawCode, activity_type, processId);

                    }
                });

                cancelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultDialog.dismiss();
                    }
                });


                builder.setView(dialogView);
                // Any prize dialog still open is closed first, so at most one is tracked in
                // resultDialog.
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                resultDialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onExecuteFail(int requestType, String result) {
        // Request failures only toast the server message; the rescan was already scheduled by
        // handleDecode.
        ToastUtils.showToast(this, result);
    }

	/**
	 * Binds the result panels and their OK buttons, so it must run after setContentView.
	 */
	private void initBeepSound() {
		failDialog = (RelativeLayout) findViewById(R.id.rl_dialog_fail);
		successDialog = (RelativeLayout) findViewById(R.id.rl_dialog_success);
		failOkButton = (TextView) findViewById(R.id.tv_fail_ok);
		failOkButton.setOnClickListener(this);
		successOkButton = (TextView) findViewById(R.id.tv_success_ok);
		successOkButton.setOnClickListener(this);

		iconText2 = (TextView) findViewById(R.id.tv_icon_tv2);
		awardNameText = (TextView) findViewById(R.id.tv_icon_tv3);
		failIconText = (TextView) findViewById(R.id.tv_icon_fail_tv2);
		failDialog.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_fail_ok:
				failDialog.setVisibility(View.GONE);
				break;
			case R.id.tv_success_ok:
				successDialog.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_oneyuanbuy_check);
		initBeepSound();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setInintView();
        initRequester();
		// The handler has to exist before initCaptureView starts capture, because every decode and
		// transport failure posts to it.
		restartHandler=new CheckHandler(this); // 重新扫描handler
		initCaptureView();
	}

    /**
     * Holds the activity weakly so that delayed messages do not keep it alive. Every message
     * dismisses the progress dialog, but only MSG_RESTART_SCAN restarts the preview.
     */
    private class CheckHandler extends Handler {
        private final WeakReference<OneYuanBuy_CheckActivity> mActivity;

        public CheckHandler(OneYuanBuy_CheckActivity activity) {
            mActivity = new WeakReference<OneYuanBuy_CheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OneYuanBuy_CheckActivity activity = mActivity.get();
            if (activity != null) {
                activity.dismissProgressDialog();
                if(msg.what==MSG_RESTART_SCAN){
                    Log.v("zyl","重新开启扫描");
                    restartPreview();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending restart messages so restartPreview is not called after the screen is
        // destroyed.
        restartHandler.removeCallbacksAndMessages(null);
    }

    // 初始化网络请求
    private void initRequester() {
        TokenUtils.restoreUserToken(this);
        requester = new ApiClient(this);
    }

	private void initCaptureView() {
		findViewById(R.id.retreat).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		captionText = (TextView) findViewById(R.id.cap_tv);
		int screeWidth = LocationApplication.app.getDM().widthPixels;
		int screeHeight = LocationApplication.app.getDM().heightPixels;

		// Places the caption below the scan frame. For a 1080x1920 screen, 1920/2 + 1080/8*3 = 960
		// + 135*3 = 1365 px, and the 20 dp added below converts to pixels through dip2px.
		int atTopHeight = screeHeight / 2 + screeWidth / 8 * 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = atTopHeight + MainActivity.dip2px(20);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		captionText.setLayoutParams(params);
		captionText.setText("扫描中奖二维码,进行快速验证！");
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
        // While a prize dialog is open, the decoded result is ignored and scanning is retried in 3
        // seconds.
        if (resultDialog != null && resultDialog.isShowing()) {
            restartHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 3000);
            return;
        }
        // Any decode taken while no prize dialog is open resets the inactivity timer and gives
        // beep and vibration feedback, even when the result is then rejected.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = result.getText();
        Log.v("zyl", "resultString:" + resultString);
        // The else-if branch below is always taken when reached, because it is the opposite of
        // this test.
        if(TextUtils.isEmpty(resultString)){
            Toast.makeText(this, "扫描错误!", Toast.LENGTH_SHORT).show();
            restartHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 3000);
        }else  if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject jSONObject = new JSONObject(resultString);
                // A missing key or non-JSON text throws here, which lands in the catch and shows
                // the "not a prize code" toast.
                drawCode = jSONObject.getString("draw_code");
                activityId = jSONObject.getString("activity_id");
                consumerId = jSONObject.getString("consumer_id");
                activityType = jSONObject.getString("activity_type");
                processId = jSONObject.getString("process_id");
                // 判空
                if (TextUtils.isEmpty(activityType)
                        || TextUtils.isEmpty(MainActivity.member_id)
                        || TextUtils.isEmpty(activityId)
                        || TextUtils.isEmpty(processId)
                        || TextUtils.isEmpty(drawCode)) {
                    Toast.makeText(this, "二维码信息不完整", Toast.LENGTH_SHORT).show();
                } else {
                    requester.queryDrawCode(2, activityType, MainActivity.member_id, activityId, processId, drawCode);
                }
                // A rescan is always scheduled after 3 seconds; if the query reply opens the
                // dialog by then, the decodes that follow are dropped.
                restartHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 3000);
            } catch (Exception e) {
                restartHandler.sendEmptyMessageDelayed(MSG_RESTART_SCAN, 3000);
                Toast.makeText(this, "此二维码非兑奖码！", Toast.LENGTH_SHORT).show();
            }
            lastScanResult = resultString;
        }
    }
	

	/**
	 * Reads the platform's internal status_bar_height dimension by reflection and returns 0 if any
	 * step fails.
	 */
	private int getStatusBarHeight() {
		int statusBarHeight = 0;

		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	
}
