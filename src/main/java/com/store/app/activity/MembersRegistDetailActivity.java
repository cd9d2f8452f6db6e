/*
 * Shows a paged list of registration details for the current member as a store, fetched through
 * ApiClient, which calls back into this activity. Pull-to-refresh resets to page 1 and sends
 * request type 2; reaching the end of the list sends type 1 for the page held in pageNo.
 * onExecuteSuccess tells the two apart by that type: a refresh replaces the rows and a load
 * appends them. Both failure callbacks stop both list indicators.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.RegistDetailAdapter;
import com.store.app.bean.RegistDetailBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersRegistDetailActivity extends BaseActivity implements
		RequestCallback {
	private ImageView backButton;
	private TextView titleView;
	private AutoListView listView;
	private List<RegistDetailBean> items;
	private RegistDetailAdapter adapter;
	private ApiClient dataManager;
	/**
	 * Holds the next page to request; it is 2 after a successful refresh, and each accepted load
	 * adds one.
	 */
	private int pageNo;
	private int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_members_regisit_detail);
		initViews();
		items = new ArrayList<RegistDetailBean>();
		pageNo = 1;
		pageSize = 15;
		dataManager = new ApiClient(this);
		listView = (AutoListView) findViewById(R.id.lv_members);
		adapter = new RegistDetailAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				// No request is sent while MainActivity has no member id.
				if (!TextUtils.isEmpty(MainActivity.member_id)) {
					dataManager.getRegistDetails(2, pageNo + "", pageSize + "",
							"stores", MainActivity.member_id);
				}
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoad() {
				Log.v("zyl", "onLoad");
				if (!TextUtils.isEmpty(MainActivity.member_id)) {
					dataManager.getRegistDetails(1, pageNo + "", pageSize + "",
							"stores", MainActivity.member_id);
				}
			}
		});
		// Triggers the first refresh so the list fills when the screen opens.
		listView.callRefreshListener();
	}

	@Override
	public void onAfinalFail() {
		listView.refreshComplete();
		listView.finishLoad();
	}

	@Override
	public void onExecuteSuccess(int type, String result, String params) {
		if (type == 1) {// 加载更多
			try {
				JSONObject json = new JSONObject(result);
				Log.v("zyl", "data1:" + json.toString());
				Gson gson = new Gson();
				JSONArray array = json.getJSONArray("list");
				List<RegistDetailBean> tempList = new ArrayList<RegistDetailBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					RegistDetailBean vaBean = gson.fromJson(
							jsonObject.toString(), RegistDetailBean.class);
					tempList.add(vaBean);
				}
				// A load reply is kept only if its page_no equals pageNo; for example, with pageNo
				// at 3, a second reply for page 2 is dropped, so rows are not appended twice.
				int page = json.getJSONObject("page").getInt("page_no");
				listView.finishLoad();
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
				Log.v("zyl", "data1:" + json.toString());
				Gson gson = new Gson();
				JSONArray array = json.getJSONArray("list");
				List<RegistDetailBean> tempList = new ArrayList<RegistDetailBean>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					RegistDetailBean vaBean = gson.fromJson(
							jsonObject.toString(), RegistDetailBean.class);
					tempList.add(vaBean);
				}
				// A refresh accepts whatever page number comes back. The old rows are cleared only
				// after the whole array has parsed, so a parse error leaves the current rows in
				// place.
				listView.refreshComplete();
				listView.setResultSize(tempList.size());
				items.clear();
				items.addAll(tempList);
				adapter.notifyDataSetChanged();
				// After a refresh pageNo goes from 1 to 2, so the next load asks for page 2.
				pageNo++;
			} catch (Exception e) {
				listView.refreshComplete();
				e.printStackTrace();
			}
		}
	}

	/**
	 * requestCode is not checked, so both the refresh and load indicators are stopped and the
	 * error text is shown.
	 */
	@Override
	public void onExecuteFail(int requestCode, String errorMessage) {
		listView.refreshComplete();
		listView.finishLoad();
		ToastUtils.showToast(this, errorMessage);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("详情");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MembersRegistDetailActivity.this.finish();
			}
		});
	}
}
