/*
 * Shows the store's members in a checkable list and sends the coupon named by the item_id extra to
 * each chosen member. onCreate binds the views and requests the member list as task 1, whose reply
 * fills the shared members list shown by the adapter. Submit joins the chosen consumer ids into a
 * comma-separated string and sends them as task 2, guarded by the pending flag. On success it
 * posts a CouponUpdateBean and returns to CouponNewActivity.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.MemberPayoutAdapter;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.bean.MembersDTBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券发放页面
 */
public class PayoutActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private ListView membersList;
    private TextView submitButton;
    private TextView titleView;
    private ImageView backButton;

    private MemberPayoutAdapter membersAdapter;

    private CheckBox selectAllBox;

    private ApiClient apiClient;
    /**
     * Passed to the adapter and changed in place; every change here is followed by
     * notifyDataSetChanged.
     */
    private List<MembersDTBean> members = new ArrayList<>();
    private String itemId;
    /**
     * Set when a distribution request is sent and cleared on a task 2 failure or a network error,
     * so repeated taps cannot send it twice while one is in flight.
     */
    private boolean pending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payout);

        itemId = getIntent().getStringExtra("item_id");

        bindViews();
        loadMembers();
    }

    /**
     * 加载会员信息
     */
    private void loadMembers() {
        // Created here and reused by submit, so this must run before any submit click reaches
        // apiClient.
        apiClient = new ApiClient(this);
        apiClient.getMemberList(1, MainActivity.member_id);
    }

    private void bindViews() {
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.public_ll_return);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("派发");
        backButton.setOnClickListener(this);
        membersList = (ListView) findViewById(R.id.lv_members);
        selectAllBox = (CheckBox) findViewById(R.id.cb_all);

        membersAdapter = new MemberPayoutAdapter(members, this);
        membersList.setAdapter(membersAdapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box's new checked state to every member.
                if (selectAllBox.isChecked()) {
                    for (int i = 0; i < members.size(); i++) {
                        members.get(i).setIsChoose(true);
                    }
                } else {
                    for (int i = 0; i < members.size(); i++) {
                        members.get(i).setIsChoose(false);
                    }
                }
                membersAdapter.notifyDataSetChanged();
            }
        });

        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("dev", "onItemClick");
                members.get(position).setIsChoose(!members.get(position).isChoose());
                membersAdapter.notifyDataSetChanged();
                // Recomputes the select-all box after each toggle: it is checked only when every
                // member is chosen. For example, with 3 members, choosing the third after the
                // first two checks the box.
                boolean checkAll = true;
                for (int i = 0; i < members.size(); i++) {
                    if (!members.get(i).isChoose()) {
                        checkAll = false;
                    }
                }
                if (checkAll) {
                    selectAllBox.setChecked(true);
                } else {
                    selectAllBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.submit:
                if (pending) {
                    break;
                }
                int count = 0;
                // Each id is followed by a comma, so two chosen members with ids 12 and 15 give
                // "12,15,".
                String ids = "";
                for (int i = 0; i < members.size(); i++) {
                    if (members.get(i).isChoose()) {
                        count++;
                        ids += members.get(i).consumer_id + ",";
                    }
                }
                // Compares the chosen count with the kucun extra, which defaults to 0, before the
                // empty check. A missing extra therefore rejects any selection as too few coupons,
                // while an empty selection falls through to the next check.
                if (count > getIntent().getIntExtra("kucun", 0)) {
                    showToast("优惠券数量不足");
                    break;
                }
                if(TextUtils.isEmpty(ids)){
                    showToast("请选择要派发的会员");
                    break;
                }
                pending = true;
                apiClient.distributeCoupon(2, itemId, ids);
                break;
        }
    }

    @Override
    public void onAfinalFail() {
        pending = false;
        showToast("请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int type, String data, String extarData) {
        switch (type) {
            case 1:
                try {
                    JSONObject json = new JSONObject(data);
                    Log.v("dev", "data1:" + json.toString());
                    Gson gson = new Gson();
                    JSONArray array = json.getJSONArray("list");
                    List<MembersDTBean> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A parse error in any entry jumps to the catch before addAll, so none of
                        // that reply's members are added.
                        list.add(gson.fromJson(array.getJSONObject(i).toString(), MembersDTBean.class));
                    }
                    // Appends to the list rather than replacing it.
                    members.addAll(list);
                    membersAdapter.notifyDataSetChanged();
                    Log.v("dev", "dtBeen size:" + members.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                EventBus.getDefault().post(new CouponUpdateBean(1));
                showToast("派发完成");
                Intent intent = new Intent(PayoutActivity.this, CouponNewActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP returns to a CouponNewActivity already in the task and
                // closes the activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onExecuteFail(int type, String message) {
        // Only a task 2 failure clears pending; the message is shown for every task.
        if (type == 2) {
            pending = false;
        }
        showToast(message);
    }
}
