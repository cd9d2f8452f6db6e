/*
 * Handles only custom-message broadcasts from JPush, turning each into two EventBus posts: one
 * with the security code and text, one lighting the home dot.
 */
package com.store.app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.store.app.bean.EventType1;
import com.store.app.bean.HomeDotBean;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * 推送消息：付款到账的消息交给收款页面（按 security_code 匹配），首页消息红点亮起
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Registration, notification and other JPush actions are ignored.
			return;
		}
		// Assumes the intent carries extras; a message without them would fail here.
		Bundle bundle = intent.getExtras();
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String securityCode = "";
		try {
			// A missing or malformed extra JSON leaves the code as ""; optString also gives ""
			// when the key is absent.
			securityCode = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA)).optString("security_code");
		} catch (Exception e) {
		}
		EventBus.getDefault().post(new EventType1(securityCode, message));
		// Posted for every received message, whether or not any screen matches the code.
		EventBus.getDefault().post(new HomeDotBean(1));
	}
}
