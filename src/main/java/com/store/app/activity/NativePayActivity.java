/*
 * Payment screen started from an ACTION_VIEW intent. It reads the order fields from the URI query,
 * loads the wallet balance, and passes the chosen payment method code to PayManager. onCreate runs
 * bindViews before setListeners and parseIntent before formatting money and building PayManager,
 * because each step uses fields the one before it sets. The wallet option is hidden when the
 * logged-in member differs from the URI's stores_id. The balance text goes into balanceView and is
 * parsed back from there on submit.
 */
package com.store.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.PayManager;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;

import org.json.JSONObject;

public class NativePayActivity extends BaseActivity implements RequestCallback{

	private TextView balanceView,submitButton;
	private ImageView checkView1,checkView2,checkView3;
	private RelativeLayout option1Layout,option2Layout,option3Layout;
	/**
	 * 1 is the wallet (default), and 2 and 3 are the other two options. Option 3 also needs WeChat
	 * installed.
	 */
	private int selectedType=1;//默认选择钱包支付
	private String tid,paymentId,title,money,sourceId,memberId,dataSource,returnUrl;
	
	
	private com.store.app.utils.PayManager payRequest;
	private ApiClient payPresenter;
	
	/**
	 * what 1 shows a balance-query failure toast. what 2 expects a String balance in obj and shows
	 * it with "元"; an empty or null balance leaves the text unchanged.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(NativePayActivity.this, "余额查询失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				String cash_balance = (String) msg.obj;
				if (!TextUtils.isEmpty(cash_balance)) {
					balanceView.setText(cash_balance + "元");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before parseIntent, which calls loadBalance on it.
		payPresenter=new ApiClient(this);
		setContentView(R.layout.activity_native_pay);
		Log.v("zyl", "NativePayActivity onCreate");
		ExitApplication.getInstance().addActivity(this);
		bindViews();
		setListeners();
		// parseIntent may start MainActivity and call finish(), but the rest of onCreate still
		// runs.
		parseIntent();
		// Done after parseIntent, because money is only set from the URI there.
		money=NumberUtils.formatDecimal(money);
		Log.v("zyl", "MainActivity.member_id:"+MainActivity.member_id);
		Log.v("zyl", "memberId:"+memberId);
		//当前登录用户与该门店不一致时,不允许用钱包支付
		if(MainActivity.member_id==null || !MainActivity.member_id.equals(memberId)){
			option1Layout.setVisibility(View.GONE);
			// performClick runs option 2's listener, so selectedType becomes 2 and its check icon
			// is highlighted.
			option2Layout.performClick();	
		}
				
		// Both outer branches pass identical arguments, so only dataSource matters. "3" gives
		// order type DDLX_11 with returnUrl; anything else gives DDLX_06 with an empty return URL.
		if (selectedType == 1) {
			if("3".equals(dataSource)){
				Log.v("zyl", "传递之前dlreturn_ur111l:"+returnUrl);
				payRequest = new PayManager(balanceView, money, this, tid,
						paymentId, title, sourceId, "SJLY_02",
						AppConstants.defaultStoresId, memberId,"DDLX_11",returnUrl);
			}else{
				payRequest = new PayManager(balanceView, money, this, tid,
						paymentId, title, sourceId, "SJLY_02",
						AppConstants.defaultStoresId, memberId,"DDLX_06","");
			}
		} else {
			if("3".equals(dataSource)){
				Log.v("zyl", "传递之前dlreturn_ur22222:"+returnUrl);
				payRequest = new PayManager(balanceView, money, this, tid,
						paymentId, title, sourceId, "SJLY_02",
						AppConstants.defaultStoresId, memberId,"DDLX_11",returnUrl);
			}else{
				payRequest = new PayManager(balanceView, money, this, tid,
						paymentId, title, sourceId, "SJLY_02",
						AppConstants.defaultStoresId, memberId,"DDLX_06","");
			}
		}
	}
	
	/** 绑定控件,获取对应的控件对象 */
	private void bindViews() {
		checkView1 = (ImageView) findViewById(R.id.pay_check_1);
		checkView2 = (ImageView) findViewById(R.id.pay_check_2);
		checkView3 = (ImageView) findViewById(R.id.pay_check_3);
		option1Layout = (RelativeLayout) findViewById(R.id.pay_relat1);
		option2Layout = (RelativeLayout) findViewById(R.id.pay_relat2);
		option3Layout = (RelativeLayout) findViewById(R.id.pay_relat3);
		submitButton = (TextView) findViewById(R.id.submit);
		balanceView = (TextView) findViewById(R.id.yuer);

	}
	
	
	/** 设置监听器 */
	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//防止快速点击
				if (CommonUtils.isFastClick()) {return;}
				// For the wallet, "元" is stripped from the balance text and the rest is parsed.
				// For example, "0.00元" becomes 0.0 and is blocked, while "12.50元" goes on to the
				// confirm dialog.
				if (selectedType == 1) {
					if (0.0 == Double.parseDouble(balanceView
							.getText().toString().replace("元", ""))) {
						Toast.makeText(NativePayActivity.this,
								"零钱余额不足,请选择其他支付方式！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Only wallet payment asks for confirmation; options 2 and 3 start paying at
					// once.
					showConfirmDialog("", "确定支付" + money + "元 ?",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									payRequest.startPay("ZFFS_05");
								}
							});
				} else if (selectedType == 2) {
					payRequest.startPay("ZFFS_01");
				} else if (selectedType == 3) {
					// Option 3 pays only when WeChat is installed; otherwise it just shows a
					// toast.
					if(CommonUtils.isWeChatAvailable(NativePayActivity.this)){
						payRequest.startPay("ZFFS_02");
					}else{
						showToast("尚未安装微信,请检查您的手机");
					}
				}
			}
		});
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		option1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each option listener sets selectedType and highlights only its own check icon,
				// keeping the choice and the icons in step.
				selectedType = 1;

				checkView1.setBackgroundResource(R.drawable.pay_circle);
				checkView2.setBackgroundResource(R.drawable.pay_circle_gray);
				checkView3
						.setBackgroundResource(R.drawable.pay_circle_gray);
			}
		});
		option2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedType = 2;
				checkView1
						.setBackgroundResource(R.drawable.pay_circle_gray);
				checkView2.setBackgroundResource(R.drawable.pay_circle);
				checkView3
						.setBackgroundResource(R.drawable.pay_circle_gray);
			}
		});
		option3Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedType = 3;
				checkView1
						.setBackgroundResource(R.drawable.pay_circle_gray);
				checkView2
						.setBackgroundResource(R.drawable.pay_circle_gray);
				checkView3.setBackgroundResource(R.drawable.pay_circle);
			}
		});
	}


	
	// 解析Intent数据
	private void parseIntent() {
		Intent intent=getIntent();
		// Fields are filled only for a VIEW intent with a data URI; otherwise they all stay null.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				tid = uri.getQueryParameter("tid");
				paymentId = uri.getQueryParameter("payment_id");
				title=uri.getQueryParameter("title");
				money=uri.getQueryParameter("money");
				// The stores_id parameter is stored as memberId and compared with
				// MainActivity.member_id in onCreate to decide whether the wallet is offered.
				memberId=uri.getQueryParameter("stores_id");
				dataSource=uri.getQueryParameter("dataSource");
				returnUrl=uri.getQueryParameter("return_url");
				// Missing values become empty strings, so the later "3".equals check and the
				// PayManager arguments get non-null values.
				if (dataSource == null) {dataSource = "";}
				if (returnUrl == null) {returnUrl = "";}
				Log.v("zyl", "tid:"+tid);
				Log.v("zyl", "payment_id:"+paymentId);
				Log.v("zyl", "title:"+title);
				Log.v("zyl", "money:"+money);
				Log.v("zyl", "memberId:"+memberId);
				Log.v("zyl", "dataSource:"+dataSource);
				Log.v("zyl", "return_url:"+returnUrl);
			}
		}
		// Both a token and a member id are required; if either is missing, the screen goes to
		// MainActivity and closes. Otherwise the balance is requested under code 1.
		if (!TextUtils.isEmpty(MainActivity.user_token))
		{
			if(!TextUtils.isEmpty(MainActivity.member_id)){
				payPresenter.loadBalance(1);	
			}else {
				startActivity(new Intent(NativePayActivity.this,MainActivity.class));
				finish();
			}
		} else {
			startActivity(new Intent(NativePayActivity.this,MainActivity.class));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int requestType, String result, String followerCount) {
		switch (requestType) {
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The result must be a JSON object holding cash_balance. "元" is appended, matching
				// what the submit check strips. On a parse failure the previous text stays.
				String cashBalanceStr = jsonObject.getString("cash_balance");
				balanceView.setText(cashBalanceStr + "元");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onExecuteFail(int requestType, String message) {
		// Shows the message for any failed request, including the balance load.
		showToast(message);
	}
}
