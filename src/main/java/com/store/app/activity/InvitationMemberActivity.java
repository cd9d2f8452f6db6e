/*
 * Lets the user look up a member by mobile number and invite the member who is found. The keyboard
 * search action clears the list and sends query code 1, and the reply becomes the single row of
 * the list. Tapping invite on a row opens a confirm dialog. Its confirm button sends invite code 2
 * with the member's consumer id and mobile, MainActivity.member_id and the store name. A
 * successful invite clears the search box, posts an EventBusBean on the default EventBus and shows
 * a toast. Every failure dismisses the progress dialog and shows a toast.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.SearchMemberAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingAgreeBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邀请会员
 */
public class InvitationMemberActivity extends BaseActivity implements RequestCallback{

    private EditText searchEdit;
    private ListView listView;
    private ImageView backButton;
    private TextView titleView;
    private ApiClient presenter;
    /**
     * The adapter shares this list. It is changed in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<GuideShoppingAgreeBean> members;
    private SearchMemberAdapter adapter;
    /**
     * Holds the dialog returned by show() so that the confirm and cancel handlers can dismiss it;
     * each invite tap replaces it.
     */
    private Dialog invitationDialog;
    private TextView placeholderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_member);
        initViews();
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("邀请会员");
        searchEdit = (EditText) findViewById(R.id.et_search);
        listView = (ListView) findViewById(R.id.lv);
        presenter = new ApiClient(this);
        members = new ArrayList<>();
        adapter = new SearchMemberAdapter(members, InvitationMemberActivity.this, new SearchMemberAdapter.OnInviteListener() {
            @Override
            public void onInvite(final GuideShoppingAgreeBean member) {
                AlertDialog.Builder inviteDialog = new AlertDialog.Builder(InvitationMemberActivity.this);
                inviteDialog.create();
                View view = LayoutInflater.from(InvitationMemberActivity.this).inflate(R.layout.if_invitation_dialog, null);
                TextView submit = (TextView) view.findViewById(R.id.submit);
                TextView cancel = (TextView) view.findViewById(R.id.cancel);
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog before sending the invite; no progress dialog is shown
                        // for code 2.
                        invitationDialog.dismiss();
                        presenter.inviteSaleAssistant(2, member.getConsumer_id(), member.getMobile(), MainActivity.member_id,
                                StoreInfoLoader.storesName);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invitationDialog.dismiss();
                    }
                });

                inviteDialog.setView(view);
                // show() both displays the dialog and returns it. The handlers above read this
                // field only on a click, so it is already set by then.
                invitationDialog = inviteDialog.show();
            }
        });
        listView.setAdapter(adapter);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty or whitespace-only input shows a toast and sends nothing. Any other
                    // input is sent untrimmed.
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())){
                        showToast("请输入会员手机号");
                    }else {
                        // The old result is cleared first, so it is not shown during the search.
                        // The list also stays empty if the reply cannot be parsed.
                        members.clear();
                        adapter.notifyDataSetChanged();
                        showProgressDialog("搜索会员","正在搜索...");
                        presenter.queryConsumer(1, searchEdit.getText().toString());
                    }

                }
                // Returning false lets the default editor action handling go on.
                return false;
            }
        });
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        showToast("请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int what, String result, String message) {
        dismissProgressDialog();
        if (what == 1) {
            Log.v("zyl","result:" + result);
            try {
                // The reply is one JSON object with address, consumer_id, mobile and nick_name. A
                // missing key throws, the exception is caught, and the list stays empty from the
                // clear done at search time.
                JSONObject object = new JSONObject(result);
                String address = object.getString("address");
                String consumer_id = object.getString("consumer_id");
                String mobile = object.getString("mobile");
                String nick_name = object.getString("nick_name");
                GuideShoppingAgreeBean member = new GuideShoppingAgreeBean();
                member.setAddress(address);
                member.setConsumer_id(consumer_id);
                member.setMobile(mobile);
                member.setNick_name(nick_name);
                members.clear();
                members.add(member);
                adapter.notifyDataSetChanged();
            }catch (Exception e){

            }
        }else if (what == 2){
            // Clears the search box so the next lookup starts from empty input; the member row
            // stays listed.
            searchEdit.setText("");
            EventBus.getDefault().post(new EventBusBean(226));
            showToast("已成功邀请会员");
        }
    }

    @Override
    public void onExecuteFail(int what, String errorMsg) {
        // Shows the error text from the callback as it was passed in, for both the query and the
        // invite.
        dismissProgressDialog();
        showToast(errorMsg);
    }
}
