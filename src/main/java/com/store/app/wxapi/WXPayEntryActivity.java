/*
 * Receives the WeChat SDK's payment results. Both onCreate and onNewIntent hand the incoming
 * intent to the IWXAPI, which calls back onResp. For a payment response the outcome is announced
 * and the activity closes: success sends a "FINISH" broadcast limited to this package and posts
 * PayBean(2) on EventBus, while cancel (-2) and failure (-1) post a PayBean carrying that code and
 * show a toast.
 */
package com.store.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.store.app.R;
import com.store.app.bean.PayBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("trace", "WXPayEntryActivity onCreate");
    	setContentView(R.layout.pay_result);
    	
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Storing the new intent keeps getIntent in step with the one being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.v("trace", "onResp resp.errCode:"+resp.errCode);
		// Responses of any other type leave the activity open.
		if(resp.getType()==5){// 微信支付
			if(resp.errCode==0){//支付成功
				Intent intent = new Intent();
				intent.setAction("FINISH");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				
				EventBus.getDefault().post(new PayBean(2));
			}else if(resp.errCode==-2){//用户取消
				EventBus.getDefault().post(new PayBean(-2));
				Toast.makeText(WXPayEntryActivity.this, "支付取消", Toast.LENGTH_LONG).show();
			}else if(resp.errCode==-1){//失败
				EventBus.getDefault().post(new PayBean(-1));
				Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
			}
			// Any other error code posts nothing but still closes the screen.
			finish();
		}
	}
}
