/*
 * Hosts one order list chosen by the showFragmentIndex intent extra, together with a title, a
 * customer-service chat button and a back button. onCreate reads the extra before initViews,
 * because both initViews and showOrderFragment branch on it. Values "0" to "3" each pick a title
 * and a fragment placed in R.id.content. The chat button picks its service contact from the same
 * index, opens ChatActivity and records that contact through recordBean and dbHelper.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.fragment.TheOrderBuyFragment;
import com.store.app.fragment.TheOrderFreeFragment;
import com.store.app.fragment.TheOrderHPTFragment;
import com.store.app.fragment.TheOrderSellFragment;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.AppConstants;

public class TheSingleOrderActivity extends FragmentActivity {
	
	private ImageView backButton;//返回按钮
	private TextView titleView;//标题
	private TextView rightButton, helpButton;
	
	private FrameLayout contentFrame;//内容显示区域
	/**
	 * Overwritten in onCreate by the intent extra, so the branches never see this default; the
	 * extra must be present, because every branch calls equals on it.
	 */
	private String fragmentIndex = "0";//0:宅急送  1: 我要批  2:淘淘领  3: 预售
	private String extraIndex;
	public Fragment orderFragment;//显示的listfragment
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private DBHelper_hy dbHelper=null;//数据库对象
	private recordBean_hy recordBean=null;//数据库javabean类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_single_order);
		ExitApplication.getInstance().addActivity(this);
		// Must come before initViews, which reads fragmentIndex for the title, the chat target and
		// the fragment.
		fragmentIndex = getIntent().getStringExtra("showFragmentIndex");
		initViews();
		Log.v("zyl", "showFragmentIndex TheSingleOrderActivity:"+fragmentIndex);
		// Set up after initViews; the chat listener reads these only on click, which comes after
		// onCreate returns.
		if(dbHelper==null){
			dbHelper=new DBHelper_hy(TheSingleOrderActivity.this) ;
			recordBean=new recordBean_hy() ;
		}
	}
	
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton = (TextView) findViewById(R.id.tv_right1);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.pic_guanfangkefu);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index "0" uses one service contact, "1" and "3" share a second, and "2" uses a
				// third; any other index makes the click do nothing. In each branch a failed
				// contact save is swallowed after the chat screen has started.
				if(fragmentIndex.equals("0")){
					Intent intent=new Intent(TheSingleOrderActivity.this, ChatActivity.class);
					intent.putExtra("userId", "diandongzhushouserviceagent");
					intent.putExtra("groupName", "官方客服");
					startActivity(intent);
	                try {
	                    recordBean.saveMember(dbHelper,"","diandongzhushouserviceagent","官方客服","","https://oss-img.shop.example/communityDocs/kefu.jpg","0");
	                }catch (Exception e){}
				}else if(fragmentIndex.equals("1") || fragmentIndex.equals("3")){
					Intent intent=new Intent(TheSingleOrderActivity.this, ChatActivity.class);
					intent.putExtra("userId", "wypcustomerserviceagent");
					intent.putExtra("groupName", "官方客服");
					startActivity(intent);
	                try {
	                    recordBean.saveMember(dbHelper,"","wypcustomerserviceagent","官方客服","","https://oss-img.shop.example/communityDocs/kefu.jpg","0");
	                }catch (Exception e){}
				}else if(fragmentIndex.equals("2")){
					Intent intent=new Intent(TheSingleOrderActivity.this, ChatActivity.class);
					intent.putExtra("userId", "llmcustomerserviceagent");
					intent.putExtra("groupName", "官方客服");
					startActivity(intent);
	                try {
	                    recordBean.saveMember(dbHelper,"","llmcustomerserviceagent","官方客服","","https://oss-img.shop.example/communityDocs/kefu.jpg","0");
	                }catch (Exception e){}
				}
			}
		});
		helpButton = (TextView) findViewById(R.id.tv_right2);
		helpButton.setBackgroundResource(R.drawable.super_return_help);
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TheSingleOrderActivity.this,WebViewTGActivity.class);
				intent.putExtra("title", "帮助");
				intent.putExtra("url", AppConstants.HELP_URL_1003);
				startActivity(intent);
			}
		});
		// Each index from "0" to "3" hides the help button and sets its own title; any other value
		// changes neither.
		if(fragmentIndex.equals("0")){
			helpButton.setVisibility(View.GONE);
			titleView.setText("宅急送");
		}else if(fragmentIndex.equals("1")){
			helpButton.setVisibility(View.GONE);
			titleView.setText("我要批");
		}else if(fragmentIndex.equals("2")){
			helpButton.setVisibility(View.GONE);
			titleView.setText("淘淘领");
		}else if(fragmentIndex.equals("3")){
			helpButton.setVisibility(View.GONE);
			titleView.setText("预售");
		}
		contentFrame = (FrameLayout) findViewById(R.id.content);
		backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		showOrderFragment();
	}

	/**
	 * Replaces whatever R.id.content holds with a new fragment for the index: "0"
	 * TheOrderSellFragment, "1" TheOrderBuyFragment, "2" TheOrderFreeFragment, "3"
	 * TheOrderHPTFragment. Any other index commits an empty transaction and leaves orderFragment
	 * null.
	 */
	private void showOrderFragment(){
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		
		if(fragmentIndex.equals("0")){
			orderFragment = new TheOrderSellFragment();
			fragmentTransaction.replace(R.id.content, orderFragment);
		}else if(fragmentIndex.equals("1")){
			orderFragment = new TheOrderBuyFragment();
			fragmentTransaction.replace(R.id.content, orderFragment);
		}else if(fragmentIndex.equals("2")){
			orderFragment = new TheOrderFreeFragment();
			fragmentTransaction.replace(R.id.content, orderFragment);
		}else if(fragmentIndex.equals("3")){
			orderFragment = new TheOrderHPTFragment();
			fragmentTransaction.replace(R.id.content, orderFragment);
		}
		// commitAllowingStateLoss commits even if the activity state has already been saved,
		// instead of throwing.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
}
