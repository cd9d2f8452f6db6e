/*
 * Shows a paged list of open-card detail records for MainActivity.member_id, using the same
 * refresh and load-more scheme as the coupon detail screen. Request id 2 replaces the list, and id
 * 1 appends a page when its page_no matches pageNo. Unlike that screen, onCreate also sends an
 * unconditional request for page 1 with id 1, and a successful refresh sets pageNo straight to 2.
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
import com.store.app.adapter.OpenCardDetailAdapter;
import com.store.app.bean.OpenCardDetailBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersOpenCardDetailActivity extends BaseActivity implements RequestCallback {

	private TextView titleView;
	private ImageView backButton;
	private AutoListView listView;
	private ApiClient apiClient;
	private OpenCardDetailAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<OpenCardDetailBean> openCards;
	private int pageNo;
	private int pageSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_open_card_detail);
		ExitApplication.getInstance().addActivity(this);
		initTitleBar();
		openCards = new ArrayList<OpenCardDetailBean>();
		pageNo = 1;
		pageSize = 15;
		apiClient = new ApiClient(this);
		// This first request goes out even with an empty member_id, and its reply is handled as a
		// load-more page. If a refresh reply lands first and sets pageNo to 2, this reply's
		// page_no 1 no longer matches and is dropped. If this reply lands first, it is appended
		// and then replaced by the refresh.
		apiClient.getOpenCardDetailList(1, pageNo + "", pageSize + "",MainActivity.member_id);
		listView = (AutoListView)findViewById(R.id.lv_members);
		adapter = new OpenCardDetailAdapter(openCards, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Resetting here lets a load-more reply for page 1 still match while the refresh
				// is pending.
				pageNo = 1;
				if(!TextUtils.isEmpty(MainActivity.member_id))
					apiClient.getOpenCardDetailList(2, pageNo + "", pageSize + "",MainActivity.member_id);
			}
		});
		
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				if(!TextUtils.isEmpty(MainActivity.member_id))
					apiClient.getOpenCardDetailList(1, pageNo + "", pageSize + "",MainActivity.member_id);
			}
		});
		listView.callRefreshListener();
	}

	@Override
	public void onAfinalFail() {
		// The callback does not say which request failed, so both indicators are stopped.
		listView.refreshComplete();
        listView.finishLoad();
	}

	@Override
	public void onExecuteSuccess(int requestId, String b_jsonstr, String msg) {
		if(requestId==1){
		try {
			JSONObject object = new JSONObject(b_jsonstr);
			Gson gson = new Gson();
			JSONArray array = object.getJSONArray("list");
			List<OpenCardDetailBean> openCardsList = new ArrayList<OpenCardDetailBean>();
			for (int i = 0; i < array.length(); i++) {
				OpenCardDetailBean coupon = gson.fromJson(array.getJSONObject(i).toString(),
						OpenCardDetailBean.class);
				openCardsList.add(coupon);
			}
			JSONObject pagJsonObject = object.getJSONObject("page");
			int page_no = pagJsonObject.getInt("page_no");
			listView.finishLoad();
			// Only the page that was asked for is accepted: with pageNo 2, a reply for page 2 is
			// appended and pageNo becomes 3, while a reply for page 1 is ignored.
			if(page_no == pageNo){
			listView.setResultSize(openCardsList.size());
			openCards.addAll(openCardsList);
			adapter.notifyDataSetChanged();
			pageNo++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}else if(requestId == 2){
			try {
				JSONObject object = new JSONObject(b_jsonstr);
				Gson gson = new Gson();
				JSONArray array = object.getJSONArray("list");
				List<OpenCardDetailBean> openCardsList = new ArrayList<OpenCardDetailBean>();
				for (int i = 0; i < array.length(); i++) {
					OpenCardDetailBean coupon = gson.fromJson(array.getJSONObject(i).toString(),
							OpenCardDetailBean.class);
					openCardsList.add(coupon);
				}
				listView.refreshComplete();
				listView.setResultSize(openCardsList.size());
				openCards.clear();
				openCards.addAll(openCardsList);
				adapter.notifyDataSetChanged();
				// Page 1 has just replaced the list, so the next load asks for page 2 whatever
				// pageNo held before.
				pageNo = 2;
			} catch (Exception e) {
				// Only the refresh indicator is stopped, since this branch answers a refresh.
				listView.refreshComplete();
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onExecuteFail(int errno, String msg) {
		listView.refreshComplete();
        listView.finishLoad();
        ToastUtils.showToast(this,msg);
	}

	private void initTitleBar() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("详情");
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
