/*
 * Registers a customer under the store by phone number in two steps: requesting an SMS code and
 * then submitting it. The send-code button first checks the number and starts a 60-second
 * countdown. It then either logs the app in, when no app token or security code is cached, or
 * checks whether the number is already a member; a number that is not yet a member leads to the
 * SMS request. Each network step runs on its own worker thread and reports back through the
 * handler with an integer code, and the handler shows toasts, resets the countdown or closes the
 * screen. Submitting posts the number and code together with MainActivity's user token.
 */
package com.store.app.activity;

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
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MembersRegeditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText phoneInput;
	private EditText codeInput;
	private TextView submitButton;
	private TextView sendCodeButton;
	private TextView titleView;
	private CountDownTimer countDownTimer;
	private String appToken;
	/**
	 * AppLoginThread refreshes these and also writes them back to MainActivity's static fields, so
	 * later screens reuse the same pair.
	 */
	private String securityCode;
	/**
	 * sendCode stores the number here untrimmed, and handler case 3 and ValidateMobileThread read
	 * it from here.
	 */
	private String phone;
	/**
	 * SendCodeThread writes this when an SMS request fails, and codes 7 and 10 show it on the main
	 * thread.
	 */
	private String errorMessage;

	/**
	 * Runs on the main thread and turns the worker threads' integer codes into UI effects; any
	 * code not listed is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showToast("注册成功,您的登录信息已经发到指定的手机上!", 1);
				finish();
				break;
			// Code 3 is sent after a successful app login, so the SMS request starts straight away
			// with the new token and skips the membership check that ValidateMobileThread does.
			case 3:
				if (TextUtils.isEmpty(phone)) {
					showToast("请输入手机号");
				} else {
					new SendCodeThread(phone).start();
				}

				break;
			case 5:
				String errString = (String) msg.obj;
				// this particular server reply is not shown to the user
				if (!TextUtils.isEmpty(errString)
						&& errString.equals("抱歉，此功能暂未开通")) {
				} else {
					showToast(errString);
				}
				break;
			// Calling cancel alone does not run onFinish, so onFinish is called by hand to restore
			// the button label as well as enabling it.
			case 6:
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
			// Code 12 means the number is already a member; the countdown is reset so a different
			// number can be tried at once.
			case 12:
				showToast("你已注册为每天惠会员");
				countDownTimer.cancel();
				countDownTimer.onFinish();
				sendCodeButton.setEnabled(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_membersregedit);
		initViews();
		initData();

	}

	private void initData() {
		// Counts 60,000 ms in 1,000 ms ticks, and each tick shows the remaining whole seconds; for
		// example, 45,300 ms left gives 45300 / 1000 = 45.
		countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				sendCodeButton
						.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}
		};
		// Read once at creation; if either value is empty, sendCode logs the app in before doing
		// anything else.
		appToken = MainActivity.app_token;
		securityCode = MainActivity.security_code;
	}

	private void initViews() {
		findViewById(R.id.public_ll_return).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("注册新用户");
		phoneInput = (EditText) findViewById(R.id.old_account);
		codeInput = (EditText) findViewById(R.id.et_input_code);
		submitButton = (TextView) findViewById(R.id.bt_submit);
		sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
		sendCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			this.finish();
			break;
		case R.id.tv_send_code:
			sendCode();
			break;
		case R.id.bt_submit:
			submit();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the number, locks the button behind the countdown, then starts the first network step
	 * of the chain.
	 */
	private void sendCode() {
		phone = phoneInput.getText().toString();
		
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}else if(!CommonUtils.isEmptyString(phone)){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts before any request, so the button stays disabled until the timer
		// ends or code 6 or 12 resets it.
		countDownTimer.start();
		sendCodeButton.setEnabled(false);
		// If either value is missing there is no app session yet; the login thread then continues
		// the chain through code 3.
		if (TextUtils.isEmpty(appToken) | TextUtils.isEmpty(securityCode)) {
			new AppLoginThread().start();
		} else {
			new ValidateMobileThread(phone).start();
		}
	}

	/**
	 * Applies the same checks as sendCode to the trimmed number, requires a non-empty code, then
	 * registers on a worker thread.
	 */
	private void submit() {
		String phone = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			return;
		}else if(!CommonUtils.isEmptyString(phone)){
			Toast.makeText(this, "手机号类型不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		String code = codeInput.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		new RegisterThread(phone, code).start();
	}

	/**
	 * Requests the SMS code by posting a form with app_token and mobile, signed with
	 * HttpRequestUtil.signRequest.
	 */
	public class SendCodeThread extends Thread {
		private String mobile;

		public SendCodeThread(String phone) {
			super();
			this.mobile = phone;
		}

		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Log.v("zyl", "获取验证码时候的token:");
			params.add(new BasicNameValuePair("app_token", appToken));

			params.add(new BasicNameValuePair("mobile", mobile));

			// The signature covers only the parameters added before it, so sign is appended last
			// and nothing is added after it.
			String signString = HttpRequestUtil.signRequest(params);
			params.add(new BasicNameValuePair("sign", signString));

			JSONObject jsonObject = HttpRequestUtil.postForm(params,
					AppConstants.baseUrl+"/openapi/notify/send_sms_code");
			try {
				if (jsonObject.getString("rsp_code").equals("succ")) {
					Log.v("zyl", "获取验证码成功");
				} else {
					// On a non-success reply, code 6 resets the countdown and code 10 then shows
					// the reason; the handler processes them in the order they were sent.
					errorMessage = jsonObject.getString("error_msg");
					Log.v("zyl", "获取验证码失败:" + jsonObject.getString("error_msg"));
					handler.sendEmptyMessage(6);
					handler.sendEmptyMessage(10);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.v("zyl", "获取验证码网络不通");
			}
		}

	}

	/**
	 * Registers the number using MainActivity's user token and a user-keyed signature rather than
	 * the app token.
	 */
	public class RegisterThread extends Thread {
		private String mobile;
		private String sms_code;

		public RegisterThread(String phone, String code) {
			super();
			this.mobile = phone;
			this.sms_code = code;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("sms_code", sms_code));
			params.add(new BasicNameValuePair("user_token", MainActivity.user_token));

			String signString = HttpRequestUtil.signRequestWithUserCode(params);

			params.add(new BasicNameValuePair("sign", signString));
			JSONObject jsonObject = HttpRequestUtil
					.postForm(params, AppConstants.baseUrl+"/openapi/consumer/reg_by_store");
			try {
				String rspCode = jsonObject.getString("rsp_code");
				Log.i("mylog", rspCode + "aa" + jsonObject.toString());
				// On success, code 1 shows a toast and closes the screen; otherwise the server's
				// error text goes in msg.obj to code 5, which hides one specific reply.
				if (rspCode.equals("succ")) {
					Log.v("zyl", "注册成功");
					handler.sendEmptyMessage(1);
				} else {
					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = jsonObject.getString("error_msg");
					Log.v("zyl", "注册失败:" + msg.obj);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("zyl", "注册接口网络不通");
				Log.v("zyl", "获取验证码网络不通");
				handler.sendEmptyMessage(9);
			}
		}

	}

	/**
	 * 商家应用登录
	 * */
	public class AppLoginThread extends Thread {
		/**
		 * Posts the app credentials unsigned; on success it stores the returned token pair both
		 * locally and in MainActivity, then sends code 3.
		 */
		@Override
		public void run() {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("app_id", AppConstants.storesDirPath));

			params.add(new BasicNameValuePair("private_key", AppConstants.imageDirPath));

			JSONObject jsonObject = HttpRequestUtil.postForm(params,
					StoreInfoLoader.serverUrl + "/openapi/app/login");
			try {
				if (jsonObject.getString("rsp_code").equals("succ")) {
					Log.v("zyl", "获取app_token成功");
					JSONObject dataObject = jsonObject.getJSONObject("data");
					appToken = dataObject.getString("app_token");
					securityCode = dataObject.getString("security_code");
					MainActivity.app_token = appToken;
					MainActivity.security_code = securityCode;
					handler.sendEmptyMessage(3);

				} else {
					// A failed login sends nothing to the handler, so the countdown simply runs
					// out.
					Log.v("zyl", "获取app_token失败");
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Asks whether the number already holds the consumer member type before any SMS is sent.
	 */
	public class ValidateMobileThread extends Thread {
		private String mobile;

		public ValidateMobileThread(String phone) {
			super();
			this.mobile = phone;
		}

		@Override
		public void run() {

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("app_token", appToken));

			list.add(new BasicNameValuePair("member_type_key", "consumer"));

			list.add(new BasicNameValuePair("mobile", mobile));

			String requestSign = HttpRequestUtil.signRequest(list);

			list.add(new BasicNameValuePair("sign", requestSign));

			JSONObject jsonObject = HttpRequestUtil.postForm(list,
					AppConstants.baseUrl+"/openapi/user/valid_type_by_mobile");

			try {

				Log.i("mylog", "yanzheng " + jsonObject.toString());

				if (jsonObject.getString("rsp_code").equals("succ")) {

					// The data field comes back as a JSON string and is parsed a second time; a
					// member_type of "exist" sends code 12, and any other value starts the SMS
					// request on a new thread.
					String json = jsonObject.getString("data");

					JSONObject jobj = new JSONObject(json);

					if ("exist".equals(jobj.getString("member_type"))) {
						handler.sendEmptyMessage(12);

					} else {
						new SendCodeThread(phone).start();
					}

				} else {
					// Any non-success reply from the membership check is shown as code 11.
					handler.sendEmptyMessage(11);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(9);

			}

		}

	}
}
