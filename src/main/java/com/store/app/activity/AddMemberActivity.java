/*
 * Lets the user pick contacts from a list and then, depending on the "type" intent extra, create a
 * new group chat (0), add members to an existing group (1) or remove members from it (2). onCreate
 * reads the mode and fires one loading request; each ApiClient call passes a request code that
 * comes back as the type argument of onExecuteSuccess, which fills the shared members list behind
 * the adapter. Tapping a row toggles its selection flag, and the confirm button in onClick turns
 * the selected entries into the payload for that mode. The result callbacks either open the new
 * group chat or post a refresh event and close the screen.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.model.UserEventBean;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.MemberListAdapter;
import com.store.app.bean.CreateGroupBean;
import com.store.app.bean.MemberInfoBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMemberActivity extends BaseActivity implements OnClickListener, RequestCallback {

    private ApiClient apiClient;
    private ImageView backButton;
    private TextView titleText;
    private ListView memberList;
    private MemberListAdapter adapter;
    private List<MemberInfoBean> members;
    private LinearLayout rightLayout; // 右列
    private TextView rightText; // 右文字
    private AlertDialog dialog; // 弹窗
    EditText memberEdit; // 创建群对话框的输入框

    /**
     * Read once in onCreate; it picks both the loading request there and the branch that onClick
     * runs on confirm.
     */
    private int type = 0; // 0代表创建群，1代表添加群成员，2代表移除群成员
    private String groupId = ""; // 群组id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        apiClient = new ApiClient(this);
        setContentView(R.layout.activity_add_member);
        type = getIntent().getIntExtra("type", 0);
        // May be absent when creating a group; it is only sent to the server in modes 1 and 2.
        groupId = getIntent().getStringExtra("groupid");
        // Must run before any request is sent, because the callbacks add to members, refresh
        // adapter and set titleText, all created here.
        initViews();
        if (type == 0) {
            // Mode 0 loads the current member's contact list under request code 1 and keeps the
            // default title set in initViews.
            apiClient.getContactList(1, MainActivity.member_id);
        } else if (type == 1) { // 添加群成员
            apiClient.getAddableContacts(3, groupId);
            titleText.setText("添加联系人");
        } else if (type == 2) { // 移除群成员
            apiClient.getGroupMembers(4, groupId);
            titleText.setText("移除联系人");
        }
    }

    @Override
    public void onAfinalFail() {

    }

    /**
     * Here type is the request code echoed by ApiClient, not the mode field: 1 and 3 are contact
     * lists, 4 is group members, 2 is group creation, 5 and 6 are add and remove results.
     */
    @Override
    public void onExecuteSuccess(int type, String response, String statusCode) {
        if (type == 1 || type == 3) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // The response carries a doc_url object whose keys are the values found in each
                // item's head_pic_path, so the real picture URL is looked up through this map.
                Map<String,String> docUrlMap = CommonUtils.parseJsonToMap(responseObj.getString("doc_url"));;
                JSONArray jsonArr = responseObj.getJSONArray("list");
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjItem = jsonArr.getJSONObject(i);
                    MemberInfoBean item = new MemberInfoBean();
                    item.setConsumer_id(jsonObjItem.getString("consumer_id"));;
                    item.setNick_name(jsonObjItem.getString("nick_name"));
                    // A key with no entry in the map gives null, which is stored as an empty
                    // string like an empty path.
                    String headPicPath = docUrlMap.get(jsonObjItem.getString("head_pic_path"));
                    if (TextUtils.isEmpty(headPicPath)) {
                        item.setHead_pic_path("");
                    } else {
                        item.setHead_pic_path(headPicPath);
                    }
                    item.setSelect(false);
                    members.add(item);
                }
                Log.v("zyl", "集合大小："+members.size());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        } else if (type == 2) { // 创建群聊
            CreateGroupBean bean = new Gson().fromJson(response, CreateGroupBean.class);
            // This local id is the newly created group and hides the groupId field.
            String groupId = bean.getId();
            if (!TextUtils.isEmpty(groupId)) {
                Intent intent = new Intent(AddMemberActivity.this, ChatActivity.class);
                // The chat screen is opened in group mode with the new group id as its target;
                // this screen then closes so back does not return to the picker.
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupId);
                startActivity(intent);
                this.finish();
            } else {
                ToastUtils.showToast(AddMemberActivity.this, "获取不到群号", 0);
            }

        } else if (type == 4) { // 获取群成员信息
            try {
                JSONArray jsonArr = new JSONArray(response);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObjItem = jsonArr.getJSONObject(i);
                    // Entries typed as stores are left out, so only consumer members can be chosen
                    // for removal.
                    if (!"stores".equals(jsonObjItem.getString("member_type_key"))) {
                        MemberInfoBean item = new MemberInfoBean();
                        item.setConsumer_id(jsonObjItem.getString("member_id"));;
                        item.setNick_name(jsonObjItem.getString("nickname"));
                        // Unlike the contact list, the picture path is used as given, with no
                        // doc_url lookup.
                        String headPicPath = jsonObjItem.getString("head_pic_path");
                        if (TextUtils.isEmpty(headPicPath)) {
                            item.setHead_pic_path("");
                        } else {
                            item.setHead_pic_path(headPicPath);
                        }
                        // The IM user id is kept because the remove request in onClick is built
                        // from it rather than from the member id.
                        item.setIm_user_id(jsonObjItem.getString("im_user_id"));
                        item.setSelect(false);
                        members.add(item);
                    }
                }
                Log.v("zyl", "集合大小："+members.size());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        } else if (type == 5) {
            // The event tells other screens that group membership changed before this screen
            // closes; modes 1 and 2 both end this way.
            EventBus.getDefault().post(new UserEventBean("", 1));
            ToastUtils.showToast(AddMemberActivity.this, "添加联系人成功！", 0);
            finish();
        } else if (type == 6) {
            EventBus.getDefault().post(new UserEventBean("", 1));
            ToastUtils.showToast(AddMemberActivity.this, "移除联系人成功！", 0);
            finish();
        }

    }

    @Override
    public void onExecuteFail(int type, String msg) {
        // Any failed request, whatever its code, only shows the server message and leaves the
        // screen open.
        ToastUtils.showToast(AddMemberActivity.this, msg, 0);
    }

    /**
     * 功能：绑定ID 设置点击事件等信息
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleText = (TextView) findViewById(R.id.tvTitle);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AddMemberActivity.this.finish();
            }
        });
        titleText.setText("选择联系人");
        memberList = (ListView) findViewById(R.id.lv_members);
        rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        // The right-hand title area acts as the confirm button for all three modes and is handled
        // in onClick.
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.public_tv_right);
        rightText.setText("确定");
        // The same list instance is given to the adapter, so later additions and selection changes
        // show up after notifyDataSetChanged.
        members = new ArrayList<MemberInfoBean>();
        adapter = new MemberListAdapter(this, members);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the row's flag, so tapping twice deselects it; the flags are read
                // only when confirm is pressed.
                members.get(position).setSelect(!members.get(position).isSelect());
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 功能:点击事件操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_right:
                // Creating a group first asks for a group name in a dialog; the request is only
                // sent from the dialog's confirm button.
                if (type == 0) { // 创建群聊
                    AlertDialog.Builder dialog_name = new AlertDialog.Builder(AddMemberActivity.this);
                    dialog_name.create();
                    View layout = LayoutInflater.from(this).inflate(R.layout.addmemberdialog, null);
                    TextView balandiacancle = (TextView) layout.findViewById(R.id.balandia_cancle);
                    TextView balandiacheck = (TextView) layout.findViewById(R.id.balandia_check);
                    memberEdit = (EditText) layout.findViewById(R.id.addmember_edit);

                    balandiacancle.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog field is assigned from show() below, before either dialog
                            // button can be tapped.
                            dialog.dismiss();
                        }
                    });
                    balandiacheck.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String groupHostNickName = memberEdit.getText().toString();
                            if (TextUtils.isEmpty(groupHostNickName)) {
                                Toast.makeText(AddMemberActivity.this, "请输入创建群的名称！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Each selected contact becomes a consumer entry with id, nickname
                                // and picture path, the full details the create request needs.
                                JSONArray memberByJson = new JSONArray();
                                for (int i = 0; i < members.size(); i++) {
                                    if (members.get(i).isSelect()) {
                                        try {
                                            JSONObject memberInfo = new JSONObject();
                                            memberInfo.put("member_type_key", "consumer");
                                            memberInfo.put("member_id", "" + members.get(i).getConsumer_id());
                                            memberInfo.put("nickname", "" + members.get(i).getNick_name());
                                            memberInfo.put("head_pic_path", "" + members.get(i).getHead_pic_path());
                                            memberByJson.put(memberInfo);

                                        } catch (JSONException e) {
                                        }

                                    }
                                }

                                // With nothing selected the dialog is closed as well, so the user
                                // must press confirm again after choosing contacts.
                                if (memberByJson.length() == 0) {
                                    ToastUtils.showToast(AddMemberActivity.this, "请选择联系人!");
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    String membersInfo = memberByJson.toString();
                                    Log.v("zyl", "membersInfo:" + membersInfo);
                                    // The current IM user becomes the group owner; without an IM
                                    // id the user is asked to log in again instead.
                                    if (!TextUtils.isEmpty(LocationApplication.im_user_id)) {
                                        // Request code 2 routes the reply to the branch that opens
                                        // the chat; the description names
                                        // StoreInfoLoader.contactPerson as the creator.
                                        apiClient.createGroup(2, groupHostNickName, "此群由" + StoreInfoLoader.contactPerson + "创建",
                                                LocationApplication.im_user_id, membersInfo);
                                    } else {
                                        ToastUtils.showToast(AddMemberActivity.this, "请重新登录,自动激活此权限", 0);
                                    }
                                }
                            }

                        }
                    });

                    dialog_name.setView(layout);
                    // The dialog buttons dismiss through this field, so it must hold the shown
                    // dialog.
                    dialog = dialog_name.show();
                } else if (type == 1) { // 添加群成员
                    // Adding members sends only the type and member id for each selected contact,
                    // unlike group creation.
                    JSONArray memberByJson = new JSONArray();
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).isSelect()) {
                            try {
                                JSONObject memberInfoOne = new JSONObject();
                                memberInfoOne.put("member_type_key", "consumer");
                                memberInfoOne.put("member_id", members.get(i).getConsumer_id() + "");
                                memberByJson.put(memberInfoOne);
                            } catch (JSONException e) {
                            }
                        }
                    }
                    if (memberByJson.length() == 0) {
                        ToastUtils.showToast(this, "请选择联系人!");
                    } else {
                        String membersInfo = memberByJson.toString();
                        Log.v("zyl", "membersInfo:" + membersInfo);
                        if (!TextUtils.isEmpty(LocationApplication.im_user_id)) {
                            // The IM id is checked even though it is not part of this request;
                            // request code 5 leads to the success branch that closes the screen.
                            apiClient.addGroupMembers(5, groupId, membersInfo);
                        } else {
                            ToastUtils.showToast(this, "请重新登陆,自动激活此权限", 0);
                        }
                    }
                } else if (type == 2) { // 移除群成员
                    // Removal sends a comma-separated list of the selected members' IM user ids.
                    String membersInfo = "";
                    int selfCount = 0;
                    for (int i = 0; i < members.size(); i++) {
                        if (members.get(i).isSelect()) {
                            selfCount ++;
                            membersInfo += members.get(i).getIm_user_id() + ",";
                        }
                    }
                    // The count guards the substring below, which would fail on an empty string.
                    if (selfCount == 0) {
                        ToastUtils.showToast(this, "请选择联系人!");
                    } else {
                        // Drops the trailing comma: selected ids a and b build "a,b," and send
                        // "a,b".
                        membersInfo = membersInfo.substring(0, membersInfo.length() - 1);
                        Log.v("zyl", "membersInfo:" + membersInfo);
                        if (!TextUtils.isEmpty(LocationApplication.im_user_id)) {
                            apiClient.removeGroupMembers(6, groupId, membersInfo);
                        } else {
                            ToastUtils.showToast(this, "请重新登陆,自动激活此权限", 0);
                        }
                    }
                }

                break;
        }
    }

}
