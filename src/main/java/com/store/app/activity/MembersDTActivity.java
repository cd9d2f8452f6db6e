/*
 * Fetches the member list for MainActivity.member_id once in onCreate with request id 1 and shows
 * it in a plain ListView. A successful response is appended to members, then a new MembersAdapter
 * is built over the whole list and set on the view. The title bar's right button opens
 * AddContactsActivity with a "type" extra of 0.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.MembersAdapter;
import com.store.app.bean.MembersDTBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersDTActivity extends BaseActivity implements RequestCallback {

	private ListView listView;
	private ApiClient apiClient;
	private MembersAdapter adapter;
	/**
	 * Accumulates across responses and nothing clears it, so a second response would append after
	 * the first.
	 */
	private List<MembersDTBean> members = new ArrayList<MembersDTBean>();
	private TextView rightButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_send_coupon_dta);
		initTitleBar();
		apiClient = new ApiClient(this);
		listView = (ListView)findViewById(R.id.lv_members);
		// member_id is sent without an empty check.
		apiClient.getMemberList(1, MainActivity.member_id);
	}
	
	
	private void initTitleBar() {
		((TextView)findViewById(R.id.tvTitle)).setText("会员列表");
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (TextView)findViewById(R.id.public_tv_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MembersDTActivity.this,AddContactsActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int requestId, String b_jsonstr, String msg) {
		if(requestId == 1){
			try {
				JSONObject object = new JSONObject(b_jsonstr);
				Log.v("zyl", "data1:" + object.toString());
				Gson gson = new Gson();
				JSONArray array = object.getJSONArray("list");
				List<MembersDTBean> memberList = new ArrayList<MembersDTBean>();
				for (int i = 0; i < array.length(); i++) {
					MembersDTBean dtBean = gson.fromJson(array.getJSONObject(i).toString(), MembersDTBean.class);
					memberList.add(dtBean);
				}
				members.addAll(memberList);
				Log.v("zyl", "eeeeeeee"+members.size());
				// No adapter exists before the first response, so a fresh one is created and set
				// here rather than notified.
				adapter = new MembersAdapter(members, MembersDTActivity.this);
				listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int errno, String msg) {
		// Only the server message is shown; the list keeps whatever it already had.
		ToastUtils.showToast(MembersDTActivity.this, msg);

	}

}
