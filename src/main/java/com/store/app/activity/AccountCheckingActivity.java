/*
 * Shows the store's account screen, first with balances cached in StoreInfoLoader and then with
 * fresher values fetched through ApiClient. Three request codes share one callback: code 1 loads
 * balances, code 2 loads the daily summary for the selected date and code 3 loads that date's
 * record list. Picking a date changes selectedDate and sends codes 2 and 3 again. onResume sends
 * all three, and an EventBus event of type 222 sends code 1 again. An intent flag switches between
 * a cashier view, which hides the balance rows, and the full account view, whose rows open the
 * balance detail screens.
 */
package com.store.app.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.RecordListAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountCheckingActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, RequestCallback {

	private TextView dateView;

	private LinearLayout cacheLayout, cashRecordsLayout,
			certificateRecordsLayout, goldRecordsLayout;
	private TextView walletView, balanceView, goldView, inCaseSumView,
			inSumView, numCountView;
	private ListView recordList;
	private RecordListAdapter recordAdapter;// 账务记录
	private Context context;

	private TextView dateButton;
	private View loadingFooter;
	private int lastVisibleItem;
	private int previousCount;
	/**
	 * Starts as an empty array so the first adapter has data to show before request 3 answers.
	 */
	private JSONArray records = new JSONArray();
	/**
	 * Both hold yyyy-MM-dd strings; selectedDate starts equal to today and is the date that
	 * requests 2 and 3 send.
	 */
	private String today = "";
	private String selectedDate = "";

	/**
	 * Created in initViews, which onCreate calls; onEvent and onResume use it, so they rely on
	 * onCreate having run first.
	 */
	private ApiClient walletLoader;

	private TextView titleView;
	private boolean isCashier = false;
	/**
	 * Set from the request 1 response and passed on to the cash balance screen; it stays empty
	 * until that response arrives.
	 */
	private String cashFroze = "";
	private String creditBalance = "";// 抵用金余额


	private LinearLayout cashRecordLayout;

	private TextView commissionView;
	private LinearLayout commissionLayout;

	/**选择日期的监听器**/
	private DatePickerDialog.OnDateSetListener dateSetListener
			= new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker,
							  int year, int month, int day) {
			// Starts from the current moment and overwrites only year, month and day; the picker's
			// month is zero-based, the same as Calendar.MONTH.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			selectedDate = CommonUtils.formatDate(c);

			// The label reads "今天" only when the picked date's string exactly equals the one built
			// in onCreate, so formatDate and time_sign must produce the same text for the same
			// day.
			if (today.equals(selectedDate)) {
				dateView.setText("今天");
			} else {
				dateView.setText(selectedDate);
			}
			walletLoader.loadDailySummary(2, selectedDate);
			walletLoader.loadRecords(3, selectedDate);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//注册刷新余额广播
		EventBus.getDefault().register(AccountCheckingActivity.this);
		// If the extra is absent the default is false, which gives the full account view.
		isCashier = getIntent().getBooleanExtra("iscashiser", false);

		setContentView(R.layout.wallet);
		context = this;
		cashRecordLayout = (LinearLayout) findViewById(R.id.ll_caish_record);
		// The footer is inflated with no parent and added before setAdapter, an order that older
		// ListView versions require.
		loadingFooter = getLayoutInflater().inflate(R.layout.load, null);
		recordList = (ListView) findViewById(R.id.listrecord);
		recordAdapter = new RecordListAdapter(context, records);
		recordList.addFooterView(loadingFooter);
		recordList.setAdapter(recordAdapter);
		recordList.setOnScrollListener(this);
		cacheLayout = (LinearLayout) findViewById(R.id.cache);

		walletView = (TextView) findViewById(R.id.wallet);
		// Shows the static values cached from an earlier load at once; request 1 overwrites them
		// later.
		walletView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.voucherBalance));

		balanceView = (TextView) findViewById(R.id.balance);
		balanceView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.cashBalance));

		goldView = (TextView) findViewById(R.id.gold);
		goldView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.goldBalance));

		inCaseSumView = (TextView) findViewById(R.id.in_case_sum);
		inSumView = (TextView) findViewById(R.id.in_sum);
		numCountView = (TextView) findViewById(R.id.num_count);

		cashRecordsLayout = (LinearLayout) findViewById(R.id.cash_records);
		certificateRecordsLayout = (LinearLayout) findViewById(R.id.certificate_records);
		goldRecordsLayout = (LinearLayout) findViewById(R.id.gold_records);

		dateView = (TextView) findViewById(R.id.wallet_tv_date);
		dateButton = (TextView) findViewById(R.id.wallet_btn_date);
		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		// Milliseconds are turned into seconds because time_sign multiplies by 1000 again; for
		// example 12345 ms becomes 12 s and then 12000 ms, which drops only the sub-second part.
		today = time_sign(System.currentTimeMillis() / 1000);
		selectedDate = today;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消刷新余额注册
		EventBus.getDefault().unregister(AccountCheckingActivity.this);
	}


	/**
	 * 监听Eventbus消息- 刷新账务中心余额的广播
	 **/
	public void onEvent(EventBusBean esb){
		// Only type 222 refreshes the balance; events of any other type are ignored here.
		if (esb.type == 222){
			Log.v("AccountChecking","onEvent 收到广播去刷新余额");
			walletLoader.loadBalance(1);
		}
	}


	/**
	 * 初始化功能
	 * **/
	private void initViews() {

		walletLoader = new ApiClient(this);
		// onResume also sends request 1, so on first launch the balance is requested twice.
		walletLoader.loadBalance(1);

		titleView = (TextView) findViewById(R.id.tvTitle);

		// 传入收钱页面的标志，置空一些布局，显示收款记录的标题
		if (isCashier) {
			titleView.setText("收银记录");

			cashRecordsLayout.setVisibility(View.GONE);
			certificateRecordsLayout.setVisibility(View.GONE);
			goldRecordsLayout.setVisibility(View.GONE);
			findViewById(R.id.ll_commission).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.top_line)).setVisibility(View.GONE);

			TextView syjlView = (TextView) findViewById(R.id.tv_syjl);
			cashRecordLayout.setVisibility(View.VISIBLE);

		} else {
			((TextView) findViewById(R.id.tv_syjl)).setText("收银记录");
			cashRecordLayout.setVisibility(View.VISIBLE);

			titleView.setText("账户");

			//跳转 现金余额、提现记录页面
			cashRecordsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AccountCheckingActivity.this, MoneyBalanceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// Passes the values from the latest request 1; if no response has arrived yet,
					// formatDecimal receives empty strings.
					intent.putExtra("cash_froze", NumberUtils.formatDecimal(cashFroze));
					intent.putExtra("credit_balance", NumberUtils.formatDecimal(creditBalance));
					startActivity(intent);
				}
			});


			certificateRecordsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AccountCheckingActivity.this, CouponBalanceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});


			goldRecordsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AccountCheckingActivity.this, GoldBalanceActivity.class));
				}
			});

		}

		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});


		commissionView = (TextView) findViewById(R.id.tv_commission);
		commissionLayout = (LinearLayout) findViewById(R.id.ll_commission);
		commissionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(AccountCheckingActivity.this, CommissionBalanceActivity.class));
			}
		});
	}


	/**
	 * 日历
	 **/
	private void showDatePicker() {
		// The dialog always opens on today's date, whatever date was picked before.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(
				this, dateSetListener, year, month, day);
		// Blocking descendant focus stops the soft keyboard from editing the picker's fields, and
		// the max date rules out future days.
		dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		dialog.show();
	}

	@Override
	public void onResume() {
		// Summary and records are requested for the selected date on every resume, including the
		// first one after onCreate.
		walletLoader.loadDailySummary(2, selectedDate);
		walletLoader.loadRecords(3, selectedDate);
		walletLoader.loadBalance(1);
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; the footer view counts as a row too.
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (lastVisibleItem == previousCount
				&& scrollState == SCROLL_STATE_IDLE) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String url) {
		if (requestCode == 1) {
			try {
				JSONObject obj = new JSONObject(result);
				// The voucher must parse as an integer and the cash value as a double; if either
				// parse fails, control jumps to the catch before any field, static or view
				// changes.
				int voucher = Integer.parseInt(obj.getString("voucher_balance"));
				double cash = Double.parseDouble(obj.getString("cash_balance"));
				cashFroze = obj.getString("cash_froze");
				creditBalance = obj.getString("credit_balance");
				// Writing the statics lets any code that reads StoreInfoLoader see the fresh
				// balances.
				StoreInfoLoader.cashBalance = cash;
				StoreInfoLoader.voucherBalance = voucher;
				StoreInfoLoader.goldBalance = obj.getString("gold");

				walletView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.voucherBalance));
				balanceView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.cashBalance));
				goldView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.goldBalance));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {
			try {
				JSONObject o = new JSONObject(result);
				// get() accepts any JSON type and "" + turns it into text; a missing key throws,
				// so views set before the failure keep their new text and later ones keep the old
				// text.
				inCaseSumView.setText("" + o.get("in_case_sum"));
				inSumView.setText("" + o.get("in_sum"));
				numCountView.setText("" + o.get("num_count"));
			} catch (Exception e) {

			}
		} else if (requestCode == 3) {
			try {
				JSONArray jsonarray = new JSONArray(result);
				// Holds the row count from before the adapter is replaced, for comparison with
				// lastVisibleItem in onScrollStateChanged.
				previousCount = recordAdapter.getCount();
				cacheLayout.setVisibility(View.GONE);
				loadingFooter.setVisibility(View.GONE);
				// A new adapter replaces the old one instead of appending rows, so the list shows
				// only the records from this response.
				recordAdapter = new RecordListAdapter(context, jsonarray);
				recordList.setAdapter(recordAdapter);
				CommonUtils.setListViewHeight(recordList);
			} catch (Exception e) {

			}

		}

	}

	@Override
	public void onExecuteFail(int requestCode, String error) {
		Log.v("AccountChecking","onExecuteFail:"+error);
	}

	@Override
	public void onAfinalFail() {

	}

	/**
	 * Takes seconds and formats the date in the device's default time zone.
	 */
	public String time_sign(long times) {
		// 传入单位为秒
		Date date = new Date(1000 * times);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}


}
