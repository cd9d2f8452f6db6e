/*
 * Shows the current member's trade records as a paged list loaded through ApiClient, with this
 * activity as the request callback. Pull-to-refresh sets pageNo to 1 and requests type 2, which
 * replaces the rows; reaching the end requests type 1 for pageNo, which appends them. Both kinds
 * of success advance pageNo by one, and a load is accepted only when the reply's page_no matches.
 * Failures stop both indicators.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.TradeRecordAdapter;
import com.store.app.bean.MemberTradRecordBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersTradeRecordActivity extends BaseActivity implements
		RequestCallback {
	private ImageView backButton;
	private TextView titleView;
	private AutoListView listView;
	private TradeRecordAdapter adapter;
	private ApiClient dataManager;
	/**
	 * Holds the next page to fetch, 15 rows per page; onRefresh resets it to 1.
	 */
	private int pageNo = 1;
	private int pageSize = 15;
	private List<MemberTradRecordBean> items = new ArrayList<MemberTradRecordBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_members_trade_record);
		initViews();
		listView = (AutoListView) findViewById(R.id.lv_members);
		adapter = new TradeRecordAdapter(items, this);
		listView.setAdapter(adapter);
		dataManager = new ApiClient(this);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				// Requests are skipped while MainActivity has no member id.
				if (!TextUtils.isEmpty(MainActivity.member_id)) {
					dataManager.getTradeRecords(2, pageNo + "", pageSize + "",
							MainActivity.member_id);
				}
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				if (!TextUtils.isEmpty(MainActivity.member_id)) {
					dataManager.getTradeRecords(1, pageNo + "", pageSize + "",
							MainActivity.member_id);
				}
			}
		});
		// Fires the first refresh as soon as the listeners are set.
		listView.callRefreshListener();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("详情");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MembersTradeRecordActivity.this.finish();
			}
		});
	}

	@Override
	public void onAfinalFail() {
		listView.refreshComplete();
		listView.finishLoad();
	}

	@Override
	public void onExecuteSuccess(int type, String result, String params) {
		if (type == 1) {// 上拉加载更多
			try {
				JSONObject json = new JSONObject(result);
				Gson gson = new Gson();
				JSONArray array = json.getJSONArray("list");
				List<MemberTradRecordBean> tempList = new ArrayList<MemberTradRecordBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					MemberTradRecordBean vaBean = gson.fromJson(
							jsonObject.toString(), MemberTradRecordBean.class);
					tempList.add(vaBean);
				}
				int page = json.getJSONObject("page").getInt("page_no");
				listView.finishLoad();
				// A page_no that differs from pageNo, such as a repeated reply for a page already
				// appended, is dropped so its rows are not added twice.
				if (page == pageNo) {
					listView.setResultSize(tempList.size());
					items.addAll(tempList);
					adapter.notifyDataSetChanged();
					pageNo++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (type == 2) {
			try {
				JSONObject json = new JSONObject(result);
				Gson gson = new Gson();
				JSONArray array = json.getJSONArray("list");
				// Rows are parsed into a temporary list and replace the current rows only once
				// the whole array has parsed; the adapter is then notified.
				List<MemberTradRecordBean> tempList = new ArrayList<MemberTradRecordBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					MemberTradRecordBean vaBean = gson.fromJson(
							jsonObject.toString(), MemberTradRecordBean.class);
					tempList.add(vaBean);
				}
				items.clear();
				items.addAll(tempList);
				listView.refreshComplete();
				// items now holds only this page, so its size equals the page's row count; for
				// example, 15 rows with pageSize 15.
				listView.setResultSize(items.size());
				adapter.notifyDataSetChanged();
				// Moves pageNo from 1 to 2, so the next load continues after the refreshed page.
				pageNo++;
			} catch (Exception e) {
				listView.refreshComplete();
				e.printStackTrace();
			}
		}
	}

	/**
	 * requestCode is not checked, so both indicators are stopped whichever request failed.
	 */
	@Override
	public void onExecuteFail(int requestCode, String errorMessage) {
		listView.refreshComplete();
		listView.finishLoad();
		ToastUtils.showToast(this, errorMessage);
	}
}
