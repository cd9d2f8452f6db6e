/*
 * Hosts a two-page ViewPager of community shopping guides, with the agree list at index 0 and the
 * new list at index 1. Tab labels and pager stay in step both ways. A tab tap stores selectedTab,
 * recolors the labels and moves the pager, while a swipe recolors them through onPageSelected.
 * Header buttons open HistoryActivity and InvitationMemberActivity, and the back icon finishes the
 * screen.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.fragment.TheGuideAgreeFragment;
import com.store.app.fragment.TheGuideNewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 导购界面
 * 
 */

public class GuideShoppingActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView tvTitle;
	private TextView tvTabAgree;
	private TextView tvTabNew;
	private ViewPager viewPager;
	private LinearLayout membersLayout;
	private TextView tvHeaderLeft;
	private TextView tvHeaderRight;
	private TextView tvHistory;
	private ImageView backIcon;
	/**
	 * The order of pages here fixes the tab indexes: 0 is agree, 1 is new.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Kept as a string because updateTabColors compares it against "0" and "1"; a swipe recolors
	 * the tabs without updating it.
	 */
	private String selectedTab="0";//0:同意  1：新增

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		/**
		 * 添加到Activity容器中
		 */
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_guide_shopping);
		// initViews must run first because initPager uses viewPager, and updateTabColors uses both
		// tab labels.
		initViews();
		initPager();
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		 viewPager=(ViewPager) findViewById(R.id.booked_viewpager);
		 
		 tvHistory=(TextView) findViewById(R.id.tv_right1);
		 
		 
		 tvHistory.setVisibility(View.VISIBLE);
		 tvHistory.setBackgroundResource(R.drawable.pic_icon_history);
		 tvHistory.setOnClickListener(this);
		 
		 
		 tvTabAgree=(TextView) findViewById(R.id.tv2);
		 tvTabNew=(TextView) findViewById(R.id.tv3);
		 tvTitle=(TextView) findViewById(R.id.tvTitle);
		 tvTitle.setText("社区导购");
		 
		
		 tvTabAgree.setOnClickListener(this);
		 tvTabNew.setOnClickListener(this);
		 
		 backIcon=(ImageView) findViewById(R.id.public_ll_return);
		 backIcon.setOnClickListener(this);
		 membersLayout=(LinearLayout) findViewById(R.id.ll_invitation_members);
		 membersLayout.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			finish();
			break;
		case R.id.tv2:
			selectedTab="0";
			updateTabColors(selectedTab);
			viewPager.setCurrentItem(0);
			break;
			
		case R.id.tv3:
			selectedTab="1";
			updateTabColors(selectedTab);
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_right1://历史
			Intent intent=new Intent(GuideShoppingActivity.this,HistoryActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_invitation_members://邀请成员
			
			Intent intent1=new Intent(GuideShoppingActivity.this,InvitationMemberActivity.class);
			startActivity(intent1);
			
			break;
		default:
			break;
		}
	}
	/**
	 * 设置控件颜色
	 */
	private void updateTabColors(String selectedTitle) {
		// Highlights the chosen tab in #f96116 and greys the other in #333333; any value other
		// than "0" or "1" leaves both colors unchanged.
		if(selectedTitle.equals("0")){
			tvTabAgree.setTextColor(Color.parseColor("#f96116"));
			tvTabNew.setTextColor(Color.parseColor("#333333"));
		}else if(selectedTitle.equals("1")){
			tvTabNew.setTextColor(Color.parseColor("#f96116"));
			tvTabAgree.setTextColor(Color.parseColor("#333333"));
		}
	}

	/**
	 * viewpager初始化
	 */
	private void initPager() {
		fragments.add(new TheGuideAgreeFragment());
		fragments.add(new TheGuideNewFragment());
		BookedViewPagerAdapter adapter=   new BookedViewPagerAdapter(getSupportFragmentManager(), viewPager,
				fragments);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Page index 0 or 1 becomes "0" or "1", matching the tab codes.
				updateTabColors(arg0+"");
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Paints the initial state, which highlights the agree tab since selectedTab starts at
		// "0".
		updateTabColors(selectedTab);
	}
}
