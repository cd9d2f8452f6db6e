/*
 * Shows the current IM user's groups in a list. Tapping a group opens its chat, and a long press
 * offers to dissolve it. initData makes one list that the adapter shares, then asks for the groups
 * only when LocationApplication.im_user_id is set. Both requests report back to onExecuteSuccess,
 * which tells them apart by request code. The long-press handler saves the row index in
 * selectedPosition, and the dissolve success branch later removes that row, so the list must not
 * change between the confirm and the response.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.R;
import com.store.app.adapter.GroupAdapter;
import com.store.app.bean.GroupBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyGroupActivity extends BaseActivity implements RequestCallback {
	
	private static final String TAG="MyGroupActivity";
	private ImageView backButton;// 返回按钮
	private TextView titleView;
	/**
	 * Request codes passed to ApiClient and matched again in onExecuteSuccess to tell the load and
	 * dissolve responses apart.
	 */
	private static final int LOAD_GROUPS=1;
	private static final int DELETE_GROUP=2;
	private ListView groupListView;
	private GroupAdapter groupAdapter;
	private List<GroupBean> groupList;
	private ApiClient groupPresenter;
	/**
	 * Static, so it is shared by every instance of this activity; written on long press and read
	 * when a dissolve request succeeds.
	 */
	private static int selectedPosition;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_group);
		initViews();
		initData();
	}

	private void initData() {
		// The adapter keeps this same list instance, so later add/remove calls followed by
		// notifyDataSetChanged refresh the rows without a new adapter.
		groupList=new ArrayList<GroupBean>();
		groupAdapter=new GroupAdapter(this, groupList);
		groupListView.setAdapter(groupAdapter);
		groupPresenter=new ApiClient(this);
		// With no IM user id, no request is sent and no progress dialog appears, so the list stays
		// empty.
		if(!TextUtils.isEmpty(LocationApplication.im_user_id)){
			groupPresenter.getMyGroups(LOAD_GROUPS, LocationApplication.im_user_id);
			showProgressDialog("", "正在加载我的群组...");
		}
	}
	
	private void initViews() {
		backButton=(ImageView)findViewById(R.id.public_ll_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView=(TextView)findViewById(R.id.tvTitle);
		groupListView=(ListView)findViewById(R.id.group_listview);
		titleView.setText("我的群组");
		
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String group_id=groupList.get(position).getId();
				// A row with an empty id counts as dissolved and never opens a chat.
				if(TextUtils.isEmpty(group_id)){
					ToastUtils.showToast(MyGroupActivity.this, "该群已解散！");
				}else{
					Intent groupIntent=new Intent(MyGroupActivity.this, ChatActivity.class);
					// ChatActivity gets chat type 2 and the group id under the "userId" key.
					groupIntent.putExtra("chatType", 2);
					groupIntent.putExtra("userId", group_id);
					startActivity(groupIntent);
				}
			}
		});
		// 长按弹出解散群组的确认框
		groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved here because the dialog's confirm callback has no position argument; the
				// dissolve success branch reads it.
				selectedPosition = position;
				final String groupId=groupList.get(position).getId();
				String groupName = groupList.get(position).getName();
				if(TextUtils.isEmpty(groupId)){
					ToastUtils.showToast(MyGroupActivity.this, "该群已解散");
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder (MyGroupActivity.this);
					// The dialog cannot be dismissed by back or outside touch, so the user must
					// pick a button.
					builder.setCancelable(false);
					builder.setMessage("解散“" + groupName + "”群?");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// If the IM user id is empty, confirming just closes the dialog
							// without sending anything.
							if(!TextUtils.isEmpty(LocationApplication.im_user_id)){
								groupPresenter.dissolveGroup(DELETE_GROUP, groupId,LocationApplication.im_user_id);
							}
						}

					});
					builder.show();
				}
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}

		});
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();
		showToast("请检查本地网络!");
	}

	@Override
	public void onExecuteSuccess(int requestType, String result, String followerCount) {
		dismissProgressDialog();
		switch (requestType) {
		case LOAD_GROUPS:
			try {
				Gson gson=new Gson();
				// The result must be a JSON array; each element is turned back into a string and
				// mapped to GroupBean by Gson. A parse failure is caught and logged, and the
				// adapter is not notified.
				JSONArray jsonArray=new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					GroupBean bean=gson.fromJson(jsonArray.getJSONObject(i).toString(), GroupBean.class);
					// Beans are appended, so every load response adds to whatever the list already
					// holds.
					groupList.add(bean);
				}
				Log.v("zyl", "groupBeanList.size:"+groupList.size());
				groupAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DELETE_GROUP:
			// Removal goes by the saved index, not by group id.
			groupList.remove(selectedPosition);
			groupAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void onExecuteFail(int requestType, String message) {
		dismissProgressDialog();
		ToastUtils.showToast(this, message);
	}
}
