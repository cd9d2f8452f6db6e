/*
 * Shows a paged list of coupon detail records for the member in MainActivity.member_id.
 * Pull-to-refresh resets pageNo to 1 and sends request id 2, and its response replaces the list.
 * Load-more sends request id 1 for pageNo, and its response is appended only when its page_no
 * equals pageNo. Both paths advance pageNo after an accepted response, so it then names the next
 * page to fetch.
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
import com.store.app.adapter.CouponDetailAdapter;
import com.store.app.bean.CouponDeatailBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersCouponDetailActivity extends BaseActivity implements RequestCallback {

	private TextView titleView;
	private ImageView backButton;
	private AutoListView listView;
	private ApiClient apiClient;
	private CouponDetailAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<CouponDeatailBean> coupons;
	/**
	 * 1-based number of the next page to request.
	 */
	private int pageNo;
	private int pageSize;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_members_send_coupon_detail);
		initTitleBar();
		coupons = new ArrayList<CouponDeatailBean>();
		pageNo = 1;
		pageSize = 15;
		apiClient = new ApiClient(this);
		listView = (AutoListView)findViewById(R.id.lv_members);
		adapter = new CouponDetailAdapter(coupons, this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 1;
				// With an empty member id no request is sent.
				if(!TextUtils.isEmpty(MainActivity.member_id))
					apiClient.getCouponDetailList(2, pageNo + "", pageSize + "", MainActivity.member_id);
			}
		});
		
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				Log.v("zyl", "onLoad");
				if(!TextUtils.isEmpty(MainActivity.member_id))
					apiClient.getCouponDetailList(1, pageNo + "", pageSize + "", MainActivity.member_id);
			}
		});
		listView.callRefreshListener();
	}

	@Override
	public void onAfinalFail() {
		// The callback does not say which request failed, so both the refresh and the load-more
		// indicators are stopped.
		listView.refreshComplete();
        listView.finishLoad();
	}

	@Override
	public void onExecuteSuccess(int requestId, String b_jsonstr, String msg) {
		if(requestId == 1){
		try {
			JSONObject object = new JSONObject(b_jsonstr);
			Log.v("zyl", "data1:" + object.toString());
			Gson gson = new Gson();
			JSONArray array = object.getJSONArray("list");
			List<CouponDeatailBean> couponList = new ArrayList<CouponDeatailBean>();
			for (int i = 0; i < array.length(); i++) {
				CouponDeatailBean couponDeatailBean = gson.fromJson(array.getJSONObject(i).toString(),
						CouponDeatailBean.class);
				couponList.add(couponDeatailBean);
			}
			JSONObject pagJsonObject = object.getJSONObject("page");
			int page_no = pagJsonObject.getInt("page_no");
			listView.finishLoad();
			// Late or repeated load-more replies are dropped: with pageNo 3, a reply for page 2 is
			// ignored, while a reply for page 3 is appended and pageNo becomes 4.
			if(page_no == pageNo){
			listView.setResultSize(couponList.size());
			coupons.addAll(couponList);
			adapter.notifyDataSetChanged();
			pageNo++;
			}
		} catch (Exception e) {
			// A parse failure leaves pageNo unchanged, so the next load asks for the same page
			// again.
			e.printStackTrace();
		}
		}else if(requestId == 2){
			try {
				JSONObject object = new JSONObject(b_jsonstr);
				Log.v("zyl", "data1:" + object.toString());
				Gson gson = new Gson();
				JSONArray array = object.getJSONArray("list");
				List<CouponDeatailBean> couponList = new ArrayList<CouponDeatailBean>();
				for (int i = 0; i < array.length(); i++) {
					CouponDeatailBean couponDeatailBean = gson.fromJson(array.getJSONObject(i).toString(),
							CouponDeatailBean.class);
					couponList.add(couponDeatailBean);
				}
				listView.refreshComplete();
				listView.setResultSize(couponList.size());
				// Refresh replaces the list: cleared first, then filled with page 1.
				coupons.clear();
				coupons.addAll(couponList);
				adapter.notifyDataSetChanged();
				// onRefresh reset pageNo to 1, so this leaves it at 2, the next page for
				// load-more.
				pageNo++;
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
        ToastUtils.showToast(this, msg);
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
