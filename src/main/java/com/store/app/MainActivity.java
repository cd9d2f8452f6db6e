/*
 * Runs the store login screen: on launch it logs out after an app upgrade, sends a remembered
 * session straight to FunctionHighActivity, or shows the phone and SMS-code form. Every network
 * step runs on its own Thread and reports back by posting an int code to the static handler, which
 * advances the flow on the UI thread. Getting a code chains AppTokenTask, MemberTypeCheckTask and
 * SmsCodeTask. Logging in chains LoginTask and StoreProfileTask, then push registration and chat
 * login. Tokens and ids sit in static fields shared by the threads, the handler and
 * StoreInfoLoader, and are mirrored into the default SharedPreferences and DatabaseDao.
 */
package com.store.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.hint.toast.view.HintToast;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.activity.WebViewAdActivity;
import com.store.app.activity.WebViewRegistActivity;
import com.store.app.bean.HXUserBean;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.push.PushManager;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DeviceUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RequestCallback {

	/**
	 * Preference keys for the session values. redirectIfLoggedIn reads them back, and LoginTask
	 * and AppTokenTask write them, so renaming a key breaks the restore of a remembered session.
	 */
	public static final String PREF_USER_TOKEN = "user_token";
	public static final String PREF_APP_TOKEN = "app_token";
	public static final String PREF_MEMBER_ID = "member_id";
	public static final String PREF_SECURITY_CODE = "security_code";
	public static final String PREF_IS_ADMIN = "is_admin";
	public static final String PREF_USER_SECURITY_CODE = "user_security_code";

	// UI References
	private EditText codeInput;
	private TextView problemLink;
	private TextView registerNewStoreLink;
	private ProgressDialog loadingDialog;
	private TextView registerButton;
	private TextView sendCodeButton;
	private EditText phoneInput;
	private CheckBox agreementCheck;
	private TextView agreementLink;
	/**
	 * Static so that the worker threads and heartbeatTask can post to it. It is created in
	 * initViews, so no task may be started before initViews runs.
	 */
	public static Handler handler;

	SharedPreferences prefs;
	CountDownTimer resendTimer;

	// Login state
	public static String user_token;
	/**
	 * Written from worker threads (app_token by AppTokenTask, the others by LoginTask) and read by
	 * later tasks and the handler. A request therefore uses whichever value the last finished task
	 * stored.
	 */
	public static String app_token;
	public static String security_code;
	public static String member_id;
	public static String user_security_code;
	/**
	 * Screen density, set in initViews. Until then it is 0, so dip2px returns 0 for every input.
	 */
	public static float scale;
	public static String is_admin;
	public static String first_time;
	private String smsCode;
	private String mobileNumber;
	/**
	 * True only after redirectIfLoggedIn has restored a stored session. It makes message 3 run
	 * StoreInfoLoader instead of the member check, and makes LoginTask update the stored member
	 * row rather than insert one.
	 */
	private boolean rememberLogin = false;
	/**
	 * Static, so the two-second "press back again" window belongs to the class rather than to one
	 * instance.
	 */
	private static Boolean exitPending = false;
	/**
	 * Set by a worker thread just before it posts message 1. The handler shows it and then resets
	 * it to an empty string, so a stale error is not shown twice.
	 */
	private String errorMessage;
	/**
	 * queryMembers decides whether a stored session exists at startup, and LoginTask writes the
	 * tokens through it.
	 */
	private DatabaseDao sessionStore;
	private DatabaseHelper localStore;
	public static Context context;
	private String loginPhone;
	public static String amount;
	private InputMethodManager inputManager = null;
	private ApiClient apiClient;
	private DBHelper_hy imDbHelper = null;
	private recordBean_hy recordBean = null;

	/**
	 * Order matters here: the upgrade check may log out and empty members before the redirect
	 * test, and redirectIfLoggedIn runs before initViews. This means rememberLogin is already true
	 * when initViews starts AppTokenTask(false).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		apiClient = new ApiClient(this);
		setContentView(R.layout.activity_main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ExitApplication.getInstance().addActivity(this);
		context = this;
		localStore = new DatabaseHelper(context);
		sessionStore = new DatabaseDao(localStore);
		SDKInitializer.initialize(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Any non-null log_again extra skips the automatic redirect below, even when a stored
		// member exists.
		String log_again = getIntent().getStringExtra("log_again");
		List<String> members = sessionStore.queryMembers();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Restores the cached store keys into StoreInfoLoader's statics. The redirect test and
		// redirectIfLoggedIn read them before any network call finishes.
		StoreInfoLoader.storesTypeKey = preferences.getString("stores_type_key", "");
		StoreInfoLoader.businessTypeKey = preferences.getString("business_type_key", "");

		String userId = preferences.getString("user_id", "");
		Log.v("store_main", "  user_id:" + userId);
		// An empty saved user_id leaves LocationApplication.userId untouched.
		if (!TextUtils.isEmpty(userId)) {
			LocationApplication.userId = userId;
		}
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo("com.store.app", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The installed versionCode is compared with the last one saved. The first launch after an
		// install or an upgrade has the larger value, because the default is 0.
		int versionCode = info.versionCode;
		int savedVersionCode = preferences.getInt("versionCode", 0);
		// After an upgrade the versionCode is saved, so this runs once per version. The user is
		// logged out, and members is emptied so the redirect test below fails and the login form
		// shows.
		if (versionCode > savedVersionCode) {
			Editor edit = preferences.edit();
			Log.i("mylog", "新版本退出登陆");
			edit.putInt("versionCode", versionCode).commit();
			new LogoutUtils(this).logout(this);
			if (members != null) {
				members.clear();
			}
			edit.putString("stores_type_key", "").commit();
			edit.putString("business_type_key", "").commit();
		}

		// Redirect needs all three: a stored member row, no log_again extra, and a non-empty
		// business type key. Otherwise the splash image is hidden and the version check starts,
		// answered in onExecuteSuccess as task 1.
		if (members.size() != 0 && log_again == null && !TextUtils.isEmpty(StoreInfoLoader.businessTypeKey)) {
			redirectIfLoggedIn(members);
		} else {
			findViewById(R.id.main_img).setVisibility(View.GONE);
			Log.i("mylog", "登陆页面检查版本222222");
			apiClient.checkVersion(1);
		}
		initViews(log_again);
		// The chat-record helper is created once, and onExecuteSuccess task 2 uses it to save the
		// member.
		if (imDbHelper == null) {
			imDbHelper = new DBHelper_hy(this);
			recordBean = new recordBean_hy();
		}
	}

	/**
	 * 初始化各个view
	 * 
	 * @param log_again
	 */
	private void initViews(String log_again) {
		Log.i("store_main", "ddd " + log_again);
		agreementCheck = (CheckBox) findViewById(R.id.cb_xieyi);
		agreementLink = (TextView) findViewById(R.id.ll_user_xieyi);
		registerButton = (TextView) findViewById(R.id.register);
		// Checks run in a fixed order and stop at the first failure: empty phone, number rejected
		// by CommonUtils.isEmptyString, empty code, agreement unchecked. Only when all pass does
		// LoginTask start.
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phoneInput.getText().toString())) {
					Toast.makeText(MainActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else {
					// CommonUtils.isEmptyString returning false is treated as a malformed number
					// here. A true result lets the flow continue.
					boolean cellset = CommonUtils.isEmptyString(phoneInput.getText().toString());
					if (!cellset) {
						Toast.makeText(MainActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(codeInput.getText().toString())) {
							Toast.makeText(MainActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						} else {
							if (!agreementCheck.isChecked()) {
								HintToast.makeText(MainActivity.this, "请确认阅读店东助手协议", 1, true).setStyle(1).show();
							} else {
								inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
								// The dialog is dismissed by handler messages 0, 1, 2 and 7.
								// setCancelable(true) lets the user close it while LoginTask keeps
								// running.
								loadingDialog = new ProgressDialog(v.getContext());
								loadingDialog.setCancelable(true);
								loadingDialog.setMessage("登录中...");
								loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								loadingDialog.setProgress(0);
								loadingDialog.setMax(100);
								loadingDialog.show();
								loginPhone = phoneInput.getText().toString();
								smsCode = codeInput.getText().toString();
								// LoginTask sends the app_token currently held in the static
								// field. It is the one fetched at startup or by the last send-code
								// tap.
								new LoginTask(loginPhone, smsCode).start();
							}
						}
					}
				}

			}
		});

		sendCodeButton = (TextView) findViewById(R.id.describe);
		// This is a 60 s countdown with 1 s ticks that keeps the send-code button disabled.
		// Messages 6 and 10 call cancel and onFinish to end it early.
		resendTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer division drops the remainder, so 45300 ms left shows 45.
				sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			public void onFinish() {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
			}
		};

		phoneInput = (EditText) findViewById(R.id.phone);
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Editor actions can arrive with a null KeyEvent, so the key code is read only
				// when an event exists. Returning true consumes every action from this field.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
				}
				return true;
			}
		});
		problemLink = (TextView) findViewById(R.id.tv_problem);
		problemLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, WebViewAdActivity.class);
				intent.putExtra("url", AppConstants.serverHost + AppConstants.PROBLEM_URL);
				intent.putExtra("needX", false);
				startActivity(intent);
			}
		});
		registerNewStoreLink = (TextView) findViewById(R.id.tv_regist_new_store);
		registerNewStoreLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, WebViewRegistActivity.class);
				// The registration page opens at AppConstants.pendingUrl, as held when the link is
				// tapped.
				i.putExtra("url", AppConstants.pendingUrl);
				startActivity(i);
			}
		});
		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, WebViewAdActivity.class);
				intent.putExtra("url", AppConstants.HELP_URL_1007);
				intent.putExtra("needX", false);
				startActivity(intent);
			}
		});
		codeInput = (EditText) findViewById(R.id.verification);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network is unavailable, no request is made and message 2 shows the
				// network error. The button stays enabled.
				if (LocationApplication.isNetworkAvailable()) {
					if (TextUtils.isEmpty(phoneInput.getText().toString())) {
						Toast.makeText(MainActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
					} else {
						boolean cellset = CommonUtils.isEmptyString(phoneInput.getText().toString());
						if (!cellset) {
							Toast.makeText(MainActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
						} else {
							// The button is disabled before the request and re-enabled by message
							// 6, by message 10 or by the timer's onFinish. This blocks a second
							// request while one is in flight.
							sendCodeButton.setEnabled(false);
							loginPhone = phoneInput.getText().toString();
							codeInput.requestFocus();
							// manualRequest=true makes AppTokenTask post message 3 even without a
							// remembered session. Message 3 then starts the member check and the
							// SMS request.
							new AppTokenTask(true).start();
						}
					}
				} else {
					handler.sendEmptyMessage(2);
				}

			}
		});

		// The value compared is the screen width in pixels, despite the local name. On screens
		// narrower than 500 px, the five text fields are shrunk to 12 and 13 sp.
		int densityDpi = LocationApplication.app.getDM().widthPixels;
		if (densityDpi < 500) {
			phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			sendCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			problemLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			registerNewStoreLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}

		// This is the hub of the login flow. Worker threads post int codes here, so all UI changes
		// and the next network step happen on the main thread.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Reached only from StoreProfileTask after the store profile has been saved into
				// StoreInfoLoader and the preferences.
				case 0: // 登陆成功，跳转或主界面
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					Log.v("store_main", "stores_type_key:" + StoreInfoLoader.storesTypeKey);
					Log.v("store_main", "business_type_key:" + StoreInfoLoader.businessTypeKey);
					// member_id is copied once, so the tag, the alias and the upload all use the
					// same value.
					final String mid = member_id;
					Set<String> storeSet = new HashSet<String>();
					storeSet.add("stores");
					PushManager.setTags(MainActivity.this, storeSet, new TagAliasCallback() {
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							switch (responseCode) {
							case 0:
								break;
							default:
								break;
							}
						}
					});
					PushManager.setAlias(MainActivity.this, mid, new TagAliasCallback() {
						public void gotResult(int responseCode, String alias, Set<String> tags) {
							switch (responseCode) {
							case 0:
								break;
							default:
								break;
							}
						}
					});
					// Task id 202 results are only logged in onExecuteSuccess.
					apiClient.uploadPushAlias(202, "stores", "ANDROID", mid);
					// All four listed type keys open FunctionHighActivity with islogintent=true
					// and finish this screen. Any other value leaves the login screen open.
					if (StoreInfoLoader.storesTypeKey.equals("HYLX_02")) {
						Intent j = new Intent();
						j.setClass(MainActivity.this, FunctionHighActivity.class);
						j.putExtra("islogintent", true);
						startActivity(j);
						MainActivity.this.finish();
					} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_03")) {
						Intent j = new Intent();
						j.setClass(MainActivity.this, FunctionHighActivity.class);
						j.putExtra("islogintent", true);
						startActivity(j);
						MainActivity.this.finish();
					} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_01")) {
						Intent j = new Intent();
						j.setClass(MainActivity.this, FunctionHighActivity.class);
						j.putExtra("islogintent", true);
						startActivity(j);
						MainActivity.this.finish();
					} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_04")) {
						Intent j = new Intent();
						j.setClass(MainActivity.this, FunctionHighActivity.class);
						j.putExtra("islogintent", true);
						startActivity(j);
						MainActivity.this.finish();
					}
					// 获取环信id
					apiClient.getImUserId(2, member_id, "stores", StoreInfoLoader.storesName, "");
					break;
				case 1: // 提交失败后显示错误信息
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// A worker thread may post 1 without setting a message. In that case the
					// dialog closes without a toast.
					if (!TextUtils.isEmpty(errorMessage)) {
						HintToast.makeText(MainActivity.this, errorMessage, 1, true).setStyle(1).show();
					}
					errorMessage = "";
					break;
				case 2: // 网络错误
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}

					HintToast.makeText(MainActivity.this, "请检查本地网络！", 1, true).setStyle(1).show();
					break;
				case 3:
					// 获取到app_token后触发的动作
					Log.v("store_main", "remember:" + rememberLogin);
					// A remembered session reloads store info directly. A fresh login first checks
					// that the phone belongs to an existing store.
					if (rememberLogin) {
						new StoreInfoLoader(app_token, member_id, MainActivity.this).start();
					} else {
						new MemberTypeCheckTask(loginPhone).start();
					}
					break;
				// Posted by heartbeatTask. manualRequest=false means message 3 follows only for a
				// remembered session.
				case 4: // 获取新的app_token(重新登陆)
					new AppTokenTask(false).start();
					break;
				case 5: // 登录成功后查询店铺资料
					Log.v("store_main", "登录前： mid " + member_id);
					// The task copies app_token and member_id into StoreInfoLoader's statics in
					// its constructor, before its thread starts.
					new StoreProfileTask(app_token, member_id, MainActivity.this).start();
					break;
				case 6: // 重新获取验证码
					// onFinish is called directly so the button text returns to its idle label
					// right away, not after the countdown.
					resendTimer.cancel();
					resendTimer.onFinish();
					sendCodeButton.setEnabled(true);
					break;
				case 7:
					// 查询资料失败,提示登录失败
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showToast("登录失败");
					break;
				case 8:
					// 获取到验证码之后触发的动作
					Log.v("store_main", "获取验证码之后开始倒计时");
					// Posted by SmsCodeTask once the server accepted the SMS request.
					resendTimer.start();
					sendCodeButton.setEnabled(false);
					break;
				case 9:
					// Shows msg.obj as a toast. An empty string or null shows nothing.
					String desc = (String) msg.obj;
					if (!TextUtils.isEmpty(desc)) {
						ToastUtils.showToast(MainActivity.this, desc);
					}
					break;

				case 10:
					String error = (String) msg.obj;
					// Server errors from the member check are shown, except the one text compared
					// here, which is dropped silently. In both cases the resend button is reset.
					if (!TextUtils.isEmpty(error) && !"非法签名".equals(error)) {
						HintToast.makeText(MainActivity.this, error, 1, true).setStyle(1).show();
					}
					resendTimer.cancel();
					resendTimer.onFinish();
					sendCodeButton.setEnabled(true);
					break;
				default:
					break;
				}
			}

		};

		// 添加定时任务
		scheduler.schedule(heartbeatTask, 7000000, 7000000);

		scale = LocationApplication.app.getDM().density;

		// 每次打开程序的首页时, 都向服务器申请一下app_token.
		new AppTokenTask(false).start();

		if (!TextUtils.isEmpty(log_again) && log_again.equals("true")) {
		}
	}

	/**
	 * Restores a stored session. The tokens are loaded at once, while the navigation decision
	 * waits one second so the splash image stays visible.
	 */
	private void redirectIfLoggedIn(List<String> members) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.v("store_main", "Stores.stores_type_key************:" + StoreInfoLoader.storesTypeKey);
				if (StoreInfoLoader.storesTypeKey.equals("HYLX_02")) {
					Intent j = new Intent();
					j.setClass(MainActivity.this, FunctionHighActivity.class);
					startActivity(j);
					MainActivity.this.finish();
				} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_03")) {
					Intent j = new Intent();
					j.setClass(MainActivity.this, FunctionHighActivity.class);
					startActivity(j);
					MainActivity.this.finish();
				} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_01")) {
					Intent j = new Intent();
					j.setClass(MainActivity.this, FunctionHighActivity.class);
					startActivity(j);
					MainActivity.this.finish();
				} else if (StoreInfoLoader.storesTypeKey.equals("HYLX_04")) {
					Intent j = new Intent();
					j.setClass(MainActivity.this, FunctionHighActivity.class);
					startActivity(j);
					MainActivity.this.finish();
				} else {
					// An unknown type key hides the splash image, shows the login form, and clears
					// the saved stores_type_key.
					findViewById(R.id.main_img).setVisibility(View.GONE);
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					preferences.edit().putString("stores_type_key", "").apply();
				}
			}
		}, 1000);
		// These run immediately on the caller, before the delayed runnable. The tokens are in
		// place before initViews starts AppTokenTask(false).
		user_token = prefs.getString(PREF_USER_TOKEN, "");
		app_token = prefs.getString(PREF_APP_TOKEN, "");
		member_id = prefs.getString(PREF_MEMBER_ID, "");
		security_code = prefs.getString(PREF_SECURITY_CODE, "");
		user_security_code = prefs.getString(PREF_USER_SECURITY_CODE, "");
		Log.v("store_main", "取出来的user_security_code");
		rememberLogin = true;
	}

	@Override
	public void finish() {
		super.finish();
		Log.v("store_main", "MainActivity finish");
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel. With scale 1.5,
	 * an input of 10 gives 15.5, which truncates to 15.
	 */
	public static int dip2px(float dipValue) {
		return (int) (dipValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held key counts as one press.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			handleBackPress();
		}
		return false;
	}

	/**
	 * The first press arms a two-second window and shows a toast. A second press inside that
	 * window exits all registered activities.
	 */
	private void handleBackPress() {
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
			// The reset runs on the Timer's thread and only clears the flag, so it touches no
			// views.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {// 退出程序
			ExitApplication.getInstance().exit();
			finish();
		}
	}

	Timer scheduler = new Timer();

	/**
	 * Field initializers run before onCreate, so this task exists by the time initViews schedules
	 * it.
	 */
	TimerTask heartbeatTask = new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 4;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Asks the server whether the phone belongs to a store. Only an existing member leads on to
	 * SmsCodeTask, so no code is sent to unknown numbers.
	 */
	public class MemberTypeCheckTask extends Thread {
		private String phone;

		public MemberTypeCheckTask(String phone) {
			Log.v("store_main", "开始验证会员类型");
			this.phone = phone;
		}

		@Override
		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("app_token", app_token));
			params.add(new BasicNameValuePair("mobile", phone));
			// The signature is computed over the parameters before "sign" itself is appended.
			// Adding sign first would change the signed set.
			String signInfo = HttpRequestUtil.signRequest(params);
			Log.v("store_main", "签名信息：" + signInfo);
			params.add(new BasicNameValuePair("sign", signInfo));

			String url = StoreInfoLoader.serverUrl + "/openapi/user/valid_store_exist";

			JSONObject postForm = HttpRequestUtil.postForm(params, url);
			Message msg;
			try {
				String rspCode = postForm.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("store_main", "验证会员类型通过:" + postForm.toString());
					JSONObject datas = new JSONObject(postForm.getString("data"));
					String user = datas.getString("user");
					String memberType = datas.getString("member_type");
					// "not_exist" shows the account error through message 1 and frees the resend
					// button through message 6. Any other member_type goes on to request the SMS.
					if (memberType.equals("not_exist")) {
						errorMessage = "账号不存在";
						handler.sendEmptyMessage(1);
						handler.sendEmptyMessage(6);
					} else {
						new SmsCodeTask(phone).start();
					}
				} else {
					Log.v("store_main", "验证会员类型失败:" + (String) postForm.get("error_msg"));
					msg = new Message();
					// The server's error_msg goes in msg.obj for message 10, which also re-enables
					// the resend button.
					msg.obj = (String) postForm.get("error_msg");
					msg.what = 10;
					handler.sendMessage(msg);
				}
			} catch (Exception e1) {
				// Any exception while reading the reply, including a missing rsp_code key, is
				// reported as a network error.
				Log.v("store_main", "验证会员类型网络不通");
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Requests the SMS code. Success starts the resend countdown through message 8. Every failure
	 * path posts 6 so that the button can be tapped again.
	 */
	public class SmsCodeTask extends Thread {
		private String phone;

		public SmsCodeTask(String phone) {
			this.phone = phone;
		}

		@Override
		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("app_token", app_token));
			params.add(new BasicNameValuePair("mobile", phone));
			String signInfo = HttpRequestUtil.signRequest(params);
			params.add(new BasicNameValuePair("sign", signInfo));

			String url = StoreInfoLoader.serverUrl + "/openapi/notify/send_sms_code";

			JSONObject postForm = HttpRequestUtil.postForm(params, url);

			try {
				String rspCode = postForm.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("store_main", "获取验证码成功");
					handler.sendEmptyMessage(8);
				} else {
					Log.v("store_main", "获取验证码失败");
					errorMessage = (String) postForm.get("error_msg");
					handler.sendEmptyMessage(1);
					handler.sendEmptyMessage(6);
				}
			} catch (Exception e) {
				Log.v("store_main", "获取验证码网络不通");
				handler.sendEmptyMessage(2); // 网络错误
				handler.sendEmptyMessage(6);
			}
		}
	}

	/**
	 * Logs in with phone and SMS code. On success it stores the session in the static fields, the
	 * preferences and DatabaseDao, then posts 5 so the store profile is loaded.
	 */
	public class LoginTask extends Thread {
		private String phone;
		private String smsCode;

		public LoginTask(String phone, String smsCode) {
			this.phone = phone;
			this.smsCode = smsCode;
		}

		@Override
		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("app_token", app_token));
			params.add(new BasicNameValuePair("data_source", "store_assistant"));
			// Concatenating with "" turns a null model or id into the text "null" rather than a
			// null parameter.
			params.add(new BasicNameValuePair("device_model", "" + DeviceUtils.getDeviceModel()));
			params.add(new BasicNameValuePair("mobile", phone));
			params.add(new BasicNameValuePair("request_info", "" + DeviceUtils.getDeviceId(MainActivity.this)));
			params.add(new BasicNameValuePair("sms_code", smsCode));

			Log.v("store_main", "info:" + DeviceUtils.getDeviceId(MainActivity.this));
			Log.v("store_main", "device_model:" + DeviceUtils.getDeviceModel());
			Log.v("store_main", "params:" + params.toString());

			// As in the other tasks, sign is appended last so it is not part of its own input.
			String signInfo = HttpRequestUtil.signRequest(params);
			Log.v("store_main", "sign:" + signInfo);
			params.add(new BasicNameValuePair("sign", signInfo));

			String url = StoreInfoLoader.serverUrl + "/openapi/store/login";

			JSONObject postForm = HttpRequestUtil.postForm(params, url);

			try {
				String rspCode = postForm.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("store_main", "login succ");
					JSONObject data = postForm.getJSONObject("data");
					user_token = data.getString("user_token");
					Log.v("store_main", "user_tok received");
					user_security_code = data.getString("security_code");
					member_id = data.getString("member_id");
					is_admin = data.getString("is_admin");
					mobileNumber = data.getString("mobile");
					String user_id = data.getString("user_id");
					// user_id is saved on its own preference key, which onCreate reads back on the
					// next launch.
					LocationApplication.userId = user_id;
					Editor edit = prefs.edit();
					edit.putString("user_id", user_id).apply();
					edit.putString(PREF_USER_TOKEN, user_token).apply();
					edit.putString(PREF_USER_SECURITY_CODE, user_security_code).apply();
					edit.putString(PREF_MEMBER_ID, member_id).apply();
					edit.putString(PREF_IS_ADMIN, is_admin).apply();
					edit.putString("login_phone", phone).apply();

					// A remembered session updates the existing member row. A first login inserts
					// one and seeds three tables with mid "0". Both branches then post message 5.
					if (rememberLogin) {
						sessionStore.updateMemberTokens(user_token, app_token, user_security_code, member_id,
								mobileNumber);
						handler.sendEmptyMessage(5);
					} else {
						sessionStore.insertMemberTokens(0, user_token, app_token, user_security_code, phone, smsCode,
								member_id);
						sessionStore.insertColumnValue("special", "mid", "0");
						sessionStore.insertColumnValue("thisimages", "mid", "0");
						sessionStore.insertColumnValue("netaddressimages", "mid", "0");
						handler.sendEmptyMessage(5);
					}

					String searchKey = "stores_" + member_id;
					SharedPreferences aliasPreferences = getSharedPreferences("alias", Context.MODE_PRIVATE);
					String alias = aliasPreferences.getString("alias", "");
					// This upload sends the alias stored in the "alias" preferences file. The
					// handler's message 0 later uploads member_id under the same task id 202.
					apiClient.uploadPushAlias(202, "stores", "Android", alias);
					// The account lookup is skipped for an empty member_id. When it runs, its
					// reply arrives as task 10.
					if (!TextUtils.isEmpty(member_id)) {
						apiClient.queryAccounts(10, member_id, "stores");
					}
				} else {
					errorMessage = (String) postForm.get("error_msg");
					Log.v("store_main", "login fail:" + errorMessage);
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				Log.v("store_main", "登录网络连接错误");
				handler.sendEmptyMessage(2); // 网络错误
			}
		}
	}

	/**
	 * 查询店铺资料,失败时从配置文件中取
	 */
	public class StoreProfileTask extends Thread {
		/**
		 * Used for preferences on the worker thread. The handler that posts the results is the
		 * activity's static one.
		 */
		private Context context;

		/**
		 * StoreInfoLoader.appToken and memberId are overwritten at construction, on the calling
		 * thread. The request in run() reads those statics, not local copies.
		 */
		public StoreProfileTask(String app_token, String member_id, Context context) {
			StoreInfoLoader.appToken = app_token;
			StoreInfoLoader.memberId = member_id;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("app_token", StoreInfoLoader.appToken));

				JSONObject pam = new JSONObject();
				pam.put("member_id", StoreInfoLoader.memberId);
				params.add(new BasicNameValuePair("params", pam.toString()));
				params.add(new BasicNameValuePair("service", "member.storeFind"));

				String signInfo = HttpRequestUtil.signRequest(params);
				params.add(new BasicNameValuePair("sign", signInfo));

				String url = StoreInfoLoader.serverUrl + "/openapi/member";
				JSONObject postForm = HttpRequestUtil.postForm(params, url);
				Log.i("mylog", "ssss " + postForm.toString());

				String rspCode = postForm.getString("rsp_code");
				// On success every field is copied into StoreInfoLoader's statics and mirrored to
				// preferences, and only then is message 0 posted. The navigation in message 0
				// relies on storesTypeKey already being set.
				if (rspCode.equals("succ")) {
					JSONObject data = postForm.getJSONObject("data");
					Log.v("store_main", "查询资料成功:" + data);
					StoreInfoLoader.areaId = data.getString("area_id");
					StoreInfoLoader.areaDesc = data.getString("area_desc");
					// Strips the leading "中国," and all remaining commas. For example, "中国,A,B"
					// becomes "AB".
					StoreInfoLoader.areaDesc = StoreInfoLoader.areaDesc.replace("中国,", "").replace(",", "");
					StoreInfoLoader.storesName = data.getString("stores_name");
					StoreInfoLoader.storesTypeKey = data.getString("stores_type_key");
					StoreInfoLoader.storeDesc = data.getString("desc1");
					StoreInfoLoader.businessTypeKey = data.getString("business_type_key");
					StoreInfoLoader.contactPerson = data.getString("contact_person");
					StoreInfoLoader.contactTel = data.getString("contact_tel");
					StoreInfoLoader.address = data.getString("address");
					StoreInfoLoader.neighborPicPath = data.getString("neighbor_pic_path");
					StoreInfoLoader.longitude = data.getString("longitude");
					StoreInfoLoader.latitude = data.getString("latitude");

					// The key "activity_servcie" is spelled the same in the response, the
					// preference write and the fallback read. Changing one spelling breaks the
					// match.
					StoreInfoLoader.activityService = data.getString("activity_servcie");
					if (!TextUtils.isEmpty(StoreInfoLoader.activityService)) {
						// The first and last characters are dropped and the spaces removed. For
						// example, "[1, 5, 12]" becomes "1,5,12", which is then split into the
						// integers 1, 5 and 12.
						StoreInfoLoader.activityService = StoreInfoLoader.activityService.substring(1,
								StoreInfoLoader.activityService.length() - 1);
						StoreInfoLoader.activityService = StoreInfoLoader.activityService.replaceAll(" ", "");
					}

					if (!TextUtils.isEmpty(StoreInfoLoader.activityService)) {
						String[] splite = StoreInfoLoader.activityService.split(",");
						// The old ids are cleared first, so the list holds exactly the ids from
						// this reply.
						if (StoreInfoLoader.activityIds != null) {
							StoreInfoLoader.activityIds.clear();
						}
						for (int i = 0; i < splite.length; i++) {
							StoreInfoLoader.activityIds.add(Integer.valueOf(splite[i]));
						}
					}

					Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
					edit.putString("member_id", StoreInfoLoader.memberId).apply();
					edit.putString("area_id", StoreInfoLoader.areaId).apply();
					edit.putString("area_desc", StoreInfoLoader.areaDesc).apply();
					edit.putString("stores_name", StoreInfoLoader.storesName).apply();
					edit.putString("store_desc", StoreInfoLoader.storeDesc).apply();
					edit.putString("contact_person", StoreInfoLoader.contactPerson).apply();
					edit.putString("stores_type_key", StoreInfoLoader.storesTypeKey).apply();
					edit.putString("business_type_key", StoreInfoLoader.businessTypeKey).apply();
					edit.putString("contact_tel", StoreInfoLoader.contactTel).apply();
					edit.putString("address", StoreInfoLoader.address).apply();
					edit.putString("neighbor_pic_path", StoreInfoLoader.neighborPicPath).apply();
					edit.putString("longitude", StoreInfoLoader.longitude).apply();
					edit.putString("latitude", StoreInfoLoader.latitude).apply();
					// The stored activity text is already stripped, so the fallback below splits
					// it directly without removing brackets.
					edit.putString("activity_servcie", StoreInfoLoader.activityService).apply();
					handler.sendEmptyMessage(0);
				} else {
					Log.v("store_main", "查询资料失败:" + postForm.getString("error_msg"));
					/** 从配置文件中取 **/
					if (context != null) {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
						// Cached values are used only when the saved member_id matches the current
						// one, so another store's profile is never loaded.
						if (!TextUtils.isEmpty(member_id) && member_id.equals(preferences.getString("member_id", ""))) {
							StoreInfoLoader.areaId = preferences.getString("area_id", "");
							StoreInfoLoader.areaDesc = preferences.getString("area_desc", "");
							StoreInfoLoader.storesName = preferences.getString("stores_name", "");
							StoreInfoLoader.storeDesc = preferences.getString("store_desc", "");
							StoreInfoLoader.storesTypeKey = preferences.getString("stores_type_key", "");
							StoreInfoLoader.businessTypeKey = preferences.getString("business_type_key", "");
							StoreInfoLoader.contactPerson = preferences.getString("contact_person", "");
							StoreInfoLoader.contactTel = preferences.getString("contact_tel", "");
							StoreInfoLoader.address = preferences.getString("address", "");
							StoreInfoLoader.neighborPicPath = preferences.getString("neighbor_pic_path", "");
							StoreInfoLoader.longitude = preferences.getString("longitude", "");
							StoreInfoLoader.latitude = preferences.getString("latitude", "");
							StoreInfoLoader.activityService = preferences.getString("activity_servcie", "");
							// The ids are rebuilt from the cache only when the list is empty. Ids
							// already in memory are kept.
							if (!StoreInfoLoader.activityService.equals("") && StoreInfoLoader.activityIds != null
									&& StoreInfoLoader.activityIds.size() == 0) {
								String[] splite = StoreInfoLoader.activityService.split(",");
								for (int i = 0; i < splite.length; i++) {
									StoreInfoLoader.activityIds.add(Integer.valueOf(splite[i]));
								}
							}
						}
					}
					// Message 7 is posted even when the cache was loaded, so the user still sees
					// the login fail.
					handler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("store_main", "查询资料网络错误");
				Log.v("mylog", "查询资料网络错误");
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Obtains app_token and security_code, which every signed request needs. It runs at startup,
	 * every heartbeat, and on each send-code tap.
	 */
	public class AppTokenTask extends Thread {
		private boolean manualRequest;

		public AppTokenTask(boolean manualRequest) {
			this.manualRequest = manualRequest;
		}

		@Override
		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Only the two AppConstants values are sent and no sign is added. This call obtains
			// the token the signed calls depend on.
			params.add(new BasicNameValuePair("app_id", AppConstants.storesDirPath));
			params.add(new BasicNameValuePair("private_key", AppConstants.imageDirPath));
			Log.v("store_main", "SettingData.app_id:" + AppConstants.storesDirPath);

			String url = StoreInfoLoader.serverUrl + "/openapi/app/login";

			JSONObject postForm = HttpRequestUtil.postForm(params, url);

			try {
				String rspCode = postForm.getString("rsp_code");
				if (rspCode.equals("succ")) {
					Log.v("store_main", "获取app_token成功");
					JSONObject data = postForm.getJSONObject("data");
					app_token = data.getString("app_token");
					security_code = data.getString("security_code");
					Editor edit = prefs.edit();
					// commit writes synchronously, which is acceptable because this runs off the
					// main thread.
					edit.putString(PREF_APP_TOKEN, app_token).commit();
					edit.putString(PREF_SECURITY_CODE, security_code).commit();
					// A heartbeat or startup refresh without a remembered session only stores the
					// token. Only a manual send-code request or a restored session moves the flow
					// on.
					if (manualRequest || rememberLogin)
						handler.sendEmptyMessage(3);

				} else {
					// Shown through message 1. The resend button is not reset on this path.
					errorMessage = (String) postForm.get("error_msg");
					Log.v("store_main", "获取app_token失败:" + errorMessage);
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				Log.v("store_main", "获取apptoken网络不通");
				e.printStackTrace();
				// Only a manual request re-enables the send-code button. A failed startup or
				// heartbeat refresh stays silent.
				if (manualRequest)
					handler.sendEmptyMessage(6);
			}
		}
	}

	@Override
	public void onAfinalFail() {
	}

	/**
	 * Results are dispatched by task id: 1 is the version check from onCreate, 2 is the chat user
	 * id from message 0, 202 is the push alias upload, and 10 is the account query from LoginTask.
	 */
	@Override
	public void onExecuteSuccess(int taskId, String result, final String message) {
		if (taskId == 1) {
			Log.v("store_main", "onExecuteSuccess 查询版本信息成功：" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				final int version_code = jsonObject.getInt("version_code");
				String version_name = jsonObject.getString("version_name");

				final String download_path = jsonObject.getString("download_path");
				String update_content = jsonObject.getString("update_content");

				PackageManager pm = this.getPackageManager();
				int versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
				Log.v("store_main", "当前的版本号为：" + versionCode);
				Log.v("store_main", "服务器的版本号为：" + version_code);

				// An update is offered only when the server's version_code is greater than the
				// installed versionCode. Equal or lower values just log.
				if (versionCode < version_code) {
					// Cancelling the update finishes the screen, so the installed version cannot
					// be used past this prompt.
					AlertDialog alert_download = new AlertDialog.Builder(this).setTitle("发现新版本!是否立即更新?")
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.v("store_main", "download_path:" + download_path);
									if (!TextUtils.isEmpty(download_path)) {
										// The package is downloaded with the download manager when
										// it is available. Otherwise the link opens in a browser
										// through doShequClick.
										if (isDownloadManagerAvailable(MainActivity.this)) {
											Log.v("store_main", "下载器可用");
											downLoadPackage(download_path);
										} else {
											doShequClick(download_path);
										}
									} else {
										com.store.app.utils.ToastUtils.showToast(MainActivity.this, "下载地址无效!");
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									com.store.app.utils.ToastUtils.showToast(MainActivity.this, "当前版本不再支持,请更新到最新版本!");
									finish();
								}
							}).setMessage("更新内容：\n" + update_content).show();
					// setCancelable(false) blocks the back key, so the user must pick update or
					// cancel.
					alert_download.setCancelable(false);
					Log.v("store_main", "当前的版本号小于服务器的版本号,需要更新");
				} else {
					Log.v("store_main", "当前的版本已经是最新版本");
				}

			} catch (Exception e) {
			}
		} else if (taskId == 2) {
			// The chat id parsed from the reply is used as both username and password in login. It
			// is also saved to the chat record database, the preferences and LocationApplication.
			HXUserBean hxuserBean = new Gson().fromJson(result, HXUserBean.class);
			String im_user_id = hxuserBean.getIm_user_id();
			if (!TextUtils.isEmpty(im_user_id)) {
				Log.v("store_main", "环信id:" + im_user_id);
				login(im_user_id);
				recordBean.saveMember(imDbHelper, member_id, im_user_id, StoreInfoLoader.storesName, "", "", "2");
				PreferenceManager.getDefaultSharedPreferences(this).edit().putString("im_user_id", im_user_id).apply();
				LocationApplication.im_user_id = im_user_id;
			} else {
				Log.i("store_main", "获取环信id失败");
			}
		} else if (taskId == 202) {
			Log.d("store_push", "发送成功");
		} else if (taskId == 10) {
			Log.d("store_account", "登陆 querySuccess:" + result);

			JSONObject json = null;
			try {
				json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("list");
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = preferences.edit();
				// An empty list clears any saved account. Otherwise only the first entry's
				// account_id and account_no are kept.
				if (jsonArray.length() == 0) {
					editor.putString("account_id", "").apply();
					editor.putString("account_no", "").apply();
				} else {
					JSONObject accountObject = jsonArray.getJSONObject(0);
					String account_id = accountObject.getString("account_id");
					String account_no = accountObject.getString("account_no");
					Log.d("store_account", "account_id:" + account_id);
					Log.d("store_account", "account_no:" + account_no);
					editor.putString("account_id", account_id).apply();
					editor.putString("account_no", account_no).apply();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs in to the chat SDK and loads groups and conversations on success. On failure it makes
	 * one retry through loginAgain.
	 */
	public void login(final String im_user_id) {
		EMClient.getInstance().login(im_user_id, im_user_id, new EMCallBack() {
			public void onSuccess() {
				Log.v("store_main", "登录环信成功");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d("mylog", "login: " + progress);
			}

			@Override
			public void onError(int code, String message) {
				Log.v("store_main", "登录环信失败");
				loginAgain(im_user_id);
			}
		});
	}

	/**
	 * Only failures of tasks 1 and 2 are logged. The other task ids fail silently.
	 */
	@Override
	public void onExecuteFail(int taskId, String errorMsg) {
		if (taskId == 1) {
			Log.v("store_main", "onExecuteFail 查询版本信息失败：" + errorMsg);
		} else if (taskId == 2) {
			Log.v("store_main", "onExecuteFail 环信登录失败：" + errorMsg);
		}
	}

	/**
	 * Logs out of chat, waits one second on the callback thread, and logs in once more. The inner
	 * callbacks do not call loginAgain, so failures cannot loop.
	 */
	public void loginAgain(final String im_user_id) {
		ChatLoginManager.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EMClient.getInstance().login(im_user_id, im_user_id, new EMCallBack() {
					public void onSuccess() {
						Log.i("store_main", "再次登录环信成功");
						EMClient.getInstance().groupManager().loadAllGroups();
						EMClient.getInstance().chatManager().loadAllConversations();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * Opens the download link in a browser and finishes this screen. If no app can handle the
	 * intent, a toast asks the user to update from an app store, and the screen finishes anyway.
	 */
	public void doShequClick(String mUrl) {
		try {
			Uri uri = Uri.parse(mUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The URL is given the text/html type with the BROWSABLE category, so a web browser
			// handles the download link.
			intent.setDataAndType(uri, "text/html");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			Toast.makeText(this, "请到腾讯应用宝更新最新安装包!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
