/*
 * Binds a member account, given as a mobile number, to a card number passed in through the
 * launching Intent. Requesting a code first looks up the member id with ApiClient request 1, and
 * that request's success callback starts SendSmsThread, which posts the number to the SMS endpoint
 * and reports failures to the main-thread handler. Submitting checks the typed code with request
 * 3; its success sends request 2 to bind cardNo to memberId, and request 2's success closes the
 * screen. memberId is filled only by request 1, so binding has it only after a code was requested.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BoundMemberActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	private TextView	titleView;
	private EditText	accountInput;// 绑定会员账号
	private TextView	sendCodeButton;//验证码button
	private TextView	submitButton;
	private TextView	cancelButton;
	private EditText	codeInput;
	/**
	 * Copied from MainActivity's static fields in initData; AppLoginThread overwrites both here
	 * and in MainActivity.
	 */
	private String		appToken;
	private String		securityCode;
	private ApiClient	apiClient;
	/**
	 * Number read when a code is requested, kept so the lookup callback and handler case 3 can
	 * start SendSmsThread with it.
	 */
	private String		mobile;
	private String		memberId;
	private String		cardNo;
	private CountDownTimer	countDownTimer;
	/**
	 * Written by SendSmsThread on its worker thread, then read by the handler in cases 7 and 10.
	 */
	private String			errorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bound_member);
		initViews();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			cardNo = intent.getStringExtra("card_no");
			Log.v("debug", "card_no:" + cardNo);
		}
		// Counts down 45 seconds in one-second ticks, showing whole seconds left (44999 ms left
		// shows 44). onFinish re-enables the button and restores its label, which is why failure
		// paths call it directly to reset the button.
		countDownTimer = new CountDownTimer(45 * 1000, 1000) {
			@Override
			public void onTick(long arg0) {
				sendCodeButton.setText((arg0 / 1000) + "秒后重发");
			}
			@Override
			public void onFinish() {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}
		};
		// Read once at creation; if either value is empty, requestSmsCode starts the countdown but
		// sends no lookup.
		appToken = MainActivity.app_token;
		securityCode = MainActivity.security_code;
		apiClient = new ApiClient(this);
	}

	private void initViews() {
		findViewById(R.id.public_ll_return).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("绑定会员账号");
		accountInput = (EditText) findViewById(R.id.old_account);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		submitButton = (TextView) findViewById(R.id.tv_submit);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_submit:
			submitBinding();
			break;
		case R.id.public_ll_return:
			finish();
			break;
		case R.id.tv_send_code:
			requestSmsCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交按钮
	 */
	private void submitBinding() {
		// The trimmed number goes to checkVerifyCode, while the bind call in onExecuteSuccess
		// reads the field text again.
		String phoneNo = accountInput.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNo)) {
			Toast.makeText(this, "请输入会员账号", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isEmptyString(phoneNo)) {
			Toast.makeText(this, "手机号类型不正确", Toast.LENGTH_SHORT).show();
		} else {
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				// Request id 3 routes the reply to the branch of onExecuteSuccess that binds the
				// card.
				apiClient.checkVerifyCode(3, phoneNo, code);
			}
		}
	}

	private void requestSmsCode() {
		// Taken without trimming and stored in the field for the later callbacks.
		mobile = accountInput.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(BoundMemberActivity.this, "请输入会员账号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CommonUtils.isEmptyString(mobile)) {
			Toast.makeText(BoundMemberActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts and the button locks before the lookup is sent; the lookup failure
		// and handler cases 6 and 12 cancel it and call onFinish to unlock it.
		countDownTimer.start();
		sendCodeButton.setEnabled(false);
		if (!TextUtils.isEmpty(appToken) & !TextUtils.isEmpty(securityCode)) {
			apiClient.getMemberIdByMobile(1, mobile);
		}
	}
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * worker threads reach the widgets only through these message codes.
	 */
	public Handler	handler	= new Handler() {
								@Override
								public void handleMessage(Message arg0) {
									super.handleMessage(arg0);
									switch (arg0.what) {
									case 6://通知手机获取下验证码失败
										// cancel stops the ticks without calling onFinish, so
										// onFinish is invoked by hand to restore the label.
										countDownTimer.cancel();
										countDownTimer.onFinish();
										sendCodeButton.setEnabled(true);
										break;
									case 7:
										showToast("短信校验不通过,提交失败:" + errorMessage);
										break;
									case 9:
										showToast("请检查本地网络！");
										break;
									// SendSmsThread posts 6 and then 10 on failure, so the
									// countdown is already reset when this toast shows the
									// server's error text.
									case 10:
										if (TextUtils.isEmpty(errorMessage)) {
											showToast("获取短信失败");
										} else {
											showToast("获取短信失败:" + errorMessage);
										}
										break;
									case 11:
										showToast("用户不存在");
										break;
									case 12:
										countDownTimer.cancel();
										countDownTimer.onFinish();
										showToast("该账户尚未注册");
										break;
									// Posted by AppLoginThread after a fresh token is stored, this
									// continues the SMS request with the saved number.
									case 3:
										if (TextUtils.isEmpty(mobile)) {
											showToast("请输入手机号");
										} else {
											new SendSmsThread(mobile).start();
										}
										break;
									}
								}
							};

	/**
	 * 应用登录，获取app_token
	 */
	public class AppLoginThread extends Thread {
		@Override
		public void run() {
			// Posts the app credentials to the login endpoint. On "succ" it stores the token and
			// security code in both this activity and MainActivity, then posts 3.
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("app_id", AppConstants.storesDirPath));
			formparams.add(new BasicNameValuePair("private_key", AppConstants.imageDirPath));
			JSONObject json = HttpRequestUtil.postForm(formparams, StoreInfoLoader.serverUrl + "/openapi/app/login");
			// Any exception here, including a missing key, ends the thread with no log and no
			// message.
			try {
				String rspCode = json.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("debug", "获取app_token成功");
					JSONObject data = json.getJSONObject("data");
					appToken = data.getString("app_token");
					securityCode = data.getString("security_code");
					MainActivity.app_token = appToken;
					MainActivity.security_code = securityCode;
					handler.sendEmptyMessage(3);
				} else {
					Log.v("debug", "获取app_token失败");
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 获取短信验证码
	 */
	public class SendSmsThread extends Thread {
		/**
		 * Copied at construction, so later edits to the input field do not change the number sent.
		 */
		private String	mobile;
		public SendSmsThread(String mobile) {
			this.mobile = mobile;
		}
		@Override
		public void run() {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// Logs only whether a token is present, not the token itself.
			Log.v("debug", "获取验证码时候的token:" + (TextUtils.isEmpty(appToken) ? "empty" : "***"));
			formparams.add(new BasicNameValuePair("app_token", appToken));
			formparams.add(new BasicNameValuePair("mobile", mobile));
			// The sign is computed over app_token and mobile before it is added, so it is not part
			// of its own input.
			String sign = HttpRequestUtil.signRequest(formparams);
			formparams.add(new BasicNameValuePair("sign", sign));

			JSONObject json = HttpRequestUtil.postForm(formparams, AppConstants.baseUrl + "/openapi/notify/send_sms_code");
			try {
				String rspCode = json.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("debug", "获取验证码成功");
				} else {
					// Saved before the messages are posted so handler case 10 can show it.
					errorMessage = json.getString("error_msg");
					Log.v("debug", "获取验证码失败:" + json.getString("error_msg"));
					handler.sendEmptyMessage(6);
					handler.sendEmptyMessage(10);
				}
			} catch (Exception e) {
				// Exceptions are only logged and nothing is posted, so the countdown keeps running
				// to its end.
				e.printStackTrace();
				Log.v("debug", "获取验证码网络不通");
			}
		}
	}

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int what, String returnString, String url) {
		Log.v("debug", "onExecuteSuccess result:" + returnString);
		// Request 1 is the member lookup; its member_id is kept for the bind call before the SMS
		// is requested.
		if (what == 1) {
			try {
				JSONObject json = new JSONObject(returnString);
				memberId = json.getString("member_id");
				new SendSmsThread(mobile).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == 2) {
			ToastUtils.showToast(this, "绑定会员账号成功！");
			finish();

		} else if (what == 3) {
			// Binding needs the card number from the Intent; without it only a toast is shown and
			// no request is made.
			if (!TextUtils.isEmpty(cardNo)) {
				apiClient.bindMemberCard(2, cardNo, memberId, accountInput.getText().toString());
			} else {
				ToastUtils.showToast(this, "获取不到亲情卡号");
				Log.v("debug", "传递过来卡号为空");
			}

		}
	}
	@Override
	public void onExecuteFail(int what, String error_msg) {
		Log.v("debug", "onExecuteFail:" + error_msg);
		// Any lookup failure is shown as an unregistered account and unlocks the code button at
		// once.
		if (what == 1) {
			ToastUtils.showToast(this, "该账户尚未注册");
			countDownTimer.cancel();
			countDownTimer.onFinish();
			sendCodeButton.setEnabled(true);
		} else if (what == 2) {
			ToastUtils.showToast(this, error_msg);
		} else if (what == 3) {
			ToastUtils.showToast(this, error_msg);
		}
	}
	/**
	 * 注册接口
	 */
	public class RegisterThread extends Thread {
		private String	smsCode;
		private String	mobile;
		public RegisterThread(String mobile, String smsCode) {
			this.mobile = mobile;
			this.smsCode = smsCode;
		}
		@Override
		public void run() {
			// Signs mobile, sms_code and user_token with signRequestWithUserCode, then posts to
			// the store registration endpoint.
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("mobile", mobile));
			formparams.add(new BasicNameValuePair("sms_code", smsCode));
			formparams.add(new BasicNameValuePair("user_token", MainActivity.user_token));
			String sign = HttpRequestUtil.signRequestWithUserCode(formparams);
			formparams.add(new BasicNameValuePair("sign", sign));

			JSONObject json = HttpRequestUtil.postForm(formparams, AppConstants.baseUrl + "/openapi/consumer/reg_by_store");
			try {
				String rspCode = json.getString("rsp_code");

				Log.i("mylog", rspCode + "aa" + json.toString());
				if (rspCode.equals("succ")) {
					Log.v("debug", "注册成功");
					// Success posts 1; failure posts 5 with the server's error_msg in obj; an
					// exception posts 9.
					handler.sendEmptyMessage(1);
				} else {
					Message message = Message.obtain();
					message.what = 5;
					message.obj = json.getString("error_msg");
					Log.v("debug", "注册失败:" + message.obj);
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("debug", "注册接口网络不通");
				Log.v("debug", "获取验证码网络不通");
				handler.sendEmptyMessage(9);
			}
		}
	}
}
