/*
 * Hosts a one-to-one or group chat screen. It reads the peer or group id, an optional group name
 * and description, and chatType from the launching intent, then attaches an EaseChatFragment that
 * gets the same extras. Requests go through ApiClient with an integer code, and onExecuteSuccess
 * branches on that code to parse the reply, cache names and avatars through recordBean and
 * dbHelper, and schedule a delayed chatFragment.refresh(). EventBus events, registered in
 * onCreate, can trigger more requests or open LeidaActivity. The users list is shared by reference
 * with UserListAdapter, so refilling it and calling notifyDataSetChanged updates the member popup.
 */
package com.store.app.imlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.HyUserDao;
import com.hyphenate.easeui.model.LeidaEventBean;
import com.hyphenate.easeui.model.UserEventBean;
import com.hyphenate.easeui.model.recordBean_hy;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.store.app.LocationApplication;
import com.store.app.R;
import com.store.app.activity.AddContactsActivity;
import com.store.app.activity.AddMemberActivity;
import com.store.app.activity.LeidaActivity;
import com.store.app.bean.GroupDetailBean;
import com.store.app.bean.HXUserBean;
import com.store.app.bean.StoresDetailsBean;
import com.store.app.hyphenate.EaseChatFragment;
import com.store.app.hyphenate.permissions.PermissionHelper;
import com.store.app.imlife.adapter.UserListAdapter;
import com.store.app.imlife.bean.HxCmdBean;
import com.store.app.imlife.bean.UserUrlBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends EaseBaseActivity implements View.OnClickListener,RequestCallback {
	/**
	 * Points at the running instance from onCreate until onDestroy, where it is reset to null.
	 */
	public static ChatActivity activityInstance;
	private EaseChatFragment chatFragment;
	private String chatUserId;
	private TextView titleView ;
	private LinearLayout returnLayout;
	private TextView groupInfoView;
	private TextView groupMenuView;
	private PopupWindow groupInfoPopup;//群提示 popup
	private PopupWindow personMenuPopup;//成员列表 popup
	private LinearLayout parentLayout;
	private UserListAdapter userListAdapter;
	/**
	 * This is the same list object that UserListAdapter holds. Response code 1 clears and refills
	 * it in place, so the adapter sees the change without setUsers.
	 */
	private List<UserUrlBean> users = new ArrayList<UserUrlBean>();
	private GridView gridView;
	private ApiClient apiClient;
	private GroupDetailBean groupDetail;


	/**
	 * Created together once in onCreate. Every cache read and saveMember call passes dbHelper
	 * through recordBean.
	 */
	private DBHelper_hy dbHelper = null;
	private recordBean_hy recordBean = null;
	/**
	 * Filled only for single chats, from the im_user_id preference. Response code 5 saves the
	 * store picture under this id, and that request is only made when this is non-empty.
	 */
	private String currentUserId = "";
	/**
	 * Taken from the intent. For a group opened without it, the name comes from the group-detail
	 * reply (code 2).
	 */
	private String groupName;
	private String groupDesc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);
		initViews();
		initApiClient();
		activityInstance = this;
		if (dbHelper==null) {
			dbHelper = new DBHelper_hy(this);
			recordBean = new recordBean_hy();
		}
		// 聊天人或群Id
		if (getIntent() != null) {
			// For chatType 1 this is the peer's id and for chatType 2 the group's id. It is also
			// passed as the groupid extra to the member screens.
			chatUserId = getIntent().getExtras().getString("userId");
			groupName = getIntent().getExtras().getString("groupName");
			groupDesc = getIntent().getExtras().getString("groupDesc");
			// A name passed in sets the title and builds, but does not show, the info popup. When
			// the chat is opened from the member grid, this is the member's nickname. The
			// tv_group_info click shows the popup later.
			if (!TextUtils.isEmpty(groupName)) {
				titleView.setText(groupName);
				showGroupInfoPopup(groupName, groupDesc, "url");//显示群名称

			}
			// chatType defaults to 1. An intent without it, like the one built in showPersonMenu,
			// therefore opens a single chat.
			int chatType = getIntent().getExtras().getInt("chatType", 1);
			if (chatType == 2) {//是群组
				groupInfoView.setVisibility(View.VISIBLE);
				groupMenuView.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(groupName)) {
					// Group detail is fetched only when no name came with the intent. Code 2 in
					// onExecuteSuccess then fills in the title and the popup.
					apiClient.getGroupDetail(2, chatUserId);
				}

            } else if(chatType == 1) {
                // 加载用户信息
                apiClient.getUserInfo(3, chatUserId);
				groupInfoView.setVisibility(View.GONE);
				groupMenuView.setVisibility(View.GONE);


				currentUserId = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("im_user_id", "");//是不是登录者自己的头像
				if (!TextUtils.isEmpty(currentUserId)) {

					// Looks up the cached record of the signed-in user to see whether the user's
					// own avatar is already known.
					HyUserDao hy = recordBean.findMember_other(dbHelper, currentUserId);
					if (hy != null){
						// Store detail (code 5) is requested only when the cached record has no
						// face image and getFaceimgid() is not the string "null". Code 5 saves
						// "null" when the store has no main picture.
						if (TextUtils.isEmpty(hy.getFaceimg()) && !"null".equals(hy.getFaceimgid())) {
							apiClient.getStoreDetail(5);
						}
					}
				}


			}
		}
		// 加载群成员
		if (getIntent().getExtras().getInt("chatType", 1) == 2) {
			loadGroupMembers();
		}

		chatFragment = new EaseChatFragment();
		// 传入参数
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

		// Paired with unregister in onDestroy. EventBus picks among the onEvent overloads below by
		// the event's type.
		EventBus.getDefault().register(this);//注册事件
	}

	private void initApiClient() {
		apiClient  = new ApiClient(this);
	}

	private void loadGroupMembers() {
		// Request code 1. The reply replaces users and redraws the member grid.
		apiClient.getGroupMembers(1, chatUserId);
	}

	/**
	 * Builds the group info popup but leaves it hidden, and onClick on tv_group_info shows it
	 * centred. Calling this again replaces the earlier popup object.
	 */
	private void showGroupInfoPopup(String groupName, String groupDescription, String groupPicUrl) {
		View layout = getLayoutInflater().inflate(R.layout.pop_group_info, null);
		View closeLayout = layout.findViewById(R.id.rl_close);
		closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (groupInfoPopup != null) {
					groupInfoPopup.dismiss();
				}
			}
		});

		TextView groupNameView = (TextView) layout.findViewById(R.id.tv_group_title);
		TextView groupDescriptionView = (TextView) layout.findViewById(R.id.tv_content);
		groupNameView.setText(groupName);
		groupDescriptionView.setText(groupDescription);
		// -2 is WRAP_CONTENT for both width and height. Passing true makes the popup focusable.
		groupInfoPopup = new PopupWindow(layout, -2, -2, true);
		groupInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Builds a new popup on each call and reuses the shared userListAdapter. The grid therefore
	 * shows the current users plus the add and remove tiles.
	 */
	protected void showPersonMenu() {

		View layout = getLayoutInflater().inflate(R.layout.pop_person, null);

		gridView = (GridView) layout.findViewById(R.id.gridview);

		gridView.setAdapter(userListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				personMenuPopup.dismiss();
				// Positions map as in UserListAdapter: below users.size() is a member,
				// users.size() is the add tile and users.size()+1 is the remove tile. For example,
				// with 3 members, position 3 opens AddContactsActivity and position 4 opens
				// AddMemberActivity.
				if (position < users.size()) {//单聊
					UserUrlBean bean = users.get(position);
					// Tapping oneself, or a member without an IM id, only closes the popup. Other
					// members open a new single chat titled with their nickname; the intent
					// carries no chatType, so onCreate treats it as type 1.
					if (!TextUtils.isEmpty(bean.getIm_user_id()) && !bean.getIm_user_id().equals(LocationApplication.im_user_id)) {
						Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
						intent.putExtra("userId", bean.getIm_user_id());
						intent.putExtra("groupName", bean.getNickname());
						startActivity(intent);
					}

				}else if (position == users.size()) {//添加用户
					Intent intent = new Intent(ChatActivity.this, AddContactsActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("groupid", chatUserId);
					startActivity(intent);
				}else if (position == (users.size() +1)) {//删除人列表

					Intent intent = new Intent(ChatActivity.this, AddMemberActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("groupid", chatUserId);
					startActivity(intent);

				}
			}
		});
		// Width is WRAP_CONTENT (-2), height is MATCH_PARENT (-1), and the popup is focusable.
		personMenuPopup = new PopupWindow(layout, -2, -1, true);
		personMenuPopup.setAnimationStyle(R.style.AnimationRightFade);

		// A semi-transparent black background sits behind the grid.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#cc000000"));
		personMenuPopup.setBackgroundDrawable(dw);
		View rootview = parentLayout;
		// Anchored to the right edge and shifted down by 100 dp converted to pixels.
		personMenuPopup.showAtLocation(rootview, Gravity.RIGHT, 0, dip2px(this, 100));
		personMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 100 dp at density
	 * 1.5 gives 150.5, cast to 150; at density 2.75, 275.5 becomes 275.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate: clears the static reference and stops EventBus delivery.
		activityInstance = null;
		EventBus.getDefault().unregister(this);//注销事件

	}

	@Override
	protected void onNewIntent(Intent intent) {
		String newChatId = intent.getStringExtra("userId");
		// A new intent for the same id keeps this screen. A different id finishes this one and
		// starts a fresh ChatActivity, whose onCreate rebuilds everything for the new chat.
		if (chatUserId.equals(newChatId)) {
			super.onNewIntent(intent);
		}else {//不同用户发过来的信息
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment handles back first, then the activity finishes whatever the fragment did.
		chatFragment.onBackPressed();
		finish();

	}

	public String getToChatUsername() {
		return chatUserId;
	}

	/**
	 * 权限申请回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results go to the shared PermissionHelper; requestCode is not passed on.
		PermissionHelper.getInstance().handlePermissionsResult(permissions, grantResults);
	}

	private void initViews(){
		titleView = (TextView) findViewById(R.id.tv_title);
		returnLayout = (LinearLayout)findViewById(R.id.ll_return);
		groupInfoView = (TextView)findViewById(R.id.tv_group_info);
		groupMenuView = (TextView)findViewById(R.id.tv_group_menu);

		returnLayout.setOnClickListener(this);
		groupInfoView.setOnClickListener(this);
		groupMenuView.setOnClickListener(this);

		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		// The adapter is bound to the users field by reference here, before any reply can fill the
		// list.
		userListAdapter = new UserListAdapter(users , this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_return:
				finish();
				break;
			case R.id.tv_group_info:
				if (groupInfoPopup!=null) {
					groupInfoPopup.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
				}
				break;
			case R.id.tv_group_menu:
				showPersonMenu();
				break;
			default:
				break;
		}
	}

	public void onEvent(HxCmdBean event) {



    }

    /**
     * type 0 时请求该用户的头像昵称（每个用户只请求一次），type 1 时重新加载群成员
     *
     * @param userEventBean
     */
    public void onEvent(UserEventBean userEventBean) {
		int type = userEventBean.type;
		if (type == 0) {
			// pendingUsers is never cleared in this class, so each username is requested at most
			// once per activity instance.
			if (pendingUsers.get(userEventBean.username) == null) {
				pendingUsers.put(userEventBean.username, userEventBean.username);
				// Request code 4 caches the user's name and avatar, then refreshes the chat.
				apiClient.getUserInfo(4, userEventBean.username);
			}
		} else if (type == 1) {
			loadGroupMembers();//加载成员
		}
	}

	public void onEvent(LeidaEventBean leidaEventBean) {
		// Only type 1 opens LeidaActivity, passing this chat's id as groupid.
		if (1 == leidaEventBean.getType()) {
			Intent intent = new Intent(this, LeidaActivity.class);
			intent.putExtra("groupid", chatUserId);
			startActivity(intent);
		}
	}
	/**
	 * Keys and values are both the username; only the presence of a key matters.
	 */
	HashMap<String ,String> pendingUsers = new HashMap<String ,String>();

	@Override
	public void onAfinalFail() {

	}

	@Override
	public void onExecuteSuccess(int responseCode, String obj, String extra) {
		// Code 1: the group member list, sent as a JSON array.
		if (responseCode == 1) {
			users.clear();
			String id = PreferenceManager.getDefaultSharedPreferences(ChatActivity.this).getString("im_user_id", "");
			// Stays empty when there is no own id or no cached record. Otherwise it holds the
			// cached own face image, which suppresses the save below.
			String faceImg = "";
			try {
				if (!TextUtils.isEmpty(id)) {

					HyUserDao hy = recordBean.findMember_other(dbHelper , id);
					if (hy != null )
						faceImg = hy.getFaceimg();
				}

				Gson gson = new Gson();
				JSONArray jsonArray = new JSONArray(obj);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject =  jsonArray.getJSONObject(i);
					UserUrlBean bean = gson.fromJson(jsonObject.toString(), UserUrlBean.class);
					//缓存自己的头像到数据库
					if (TextUtils.isEmpty(faceImg) && !TextUtils.isEmpty(id) && id.equals(bean.getIm_user_id()) && !TextUtils.isEmpty(bean.getHead_pic_path())) {
						try{
							String db_headurl = bean.getHead_pic_path();
							recordBean.saveMember(dbHelper, "", id, "", "", db_headurl, "0");
							Log.i("mylog", "存入店东头像" + db_headurl);
							// A background thread waits 500 ms and then calls
							// chatFragment.refresh() on the UI thread, so the redraw comes after
							// the save.
							new Thread(){
								@Override
								public void run() {
									try {
										Thread.sleep(500);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												chatFragment.refresh();
											}
										});
									} catch (Exception e) {
									}
								}
							}.start();

						}catch (Exception e){
						}

					}
					// Every parsed member is added, the signed-in user included.
					users.add(bean);
				}

			} catch (JSONException e) {
				// A malformed reply stops parsing. Members added before the error stay, and the
				// adapter is still notified.
				e.printStackTrace();
			}
			userListAdapter.notifyDataSetChanged();
		}else if(responseCode == 2){
			Gson gson = new Gson();
			// Code 2: group detail, from which the title and info popup are rebuilt.
			groupDetail = gson.fromJson(obj, GroupDetailBean.class);
			groupName = groupDetail.getName();
			groupDesc = groupDetail.getDescription();
			titleView.setText(groupName);
			showGroupInfoPopup(groupName, groupDesc, "url");//显示群名称
			if (!TextUtils.isEmpty(groupName)) {//普通群存入数据库
				try {
					// Saved under the group id with type "3". Failures are ignored.
					recordBean.saveMember(dbHelper, "", chatUserId, groupName, "", "", "3");
				}catch (Exception e){

				}

			}
		}else if(responseCode == 3){//聊天对象的im信息
			// Code 3: the peer of a single chat. Its record is cached, and a non-empty nickname
			// becomes the title.
			Gson gson = new Gson();
			HXUserBean  user= gson.fromJson(obj, HXUserBean.class);
			try {
				//存入数据库
				recordBean.saveMember(dbHelper, "", user.getIm_user_id(), user.getNickname(), "", user.getHead_pic_path(), "0");
			}catch (Exception e){

			}
			String name = user.getNickname();
			if (!TextUtils.isEmpty(name)) {
				titleView.setText(name);
			}
			// The same delayed refresh as in code 1, so the chat picks up the saved name and
			// avatar.
			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								chatFragment.refresh();

							}
						});
					} catch (Exception e) {
					}
				}
			}.start();

		}else if (responseCode == 4) {
			//别人的im信息
			Gson gson = new Gson();
			// Code 4: a user requested by a type 0 UserEventBean. It is cached like code 3 but
			// leaves the title alone.
			HXUserBean  user= gson.fromJson(obj, HXUserBean.class);


			try {
				//存入数据库
				recordBean.saveMember(dbHelper, "", user.getIm_user_id(), user.getNickname(), "", user.getHead_pic_path(), "0");
			}catch (Exception e){

			}



			new Thread(){
				@Override
				public void run() {
					try {
						Thread.sleep(500);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								chatFragment.refresh();

							}
						});
					} catch (Exception e) {
					}
				}
			}.start();

		}else if(responseCode ==5){
			try {
				// The code 5 reply holds a "detail" object describing the store and a "doc_url"
				// object that maps picture keys to URLs.
				JSONObject jsonObject = new JSONObject(obj);
				JSONObject stock  = jsonObject.getJSONObject("detail");


				Gson gson = new Gson();
				final StoresDetailsBean storesDetailsBean = gson.fromJson(stock.toString(),StoresDetailsBean.class);



				JSONObject doc_url =  jsonObject.getJSONObject("doc_url");

				// head_pic_path is used as a key into doc_url. If it is "p1" and doc_url maps "p1"
				// to a URL, that URL is saved as the own avatar under currentUserId.
				String mainPicUrl = CommonUtils.parseJsonToMap(doc_url.toString()).get(storesDetailsBean.getHead_pic_path());
				if (TextUtils.isEmpty(mainPicUrl)) {
					try{
						// When no URL is found, the string "null" is stored instead, and no
						// refresh follows.
						recordBean.saveMember(dbHelper, "", currentUserId, "", "null", "", "0");//用户id是im_user_id
						Log.i("mylog", "存入店东头像"+"null");
					}catch (Exception e){
					}

				}else{
					try{
						recordBean.saveMember(dbHelper, "", currentUserId, "", "", mainPicUrl, "0");
						Log.i("mylog", "存入店东头像"+mainPicUrl);
							new Thread(){
							@Override
							public void run() {
								try {
									Thread.sleep(500);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											chatFragment.refresh();
										}
									});
								} catch (Exception e) {
								}
							}
						}.start();

					}catch (Exception e){

					}

				}



			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	}

	@Override
	public void onExecuteFail(int responseCode, String errorMsg) {
		// A failure of any request code is only logged, with no retry.
		Log.i("mylog", errorMsg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
