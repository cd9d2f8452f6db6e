/*
 * Main store dashboard screen. It restores login values from shared preferences, connects each
 * tile to the screen or web page it opens, and keeps the badges for orders, tasks and messages up
 * to date. All network requests go through one ApiClient and carry an integer request code; every
 * reply returns to onExecuteSuccess, which branches on that code (1 order count, 2 balances, 4
 * version check, 5 promotion settings, 6 task count). Results are written into static fields of
 * MainActivity, StoreInfoLoader and AppConstants, where other screens read them. EventBus delivers
 * message-dot events between the register call in onCreate and the unregister call in onDestroy. A
 * failed chat reconnect is retried once, after logging out.
 */
package com.store.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.activity.AccountCheckingActivity;
import com.store.app.activity.CashierActivity;
import com.store.app.activity.GoodsActivity;
import com.store.app.activity.HomeCaptureActivity;
import com.store.app.activity.MembersActivity;
import com.store.app.activity.MessageDispitchActivity;
import com.store.app.activity.PaymentActivity;
import com.store.app.activity.ScalePromotion_funActivity;
import com.store.app.activity.SetActivity;
import com.store.app.activity.SpecialSell_newActivity;
import com.store.app.activity.StoresActivity;
import com.store.app.activity.TaskActivity;
import com.store.app.activity.TheBuyOrderActivity;
import com.store.app.activity.TheSellOrderActivity;
import com.store.app.activity.WebViewBookedActivity;
import com.store.app.activity.WebViewHYDActivity;
import com.store.app.activity.WebViewLLMActivity;
import com.store.app.activity.WebViewMoreActivity;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.bean.HomeDotBean;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能高效版页面
 */
public class FunctionHighActivity extends BaseActivity implements OnClickListener, RequestCallback {

	static {
		// Loads the native iconv library once, when the class is first initialized; if the library
		// cannot be found, the class fails to load with UnsatisfiedLinkError.
		System.loadLibrary("iconv");
	}
	TextView walletView, aboutView, goodsView, taskView, promotionTaskView, exchangeView;
	private TextView wypView, scanView, paymentView, cashierView, inventoryView, membersView;
	SharedPreferences prefs;
	/**
	 * True when the launching intent carried islogintent. It skips the version check and the first
	 * chat reconnect, and is then cleared.
	 */
	private boolean fromLogin = false;
	/**
	 * Single client for every request made here; each reply arrives in onExecuteSuccess tagged
	 * with the request code that was passed in.
	 */
	private ApiClient syncClient;
	private TextView titleView, setButton;
	private ImageView messageIcon;
	private ImageView messageDot;
	private boolean updateAvailable;
	private TextView promotionView, specialSellView, sellOrderView;
	private TextView communityView, meetingView;
	private TextView sellNumberView;
	private AlertDialog updateDialog;
	private RelativeLayout orderLayout,taskLayout;
	/**
	 * Static, so the double-back-to-exit window is shared across instances. The first back press
	 * sets it and a timer clears it two seconds later.
	 */
	private static Boolean exitPending = false;
	public static Toast toast = null;
	
	private DBHelper_hy dbHelper = null;
	private recordBean_hy recordData = null;
	private ImageView taskDot;

	public static int LENGTH_LONG = 1;
	private static int count = 0;
	private static Context appContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtils.getDeviceInfo(this);
		syncClient = new ApiClient(this);
		fromLogin = getIntent().getBooleanExtra("islogintent", false);
		// Arriving straight from login skips the version check; every other launch asks the server
		// with request code 4.
		if (!fromLogin) {
			Log.i("mylog", "功能页面检查版本");
			syncClient.checkVersion(4);
		}

