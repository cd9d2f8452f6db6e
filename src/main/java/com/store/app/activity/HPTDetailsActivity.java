/*
 * Shows the detail lines of one parent order, whose id arrives as the parent_order_id extra.
 * onCreate binds the list, then sends a flag 1 request under a progress dialog, and each callback
 * dismisses that dialog. On success the response's list array is parsed with Gson into
 * detailsList, the same list the adapter was built on. An empty-state label shows when that list
 * has no items.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.HPTDetailsAdapter;
import com.store.app.bean.HPTDetailsBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情界面
 */
public class HPTDetailsActivity extends BaseActivity implements RequestCallback {

	private TextView tvTitle;
	private ImageView backButton;
	private ListView listView;
	private HPTDetailsAdapter adapter;
	private List<HPTDetailsBean> detailsList;
	private ApiClient request;
	/**
	 * Read in onCreate before loading and passed unchanged to loadOrderDetails.
	 */
	private String parentOrderId;//父订单
	private TextView tvEmptyState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hpt_details);
		parentOrderId=getIntent().getStringExtra("parent_order_id");
		// Views come first because the response handler fills detailsList and uses the adapter
		// created there.
		initViews();
		loadDetails();
	}

	private void loadDetails() {
		request = new ApiClient(this);
		showProgressDialog("", "正在加载详情页面...");
		// Flag 1 is the only value onExecuteSuccess acts on.
		request.loadOrderDetails(1, parentOrderId);
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();
		showToast("请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int flag, String jsonStr, String returnFlag) {
		dismissProgressDialog();
		try {
			if (flag == 1) {
				Log.v("dbg","result:"+jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				Gson gson=new Gson();
				// Clearing first makes each response replace the list rather than add to it.
				detailsList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Log.v("dbg","jsonObject:"+item.toString());
					HPTDetailsBean hptDetailsBean = gson.fromJson(item.toString(),HPTDetailsBean.class);
					Log.v("dbg","hptDetailsBean是否为空:"+(hptDetailsBean==null));
					detailsList.add(hptDetailsBean);
				}
				// For example, an empty list array gives size 0 and shows tv_state; one or more
				// items hide it.
				if(detailsList.size()==0){
					tvEmptyState.setVisibility(View.VISIBLE);
				}else{
					tvEmptyState.setVisibility(View.GONE);
				}
				// The adapter holds this same list object, so notifying it is enough to redraw the
				// rows.
				adapter.notifyDataSetChanged();
				Log.v("dbg", "hpyDetailsBeans:" + detailsList.size());
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onExecuteFail(int errorNo, String failMsg) {
		dismissProgressDialog();
		ToastUtils.showToast(this, failMsg);

	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("详情");
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		listView = (ListView) findViewById(R.id.lv);
		// Created before the adapter, which keeps this reference; assigning a new list later would
		// leave the adapter on the old one.
		detailsList=new ArrayList<HPTDetailsBean>();
		adapter = new HPTDetailsAdapter(detailsList, this);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setAdapter(adapter);
		tvEmptyState= (TextView) findViewById(R.id.tv_state);
	}
}
