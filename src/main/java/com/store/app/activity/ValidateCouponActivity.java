/*
 * Scans QR codes through the capture base class and redeems coupons in two server requests through
 * ApiClient, with this activity as the RequestCallback. A decoded text with the prefix YHQ has its
 * remainder kept as couponCode and queried under TYPE_USE. Success of that query opens a confirm
 * dialog whose OK button sends verifyCoupon under TYPE_VERIFY, and a verify success posts a
 * CouponUpdateBean to EventBus and shows the success panel. Each decode that yields text queues a
 * delayed TYPE_RESCAN message for RescanHandler, which dismisses the progress dialog and restarts
 * scanning. Failed requests show the server message, and network failures hide both panels.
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
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.TokenUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.sourceforge.zbar.ImageScanner;

import org.json.JSONObject;

public class ValidateCouponActivity extends Capture_ZxingActivity implements View.OnClickListener, RequestCallback {

	/**
	 * Request codes passed to ApiClient and handed back in onExecuteSuccess; TYPE_RESCAN is
	 * instead a Handler message code.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_VERIFY = 1;
	private static final int TYPE_USE =  2;
	private static final int TYPE_CANCEL =  3;
	private static final int TYPE_RESCAN =  4;
	
	
    private TextView captureHintView;
	private Handler handler;

	private static String lastResult;
	
	private ImageScanner scanner = null;
	/**
	 * Text after the YHQ prefix of the latest coupon scan; the confirm dialog's OK button sends
	 * this field, so a newer scan changes what gets verified.
	 */
	private String couponCode;
	
	private TextView hintViewOne;
	private TextView hintViewTwo;
	
	private RelativeLayout resultLayout;
	private String pendingOne;
	private String pendingTwo;

	/**
	 * Assigned from builder.show() before the user can click, which the OK and cancel listeners
	 * rely on to dismiss it.
	 */
	private Dialog confirmDialog;

	private ApiClient couponPresenter;

	private RelativeLayout failDialogLayout;
	private RelativeLayout successDialogLayout;

	private TextView failOkButton;
	private TextView successOkButton;
	private TextView successContentView;
	private TextView failContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_validate_coupon);
		// Binds the success and fail panels, their OK buttons and content views; it runs right
		// after setContentView because those views must exist.
		initBeepSound();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 固定屏幕竖屏
		
		setInintView();
		initPresenter();
		
		// Created before any decode can arrive, since handleDecode posts rescans to it.
		handler = new RescanHandler(this);
		initCaptureHint();
		
	}
	
	private void initPresenter(){
		// Restores the user token before building the ApiClient, which receives this activity as
		// its RequestCallback.
		TokenUtils.restoreUserToken(this);
		couponPresenter = new ApiClient(this);
	}

    private void initCaptureHint() {
        findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        captureHintView = (TextView) findViewById(R.id.cap_tv);
        // Places the hint below the scan area: on a 1080x1920 screen, fitXY is 135 and
        // cameraRectTop is 135*3 + 960 = 1365, so the top margin is 1365 plus 20dp converted to
        // pixels.
        int screenWidth = LocationApplication.app.getDM().widthPixels;
        int screenHeight = LocationApplication.app.getDM().heightPixels;
        int fitXY = screenWidth / 8;
        int cameraRectTop = fitXY * 3 + screenHeight / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = MainActivity.dip2px(20) + cameraRectTop;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captureHintView.setLayoutParams(params);
        captureHintView.setText("扫描优惠券二维码,进行快速核销！");
    }

    private class RescanHandler extends Handler {

		/**
		 * Held weakly so a pending delayed message does not keep a finished activity reachable
		 * through this field.
		 */
		private final WeakReference<ValidateCouponActivity> activityRef;

		public RescanHandler(ValidateCouponActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			ValidateCouponActivity activity = activityRef.get();
			if (activity != null) {
				// Every message first dismisses the progress dialog; only TYPE_RESCAN then
				// restarts scanning.
				activity.dismissProgressDialog();
				switch (message.what) {
				case TYPE_RESCAN:
					Log.v("zyl", "重新开启扫描");
					ValidateCouponActivity.this.restartScan();
					break;
				default:
					break;
				}
			}
		}
    }

	/**
	 * 处理扫描结果
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		// Resets the inactivity timer and gives beep and vibration feedback before the text is
		// checked.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultString = result.getText();
		Log.v("zyl", "resultString:"+resultString);
		if (resultString.equals("")) {
			Toast.makeText(this, "扫描错误!", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(TYPE_RESCAN, 3000);
		} else {
			if(!TextUtils.isEmpty(resultString)){
				if(resultString.length() > 3){
					// Text counts as a coupon only when it is longer than three characters and
					// starts with YHQ; for example "YHQ123" queries couponCode "123". A coupon
					// scan waits 6 seconds before rescanning, while empty or non-coupon text waits
					// 3 seconds.
					if(resultString.substring(0, 3).equals("YHQ")){
						couponCode = resultString.substring(3, resultString.length());
						if(!TextUtils.isEmpty(couponCode)){
							couponPresenter.queryCoupon(TYPE_USE, couponCode);
						}else{
							Toast.makeText(this, "此二维码非优惠券！", Toast.LENGTH_SHORT).show();
						}
						Log.v("zyl", "YHQ---SKTCODE:"+couponCode);
						handler.sendEmptyMessageDelayed(TYPE_RESCAN, 6000);
					}else{
						handler.sendEmptyMessageDelayed(TYPE_RESCAN, 3000);
						Toast.makeText(this, "此二维码非优惠券！", Toast.LENGTH_SHORT).show();
					}
					
					
				}
			}
			// Stored in a static field, so the value outlives this instance.
			lastResult = resultString;
		}
	}

    /**
     * 获得状态栏高度
     */
    private int getStatusBarHeight() {
        // Reads the internal status_bar_height resource id by reflection and converts it to
        // pixels; any failure leaves 0.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    
    private void initBeepSound(){
    	failDialogLayout = (RelativeLayout) findViewById(R.id.rl_dialog_fail);
		successDialogLayout = (RelativeLayout) findViewById(R.id.rl_dialog_success);
		
		failOkButton = (TextView) findViewById(R.id.tv_fail_ok);
		failContentView = (TextView) findViewById(R.id.tv_fail_content);
		failOkButton.setOnClickListener(this);
		
		successOkButton = (TextView) findViewById(R.id.tv_success_ok);
		successOkButton.setOnClickListener(this);
		successContentView = (TextView) findViewById(R.id.tv_dialog_success_content);
	}

	@Override
	public void onClick(View v) {
		// Each OK button only hides its own panel.
		switch (v.getId()) {
		case R.id.tv_fail_ok:
			failDialogLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_success_ok:
			successDialogLayout.setVisibility(View.GONE);
			break;
		}
	}

    // 任务完成的处理
	@Override
	public void onExecuteSuccess(int reqCode, String reqTaskResult, String msg) {
		// TYPE_VERIFY is the server confirming redemption; TYPE_USE is the answer to the coupon
		// query started in handleDecode.
		if(reqCode == TYPE_VERIFY){
			EventBus.getDefault().post(new CouponUpdateBean(2));
			successContentView.setText("核销成功");
			successDialogLayout.setVisibility(View.VISIBLE);
		}else if(reqCode == TYPE_USE){  //核销弹窗
			try {
				// The parsed reply is not used further: a body that is not JSON throws, and the
				// empty catch then skips the dialog.
				JSONObject js = new JSONObject(reqTaskResult);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.create();
				View dialogView = LayoutInflater.from(
						ValidateCouponActivity.this).inflate(
						R.layout.dialog_youhuiquan, null);
				TextView ok = (TextView) dialogView.findViewById(R.id.tv_ok);
				TextView cancle = (TextView) dialogView
						.findViewById(R.id.tv_cancel);
				
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Verification is sent only when MainActivity.member_id and couponCode are
						// both non-empty; otherwise the dialog stays open.
						if (!TextUtils.isEmpty(MainActivity.member_id)&& !TextUtils.isEmpty(couponCode)) {
							confirmDialog.dismiss();						
							couponPresenter.verifyCoupon(TYPE_VERIFY, couponCode);
						}
					}
				});
				
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				});
				
				builder.setView(dialogView);
				confirmDialog = builder.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onExecuteFail(int reqCode, String msg) {
		// Any failed request, whether query or verify, only shows the server message.
		ToastUtils.showToast(this, msg);
	}
	
    @Override
    public void onAfinalFail() {
    	// Hides both result panels so an old outcome does not stay over the camera view while the
    	// network toast shows.
    	successDialogLayout.setVisibility(View.GONE);
		failDialogLayout.setVisibility(View.GONE);
        showToast("请检查本地网络！");
    }

}