		// dbHelper is an instance field, so on a new activity it is always null here and both
		// objects are created.
		if (dbHelper == null) {
			dbHelper = new DBHelper_hy(this);
			recordData = new recordBean_hy();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Log.v("zyl", "M:" + MainActivity.member_id);
		// 初始化imageloader配置
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// requestWindowFeature must run before setContentView, and setContentView must run before
		// initViews looks up the views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.function_high);
		// Credentials are restored before initViews, which reads StoreInfoLoader.storesName for
		// the title. They are also restored before the balance check below, which needs app_token
		// and member_id.
		loadSavedCredentials();
		initViews();
		// 添加activity到容器中
		ExitApplication.getInstance().addActivity(FunctionHighActivity.this);
		// 沉浸式状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Balances (code 2) are requested only when both token and member id are present. That
		// reply also drives the chat reconnect, so without them no reconnect starts from this
		// screen.
		if (!TextUtils.isEmpty(MainActivity.app_token) && !TextUtils.isEmpty(MainActivity.member_id)) {
			syncClient.loadBalance(2);
		}
		syncClient.loadPromotionSettings(5);
		// A pending live room id is joined once and then blanked, so later launches do not join it
		// again. The join uses request code 6, the same code as the task count, so its reply goes
		// to the task-count branch.
		String live_room_id = prefs.getString("live_room_id", "");
		if (!TextUtils.isEmpty(live_room_id)) {
			syncClient.joinLiveRoom(6, LocationApplication.im_user_id, live_room_id);
			prefs.edit().putString("live_room_id", "").apply();
		}

		// 获取屏幕基本参数
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Stores the display width and height in these AppConstants fields for use elsewhere.
		AppConstants.retryCount = width;
		AppConstants.pageSize = height;
		if (prefs != null) {
			// mainmess is 1 while an unread message is pending and 0 after the message icon is
			// tapped. messageDot can be used here only because initViews has already run.
			int msg = prefs.getInt("mainmess", 0);
			if (msg == 1) {
				messageDot.setVisibility(View.VISIBLE);
			} else {

				if (messageDot.getVisibility() == View.VISIBLE)

					messageDot.setVisibility(View.INVISIBLE);
			}
		}
		// Registers last, after messageDot exists, because onEventMainThread touches it; this
		// pairs with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	/**
	 * Updates the sold-order badge and acts only on type 99. A count of "0" hides the badge; any
	 * other string, for example "3", shows the badge with that text. A null number throws.
	 */
	public void onRefresh(CouponUpdateBean dotBean) {
		//更新红点
		if (dotBean.type == 99) {
			if (dotBean.number.equals("0")) {
				sellNumberView.setVisibility(View.GONE);
				return;
			}
			sellNumberView.setVisibility(View.VISIBLE);
			sellNumberView.setText(dotBean.number);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 刷新订单数量和任务红点
		syncClient.loadUnreadCount(1);
		syncClient.loadTaskCount(6);
	}

	// 恢复异常销毁的数据
	private void loadSavedCredentials() {
		// Fills each MainActivity login field only when it is empty in memory and a non-empty
		// value is stored, so values already set by login win over saved ones. For example, an
		// empty app_token with "abc" stored becomes "abc", while a non-empty app_token stays as it
		// is.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (TextUtils.isEmpty(MainActivity.app_token)) {
			String app_token = settings.getString("app_token", null);
			if (!TextUtils.isEmpty(app_token)) {
				MainActivity.app_token = app_token;
			}
		}
		if (TextUtils.isEmpty(MainActivity.security_code)) {
			String security_code = settings.getString("security_code", null);
			if (!TextUtils.isEmpty(security_code)) {
				MainActivity.security_code = security_code;
			}
		}
		if (TextUtils.isEmpty(MainActivity.user_token)) {
			String user_token = settings.getString("user_token", null);
			if (!TextUtils.isEmpty(user_token)) {
				MainActivity.user_token = user_token;
			}
		}
		if (TextUtils.isEmpty(MainActivity.user_security_code)) {
			String user_security_code = settings.getString("user_security_code", null);
			if (!TextUtils.isEmpty(user_security_code)) {
				MainActivity.user_security_code = user_security_code;
			}
		}
		if (TextUtils.isEmpty(MainActivity.member_id)) {
			String member_id = settings.getString("member_id", null);
			if (!TextUtils.isEmpty(member_id)) {
				MainActivity.member_id = member_id;
			}
		}

		if (TextUtils.isEmpty(MainActivity.is_admin)) {
			String admin = settings.getString("is_admin", null);
			if (!TextUtils.isEmpty(admin)) {
				MainActivity.is_admin = admin;
			}
		}
		// Built after the fields above are restored, so it receives the recovered token and member
		// id.
		StoreInfoLoader loader = new StoreInfoLoader(MainActivity.app_token, MainActivity.member_id, this);
		loader.loadStoreInfoFromPrefs();
	}

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int what, String result, String msg) {
		Log.v("zyl", "onExecuteSuccess:" + result);
		// Dispatches on the request code given to syncClient. Every branch parses JSON and catches
		// its own errors, so a malformed or incomplete reply leaves the screen unchanged.
		if (what == 1) {
			try {
				JSONObject obj = new JSONObject(result);
				String value = obj.getString("count_num");
				// count_num is passed on as a string with type 99, the only type onRefresh acts
				// on.
				onRefresh(new CouponUpdateBean(99, value));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == 2) {
			try {
				JSONObject profile = new JSONObject(result);
				// voucher_balance must parse as an integer. A value such as "12.5" throws, the
				// catch ignores the error, and none of the three balances is stored.
				int voucherBalance = Integer.parseInt(profile.getString("voucher_balance"));
				double cashBalance = Double.parseDouble(profile.getString("cash_balance"));
				StoreInfoLoader.cashBalance = cashBalance;
				StoreInfoLoader.voucherBalance = voucherBalance;
				StoreInfoLoader.goldBalance = profile.getString("gold");
				// A chat session that is already logged in and connected ends the branch here.
				// Otherwise a reconnect is attempted, unless this is the first reply after login.
				if (EMClient.getInstance().isLoggedInBefore()) {
					if (EMClient.getInstance().isConnected()) {
						return;
					}
				}
				// The first balance reply after arriving from login skips the reconnect and clears
				// the flag, so later balance replies in this activity do reconnect.
				if (fromLogin) {
					fromLogin = false;
				} else {
					String user_id = prefs.getString("im_user_id", "");
					if (!TextUtils.isEmpty(user_id)) {
						Log.i("mylog", "重连环信");
						login(user_id);
					}
				}
			} catch (Exception e) {
			}
		} else if (4 == what) {
			try {
				JSONObject profile = new JSONObject(result);
				int serverVersionCode = profile.getInt("version_code");
				// The value is not kept, but getString throws if version_name is missing, and that
				// aborts the whole update check.
				profile.getString("version_name");
				final String downloadPath = profile.getString("download_path");
				final String update_content = profile.getString("update_content");
				// 获得当前android的版本号
				PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
				int curVersionCode = pi.versionCode;
				Log.v("zyl", "当前的版本号为：" + curVersionCode);
				Log.v("zyl", "服务器的版本号为：" + serverVersionCode);
				// An update is offered only when the server code is strictly greater, for example
				// installed 12 against server 13; equal codes count as current.
				if (curVersionCode < serverVersionCode) {
					updateAvailable = true;

					// 弹出更新的对话框
					updateDialog = new AlertDialog.Builder(this).setTitle("发现新版本!是否立即更新?").setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.v("zyl", "download_path:" + downloadPath);
							if (!TextUtils.isEmpty(downloadPath)) {
								// When the download manager is available, the package is fetched
								// through downLoadPackage. Otherwise the path is opened as a web
								// link by doShequClick, which also closes this screen.
								if (isDownloadManagerAvailable(FunctionHighActivity.this))
								{
									Log.v("zyl", "下载器可用");
									downLoadPackage(downloadPath);
								} else {
									doShequClick(downloadPath);
								}
							} else {
								ToastUtils.showToast(FunctionHighActivity.this, "下载地址无效!");
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ToastUtils.showToast(FunctionHighActivity.this, "当前版本不再支持,请更新到最新版本!");
							finish();
						}
					}).setMessage("更新内容：\n" + update_content).show();
					updateDialog.setCancelable(false);
					Log.v("zyl", "当前的版本号小于服务器的版本号,需要更新");
				} else {
					Log.v("zyl", "当前的版本已经是最新版本");
				}
			} catch (Exception e) {
			}
		} else if (5 == what) {
			try {
				// The reply is an array of objects keyed by activity, and each known kind copies
				// its fields into AppConstants. An entry missing a field throws and stops
				// processing of all later entries.
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject profile = array.getJSONObject(i);

					String activity = profile.getString("activity");
					// For rebate, amount, promotion and status go to areaName, cityId and
					// unionPayFlag.
					if (activity.equals("rebate")) {
						String amount = profile.getString("amount");
						String promotion = profile.getString("promotion");
						String status = profile.getString("status");
						AppConstants.areaName = amount;
						AppConstants.cityId = promotion;
						AppConstants.unionPayFlag = status;
					}
					// discount has no amount; promotion and status go to shopId and
					// balancePayFlag.
					if (activity.equals("discount")) {
						String promotion = profile.getString("promotion");
						String status = profile.getString("status");
						AppConstants.shopId = promotion;
						AppConstants.balancePayFlag = status;
					}
					// For reward, amount, promotion and status go to storeId, areaId and
					// alipayFlag.
					if (activity.equals("reward")) {
						String amount = profile.getString("amount");
						String promotion = profile.getString("promotion");
						String status = profile.getString("status");
						AppConstants.storeId = amount;
						AppConstants.areaId = promotion;
						AppConstants.alipayFlag = status;
					}
				}
			} catch (Exception e) {
			}
		} else if (6 == what) {
			try {
				JSONObject obj = new JSONObject(result);
				// Any value other than "0" shows the task dot. Replies to the joinLiveRoom request
				// also use code 6; when they lack task_count they throw and are only printed.
				String value = obj.getString("task_count");
				if (value.equals("0")) {
					taskDot.setVisibility(View.INVISIBLE);
				} else {
					taskDot.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int what, String msg) {
		Log.v("zyl", "onExecuteFail:" + msg);
	}

	/**
	 * Looks up every view and attaches its click handler; it must run after setContentView.
	 * Anonymous listeners each handle one destination, while views given this are routed through
	 * onClick below.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(StoreInfoLoader.storesName);
		communityView = (TextView) findViewById(R.id.ll_shequ);
		communityView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each handler first reports a numbered event to the analytics agent, then starts
				// its target screen.
				MobclickAgent.onEvent(FunctionHighActivity.this, "025");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, WebViewLLMActivity.class);
				intent.putExtra("title", "淘淘领");
				intent.putExtra("from", "cjf");
				String phone = PreferenceManager.getDefaultSharedPreferences(FunctionHighActivity.this).getString("login_phone", "");
				// The page URL is the base plus the free path, followed by StoreInfoLoader values,
				// the member id and the saved login phone, all read at tap time.
				intent.putExtra("url", AppConstants.baseUrl + AppConstants.FREE_URL + StoreInfoLoader.areaId + "&mi=" + MainActivity.member_id +
						"&mobile=" + phone + "&stores_name=" + StoreInfoLoader.storesName + "&contact_person=" + StoreInfoLoader.contactPerson +
						"&bind=1");
				startActivity(intent);
			}
		});

		sellOrderView = (TextView) findViewById(R.id.cash);
		sellOrderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "023");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, TheSellOrderActivity.class);
				startActivity(intent);
			}
		});
		wypView = (TextView) findViewById(R.id.fun_wyp);
		wypView.setOnClickListener(this);
		scanView = (TextView) findViewById(R.id.cash_one);
		scanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "018");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, HomeCaptureActivity.class);
				startActivity(intent);
			}
		});
		paymentView = (TextView) findViewById(R.id.cash_two);
		paymentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "014");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, PaymentActivity.class);
				startActivity(intent);
			}
		});
		specialSellView = (TextView) findViewById(R.id.fun_shequ);
		specialSellView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "026");
				Intent intent = new Intent(FunctionHighActivity.this, SpecialSell_newActivity.class);
				startActivity(intent);
			}
		});
		promotionTaskView = (TextView) findViewById(R.id.ll_daiban);
		promotionTaskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "027");
				// 跳转至页面
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, WebViewTGActivity.class);
				intent.putExtra("title", "推广");
				intent.putExtra("url", AppConstants.baseUrl+AppConstants.GENERALIZE_URL+ MainActivity.member_id);
				startActivity(intent);
			}
		});
		setButton = (TextView) findViewById(R.id.set);
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "029");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, SetActivity.class);
				startActivity(intent);
			}
		});
		taskView = (TextView) findViewById(R.id.ll_task);
		taskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, TaskActivity.class);
				startActivity(intent);
			}
		});
		promotionView = (TextView) findViewById(R.id.sales_promotion);
		promotionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "006");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, ScalePromotion_funActivity.class);
				startActivity(intent);
			}
		});
		goodsView = (TextView) findViewById(R.id.type_goods);
		goodsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "003");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, GoodsActivity.class);
				// REORDER_TO_FRONT brings an existing GoodsActivity instance forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		inventoryView = (TextView) findViewById(R.id.inventory);
		inventoryView.setOnClickListener(this);
		exchangeView= (TextView) findViewById(R.id.exchange);
		exchangeView.setOnClickListener(this);
		walletView = (TextView) findViewById(R.id.wallet);
		walletView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "005");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, AccountCheckingActivity.class);
				startActivity(intent);
			}
		});
		aboutView = (TextView) findViewById(R.id.about);
		aboutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "002");
				Intent intent = new Intent();
				intent.setClass(FunctionHighActivity.this, StoresActivity.class);
				startActivity(intent);
			}
		});
		membersView = (TextView) findViewById(R.id.ll_family_card);
		membersView.setOnClickListener(this);
		messageIcon = (ImageView) findViewById(R.id.message);
		messageIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "015");
				// isFastClick keeps a double tap from opening the message screen twice.
				if (!CommonUtils.isFastClick()) {
					if (messageDot.getVisibility() == View.VISIBLE) {
						messageDot.setVisibility(View.INVISIBLE);
						if (prefs != null) {
							// Clearing mainmess keeps the dot hidden the next time onCreate runs.
							prefs.edit().putInt("mainmess", 0).apply();
						}
					}
					Intent intent = new Intent();
					intent.setClass(FunctionHighActivity.this, MessageDispitchActivity.class);
					startActivity(intent);
				}
			}
		});
		orderLayout = (RelativeLayout) findViewById(R.id.order);
		orderLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(FunctionHighActivity.this, "024");
				Intent intent = new Intent(FunctionHighActivity.this, TheBuyOrderActivity.class);
				startActivity(intent);
			}
		});
		meetingView = (TextView) findViewById(R.id.huiyiding);
		meetingView.setOnClickListener(this);
		sellNumberView = (TextView) findViewById(R.id.tv_sell_number);
		// Hides the sold-order badge while it shows the layout's initial "0"; onRefresh takes over
		// once counts arrive.
		if (sellNumberView.getText().toString().trim().equals("0")) {
			sellNumberView.setVisibility(View.GONE);
		}
		// Used by onCreate, the message icon handler and onEventMainThread, all of which run after
		// initViews.
		messageDot = (ImageView) findViewById(R.id.message_dot);
		cashierView = (TextView) findViewById(R.id.cash_three);
		cashierView.setOnClickListener(this);
		taskDot=(ImageView) findViewById(R.id.task_dot);
		taskLayout= (RelativeLayout) findViewById(R.id.rl_task);
		taskLayout.setOnClickListener(this);
	}

	/**
	 * Double press to exit. The first back press shows a toast and opens a two-second window; a
	 * second press inside that window finishes this screen and asks ExitApplication to close the
	 * registered activities.
	 */
	private void handleBackPress() {
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(this, "再按一下退出应用", Toast.LENGTH_SHORT).show();
			// A new Timer is created on each first press; its task runs on the timer's own thread
			// and only resets the static flag.
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					FunctionHighActivity.exitPending = false;
				}
			};
			timer.schedule(task, 2000);
		} else {
			finish();
			ExitApplication.getInstance().exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press counts, so repeats from a held key are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleBackPress();
		}
		// Returns false for every key, back included, so the event is reported as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Handles, by view id, the views that initViews registered with this listener.
		switch (v.getId()) {
			case R.id.ll_family_card:
				MobclickAgent.onEvent(this, "020");
				startActivity(new Intent(this, MembersActivity.class));
				break;
			case R.id.cash_three:
				MobclickAgent.onEvent(this, "001");
				Intent intent = new Intent();
				intent.setClass(this, CashierActivity.class);
				startActivity(intent);
				break;
			case R.id.inventory:
				MobclickAgent.onEvent(this, "009");
				// intent was declared in the cash_three case. Switch cases share one scope, so
				// later cases reuse the variable but must assign it first.
				intent = new Intent();
				intent.setClass(this, WebViewTGActivity.class);
				intent.putExtra("title", "盘点");
				intent.putExtra("url", AppConstants.baseUrl + AppConstants.INVENTORY_URL + MainActivity.member_id);
				startActivity(intent);
				break;
			case R.id.huiyiding:
				MobclickAgent.onEvent(this, "013");
				intent = new Intent();
				intent.setClass(this, WebViewHYDActivity.class);
				intent.putExtra("title", "惠易定");
				// The is_admin value restored by loadSavedCredentials is passed as the isAdmin
				// query parameter.
				intent.putExtra("url", AppConstants.serverHost + "/checklogin?channel=android&isAdmin=" + MainActivity.is_admin);
				startActivity(intent);
				break;
			case R.id.fun_wyp:
				MobclickAgent.onEvent(this, "012");
				// 跳转至页面
				intent = new Intent();
				intent.setClass(this, WebViewBookedActivity.class);
				intent.putExtra("from", "wyp");
				intent.putExtra("url", AppConstants.baseUrl + AppConstants.WHOLESALE_INDEX_URL + StoreInfoLoader.areaId);
				intent.putExtra("title", "我要批");
				startActivity(intent);
				break;
			case R.id.exchange://跳转至更多页面
				MobclickAgent.onEvent(this, "028");
				intent = new Intent();
				intent.setClass(this, WebViewMoreActivity.class);
				intent.putExtra("title", "更多");
				intent.putExtra("url", AppConstants.baseUrl+AppConstants.MORE_URL+ MainActivity.member_id);
			
				startActivity(intent);
			default:
				break;
		}
	}

	/**
	 * Opens the download path as a browsable web link and then closes this screen. If no app can
	 * handle the link, startActivity throws, a toast is shown and the screen still closes, so this
	 * method always ends with finish.
	 */
	public void doShequClick(String downloadPath) {
		try {
			Uri uri = Uri.parse(downloadPath);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setDataAndType(uri, "text/html");
			marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(marketIntent);
			finish();
		} catch (Exception e) {
			Toast.makeText(FunctionHighActivity.this, "请到腾讯应用宝更新最新安装包!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}


	/** 登录环信，失败后退出并重新登录 **/
	public void login(final String user_id) {

		// The user id serves as both user name and password. On success, groups and conversations
		// are loaded; on any error, loginAgain runs once.
		EMClient.getInstance().login(user_id, user_id, new EMCallBack() {
			@Override
			public void onSuccess() {
				Log.v("zyl", "登录环信成功");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();
			}

			@Override
			public void onProgress(int progress, String status) {

				Log.d("mylog", "login: " + progress);
			}

			@Override
			public void onError(int code, String message) {
				Log.v("zyl", user_id + "登录环信失败:" + message);
				loginAgain(user_id);
			}
		});
	}

	/**
	 * 先退出环信，等待一秒后再次登录
	 **/
	public void loginAgain(final String user_id) {
		// The retry login starts only after logout succeeds, and the one-second sleep blocks the
		// callback thread. A failed logout or a failed second login is ignored, so retries stop
		// after this attempt.
		ChatLoginManager.getInstance().logout(false, new EMCallBack() {
			@Override
			public void onSuccess() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				EMClient.getInstance().login(user_id, user_id, new EMCallBack() {
					@Override
					public void onSuccess() {
						Log.i("zyl", "再次登录环信成功");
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
	 * EventBus calls onEventMainThread methods on the main thread, so the view can be changed
	 * directly. Only type 1 is handled, and it shows the message dot without writing mainmess.
	 */
	public void onEventMainThread(HomeDotBean event) {
		if (event.type == 1) {
			try {
				if (messageDot.getVisibility() == View.INVISIBLE) {
					messageDot.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
	}
}
