/*
 * Collects a store account feedback form, verifies the owner's phone with an SMS code, and then
 * submits the form to the server. The send-code button runs requestSmsCode, which starts a 45 s
 * countdown; if no app token or security code is cached it first runs AppTokenThread, whose
 * message 3 then starts SendSmsCodeThread. The submit button runs submitFeedback, which validates
 * the fields and starts SmsVerifyThread; its message 4 builds and starts SubmitFeedbackThread.
 * Worker threads write appToken, securityCode and errorMessage, and report only through numbered
 * messages to handler, which is the only place that touches views after a request.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiConfig;
import com.store.app.http.HttpRequestUtil;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AcountInfoFeedActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private EditText storeNameInput, oldAccountInput, codeInput, posNumberInput;
	private TextView submitButton;
	private TextView sendCodeButton;
	/**
	 * Built once in initData and reused for every send; message 6 cancels it early when sending
	 * fails.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Each worker thread hands a non-succ response to this first; when logoutOnTokenError returns
	 * true the thread posts no message of its own.
	 */
	private LogoutUtils responseHandler;
	private String appToken;
	/**
	 * Written by SendSmsCodeThread and SmsVerifyThread just before they post message 10 or 7,
	 * which append it to the toast.
	 */
	private String errorMessage;
	private String securityCode;
	private EditText userNameInput;
	/**
	 * Holds the original owner account sent as old_account, unlike oldAccountInput, which holds
	 * the phone number used for the SMS code and sent as mobile.
	 */
	private EditText oldsAccountInput;
	private LinearLayout inputLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_acount_info_feed);
		responseHandler=new LogoutUtils(this);
		initViews();
		initData();
	}

	private void initData() {
		//验证码点击后45s倒计时，结束后可重新发送
		countDownTimer = new CountDownTimer(45 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendCodeButton.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				// Also called directly by message 6, so the button text and enabled state are
				// restored the same way as when time runs out.
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}
		};
		// Reuses the token cached on MainActivity; if either value is empty, the first code
		// request logs in before sending.
		appToken = MainActivity.app_token;
		securityCode = MainActivity.security_code;
	}

	private void initViews() {
		findViewById(R.id.public_ll_return).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("账户信息反馈");
		storeNameInput = (EditText) findViewById(R.id.et_store_name);
		oldAccountInput = (EditText) findViewById(R.id.old_account);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		posNumberInput = (EditText) findViewById(R.id.et_pos_number);
		submitButton = (TextView) findViewById(R.id.bt_submit);
		sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		userNameInput=(EditText) findViewById(R.id.et_user_name);
		// Clicks on this field and on inputLayout reach onClick but fall into its default branch.
		userNameInput.setOnClickListener(this);
		oldsAccountInput=(EditText) findViewById(R.id.et_olds_acount);
		inputLayout=(LinearLayout) findViewById(R.id.ll_input);
		inputLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send_code:
			requestSmsCode();
			break;
		case R.id.bt_submit:
			submitFeedback();
			break;
		case R.id.public_ll_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void requestSmsCode() {
		// Kept in a field because message 3, posted after the token login, needs the number to
		// send the code.
		mobile = oldAccountInput.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			Toast.makeText(AcountInfoFeedActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (!CommonUtils.isMobileNumber(mobile)) {
			Toast.makeText(AcountInfoFeedActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled for the countdown whether the request succeeds or not, unless
		// message 6 resets it.
		countDownTimer.start();
		sendCodeButton.setEnabled(false);
		// Missing token or security code means logging in first; the SMS is then sent from message
		// 3 instead of here.
		if (TextUtils.isEmpty(appToken)|TextUtils.isEmpty(securityCode)) {
			new AppTokenThread().start();
		} else {
			new SendSmsCodeThread(mobile).start();
		}
	}

	/**
	 * Checks store name, user name, original account, phone and code in that order, stopping at
	 * the first failure with a toast; it never submits directly but first has the code verified.
	 */
	private void submitFeedback() {
		String storeName = storeNameInput.getText().toString().trim();// 店名
		String userName=userNameInput.getText().toString().trim();//用户姓名
		String oldsAccount=oldsAccountInput.getText().toString().trim();//原店东账号；
		if (TextUtils.isEmpty(storeName)) {
			Toast.makeText(AcountInfoFeedActivity.this, "请输入店名", Toast.LENGTH_SHORT).show();
			return;
		}else if(TextUtils.isEmpty(userName)){
			Toast.makeText(AcountInfoFeedActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			return;
			
		}
		else if(TextUtils.isEmpty(oldsAccount)){
			Toast.makeText(AcountInfoFeedActivity.this, "请输入原店东账号", Toast.LENGTH_SHORT).show();
			return;
			
		}
		String oldAccount = oldAccountInput.getText().toString().trim();//原店东手机号
		if (TextUtils.isEmpty(oldAccount)) {
			Toast.makeText(AcountInfoFeedActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (!CommonUtils.isMobileNumber(oldAccount)) {
			Toast.makeText(AcountInfoFeedActivity.this, "手机号类型不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(AcountInfoFeedActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			new SmsVerifyThread(oldAccount, code).start();
		}
	}

	private String mobile;

	/**
	 * Logs in with two AppConstants values and caches the returned token and security code both
	 * here and on MainActivity so other screens share them; success posts message 3, and a failure
	 * posts nothing, leaving the button to wait out the countdown.
	 */
	public class AppTokenThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("app_id", AppConstants.storesDirPath));
			paramsList.add(new BasicNameValuePair("private_key", AppConstants.imageDirPath));
			JSONObject result = HttpRequestUtil.postForm(paramsList, ApiConfig.BASE_URL + "/openapi/app/login");
			try {
				if (result.getString("rsp_code").equals("succ")) {
					Log.v("acct_feed", "获取app_token成功");
					JSONObject datajsonsObject = result.getJSONObject("data");
					appToken = datajsonsObject.getString("app_token");
					securityCode = datajsonsObject.getString("security_code");
					MainActivity.app_token = appToken;
					MainActivity.security_code = securityCode;
					handler.sendEmptyMessage(3);
				} else {
					if(!responseHandler.logoutOnTokenError(result)){
						
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取短信验证码
	 */
	public class SendSmsCodeThread extends Thread {
		private String mobile;

		public SendSmsCodeThread(String mobile) {
			this.mobile = mobile;
		}

		@Override
		public void run() {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			// The token itself is masked in the log; only whether it is empty shows.
			Log.v("acct_feed", "获取验证码时候的token:" + (TextUtils.isEmpty(appToken) ? "" : "***"));
			paramsList.add(new BasicNameValuePair("app_token", appToken));
			paramsList.add(new BasicNameValuePair("mobile", mobile));

			// 对参数进行签名
			String sign = HttpRequestUtil.signRequest(paramsList);
			paramsList.add(new BasicNameValuePair("sign", sign));

			JSONObject result = HttpRequestUtil.postForm(paramsList, ApiConfig.BASE_URL + "/openapi/notify/send_sms_code");
			try {
				if (result.getString("rsp_code").equals("succ")) {
					Log.v("acct_feed", "获取验证码成功");
				} else {
					if(!responseHandler.logoutOnTokenError(result)){
					errorMessage = result.getString("error_msg");
					Log.v("acct_feed", "获取验证码失败:" + result.getString("error_msg"));
							// Message 6 resets the countdown and message 10 shows the error, so
							// both are needed on failure.
							handler.sendEmptyMessage(6);
							handler.sendEmptyMessage(10);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("acct_feed", "获取验证码网络不通");
			}
		}
	}

	/**
	 * Sends the feedback as a JSON string under params, with service member.storeFeedback, signed
	 * like the SMS requests.
	 */
	public class SubmitFeedbackThread extends Thread {
		private String name, oldAccount, deviceNo, newAccount, publishingInstitutions, capitalAccount, contactPerson, oldsAccount;

		public SubmitFeedbackThread(String name, String oldAccount, String deviceNo,
				String newAccount, String publishingInstitutions, String capitalAccount, String contactPerson,
				String oldsAccount) {
			super();
			this.name = name;
			this.oldAccount = oldAccount;
			this.deviceNo = deviceNo;
			this.newAccount = newAccount;
			this.publishingInstitutions = publishingInstitutions;
			this.capitalAccount = capitalAccount;
			this.contactPerson = contactPerson;
			this.oldsAccount = oldsAccount;
		}

		@Override
		public void run() {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			Log.v("acct_feed", "获取验证码时候的token:" + (TextUtils.isEmpty(appToken) ? "" : "***"));
			paramsList.add(new BasicNameValuePair("app_token", appToken));
			// contact_person comes from the user name field, mobile from the phone field and
			// old_account from the original account field.
			JSONObject contentJsonObject = new JSONObject();
			try {
				contentJsonObject.put("device_type", "android");
				contentJsonObject.put("stores_name",this.name);
				contentJsonObject.put("mobile", this.oldAccount);
				contentJsonObject.put("date_source", "android");
				contentJsonObject.put("device_no", this.deviceNo);
				contentJsonObject.put("publishing_institutions", this.publishingInstitutions);
				contentJsonObject.put("capital_account", this.capitalAccount);
				contentJsonObject.put("contact_person", contactPerson);
				contentJsonObject.put("old_account", oldsAccount);

				Log.v("acct_feed", "提交之前的数据：" + contentJsonObject.toString());
			} catch (JSONException e) {
			}

			// 内容
			paramsList.add(new BasicNameValuePair("params", contentJsonObject.toString()));
			// 服务名称
			paramsList.add(new BasicNameValuePair("service", "member.storeFeedback"));

			// 对参数进行签名
			String sign = HttpRequestUtil.signRequest(paramsList);
			paramsList.add(new BasicNameValuePair("sign", sign));

			JSONObject result = HttpRequestUtil.postForm(paramsList, ApiConfig.BASE_URL + "/openapi/member");
			try {
				if (result.getString("rsp_code").equals("succ")) {
					Log.v("acct_feed", "提交信息成功");
					handler.sendEmptyMessage(1);
				} else {
					Log.v("acct_feed", "提交信息失败:" + result.getString("error_msg"));
					// On a token error nothing is posted, so the user sees no submit failure
					// toast.
					if(!responseHandler.logoutOnTokenError(result)){
						handler.sendEmptyMessage(5);
						return;
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("acct_feed", "获取验证码网络不通");
				// Any exception while reading the response, including a missing rsp_code, is shown
				// as a network failure.
				handler.sendEmptyMessage(9);
			}
		}
	}

	/**
	 * Checks the SMS code against the phone number; only a succ response leads, through message 4,
	 * to the actual submit.
	 */
	public class SmsVerifyThread extends Thread {
		private String mobile;
		private String smsCode;

		public SmsVerifyThread(String mobile, String smsCode) {
			this.mobile = mobile;
			this.smsCode = smsCode;
		}

		@Override
		public void run() {
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			Log.v("acct_feed", "短信校验时：" + (TextUtils.isEmpty(appToken) ? "" : "***"));
			Log.v("acct_feed", "短信校验时：" + mobile);
			Log.v("acct_feed", "短信校验时：" + (TextUtils.isEmpty(smsCode) ? "" : "***"));
			paramsList.add(new BasicNameValuePair("app_token", appToken));
			paramsList.add(new BasicNameValuePair("mobile", mobile));
			paramsList.add(new BasicNameValuePair("sms_code", smsCode));

			// 对参数进行签名
			String sign = HttpRequestUtil.signRequest(paramsList);
			paramsList.add(new BasicNameValuePair("sign", sign));

			JSONObject result = HttpRequestUtil.postForm(paramsList, ApiConfig.BASE_URL + "/openapi/notify/valid_sms_code");
			try {
				if (result.getString("rsp_code").equals("succ")) {
					Log.v("acct_feed", "短信校验成功");
					handler.sendEmptyMessage(4);
				} else {
					if(!responseHandler.logoutOnTokenError(result)){
						// Set before message 7 is posted so the toast can show the server's
						// reason.
						errorMessage = (String) result.get("error_msg");
						Log.v("acct_feed", "短信校验失败:" + errorMessage);
						handler.sendEmptyMessage(7);
					}
				}
			} catch (Exception e) {
				Log.v("acct_feed", "短信校验网络不通");
				
				// Any failure to read the result is reported as a network error, not a
				// verification failure.
				handler.sendEmptyMessage(9);
			}

		}
	}

	/**
	 * Created on the activity's thread, which is the main thread, so handleMessage may update
	 * views and start the next request thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showToast("提交成功",1);
				finish();
				break;
			case 3:
				// Guards a login that finished without a stored number; the code is then not sent.
				if (TextUtils.isEmpty(mobile)) {
					showToast("请输入原店东助手账号(手机号类型)");
				} else {
					SendSmsCodeThread smsCodeThread = new SendSmsCodeThread(mobile);
					smsCodeThread.start();
				}
				break;
			case 4:
				// 短信校验通过后提交反馈信息
				String storeName = storeNameInput.getText().toString()
						.trim();
				String oldAccount = oldAccountInput.getText().toString().trim();
				String deviceNo = posNumberInput.getText().toString().trim();
				// Publishing institutions, capital account and the new account are always sent as
				// empty strings from here.
				String publishingInstitutions = "";
				String capitalAccount = "";

				//拆线程进行处理
				
				String contactPerson=userNameInput.getText().toString().trim();
				String oldsAccount=oldsAccountInput.getText().toString().trim();
				SubmitFeedbackThread submitFeedbackThread = new SubmitFeedbackThread(storeName,
						oldAccount, deviceNo, "", publishingInstitutions, capitalAccount,
						contactPerson, oldsAccount);

				submitFeedbackThread.start();
				break;
			case 5:
				showToast("提交信息失败");
				break;
			case 6:
				// cancel stops further ticks, and calling onFinish by hand restores the button
				// text that the timer would set on expiry.
				countDownTimer.cancel();
				countDownTimer.onFinish();
				sendCodeButton.setEnabled(true);
				break;
			case 7:
				showToast("短信校验不通过,提交失败:"+errorMessage);
				break;
			case 9:
				showToast("网络不通");
				break;
			case 10:
				// errorMessage is empty when the server gave no error_msg, so the plain message is
				// shown instead.
				if (TextUtils.isEmpty(errorMessage)) {
					showToast("获取短信失败");
				}else{
					showToast("获取短信失败:"+errorMessage);
				}
				break;
			}
		};

	};
}
