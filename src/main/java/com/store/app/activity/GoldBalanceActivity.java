/*
 * Shows the shop's gold balance and a paged log of gold records, and lets the shop cash out the
 * whole balance. The balance comes from the static StoreInfoLoader.goldBalance: it is shown as 0
 * when empty and otherwise grouped by NumberUtils.formatThousands. The list's load and refresh
 * callbacks call getGoldLogList with types 6 (append) and 7 (replace), and a page reply is applied
 * only when its page_no matches pageNo. Confirming the cash-out dialog sends exchangeGold with
 * type 1, and its success posts EventBusBean(222) and closes the screen.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.GoldLogAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GoldLogBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.NumberUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldBalanceActivity extends BaseActivity implements
		OnClickListener, RequestCallback {
	private ImageView backButton;
	private TextView titleText;
	private TextView goldCountText;//金币总额

	private AutoListView listView;
	private LinearLayout submitLayout;

	private ApiClient requestClient;

	private List<GoldLogBean> goldLogs;//金币明细
	private GoldLogAdapter adapter;
	/**
	 * Next log page to fetch; set to 1 in onCreate and on refresh, and advanced after each applied
	 * page.
	 */
	private int pageNo;
	/**
	 * Cash-out confirmation, kept so both of its buttons can dismiss it.
	 */
	private Dialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_balance);
		ExitApplication.getInstance().addActivity(this);
		pageNo = 1;
		initRequest();
		initViews();
		showGoldBalance();
	}

	private void showGoldBalance() {
		if(TextUtils.isEmpty(StoreInfoLoader.goldBalance)){
			goldCountText.setText("0");
		}else {
			goldCountText.setText(NumberUtils.formatThousands("" + StoreInfoLoader.goldBalance));
		}
	}

	private void initRequest() {
		requestClient = new ApiClient(this);
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();
		showToast("请检查本地网络");
		if (listView != null) {
			listView.finishLoad();
			listView.refreshComplete();
		}
	}

	@Override
	public void onExecuteSuccess(int requestType, String result, String returnCode) {
		dismissProgressDialog();
		if(requestType == 1){
			showToast("兑现成功！");
			Log.v("zyl", "兑现成功");
			EventBus.getDefault().post(new EventBusBean(222));
			finish();
		}else if(requestType == 6){
			try {
				// Each list entry is turned back into JSON text and parsed by Gson into a
				// GoldLogBean; a JSONException silently drops the whole reply.
				JSONObject jsonObject = new JSONObject(result);
				JSONArray records = jsonObject.getJSONArray("list");
				Gson gson = new Gson();
				List<GoldLogBean> newData = new ArrayList<>();
				for (int i = 0; i < records.length(); i++) {
					GoldLogBean item = gson.fromJson(records.getJSONObject(i)
							.toString(), GoldLogBean.class);
					newData.add(item);
				}
				listView.finishLoad();
				int currentPageNo = jsonObject.getJSONObject("page").getInt(
						"page_no");
				// Applied only when page_no equals the expected page: if a refresh has reset
				// pageNo to 1, a late page 3 reply is ignored, while the page 1 reply is applied
				// and sets pageNo to 2.
				if (currentPageNo == pageNo) {
					listView.setResultSize(newData.size());
					goldLogs.addAll(newData);
					adapter.notifyDataSetChanged();
					pageNo += 1;
				}
			} catch (JSONException e) {
			}
		}else if(requestType == 7){
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray records = jsonObject.getJSONArray("list");
				Gson gson = new Gson();
				List<GoldLogBean> newData = new ArrayList<>();
				for (int i = 0; i < records.length(); i++) {
					GoldLogBean item = gson.fromJson(records.getJSONObject(i)
							.toString(), GoldLogBean.class);
					newData.add(item);
				}
				listView.refreshComplete();
				int currentPageNo = jsonObject.getJSONObject("page").getInt(
						"page_no");
				// Refresh reply passes the same page check but replaces the list: with pageNo
				// reset to 1, a page_no 1 reply clears and refills the list and sets pageNo to 2.
				if (currentPageNo == pageNo) {
					listView.setResultSize(newData.size());
					goldLogs.clear();
					goldLogs.addAll(newData);
					adapter.notifyDataSetChanged();
					pageNo += 1;
				}
			} catch (JSONException e) {
			}
		}
	}

	@Override
	public void onExecuteFail(int requestType, String result) {
		dismissProgressDialog();
		showToast(result);
		if (requestType == 6) {
			listView.finishLoad();
		} else if (requestType == 7) {
			listView.refreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			finish();
			break;

		case R.id.submit:
			//兑现
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GoldBalanceActivity.this);
			builder.create();
			View dialogView = LayoutInflater.from(GoldBalanceActivity.this)
					.inflate(R.layout.golddialog, null);
			TextView okButton = (TextView) dialogView
					.findViewById(R.id.tv_ok);
			TextView cancelButton = (TextView) dialogView
					.findViewById(R.id.tv_cancel);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone sent is the saved login_phone from the default SharedPreferences,
					// or StoreInfoLoader.contactTel when that is empty; the whole goldBalance
					// string is exchanged, and the progress dialog stays up until a callback
					// dismisses it.
					confirmDialog.dismiss();
					String loginPhone = PreferenceManager.getDefaultSharedPreferences(GoldBalanceActivity.this)
							.getString("login_phone", "");
					String phone = TextUtils.isEmpty(loginPhone) ? StoreInfoLoader.contactTel : loginPhone;
					showProgressDialog("", "正在兑现，请勿重复操作");
					requestClient.exchangeGold(1,StoreInfoLoader.goldBalance,phone);
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			builder.setView(dialogView);
			// show builds and displays the dialog; its return value is kept so both buttons can
			// dismiss it.
			confirmDialog = builder.show();
			break;

		default:
			break;
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("金币");
		goldCountText = (TextView) findViewById(R.id.tv_gold_number);
		listView = (AutoListView) findViewById(R.id.lv);
		submitLayout = (LinearLayout) findViewById(R.id.submit);
		submitLayout.setOnClickListener(this);
		listView.setDivider(null);
		// goldLogs is shared with the adapter, so replies change it in place and then notify the
		// adapter.
		goldLogs = new ArrayList<>();
		adapter = new GoldLogAdapter(GoldBalanceActivity.this, goldLogs);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				requestClient
						.getGoldLogList(7, pageNo + "");
			}

		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				requestClient
						.getGoldLogList(6,
								pageNo + "");
			}

		});
		// Triggers the first load through onLoad, fetching page 1 as type 6.
		listView.callLoadListener();
	}
}
