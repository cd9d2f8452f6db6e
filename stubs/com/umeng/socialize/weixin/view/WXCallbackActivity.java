// Stand-in for the Umeng share SDK's WXCallbackActivity (not served by any registry): the WeChat callback screen, which has nothing to receive here and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
