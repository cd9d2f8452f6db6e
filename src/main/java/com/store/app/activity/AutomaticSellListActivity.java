/*
 * Lists the vending-machine devices passed in the launching intent's "data" parcelable list. An
 * add button opens AddDeviceActivity and a back button finishes. onCreate must call initViews
 * before initList, because initList sets the adapter on the ListView that initViews looks up.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.DeviceListAdapter;
import com.store.app.bean.SpecialsellDeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动售货机
 */
public class AutomaticSellListActivity extends BaseActivity {

	private TextView titleView;
	private ListView listView;
	private ImageView backButton;
	private TextView rightTextView;
	private ImageView addButton;
	private DeviceListAdapter adapter;
	/**
	 * Backing list given to the adapter; created in initList and filled from the intent.
	 */
	private List<SpecialsellDeviceBean> devices;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_automatic_sell);
		initViews();
		initList();
	}
	
	private void initList() {
		devices = new ArrayList<>();
		// A missing or empty extra leaves devices empty, so the list shows no rows instead of
		// failing.
		List<SpecialsellDeviceBean> temList = getIntent().getParcelableArrayListExtra("data");
		Log.v("applog", "temList:" + (temList != null ? temList.size() : 0));
		if (temList != null && temList.size() != 0) {
			devices.clear();
			devices.addAll(temList);
		}
		// The adapter gets this same devices list, so later changes to it need an adapter refresh
		// to show.
		adapter = new DeviceListAdapter(AutomaticSellListActivity.this, devices,
				new DeviceListAdapter.OnDeviceDetailListener() {

					@Override
					public void onDetailClick(SpecialsellDeviceBean station) {
					}
				});
		listView.setAdapter(adapter);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("自动售货机");
		rightTextView = (TextView) findViewById(R.id.public_tv_right);
		listView = (ListView) findViewById(R.id.listview);
		addButton = (ImageView) findViewById(R.id.iv_add);
		addButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AutomaticSellListActivity.this, AddDeviceActivity.class));
			}
		});
		
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
