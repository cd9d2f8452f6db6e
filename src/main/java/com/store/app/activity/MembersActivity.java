/*
 * Members hub screen: a back button and seven entries, each opening one member-related screen
 * through a single click handler keyed by view id.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;

/**
 * 会员
 */
public class MembersActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity already registered this activity, so this call returns at once.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_members);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("会员");
		backButton.setOnClickListener(this);
		// Every entry shares this listener, so a new entry also needs its own case in onClick.
		findViewById(R.id.tv_members_list).setOnClickListener(this);
		findViewById(R.id.tv_members_regedit).setOnClickListener(this);
		findViewById(R.id.tv_active_family).setOnClickListener(this);
		findViewById(R.id.tv_open_card_detail).setOnClickListener(this);
		findViewById(R.id.tv_regist_detail).setOnClickListener(this);
		findViewById(R.id.tv_trade_record).setOnClickListener(this);
		findViewById(R.id.tv_coupon_detail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes only this hub.
		case R.id.public_ll_return:
			finish();
			break;
		// Each case starts its screen with no extras and no result expected, leaving this hub
		// beneath it to return to.
		case R.id.tv_members_list:
			startActivity(new Intent(this, MembersDTActivity.class));
			break;
		case R.id.tv_members_regedit:
			startActivity(new Intent(this, MembersRegeditActivity.class));
			break;
		case R.id.tv_active_family:
			startActivity(new Intent(this, ActiveFamilyActivity.class));
			break;
		case R.id.tv_open_card_detail:
			startActivity(new Intent(this, MembersOpenCardDetailActivity.class));
			break;
		case R.id.tv_regist_detail:
			startActivity(new Intent(this, MembersRegistDetailActivity.class));
			break;
		case R.id.tv_trade_record:
			startActivity(new Intent(this, MembersTradeRecordActivity.class));
			break;
		case R.id.tv_coupon_detail:
			startActivity(new Intent(this, MembersCouponDetailActivity.class));
			break;
		default:
			break;
		}
	}
}
