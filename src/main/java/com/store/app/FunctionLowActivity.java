/*
 * Home screen of the store app. On creation it copies saved login values from default shared
 * preferences into MainActivity's static fields, starts a StoreInfoLoader, and sends ApiClient
 * requests for a version check (id 4) and, when a token and member id exist, for account balances
 * (id 2). Every ApiClient reply comes back through onExecuteSuccess and is routed by the id passed
 * with the request: 1 updates the sell_number badge via onRefresh, 2 fills StoreInfoLoader's
 * static balances, and 4 may open a forced update dialog. Each tile opens another screen; three
 * tiles share this activity's own onClick switch. Pressing back twice within two seconds exits the
 * app.
 */
package com.store.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.activity.AccountCheckingActivity;
import com.store.app.activity.CashierActivity;
import com.store.app.activity.CouponNewActivity;
import com.store.app.activity.GoodsActivity;
import com.store.app.activity.MessageDispitchActivity;
import com.store.app.activity.OneYuanBuyActivity;
import com.store.app.activity.PaymentActivity;
import com.store.app.activity.PostersActivity;
import com.store.app.activity.SetActivity;
import com.store.app.activity.StoresActivity;
import com.store.app.activity.TheOrderActivity;
import com.store.app.activity.WebViewBookedActivity;
import com.store.app.activity.WebViewHYDActivity;
import com.store.app.activity.WebViewLLMActivity;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.scan.CaptureActivity;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FunctionLowActivity extends BaseActivity implements
        OnClickListener,RequestCallback{
	/**
	 * Created in onCreate with this activity as its callback, so every request made through it is
	 * answered in onExecuteSuccess or onExecuteFail under the id given when the request was sent.
	 */
	private ApiClient balancePresenter;
    /**
     * Static, so the value is shared across instances. It is true only during the two-second
     * window after a first back press, while a second press would exit.
     */
    private static Boolean exitPending;
    private TextView cashButton;
	private TextView scanButton;
	private TextView paymentButton;
	private TextView titleView;
	private TextView rewardButton;
	private TextView communityButton;
	private TextView posterButton;
	private TextView promoteButton;
	private TextView oneYuanButton;
	TextView goodsTypeButton;
	private TextView exchangeButton;
	private TextView couponButton;
	private RelativeLayout orderLayout;
	TextView wallet;
	TextView about;
	TextView set;
	private TextView sell_number;
	private ImageView imageView;
	private boolean updateAvailable;
	private AlertDialog myDialog;
	private DBHelper_hy dbHelper = null;
	private recordBean_hy record = null;
	private ImageView messageDot;
	/**
	 * Default shared preferences. It stays null until onCreate assigns it, which is why onResume
	 * checks it for null.
	 */
	SharedPreferences preferences;
	private TextView sourceButton;
	private TextView meetingButton;
    static{
        // Runs once when the class is loaded, before any instance of the activity exists.
        System.loadLibrary("iconv");
        // Starting value for the boxed flag; without it the unboxing in handleBackPress would
        // throw a NullPointerException on the first back press.
        exitPending = false;
    }
	@Override
	public void onResume() {
		super.onResume();
		// Request id 1 asks for the count shown in the sell_number badge; the reply reaches
		// onRefresh through onExecuteSuccess.
		balancePresenter.requestCouponCount(1);
		if (preferences!=null) {
			// A stored "mainmess" of 1 shows the message dot, and any other value hides it.
			// messageDot comes from initViews, which onCreate runs before the first onResume.
			if (preferences.getInt("mainmess", 0) == 1) {
				messageDot.setVisibility(View.VISIBLE);
			} else if (messageDot.getVisibility() == View.VISIBLE) {
				messageDot.setVisibility(View.INVISIBLE);
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    //去掉自带的title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置布局方式
		setContentView(R.layout.function_low);
		// The helper and the record are always created together, so either both are null or
		// neither is.
		if (dbHelper==null){
			dbHelper = new DBHelper_hy(this);
			record = new recordBean_hy();
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		balancePresenter = new ApiClient(this);
		// Request id 4 returns the server's version info; onExecuteSuccess compares it with the
		// installed versionCode.
		balancePresenter.checkVersion(4);

		// Must run before the check below, because it is what fills MainActivity.app_token and
		// member_id from preferences after the process restarts.
		loadSavedSession();
		initViews();
		CommonUtils.init(this);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (!TextUtils.isEmpty(MainActivity.app_token) && !TextUtils.isEmpty(MainActivity.member_id)){
			balancePresenter.loadBalance(2);
		}

		sell_number = (TextView) this.findViewById(R.id.tv_sell_number);
		// Hides the badge while the layout still shows "0"; the real count arrives later through
		// onRefresh.
		if (sell_number.getText().toString().trim().equals("0")){
			sell_number.setVisibility(View.GONE);
		}
		//如果有直播未关闭的就强制关闭
		String live_room_id = preferences.getString("live_room_id", "");
		// A non-empty stored room id means a live session was never closed. Request id 6 asks the
		// server to close it, and clearing the key right away means it is sent only once.
		// onExecuteSuccess has no branch for id 6, so its reply is ignored.
		if (!TextUtils.isEmpty(live_room_id)){
			Log.i("mylog", "崩溃 直播 id "+ live_room_id);
			//强制结束直播
			balancePresenter.closeLiveRoom(6,LocationApplication.im_user_id,live_room_id);
			preferences.edit().putString("live_room_id","").apply();
		}
	}
	/**
	 * Only events of type 99 change the badge. For example, count_num "0" hides the badge, and "3"
	 * shows it with the text "3".
	 */
	public void onRefresh(CouponUpdateBean event) {
		Log.v("zyl", "onEvent");
		if (event.type == 99) {
			if (event.number.equals("0")) {
				sell_number.setVisibility(View.GONE);
			} else {
				sell_number.setVisibility(View.VISIBLE);
				sell_number.setText(event.number);
			}
		}
	}
	/**
	 * For each of the six session keys, a stored value is copied into MainActivity only when the
	 * static field is empty and the stored value is not. An in-memory value is never overwritten.
	 * StoreInfoLoader then starts with whatever token and member id result, which may be empty.
	 */
	private void loadSavedSession() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		if (TextUtils.isEmpty(MainActivity.app_token)) {
			String token = sp.getString("app_token", null);
			if (!TextUtils.isEmpty(token)){
				MainActivity.app_token = token;
			}
		}
		if (TextUtils.isEmpty(MainActivity.security_code)) {
			String code = sp.getString("security_code", null);
			if (!TextUtils.isEmpty(code)){
				MainActivity.security_code = code;
			}
		}


		if (TextUtils.isEmpty(MainActivity.user_token)) {
			String user_token = sp.getString("user_token", null);
			if (!TextUtils.isEmpty(user_token)){
				MainActivity.user_token = user_token;
			}
		}
		if (TextUtils.isEmpty(MainActivity.user_security_code)) {
			String user_security_code = sp.getString("user_security_code", null);
			if (!TextUtils.isEmpty(user_security_code)){
				MainActivity.user_security_code = user_security_code;
			}
		}
		if (TextUtils.isEmpty(MainActivity.member_id)) {
			String id = sp.getString("member_id", null);
			if (!TextUtils.isEmpty(id)){
				MainActivity.member_id = id;
			}
		}
		if (TextUtils.isEmpty(MainActivity.is_admin)) {
			String admin = sp.getString("is_admin", null);
			if (!TextUtils.isEmpty(admin)){
				MainActivity.is_admin = admin;
			}
		}
		StoreInfoLoader storeInfoRequest = new StoreInfoLoader(MainActivity.app_token, MainActivity.member_id,FunctionLowActivity.this);
		storeInfoRequest.start();
	}
	//回调方法
	@Override
	public void onExecuteSuccess(int id, String response, String from) {
		// Id 1 reads count_num as a string. If parsing fails, the stack trace is printed and the
		// badge keeps its current state.
		if (id == 1) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				String number = jsonObject.getString("count_num");
				onRefresh(new CouponUpdateBean(99, number));
			}catch (Exception e){
				e.printStackTrace();
			}
		//获取账户所有余额
		} else if (id == 2) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// The fields are read in order, so a failure stops the rest. For example, a
				// voucher_balance of "12.5" makes parseInt throw, the exception is swallowed, and
				// cash, voucher and gold keep their old values. A bad cash_balance instead stops
				// only the voucher and gold updates.
				int gift_card_balance = Integer.parseInt(jsonObject.getString("voucher_balance"));
				StoreInfoLoader.cashBalance =  Double.parseDouble(jsonObject.getString("cash_balance"));
				StoreInfoLoader.voucherBalance = gift_card_balance;
				StoreInfoLoader.goldBalance =  jsonObject.getString("gold");
			} catch (Exception e){

			}
		//检查版本升级
		}else if (id==4){
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A missing key or a getPackageInfo failure throws, the empty catch swallows it,
				// and no dialog appears.
				final int version_code = jsonObject.getInt("version_code");
				final String version_name = jsonObject.getString("version_name");
				final String download_path = jsonObject.getString("download_path");
				String update_content = jsonObject.getString("update_content");

				int currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				Log.v("zyl", "当前的版本号为："+ currentVersion);
				Log.v("zyl", "服务器的版本号为："+ version_code);
				// Example: an installed versionCode of 5 and a server version_code of 7 open the
				// dialog, while equal or newer versions only log.
				if (currentVersion<version_code){
					updateAvailable = true;
					//提示用户进行更新
					myDialog = new AlertDialog.Builder(this)
							.setTitle("有最新版本!是否立即更新?").setOnCancelListener(
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {

										}
									}).setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Log.v("zyl", "download_path:" + download_path);
											// An empty path only shows a toast. Otherwise, when
											// isDownloadManagerAvailable reports true,
											// downLoadPackage handles the download; if not,
											// doShequClick opens the path in a browser and
											// finishes this activity.
											if (!TextUtils.isEmpty(download_path)) {
												if (isDownloadManagerAvailable(FunctionLowActivity.this)) {
													downLoadPackage(download_path);
												} else {
													doShequClick(download_path);
												}
											} else {
												ToastUtils.showToast(FunctionLowActivity.this, "下载地址无效!");
											}
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Declining the update finishes this home activity, so the
										// old version cannot be used from this screen.
										public void onClick(DialogInterface dialog, int whichButton) {
											ToastUtils.showToast(FunctionLowActivity.this, "当前版本不再支持,请更新到最新版本!");
											finish();
										}
									}).setMessage("更新内容：\n" + update_content)
							.show();
					// Applied after show(), which turns off dismissal by the back key or an
					// outside touch. The user has to choose one of the two buttons.
					myDialog.setCancelable(false);//用户不能取消更新
					Log.v("zyl", "当前的版本号小于服务器的版本号,需要更新");
				}else {
					Log.v("zyl", "当前的版本已经是最新版本");
				}
			}catch (Exception e){

			}
		}
	}
	/**
	 * Failures are ignored, so the badge, the balances and the update state keep whatever they
	 * held before.
	 */
	@Override
	public void onExecuteFail(int id, String msg) {
	}
	@Override
	public void onAfinalFail() {

	}
	/**
	 * Sends a browsable VIEW intent typed text/html for the URL and then finishes the activity. If
	 * startActivity throws, for example because no app can handle the intent, a toast is shown and
	 * the activity still finishes.
	 */
	public void doShequClick(String url) {
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "text/html");
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(intent);
			finish();
		}catch (Exception e){
			Toast.makeText(this, "请到腾讯应用宝更新最新安装包!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		// Reads the static store name as it stands at this point. Nothing in this class sets the
		// title again later.
		titleView.setText(StoreInfoLoader.storesName);

		cashButton = (TextView) findViewById(R.id.cash);
		cashButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The "genre" extra tells the opened screen which entry point launched it; the
				// scan tile sends "function" instead.
				intent.putExtra("genre", "commodity");
				intent.setClass(FunctionLowActivity.this, CashierActivity.class);
				startActivity(intent);
			}
		});

		sourceButton = (TextView) findViewById(R.id.fun_wyp);
		// The source, exchange and meeting tiles use the activity itself as listener and are
		// handled in the onClick switch at the end.
		sourceButton.setOnClickListener(this);

		scanButton = (TextView) findViewById(R.id.cash_one);
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("genre", "function");
				intent.setClass(FunctionLowActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		oneYuanButton = (TextView) findViewById(R.id.ll_yiyuangou);
		oneYuanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, OneYuanBuyActivity.class);
				startActivity(intent);
			}
		});
		set = (TextView) findViewById(R.id.ll_set);
		set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, SetActivity.class);
				startActivity(intent);
			}
		});

		paymentButton = (TextView) findViewById(R.id.cash_two);
		paymentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, PaymentActivity.class);
				startActivity(intent);
			}
		});

		communityButton = (TextView) findViewById(R.id.fun_shequ);
		communityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an analytics event with the id "022" before opening the course page.
				MobclickAgent.onEvent(FunctionLowActivity.this, "022");

				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, WebViewTGActivity.class);
				intent.putExtra("title", "商学院");
				intent.putExtra("url", AppConstants.baseUrl
						+ AppConstants.COURSE_URL);
				startActivity(intent);
			}
		});

		posterButton = (TextView) findViewById(R.id.haibao);
		posterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FunctionLowActivity.this, PostersActivity.class);
				startActivity(intent);
			}
		});

		promoteButton = (TextView) findViewById(R.id.ll_daiban);
		promoteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, WebViewTGActivity.class);
				intent.putExtra("title", "推广");
				intent.putExtra("url",
						AppConstants.baseUrl + AppConstants.GENERALIZE_URL + MainActivity.member_id);
				startActivity(intent);
			}
		});

		rewardButton = (TextView) findViewById(R.id.ll_shengyiquan);
		rewardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, WebViewLLMActivity.class);
				intent.putExtra("title", "领了么");
				intent.putExtra("from", "cjf");
				// The phone comes from "login_phone" and defaults to an empty string. The area id,
				// member id, phone, store name and contact person are joined into the query
				// exactly as they are, without encoding.
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FunctionLowActivity.this);
				String phone = sp.getString("login_phone", "");
				intent.putExtra("url",
						AppConstants.baseUrl+ AppConstants.FREE_URL
								+ StoreInfoLoader.areaId+"&mi="+MainActivity.member_id+"&mobile="+phone+"&stores_name="+StoreInfoLoader.storesName+"&contact_person="+StoreInfoLoader.contactPerson);
				startActivity(intent);
			}
		});

		goodsTypeButton = (TextView) findViewById(R.id.type_goods);
		goodsTypeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionLowActivity.this, "003");
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, GoodsActivity.class);
				// REORDER_TO_FRONT brings an existing GoodsActivity in the task to the front
				// instead of creating another instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});

		exchangeButton = (TextView) findViewById(R.id.exchange);
		exchangeButton.setOnClickListener(this);

		couponButton = (TextView) findViewById(R.id.ll_coupon);
		couponButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FunctionLowActivity.this, CouponNewActivity.class);
				startActivity(intent);
			}
		});

		wallet = (TextView) findViewById(R.id.wallet);
		wallet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, AccountCheckingActivity.class);
				startActivity(intent);
			}
		});

		about = (TextView) findViewById(R.id.about);
		about.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, StoresActivity.class);
				startActivity(intent);
			}
		});

		imageView = (ImageView) findViewById(R.id.message);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionLowActivity.this, MessageDispitchActivity.class);
				startActivity(intent);
			}
		});

		orderLayout = (RelativeLayout) findViewById(R.id.ll_order);
		orderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent loginIntent = new Intent(FunctionLowActivity.this,
						TheOrderActivity.class);
				startActivity(loginIntent);
			}
		});
		meetingButton= (TextView) findViewById(R.id.huiyiding);
		meetingButton.setOnClickListener(this);
		// Looked up last, but still before onResume, which is the first place it is used.
		messageDot = (ImageView) findViewById(R.id.message_dot);
	}
    //登录环信
	public void login(String userId) {
		// Logs in to the Hyphenate chat service with userId as both the user name and the
		// password. On success it loads all groups and conversations; errors and progress are only
		// logged.
		EMClient.getInstance().login(userId,userId,new EMCallBack() {
			
			@Override
			public void onSuccess() {
				Log.v("zyl", "登录环信成功");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				Log.d("mylog", "login: "+progress);
			}
			
			@Override
			public void onError(int code, String message) {
				Log.v("zyl", "登录环信失败:"+message);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check ignores the auto-repeat events of a held-down back key, so
		// holding the key does not count as a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackPress();
		}

		// Returns false for every key without calling super.
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void handleBackPress() {
		// The first press sets the flag and schedules a reset after 2000 ms. A press while the
		// flag is still set finishes this activity and calls ExitApplication's exit. Example:
		// presses at 0 ms and 1500 ms exit the app, while presses at 0 ms and 2500 ms only show
		// the toast twice.
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(FunctionLowActivity.this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
			// The TimerTask runs on the Timer's background thread and writes the static flag from
			// there.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			finish();
			ExitApplication.getInstance().exit();
		}
	}
	@Override
	public void onClick(View v) {
		// Only the three views registered with this as listener reach this switch; any other id
		// falls through and nothing happens.
		switch (v.getId()) {
			case R.id.huiyiding:
				Intent intent = new Intent();
				intent.setClass(this, WebViewHYDActivity.class);
				intent.putExtra("title", "惠易定");
				// This page is built from serverHost rather than baseUrl and passes the restored
				// is_admin value.
				intent.putExtra("url", AppConstants.serverHost+"/checklogin?channel=android&isAdmin="+MainActivity.is_admin);
				startActivity(intent);
				break;
			case R.id.fun_wyp:
				Intent intent1 = new Intent();
				intent1.setClass(this, WebViewBookedActivity.class);
				intent1.putExtra("from", "wyp");
				// Appends the area id from StoreInfoLoader as it is when the tile is tapped.
				intent1.putExtra("url", AppConstants.baseUrl+AppConstants.WHOLESALE_INDEX_URL+StoreInfoLoader.areaId);
				intent1.putExtra("title", "我要批");
				startActivity(intent1);
				break;
			case R.id.exchange:
				Intent intent3 = new Intent();
				intent3.setClass(this, WebViewTGActivity.class);
				intent3.putExtra("title", "更多");
				intent3.putExtra("url",AppConstants.baseUrl + AppConstants.MORE_URL + MainActivity.member_id);
				startActivity(intent3);
				break;
		}
	}
}
