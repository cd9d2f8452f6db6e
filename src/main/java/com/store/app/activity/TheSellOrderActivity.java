/*
 * Shows sell orders in a three-page ViewPager whose tab text colours, underline indicators and
 * swipes stay in step, plus a pickup-code search box and a customer-service chat shortcut.
 * onCreate binds views in a set order and then builds the pager. Tab clicks set currentTab and
 * move the pager, while swipes reach updateTabs through onPageSelected. The activity stays
 * registered with EventBus for its whole lifetime so that CouponUpdateBean posts of type 99 can
 * update or hide the count badge. The chat button opens ChatActivity and also records the service
 * contact through recordBean and dbHelper.
 */
package com.store.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.fragment.TheOrderHPTFragment;
import com.store.app.fragment.TheOrderHuoPinTuanFragment;
import com.store.app.fragment.TheOrderSellFragment;
import com.store.app.imlife.activity.ChatActivity;
import com.store.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TheSellOrderActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private View rightButton;
	private TextView titleView;
	/**
	 * Filled once in setupPager; its order fixes page indices 0, 1 and 2, which updateTabs and
	 * onClick rely on.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	private TextView indicatorSell, indicatorSecond;
	private TextView indicatorThird; //第三个tab
	private TextView sellTab,secondTab,thirdTab;
	private TextView sellNumberView;

	/**
	 * Tab index held as a string from "0" to "2", since updateTabs compares strings; only tab
	 * clicks change it, so after a swipe it can differ from the page on screen.
	 */
	private String currentTab = "0";

	private EditText searchEdit;

	private DBHelper_hy dbHelper=null;//数据库对象
	private recordBean_hy recordBean=null;//数据库javabean类


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered at the start of onCreate and released in onDestroy, so onEvent is not
		// delivered to a destroyed instance.
		EventBus.getDefault().register(this);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_booked_sell);
		// Order matters: initViews must run before setupHeaderActions, which uses rightButton, and
		// before setupPager, which needs viewPager; setupSearch only needs the layout.
		setupSearch();
		initViews();
		setupHeaderActions();
		setupPager();
		// Created last; the chat listener reads recordBean and dbHelper only when clicked, and a
		// click comes after onCreate returns, so both are set by then.
		if(dbHelper==null){
			dbHelper=new DBHelper_hy(TheSellOrderActivity.this) ;
			recordBean=new recordBean_hy() ;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void setupHeaderActions() {
		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Runs after initViews, so this background replaces the one set there.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.pic_guanfangkefu);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TheSellOrderActivity.this,
						ChatActivity.class);
				intent.putExtra("userId", "diandongzhushouserviceagent");
				intent.putExtra("groupName", "官方客服");
				startActivity(intent);
                // The chat screen is already started; any exception while saving the contact is
                // swallowed, so a failed save cannot stop it opening.
                try {
                    recordBean.saveMember(dbHelper,"","diandongzhushouserviceagent","官方客服","","https://oss-img.shop.example/communityDocs/kefu.jpg","0");
                }catch (Exception e){}
			}
		});
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.booked_viewpager);
		indicatorSell = (TextView) findViewById(R.id.booked_rb1_titleck1);
		indicatorSecond = (TextView) findViewById(R.id.booked_rb4_titleck4);
		indicatorThird = (TextView) findViewById(R.id.booked_hpt); //第三个tab
		rightButton = findViewById(R.id.tv_right1);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.backfankui);
		
		sellTab = (TextView) findViewById(R.id.tv1);
		secondTab = (TextView) findViewById(R.id.tv4);
		thirdTab = (TextView) findViewById(R.id.txt_hpt);
		sellNumberView = (TextView) findViewById(R.id.tv_sell_number);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("卖单");

		sellTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);

		// The badge starts hidden when the layout text is "0"; later counts arrive through
		// onEvent.
		if(sellNumberView.getText().toString().trim().equals("0")){
			sellNumberView.setVisibility(View.GONE);
		}

	}
	
	
	/**
	 * Highlights one of three tabs: the chosen tab gets text #f96116 and the booked_color
	 * underline, the other two get #333333 and a transparent underline. For example, "1" colours
	 * secondTab and indicatorSecond. Any other string leaves every colour as it was.
	 */
	private void updateTabs(String index) {
		if (index.equals("0")) {
			sellTab.setTextColor(Color.parseColor("#f96116"));
			secondTab.setTextColor(Color.parseColor("#333333"));
			thirdTab.setTextColor(Color.parseColor("#333333"));
			indicatorSell.setBackgroundColor(getResources().getColor(
					R.color.booked_color));
			indicatorSecond.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			indicatorThird.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		} else if (index.equals("1")) {
			sellTab.setTextColor(Color.parseColor("#333333"));
			secondTab.setTextColor(Color.parseColor("#f96116"));
			thirdTab.setTextColor(Color.parseColor("#333333"));
			indicatorSell.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			indicatorSecond.setBackgroundColor(getResources().getColor(
					R.color.booked_color));
			indicatorThird.setBackgroundColor(getResources().getColor(
					R.color.transparent));
		}else if(index.equals("2")){
			sellTab.setTextColor(Color.parseColor("#333333"));
			secondTab.setTextColor(Color.parseColor("#333333"));
			thirdTab.setTextColor(Color.parseColor("#f96116"));
			indicatorSell.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			indicatorSecond.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			indicatorThird.setBackgroundColor(getResources().getColor(
					R.color.booked_color));
		}
	}

	private void setupPager() {
		fragments.add(new TheOrderSellFragment());
		fragments.add(new TheOrderHPTFragment());
		fragments.add(new TheOrderHuoPinTuanFragment());

		// The adapter instance is not kept; the pager and the fragment list are handed to its
		// constructor.
		new BookedViewPagerAdapter(getSupportFragmentManager(), viewPager,
				fragments);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// Turns the page int into the string updateTabs expects, so 2 becomes "2" and
				// swipes recolour the tabs too.
				updateTabs("" + index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Sets the first highlight from the default tab "0".
		updateTabs(currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			currentTab = "0";
			updateTabs(currentTab);
			// When the page actually changes, setCurrentItem also fires onPageSelected, so
			// updateTabs can run twice with the same index.
			viewPager.setCurrentItem(0);
			break;

		case R.id.tv4:
			currentTab = "1";
			updateTabs(currentTab);
			viewPager.setCurrentItem(1);
			break;

		case R.id.txt_hpt: //第三个tab
			currentTab = "2";
			updateTabs(currentTab);
			viewPager.setCurrentItem(2);
			break;
			
		}
	}

	/**
	 * EventBus calls this by its onEvent name on the posting thread, so these view changes expect
	 * a main-thread post. Only type 99 is handled: number "0" hides the badge, any other value
	 * such as "5" shows it with that text.
	 */
	public void onEvent(CouponUpdateBean bean){
		Log.v("zyl", "onEvent");
		if(bean.type == 99){
			if(bean.number.equals("0")){
				sellNumberView.setVisibility(View.GONE);
			}else{
				sellNumberView.setVisibility(View.VISIBLE);
				sellNumberView.setText(bean.number);
			}
		}
	}
	
	/**
	 * search
	 */
	private void setupSearch(){
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener( ) {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is handled: trimmed non-empty text goes to
				// SearchOrderActivity as loaded_code and the keyboard is then hidden, while empty
				// text shows a toast. The method returns false for every action, so none is
				// reported as consumed.
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
						String loaded_code=""+searchEdit.getText().toString().trim();
						if(!TextUtils.isEmpty(loaded_code)){
							Intent intent=new Intent(TheSellOrderActivity.this, SearchOrderActivity.class);
							intent.putExtra("loaded_code",loaded_code);
							startActivity(intent);
							//隐藏键盘
							try {
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}else{
							ToastUtils.showToast(TheSellOrderActivity.this, "请输入提货码!");
							break;
						}
				}
				return false;
			}
		});
	}

	private void validateSearchInput(){
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())){
			Toast.makeText(this, "请输入提货码", Toast.LENGTH_SHORT).show();
			return;
		}
	}

}
