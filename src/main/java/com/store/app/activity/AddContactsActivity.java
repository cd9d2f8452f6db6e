/*
 * Lists the user's contacts with checkboxes and either creates a group chat from the selection or
 * adds it to an existing group, depending on the "type" extra. The server list fills allMembers,
 * the full set, and members, the rows the adapter shows; a search narrows members by mobile
 * number, while selection flags live on the shared beans, so allMembers sees them. A first row
 * named "全部" toggles every row. Confirming turns the selection into a JSON array sent as request 2
 * (after a name dialog) or 5; codes 1 and 3 load the list.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.easeui.model.UserEventBean;
import com.store.app.BaseActivity;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.ContactListAdapter;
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

public class AddContactsActivity extends BaseActivity implements View.OnClickListener,RequestCallback{
    private TextView rightText,titleText;
    private ApiClient apiRequest;
    private ImageView backButton;
    private ListView memberListView;
    private ContactListAdapter memberAdapter;
    private List<MemberInfoBean> members;
    private CheckBox selectAllBox;
    private LinearLayout rightLayout;
    //0创建群聊，1为添加联系人
    private int contactType = 0;
    private EditText searchEdit;
    private List<MemberInfoBean> allMembers;
    /**
     * Target group for type 1, read from the "groupid" extra; getStringExtra gives null when the
     * extra is absent.
     */
    private String groupId;

    private AlertDialog addMemberDialog;
    /**
     * Reassigned each time the name dialog is built; the dialog's confirm button reads it.
     */
    EditText memberNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        groupId = getIntent().getStringExtra("groupid");
        // Defaults to 0 (create group) when the extra is absent; any value other than 0 or 1 sends
        // no request in initData and makes the confirm button do nothing.
        contactType = getIntent().getIntExtra("type",0);
        initViews();
        initData();
    }

    public void initData() {
        apiRequest = new ApiClient(this);
        members = new ArrayList<>();
        allMembers = new ArrayList<>();
        memberAdapter = new ContactListAdapter(this, members);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection is toggled on the bean first; if the tapped row is "全部", its new state
                // is copied to every visible row.
                members.get(position).setSelect(!members.get(position).isSelect());
                boolean isSelect = members.get(position).isSelect();
                if (members.get(position).getNick_name().equals("全部")) {
                    if (isSelect) {
                        for (int i = 0; i < members.size(); i++) {
                            members.get(i).setSelect(true);
                        }
                    } else {
                        for (int i = 0; i < members.size(); i++) {
                            members.get(i).setSelect(false);
                        }
                    }
                } else {
                    // With no search text, members holds the same rows as allMembers with "全部" at
                    // index 0, so the loop skips index 0 and checks that row only when every other
                    // row is selected. While a search is active this sync is skipped, since index
                    // 0 is then a filtered member.
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        boolean isAllSelect = true;
                        for (int i = 0; i < members.size(); i++) {
                            if (i != 0 && !members.get(i).isSelect())
                                isAllSelect = false;
                        }
                        if (isAllSelect)
                            members.get(0).setSelect(true);
                        else
                            members.get(0).setSelect(false);
                    }
                }
                memberAdapter.notifyDataSetChanged();
            }
        });
        // Request codes: 1 loads the user's contacts for a new group, and 3 loads the contacts
        // that can be added to groupId; one branch of onExecuteSuccess handles both.
        if(contactType == 0){
            apiRequest.getContactList(1,MainActivity.member_id);
            titleText.setText("创建群聊");
        }else if(contactType == 1){
            apiRequest.getAddableContacts(3,groupId);
            titleText.setText("添加联系人");
        }
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightText = (TextView) findViewById(R.id.public_tv_right);
        rightText.setText("确定");
        rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        rightLayout.setVisibility(View.VISIBLE);
        rightLayout.setOnClickListener(this);
        selectAllBox = (CheckBox) findViewById(R.id.cb_all);
        memberListView = (ListView) findViewById(R.id.lv_members);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEdit = (EditText) findViewById(R.id.et_member_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length test uses the untrimmed text, so spaces alone still run
                // filterMembers, whose trimmed empty keyword then matches every row.
                if (searchEdit.getText().toString().length() > 0) {
                    filterMembers();
                } else {
                    members.clear();
                    members.addAll(allMembers);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds members from allMembers by substring match on mobile; e.g. the keyword "138" keeps
     * rows whose mobile contains "138". The "全部" row has an empty mobile, so it drops out for any
     * non-empty keyword.
     */
    private void filterMembers() {
        members.clear();
        String keyword = searchEdit.getText().toString().trim();
        for (int i = 0; i < allMembers.size(); i++) {
            if (allMembers.get(i).getMobile().contains(keyword)) {
                members.add(allMembers.get(i));
            }
        }
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_right:
                if (contactType == 0) {
                    // Declared final because the dialog's confirm listener uses it; it holds the
                    // selection as it was when the button was pressed.
                    final JSONArray contacts = getCurrentChooseContacts();
                    if (contacts.length() == 0) {
                        ToastUtils.showToast(this, "请选择联系人!");
                        return;
                    }

                    //弹出对话框，创建群聊
                    AlertDialog.Builder addBuilder = new AlertDialog.Builder(this);
                    addBuilder.create();
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.addmemberdialog, null);
                    TextView cancleBtn = (TextView) dialogView.findViewById(R.id.balandia_cancle);
                    TextView checkBtn = (TextView) dialogView.findViewById(R.id.balandia_check);
                    memberNameEdit = (EditText) dialogView.findViewById(R.id.addmember_edit);
                    cancleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMemberDialog.dismiss();
                        }
                    });
                    checkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String memberName = memberNameEdit.getText().toString();
                            if (TextUtils.isEmpty(memberName)) {
                                Toast.makeText(AddContactsActivity.this, "请输入创建群的名称！", Toast.LENGTH_SHORT).show();
                            } else {
                                addMemberDialog.dismiss();
                                String membersInfo = contacts.toString();
                                Log.v("zyl", "membersInfo:" + membersInfo);
                                // Creation needs the IM user id; without it, no request is sent
                                // and the user is asked to log in again. The group description
                                // embeds StoreInfoLoader.contactPerson.
                                if (!TextUtils.isEmpty(LocationApplication.im_user_id)) {
                                    showProgressDialog("", "正在创建群聊");
                                    apiRequest.createGroup(2, memberName, "此群由" + StoreInfoLoader.contactPerson + "创建", LocationApplication.im_user_id, membersInfo);
                                } else {
                                    ToastUtils.showToast(AddContactsActivity.this, "请重新登录,自动激活此权限", Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    });
                    addBuilder.setView(dialogView);
                    // show() returns the dialog, which is kept in addMemberDialog so both buttons
                    // can dismiss it.
                    addMemberDialog = addBuilder.show();
                } else if (contactType == 1) {
                    JSONArray contacts1 = getCurrentChooseContacts();
                    if (contacts1.length() == 0) {
                        ToastUtils.showToast(this, "请选择联系人!");
                        return;
                    }
                    String memIds = contacts1.toString();
                    // Request 5 adds the selection to groupId; unlike group creation, no progress
                    // dialog is shown.
                    if (!TextUtils.isEmpty(LocationApplication.im_user_id)) {
                        apiRequest.addGroupMembers(5, groupId, memIds);
                    } else {
                        ToastUtils.showToast(this, "请重新登陆,自动激活此权限", Toast.LENGTH_SHORT);
                    }

                }
                break;
        }
    }

    public JSONArray getCurrentChooseContacts() {
        JSONArray array = new JSONArray();
        // Walks the full list, so during a search, selected members hidden by the filter are
        // still sent.
        for (int i = 0; i < allMembers.size(); i++) {
            // The "全部" row is skipped by its nickname. Each selected member becomes an object with
            // member_type_key "consumer" and string fields, e.g. id 42 gives "member_id":"42";
            // concatenating with "" turns a null field into the text "null".
            if (allMembers.get(i).isSelect() && !allMembers.get(i).getNick_name().equals("全部")) {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("member_type_key", "consumer");
                    jobj.put("member_id", "" + allMembers.get(i).getConsumer_id());
                    jobj.put("nickname", "" + allMembers.get(i).getNick_name());
                    jobj.put("head_pic_path", "" + allMembers.get(i).getHead_pic_path());
                    array.put(jobj);
                } catch (JSONException e) {

                }
            }
        }
        return array;
    }


    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络!");
        dismissProgressDialog();
    }

    @Override
    public void onExecuteSuccess(int what, String result, String msg) {
        // The progress dialog is dismissed for every code, including 1, 3 and 5, which never show
        // one.
        dismissProgressDialog();
        if (what == 1 || what == 3) {
            try {
                members.clear();
                JSONObject jobj = new JSONObject(result);
                Map<String, String> urlMap = CommonUtils.parseJsonToMap(jobj.getString("doc_url"));
                JSONArray array = jobj.getJSONArray("list");
                // Rows are added only when the list has entries, and then the "全部" row always goes
                // first, at index 0, which the click listener relies on.
                if (array.length() != 0) {
                    //添加“全部”选项
                    MemberInfoBean allMember = new MemberInfoBean();
                    allMember.setConsumer_id("");
                    allMember.setNick_name("全部");
                    allMember.setSelect(false);
                    allMember.setMobile("");
                    members.add(allMember);
                    allMembers.add(allMember);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        MemberInfoBean info = new MemberInfoBean();
                        // getString throws if consumer_id or nick_name is missing, which ends the
                        // loop in the catch below; mobile uses optString, which gives "" when the
                        // key is absent, so filterMembers never gets null.
                        info.setConsumer_id(obj.getString("consumer_id"));
                        info.setNick_name(obj.getString("nick_name"));
                        // urlMap is looked up by the row's head_pic_path value; a value with no
                        // entry leaves the avatar path as an empty string.
                        String headUrl = urlMap.get(obj.getString("head_pic_path"));
                        info.setMobile(obj.optString("mobile"));
                        if (TextUtils.isEmpty(headUrl)) {
                            info.setHead_pic_path("");
                        } else {
                            info.setHead_pic_path(headUrl);
                        }
                        info.setSelect(false);
                        members.add(info);
                        allMembers.add(info);
                    }
                    Log.v("zyl", "集合大小：" + members.size());
                    memberAdapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (what == 2) {
            //创建群聊
            CreateGroupBean bean = new Gson().fromJson(result, CreateGroupBean.class);
            String groupid = bean.getId();
            if (!TextUtils.isEmpty(groupid)) {
                Intent intent = new Intent(AddContactsActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupid);
                startActivity(intent);
                finish();
            } else {
                ToastUtils.showToast(this, "获取不到群号", Toast.LENGTH_SHORT);
            }
        } else if (what == 5) {
            // Request 5: posts a UserEventBean built from "" and 1 on the EventBus, then closes
            // this screen.
            EventBus.getDefault().post(new UserEventBean("", 1));
            ToastUtils.showToast(this, "添加联系人成功！", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void onExecuteFail(int what, String result) {
        dismissProgressDialog();
        showToast(result);
    }
}
