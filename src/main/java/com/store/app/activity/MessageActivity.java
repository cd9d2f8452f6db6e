/*
 * Lists app notification messages kept in a shared list owned by LocationApplication. The screen
 * first shows whatever that list already holds. A worker thread then waits two seconds, posts a
 * signed member.appMsgNotifyFind request for the current member, and passes the result to the
 * handler. Code 0 places fetched messages at the front of the shared list and binds a new adapter
 * to it; code 1 shows the server's error text.
 */
package com.store.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.MessageAdapter;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.DocUrlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MessageActivity extends Activity {
	private ListView listView;
	MessageAdapter adapter;
	List<String> messages;
	String errorMsg;

	/**
	 * Runs on the main thread and reads messages and errorMsg, which the worker thread sets before
	 * sending its code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An empty reply changes nothing, so the empty view keeps the state set in
				// onCreate.
				if (messages.size() != 0) {
					emptyView.setVisibility(View.GONE);
					// Inserting at index 0 puts the newest batch above older messages; messages
					// then points back at the shared list, so the new adapter shows the merged
					// data.
					LocationApplication.getData().addAll(0, messages);
					messages = LocationApplication.getData();
					adapter = new MessageAdapter(context, messages);
					listView.setAdapter(adapter);
				}
				break;
			case 1:
				Toast.makeText(MessageActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private Context context;

	private LinearLayout emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		context = getApplicationContext();
		ExitApplication.getInstance().addActivity(this);
		listView = (ListView) findViewById(R.id.listmessage);
		messages = LocationApplication.getData();
		Log.v("zyl", "获取到的data:" + messages.size());
		adapter = new MessageAdapter(context, messages);
		listView.setAdapter(adapter);
		emptyView = (LinearLayout) findViewById(R.id.mess_nomess);
		findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();			
			}
		});
		new LoadMessagesThread().start();
		// Because of the two-second wait, this check runs before any reply can arrive, so it
		// reflects only the stored messages.
		if (messages.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	public class LoadMessagesThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits two seconds before building the request.
				Thread.sleep(2000);

				List<NameValuePair> plist = new ArrayList<NameValuePair>();

				plist.add(new BasicNameValuePair("app_token",
						MainActivity.app_token));

				JSONObject paramsObject = new JSONObject();

				paramsObject.put("member_id", MainActivity.member_id);

				// member_id is sent inside a JSON string in the params field, and the service
				// field names the operation at the /openapi/member path.
				plist.add(new BasicNameValuePair("params", paramsObject
						.toString()));

				plist.add(new BasicNameValuePair("service",
						"member.appMsgNotifyFind"));

				String signString = HttpRequestUtil.signRequest(plist);

				plist.add(new BasicNameValuePair("sign", signString));

				JSONObject jsonObject = HttpRequestUtil.postForm(plist,
						StoreInfoLoader.serverUrl + "/openapi/member");

				if (jsonObject.getString("rsp_code").equals("succ")) {

					Map<String, Object> map = DocUrlParser
							.parseToMap(jsonObject.toString());

					// The unchecked cast expects the data entry of the parsed map to be a list of
					// strings.
					messages = (List<String>) map.get("data");
					Log.v("zyl", "请求成功：" + messages.size());
					handler.sendEmptyMessage(0);
				} else {

					errorMsg = (String) jsonObject.get("error_msg");

					handler.sendEmptyMessage(1);

				}

			} catch (Exception e) {
				// Code 2 is not handled by the handler, so any exception here leaves the screen
				// unchanged.
				handler.sendEmptyMessage(2);
			}

		}
	}
}
