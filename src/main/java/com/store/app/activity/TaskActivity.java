/*
 * Shows a five-tab task screen in which a ViewPager holds one Task1Fragment followed by four
 * Task2Fragment instances, and five header TextViews act as the tabs. Each Task2Fragment is given
 * a different "status" string argument. onCreate has to call initViews before initPager, because
 * initPager attaches the page-change listener and styles tab views that initViews looks up.
 * Highlighting reaches updateTabStyles two ways: a tab tap sets currentTab and moves the pager,
 * and a swipe reports the new page index as a string from "0" to "4".
 */
package com.store.app.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.fragment.Task1Fragment;
import com.store.app.fragment.Task2Fragment;

import java.util.ArrayList;
import java.util.List;

public class TaskActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * tvTask1 to tvTask5 map to pages 0 to 4 in that order, and both onClick and updateTabStyles
	 * rely on that mapping.
	 */
	private TextView tvTask1, tvTask2, tvTask3, tvTask4, tvTask5;
	/**
	 * List order is page order; initPager fills it once, and the adapter receives the same list.
	 */
	public List<Fragment> fragments = new ArrayList<>();

	/**
	 * Written only by onClick and read only at setup and right after a tap, so a swipe changes the
	 * page without changing this value.
	 */
	private String currentTab = "0";   // 当前选中的tab下标
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_task);
		initViews();
		initReturnListener();
		initPager();
	}

	private void initReturnListener() {
		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

	}

	/**
	 * Looks up the pager and the tab views and makes this activity their click handler; initPager
	 * and updateTabStyles need these fields set first.
	 */
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.booked_viewpager);
		tvTask1 = (TextView) findViewById(R.id.tv_task1);
		tvTask2 = (TextView) findViewById(R.id.tv_task2);
		tvTask3 = (TextView) findViewById(R.id.tv_task3);
		tvTask4 = (TextView) findViewById(R.id.tv_task4);
		tvTask5 = (TextView) findViewById(R.id.tv_task5);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText("任务");

		tvTask1.setOnClickListener(this);
		tvTask2.setOnClickListener(this);
		tvTask3.setOnClickListener(this);
		tvTask4.setOnClickListener(this);
		tvTask5.setOnClickListener(this);

	}

	// 更新5个tab样式
	private void updateTabStyles(String index) {
		// Exactly one tab gets the highlight color in bold, and the other four get the plain color
		// in normal weight. Any string other than "0" to "4" matches no branch and leaves all five
		// tabs as they were. For example, selecting page 3 passes "3", which highlights tvTask4.
		if (index.equals("0")) {
			tvTask1.setTextColor(Color.parseColor("#f46534"));
			tvTask1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			tvTask2.setTextColor(Color.parseColor("#666666"));
			tvTask2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask3.setTextColor(Color.parseColor("#666666"));
			tvTask3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask4.setTextColor(Color.parseColor("#666666"));
			tvTask4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask5.setTextColor(Color.parseColor("#666666"));
			tvTask5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (index.equals("1")) {
			tvTask1.setTextColor(Color.parseColor("#666666"));
			tvTask1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tvTask2.setTextColor(Color.parseColor("#f46534"));
			tvTask2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvTask3.setTextColor(Color.parseColor("#666666"));
			tvTask3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask4.setTextColor(Color.parseColor("#666666"));
			tvTask4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask5.setTextColor(Color.parseColor("#666666"));
			tvTask5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		} else if (index.equals("2")) {
			tvTask1.setTextColor(Color.parseColor("#666666"));
			tvTask1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tvTask2.setTextColor(Color.parseColor("#666666"));
			tvTask2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask3.setTextColor(Color.parseColor("#f46534"));
			tvTask3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvTask4.setTextColor(Color.parseColor("#666666"));
			tvTask4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask5.setTextColor(Color.parseColor("#666666"));
			tvTask5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (index.equals("3")) {
			tvTask1.setTextColor(Color.parseColor("#666666"));
			tvTask1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tvTask2.setTextColor(Color.parseColor("#666666"));
			tvTask2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask3.setTextColor(Color.parseColor("#666666"));
			tvTask3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask4.setTextColor(Color.parseColor("#f46534"));
			tvTask4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tvTask5.setTextColor(Color.parseColor("#666666"));
			tvTask5.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (index.equals("4")) {
			tvTask1.setTextColor(Color.parseColor("#666666"));
			tvTask1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

			tvTask2.setTextColor(Color.parseColor("#666666"));
			tvTask2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask3.setTextColor(Color.parseColor("#666666"));
			tvTask3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask4.setTextColor(Color.parseColor("#666666"));
			tvTask4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tvTask5.setTextColor(Color.parseColor("#f46534"));
			tvTask5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
	}

	/**
	 * Pages are added in tab order; pages 1 to 4 use the same Task2Fragment class and differ only
	 * by the "status" argument: 1 submitted, 2 audited, 3 settled, 4 closed.
	 */
	private void initPager() {
		fragments.add(new Task1Fragment());
		Task2Fragment task2 = new Task2Fragment();
		Bundle b2 = new Bundle();
		b2.putString("status", "submitted");
		// Arguments have to be set before a fragment is attached, which is why each Bundle is set
		// right after construction and before the list reaches the adapter.
		task2.setArguments(b2);
		fragments.add(task2);

		Task2Fragment task3 = new Task2Fragment();
		Bundle b3 = new Bundle();
		b3.putString("status", "audited");
		task3.setArguments(b3);
		fragments.add(task3);

		Task2Fragment task4 = new Task2Fragment();
		Bundle b4 = new Bundle();
		b4.putString("status", "settled");
		task4.setArguments(b4);
		fragments.add(task4);

		Task2Fragment task5 = new Task2Fragment();
		Bundle b5 = new Bundle();
		b5.putString("status", "closed");
		task5.setArguments(b5);
		fragments.add(task5);

		/**
		 * 设置ViewPager适配器
		 */
		new BookedViewPagerAdapter(
				getSupportFragmentManager(),//
				viewPager,//
				fragments);

		/**
		 * ViewPager页面切换监听，切换tab选中效果
		 */
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// The int page index becomes its string form, so page 2 arrives as "2", matching
				// the keys that updateTabStyles compares against.
				updateTabStyles(index + "");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		/**
		 * 初始化tab的样式
		 */
		updateTabStyles(currentTab);

	}

	@Override
	public void onClick(View v) {
		// The style is applied before the pager moves because tapping the tab already showing
		// calls setCurrentItem on the same page, which fires no onPageSelected; when the page does
		// change, the listener applies the same style again.
		switch (v.getId()) {
		case R.id.tv_task1:
			currentTab = "0";
			updateTabStyles(currentTab);
			viewPager.setCurrentItem(0); // 窗体移动
			break;
		case R.id.tv_task2:
			currentTab = "1";
			updateTabStyles(currentTab);
			viewPager.setCurrentItem(1); // 窗体移动
			break;
		case R.id.tv_task3:
			currentTab = "2";
			updateTabStyles(currentTab);
			viewPager.setCurrentItem(2); // 窗体移动
			break;
		case R.id.tv_task4:
			currentTab = "3";
			updateTabStyles(currentTab);
			viewPager.setCurrentItem(3); // 窗体移动
			break;

		case R.id.tv_task5:
			currentTab = "4";
			updateTabStyles(currentTab);
			viewPager.setCurrentItem(4); // 窗体移动
			break;
		// Only the five tab views register this listener here, so other ids fall through with no
		// effect.
		default:
			break;
		}
	}



}
