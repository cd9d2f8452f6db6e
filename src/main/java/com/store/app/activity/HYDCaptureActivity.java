/*
 * Barcode scan screen built on Capture_ZxingActivity. A code decoded by the camera (handleDecode)
 * or typed into the manual search box is posted on the default EventBus as an EventBusBean with
 * code 202, and then the activity finishes; the result reaches any subscriber through the bus, not
 * through an activity result. onCreate registers the activity with ExitApplication and inflates
 * the layout. It then calls initBeepSound to wire the manual-entry and flashlight controls, and
 * initCaptureViews to place the tip text. The flashlight is switched by reading and writing the
 * parameters of the camera held by the CameraManager singleton.
 */
package com.store.app.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.EventBusBean;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.camera.CameraPreview;
import com.store.app.zxing.Capture_ZxingActivity;
import com.zxing.decoding.camera.CameraManager;

import de.greenrobot.event.EventBus;

import net.sourceforge.zbar.ImageScanner;

/**
 * 条形码扫描页面
 */
public class HYDCaptureActivity extends Capture_ZxingActivity {

	/** 搜索框 */
	private RelativeLayout searchLayout;
	/** 搜索输入框 */
	private EditText searchEdit;
	/** 搜索 */
	private TextView searchText;
	/** 输入扫描码Text */
	private TextView inputCodeText;
	/**
	 * Shown only while the search box holds non-blank text; tapping it empties the box.
	 */
	private RelativeLayout clearLayout;
	/**事件处理*/
	private Handler handler;

	/** 相机 */
	private Camera camera;
	private CameraPreview scanHelper;
	final String className = getClass().getSimpleName();
	private Rect scanRect = null;
	/** 闪光灯 */
	private TextView flashlightText;

	private CameraManager cameraManager;
	private boolean autoFocusEnabled = true;
	private ImageScanner imageScanner = null;

	private RelativeLayout bottomLayout;
	private LogoutUtils optionHelper;

	/** 控件 */
	private TextView titleText;
	private TextView captureTipText;
	private LinearLayout achieveLayout;
	private Button cancelButton;
	private Button commitButton;

	/**
	 * Wires the manual code entry, its clear button, the search action and the flashlight toggle;
	 * it loads no sound. It calls findViewById, so it must run after setContentView.
	 */
	private void initBeepSound() {

	    // 手动输入条形码
		inputCodeText = (TextView) findViewById(R.id.tv_input_code);
	    flashlightText = (TextView) findViewById(R.id.tv_light);
	    flashlightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toggleFlash();
			}
		});

		clearLayout = (RelativeLayout) findViewById(R.id.rl_clean);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		searchEdit = (EditText) findViewById(R.id.et_search_content);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input made only of spaces keeps the clear button hidden.
				if (searchEdit.getText().toString().trim().length() > 0) {
					clearLayout.setVisibility(View.VISIBLE);
				} else {
					clearLayout.setVisibility(View.GONE);
				}
			}
		});

		// 手动输入码Text的点击事件
		inputCodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap toggles the search bar: when closed the button gets the white outline
				// background, when opened it gets the orange one and focus moves to the input.
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					inputCodeText
							.setBackgroundResource(R.drawable.bt_bg_white_empty_radius);

				} else {
					inputCodeText
							.setBackgroundResource(R.drawable.bt_bg_orange_radius);
					searchEdit.requestFocus();
					searchLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// 清除输入框内容
		clearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which then hides clearLayout.
				searchEdit.setText("");
			}
		});

		searchText = (TextView) findViewById(R.id.tv_search);
		searchText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 检查输入的内容
				if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
					ToastUtils.showToast(HYDCaptureActivity.this, "请输入条形码");

				} else {
					// Sends the trimmed text with the same code 202 used for camera results, so
					// subscribers handle typed and scanned codes alike.
					EventBus.getDefault().post(
							new EventBusBean(
									202,
									searchEdit.getText().toString().trim()));

					finish();
				}
			}
		});

	}

	private void clearState() {
	}

	/**
	 * Only OFF and TORCH are switched. Any other mode, and the null getFlashMode returns on
	 * cameras without a flash, leaves both the camera and the button unchanged.
	 */
	private void toggleFlash() {
		Camera camera = CameraManager.get().getCamera();
		Camera.Parameters parameters = camera.getParameters();
		String flashMode = parameters.getFlashMode();
		if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			flashlightText
					.setBackgroundResource(R.drawable.bt_bg_orange_radius);
			Log.v("dev", "当前闪光灯是关闭状态,去打开");
			// getParameters returns a copy, so the new mode takes effect only once it is written
			// back with setParameters.
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			CameraManager.get().getCamera().setParameters(parameters);

		} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			flashlightText
					.setBackgroundResource(R.drawable.bt_bg_white_empty_radius);
			Log.v("dev", "当前闪光灯是打开状态,去关闭");
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			CameraManager.get().getCamera().setParameters(parameters);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(HYDCaptureActivity.this);
		setContentView(R.layout.activity_hyd_capture);
		initBeepSound();
		Window window = getWindow();
		// 透明状态栏
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setInintView();
		initCaptureViews();
	}

	private void initCaptureViews() {
	
		/** 返回按钮 */
		this.findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		achieveLayout = (LinearLayout) findViewById(R.id.achieve);
		// 扫描码提交/确定按钮
		commitButton = (Button) findViewById(R.id.btn_commit);
		// 扫描码取消按钮
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		titleText = (TextView) findViewById(R.id.title_tv);

		int w = LocationApplication.app.getDM().widthPixels;
		int h = LocationApplication.app.getDM().heightPixels;

		// Integer division applies before multiplying; for a 1080x1920 display, 1080/8 = 135,
		// times 3 = 405, plus 960 = 1365 pixels, with 20 dp added below.
		int topMargin = w / 8 * 3 + h / 2;

		captureTipText = (TextView) findViewById(R.id.cap_tv);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin + MainActivity.dip2px(20);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		captureTipText.setLayoutParams(lp);
		captureTipText.setText("扫描商品条形码,即可进货");
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {

		inactivityTimer.onActivity();
		// The beep and vibration fire for every decode, including one with empty text.
		playBeepAndVibrate();

		String resultString = result.getText();
		// An empty decode only shows a toast and keeps the screen open; a non-empty one is posted
		// with code 202 and ends the activity.
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(HYDCaptureActivity.this, "扫描错误!",
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(resultString)) {
			EventBus.getDefault().post(
					new EventBusBean(
							202,
							resultString));
			finish();
		}
	}

	/**
	 * Shows a toast only when the trimmed input is empty and does nothing otherwise.
	 */
	private void checkSearchInput() {
		// 检查输入的内容
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			Toast.makeText(HYDCaptureActivity.this, "请输入条形码",
					Toast.LENGTH_SHORT).show();
		}
	}

}
