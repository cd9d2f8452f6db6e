/*
 * Shows the chat entry screen: three fixed rows (system messages, the official support chat, the
 * user's groups) followed by the user's chat conversations, newest first. onCreate wires the views
 * and fills the list. If the chat client is not logged in or not connected, it logs in again with
 * the user id cached in default shared preferences, and a failed login gets one more try through a
 * logout. The list is rebuilt from loadConversations on resume, on every received message, after a
 * deletion and after a looked-up user is stored. UserEventBean events send a user-info request
 * whose code 2 reply is saved as a local member record.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.HyUserDao;
import com.hyphenate.easeui.model.UserEventBean;
import com.hyphenate.easeui.model.recordBean_hy;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.HXUserBean;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.hyphenate.db.ConversationRecordHelper;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.imlife.activity.LiveCameraActivity;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDispitchActivity extends BaseActivity implements RequestCallback {

    private TextView titleView;
    private LinearLayout createGroupLayout;
    private LinearLayout createLiveLayout;
    private RelativeLayout headerLayout;
    private ImageView backButton;
    protected EaseConversationList conversationList;
    /**
     * Backing list handed to conversationList.init; it is cleared and refilled in place rather
     * than replaced, so the list view keeps working on the same instance.
     */
    protected List<EMConversation> conversations = new ArrayList<EMConversation>();
    private ApiClient request;
    /**
     * Local member database; recordBean writes members into it with saveMember and reads them back
     * with findMember_other.
     */
    private DBHelper_hy dbHelper = null;
    private recordBean_hy recordBean = null;
    /**
     * Default shared preferences, read in onCreate for the cached chat user id under "im_user_id".
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_msg_dispitch);
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor =preferences.edit();
        // Registration lets onEvent(UserEventBean) receive events; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        if (dbHelper == null) {
            dbHelper = new DBHelper_hy(this);
            recordBean = new recordBean_hy();
        }
        request = new ApiClient(this);
        // initViews must run first because it assigns conversationList, which
        // setupConversationList fills and attaches its listeners to.
        initViews();
        setupConversationList();

        //判断环信是否提前登陆
        if (!EMClient.getInstance().isLoggedInBefore() || !EMClient.getInstance()
                .isConnected()) {
            //取出缓存中的环信uid
            String hyuid = preferences.getString("im_user_id", "");
            // A login is attempted only when a cached id exists; with an empty id the client stays
            // as it is, and the create-live and create-group buttons then show their failure
            // toasts.
            if (!TextUtils.isEmpty(hyuid) && !TextUtils.isEmpty(hyuid)) {
                Log.i("mylog", "重连环信");
                login(hyuid);
            }
        }
    }

    /**
     * Logs in with the given id as both user name and password. On success it loads groups and
     * conversations from the local store into memory. On any error it hands over to loginAgain for
     * one more attempt.
     */
    public void login(final String username) {

        EMClient.getInstance().login(username, username, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.v("zyl", "登录环信成功");
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.d("mylog", "login: " + progress);
            }

            @Override
            public void onError(int code, String message) {
                Log.v("zyl", "登录环信失败");
                loginAgain(username);
            }
        });
    }

    /**
     * Second attempt: logs out through ChatLoginManager and only after the logout succeeds waits
     * one second and logs in again with the same credentials. A failed logout or a failed second
     * login ends the sequence, with nothing retried or reported.
     */
    public void loginAgain(final String username) {
        ChatLoginManager.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onProgress(int arg0, String arg1) {}

            @Override
            public void onError(int arg0, String arg1) {}

            @Override
            public void onSuccess() {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                EMClient.getInstance().login(username, username, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        Log.i("zyl", "再次登录环信成功");
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                    }

                    @Override
                    public void onProgress(int progress, String status) {}

                    @Override
                    public void onError(int code, String message) {}
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and with the listener added in
        // setupConversationList, so neither keeps delivering to this destroyed activity.
        EventBus.getDefault().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the screen, so conversations that changed while another
        // screen was open show up. The same clear, addAll and refresh sequence is used wherever
        // the list is rebuilt.
        conversations.clear();
        conversations.addAll(loadConversations());
        conversationList.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Fills the list, installs the click and long-click handlers and registers the message
     * listener. Positions 0 to 2 are the fixed rows, so a tap at position p maps to conversation p
     * - 3; for example, position 5 opens the third conversation.
     */
    private void setupConversationList() {
        conversations.addAll(loadConversations());
        conversationList.init(conversations);
        conversationList.setDivider(null);
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position==0){
                    Intent intent= new Intent(MessageDispitchActivity.this,MessageActivity.class);
                    startActivity(intent);
                }else if (position ==1){
                    Intent intent= new Intent(MessageDispitchActivity.this,ChatActivity.class);
                    // The support agent id serves as the chat's user id. Opening it also stores a
                    // member record with a fixed name and avatar, and any failure of that save is
                    // ignored.
                    intent.putExtra("userId","diandongzhushouserviceagent");
                    intent.putExtra("groupName","官方客服");
                    startActivity(intent);

                    //保存到数据库
                    try {
                        recordBean.saveMember(dbHelper, "", "diandongzhushouserviceagent", "官方客服", "",
                                "https://oss-img.app.example/communityDocs/kefu.jpg", "0");
                    } catch (Exception e) {}
                }else if(position==2){
                    Intent intent= new Intent(MessageDispitchActivity.this,MyGroupActivity.class);
                    startActivity(intent);
                }else {
                    EMConversation conversation = conversationList.getItem(position-3);
                    String username = conversation.conversationId();
                    // Opening a chat with the logged-in user's own id is refused with a toast.
                    if (username.equals(EMClient.getInstance().getCurrentUser())) {
                        Toast.makeText(MessageDispitchActivity.this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // start chat acitivity
                        Intent intent = new Intent(MessageDispitchActivity.this, ChatActivity.class);
                        // Group conversations pass chatType 3 for chat rooms and 2 for other
                        // groups. Single chats pass no chatType and instead look up the local
                        // member table for a nickname to pass as groupName.
                        if (conversation.isGroup()) {
                            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                                intent.putExtra("chatType", 3);
                            } else {
                                intent.putExtra("chatType", 2);
                            }

                        }else{
                            HyUserDao dao = recordBean.findMember_other(dbHelper, username);
                            if (dao != null) {
                                String nickname=  dao.getNickname();
                                if ( !TextUtils.isEmpty(nickname)) {
                                    intent.putExtra("groupName",nickname);
                                }
                            }


                        }
                        intent.putExtra("userId", username);
                        startActivity(intent);
                    }
                }


            }
        });

        conversationList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The fixed rows get no delete menu, yet true is still returned so the long press
                // is consumed.
                if (position == 0||position==1||position==2){
                }else {
                    new AlertDialog.Builder(MessageDispitchActivity.this)
                            .setItems(new String[]{"删除本条记录", "删除本条记录和聊天记录"},
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The item is looked up when a menu option is chosen;
                                            // a null result closes the dialog without deleting
                                            // anything.
                                            EMConversation tobeDeleteCons = conversationList.getItem(position-3);
                                            if (tobeDeleteCons == null) {
                                                dialog.dismiss();
                                                return;
                                            }
                                            // 删除此会话
                                            if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
                                                // For group chats, the group is also dropped from
                                                // the at-me tracking.
                                                EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.conversationId());
                                            }


                                            // Option 1 deletes the conversation together with its
                                            // stored messages (second argument true); option 0
                                            // removes only the conversation and keeps the
                                            // messages. Both also delete the matching
                                            // ConversationRecordHelper record, and any error is
                                            // only printed.
                                            if (which == 1) {
                                                try {
                                                    EMClient.getInstance().chatManager()
                                                            .deleteConversation(tobeDeleteCons.conversationId(),
                                                                    true);

                                                    ConversationRecordHelper helper = new ConversationRecordHelper(
                                                            MessageDispitchActivity.this);
                                                    helper.deleteRecord(tobeDeleteCons.conversationId());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            } else if (which == 0) {
                                                try {
                                                    EMClient.getInstance().chatManager()
                                                            .deleteConversation(tobeDeleteCons.conversationId(),
                                                                    false);

                                                    ConversationRecordHelper helper = new ConversationRecordHelper(
                                                            MessageDispitchActivity.this);
                                                    helper.deleteRecord(tobeDeleteCons.conversationId());

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // 更新listview
                                            conversations.clear();
                                            conversations.addAll(loadConversations());
                                            conversationList.refresh();
                                        }
                                    }).show();
                }
                return true;
            }
        });
        // Added on each onCreate and removed in onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * Only onMessageReceived reacts, by rebuilding the list; read, delivered, changed and command
     * messages leave the list as it is.
     */
    EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            // Posted to the UI thread because Android list views and their adapters may only be
            // changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conversations.clear();
                    conversations.addAll(loadConversations());
                    conversationList.refresh();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    /**
     * init views
     */
    protected void initViews() {
        // Assigned here and used afterwards by setupConversationList, onResume and every list
        // reload.
        conversationList = (EaseConversationList) findViewById(R.id.hymessage_listview);
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("消息");
        createLiveLayout = (LinearLayout) findViewById(R.id.ll_create_onlive);
        createLiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a live broadcast needs both an earlier login and a live connection;
                // otherwise only a toast is shown.
                if (EMClient.getInstance().isLoggedInBefore() && EMClient.getInstance()
                        .isConnected()) {
                    Intent intent = new Intent(MessageDispitchActivity.this, LiveCameraActivity
                            .class);
                    startActivity(intent);
                }else{
                    Toast.makeText(MessageDispitchActivity.this, "创建直播失败，请重新登录！", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        createGroupLayout = (LinearLayout) findViewById(R.id.ll_create_group);
        createGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("zyl","EMClient.getInstance().isLoggedInBefore():"+ EMClient.getInstance().isLoggedInBefore());
                Log.v("zyl","EMClient.getInstance().isConnected():"+EMClient.getInstance().isConnected());
                // Same login-and-connection check as for live; type 0 is passed to
                // AddContactsActivity.
                if (EMClient.getInstance().isLoggedInBefore() && EMClient.getInstance
                        ().isConnected()) {
                    Intent startIntent = new Intent(MessageDispitchActivity.this,
                            AddContactsActivity.class);
                    startIntent.putExtra("type", 0);
                    startActivity(startIntent);
                }else{
                    Toast.makeText(MessageDispitchActivity.this, "创建群组失败,请重新登录！", Toast
                                    .LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int code, final String json, String msg) {
        // Only code 2 is handled, the user lookup sent from onEvent; other codes are ignored.
        switch (code) {
            case 2: {
                Gson gson = new Gson();
                // The member record is built from the reply's im_user_id, nickname and head
                // picture path.
                HXUserBean userBean = gson.fromJson(json, HXUserBean.class);

                try {
                    if (recordBean.saveMember(dbHelper, "", userBean.getIm_user_id(),
                            userBean.getNickname(), "", userBean.getHead_pic_path(), "0")) {

                        // When the save reports success, a background thread pauses 500 ms and
                        // then rebuilds the list on the UI thread, so the rebuild happens after
                        // the new member record exists.
                        new Thread() {
                            public void run() {
                                try {
                                    sleep(500);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            conversations.clear();
                                            conversations.addAll(loadConversations());
                                            conversationList.refresh();

                                        }
                                    });
                                } catch (Exception e) {}
                            }
                        }.start();
                    }
                } catch (Exception e) {}
                break;
            }
        }
    }

    @Override
    public void onExecuteFail(int type, String msg) {
        Log.i("mylog", msg);
    }

    /**
     * Builds the displayed list from every conversation the chat manager holds. Conversations with
     * no messages and those of chat-room type are skipped. Each kept one is paired with its last
     * message time and sorted newest first; for example, last-message times 100, 300 and 200 come
     * out as 300, 200, 100.
     */
    protected List<EMConversation> loadConversations() {
        // get all conversations
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager()
                .getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // The loop over the values is synchronized on the map returned by the chat manager,
        // guarding against concurrent changes while it is walked.
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (conversation.getAllMessages().size() != 0 && conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage()
                            .getMsgTime(),
                            conversation));
                }
            }
        }
        // A sort failure is only printed; the list is then returned in whatever order sortList
        // holds.
        try {
            sortByTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * sort conversations according time stamp of last message
     */
    private void sortByTime(List<Pair<Long, EMConversation>> list) {
        // Returns 1 when con2's time is later, so later times come first. Equal times return 0 and
        // keep their relative order, since Collections.sort is stable.
        Collections.sort(list, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(Pair<Long, EMConversation> con1,
                               Pair<Long, EMConversation> con2) {

                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Usernames already sent to getUserInfo by onEvent; used only as a set, with key equal to
     * value.
     */
    HashMap< String , String > pendingUsers=new HashMap<String,String>();
    /**
     * 以下为接收查询环信用户订阅事件
     * @param bean
     */
    public void onEvent(UserEventBean bean) {
        // Only type 0 events for a username not yet in pendingUsers send a request. This method
        // only adds entries, so repeated events for one username do not send repeated lookups.
        if (bean.type == 0 && pendingUsers.get(bean.username)==null) {

            pendingUsers.put(bean.username,bean.username);

            Log.i("zyl", "aa");
            // Code 2 routes the reply to the code 2 branch of onExecuteSuccess.
            request.getUserInfo(2, bean.username);

        }
    }
}
