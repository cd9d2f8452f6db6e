/*
 * A test launcher for the IM module. Four buttons log in to the Hyphenate client under fixed
 * account names, one button logs out, and two open a chat screen for a fixed group id. The static
 * name holds the account that logged in here and gates the chat buttons. Login success sets it and
 * logout success clears it. The callbacks post these field changes and their Toasts through
 * runOnUiThread.
 */
package com.store.app.imlife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.store.app.R;
import com.store.app.hyphenate.ChatLoginManager;

/**
 * 应用程序Activity
 */
public class Imlife_MainActivity extends Activity implements View.OnClickListener {
	private Button chatAndVideoButton;

	private Button conversationButton;
	private Button liveChatButton;
	private Button qupaiButton;
	public static String url = "";
	/**
	 * Static, so it keeps its value across instances of this activity. An empty value means no
	 * login has succeeded here, or the last logout succeeded.
	 */
	public static String name = "";
	private Button logoutButton;
	private Button user1Button;
	private Button user2Button;
	private Button user3Button;
	private Button user4Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imlife_activity_main);
		initViews();
	}

	private void initViews() {
		
		chatAndVideoButton = (Button) findViewById(R.id.bt_chatandvideo);
		chatAndVideoButton.setOnClickListener(this);

		conversationButton = (Button) findViewById(R.id.bt_conversation);
		conversationButton.setOnClickListener(this);
		liveChatButton = (Button) findViewById(R.id.bt_livechat);
		liveChatButton.setOnClickListener(this);
		qupaiButton = (Button) findViewById(R.id.bt_qupai);
		qupaiButton.setOnClickListener(this);
		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);
		
		user1Button = (Button) findViewById(R.id.user1);
		user1Button.setOnClickListener(this);
		user2Button = (Button) findViewById(R.id.user2);
		user2Button.setOnClickListener(this);
		user3Button = (Button) findViewById(R.id.user3);
		user3Button.setOnClickListener(this);
		user4Button = (Button) findViewById(R.id.user4);
		user4Button.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.bt_chatandvideo:
			// Both chat buttons refuse to open a chat until a login has set name.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(Imlife_MainActivity.this, "请先点击下面用户登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent videoActivity = new Intent(Imlife_MainActivity.this , ChatAndVideoActivity.class);
			videoActivity.putExtra("chatType", 2);
			videoActivity.putExtra("userId", "1469697628965");
			startActivity(videoActivity);
			
			break;
		case R.id.bt_conversation:
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(Imlife_MainActivity.this, "请先点击下面用户登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent chatActivity = new Intent(Imlife_MainActivity.this , ChatActivity.class);
			// chatType 2 makes ChatActivity treat userId as a group id, fetching the group detail
			// and its members.
			chatActivity.putExtra("chatType", 2);
			chatActivity.putExtra("userId", "1469697628965");
			startActivity(chatActivity);
			break;
		case R.id.bt_qupai:
			startActivity(new Intent(this, LiveCameraActivity.class));

			break;
		case R.id.user1:
			// Each user button logs in as its own fixed account name through regist.
			regist("nba11");
			break;
		case R.id.user2:
			regist("nba12");
			break;
		case R.id.user3:
			regist("nba13");
			break;
		case R.id.user4:
			regist("nba14");
			break;
		case R.id.logout:
			logout();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Only forwards to login; no account is created here.
	 */
	public void regist(final String userName){
		login(userName);
	}
    public void login(final String userName){
    	
		String pwd = "PASSWORD_PLACEHOLDER";
         // Every account logs in with the same pwd.
         EMClient.getInstance().login(userName, pwd, new EMCallBack() {
             @Override
             public void onSuccess() {
             	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// name is set only on success, so after a failure the chat buttons stay
						// locked.
						name = userName;
						Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
					}
				});
                 //加载群组和会话
                 EMClient.getInstance().groupManager().loadAllGroups();
                 EMClient.getInstance().chatManager().loadAllConversations();
             }

             @Override
             public void onProgress(int progress, String status) {
             	Log.d("mylog", "login: "+progress);
             }

             @Override
             public void onError(int code, final String message) {
             	// Every error code shows the same message, which asks the user to log out first.
             	Log.d("mylog", "login: err："+message);
             	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "请先退出登录", Toast.LENGTH_SHORT).show();
					}
				});
             }
         });
     
    }
    public void logout(){
    	// On success name is cleared, which locks the chat buttons again. Errors leave name
    	// unchanged and show nothing.
    	ChatLoginManager.getInstance().logout(true, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						name = "";
						Toast.makeText(getApplicationContext(), "退出登录成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
    	
    }
    
}
