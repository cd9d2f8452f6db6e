/*
 * Runs a two-tab screen backed by a ViewPager: page 0 holds a SendStamps_1Fragment and page 1 a
 * TheOrderBuyFragment. Tapping tv1 or tv2 sets currentTab, restyles the tabs and moves the pager.
 * Swiping reaches the same styling through the page-change listener. Right after setup, onCreate
 * also starts XiaopiaoDialogActivity on top of this screen.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.fragment.SendStamps_1Fragment;
import com.store.app.fragment.TheOrderBuyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 送券
 * 
 */
public class SendStampsActivity extends FragmentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private TextView tab1View, tab2View;
	private TextView tabTitle1, tabTitle2;
	private TextView titleView;

	private TextView sellNumberView;

	/**
	 * The order of insertion fixes each fragment's page index, and those indexes must match the
	 * "0" and "1" strings that updateTabStyle handles.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Kept as a string because updateTabStyle compares strings. Only "0" and "1" have any effect.
	 */
	private String currentTab = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_sendstamps);
		initViews();
		setBackClickListener();
		initViewPager();
		Intent intent = new Intent(SendStampsActivity.this, XiaopiaoDialogActivity.class);
		startActivity(intent);
	}

	private void setBackClickListener() {
		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}

				});
	}

	private void initViews() {

		viewPager = (ViewPager) this.findViewById(R.id.booked_viewpager);

		tabTitle1 = (TextView) this.findViewById(R.id.booked_rb1_titleck1);
		tabTitle2 = (TextView) this.findViewById(R.id.booked_rb2_titleck2);
		tab1View = (TextView) findViewById(R.id.tv1);
		tab2View = (TextView) findViewById(R.id.tv2);
		sellNumberView = (TextView) findViewById(R.id.tv_sell_number);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("送券");
		tab1View.setOnClickListener(this);
		tab2View.setOnClickListener(this);

		// Hides the sell-count view when the layout's initial text is "0". This check runs only
		// once, during initViews.
		if (sellNumberView.getText().toString().trim().equals("0")) {

			sellNumberView.setVisibility(View.GONE);
		}

	}

	/**
	 * The chosen tab gets the highlight text colour and the booked_color strip under its title.
	 * The other tab gets the neutral text colour and a transparent strip. Any index other than "0"
	 * or "1" leaves both tabs unchanged.
	 */
	private void updateTabStyle(String index) {
		if (index.equals("0")) {
			tab1View.setTextColor(Color.parseColor("#f96116"));
			tab2View.setTextColor(Color.parseColor("#333333"));
			tabTitle1.setBackgroundColor(getResources().getColor(
					R.color.booked_color));
			tabTitle2.setBackgroundColor(getResources().getColor(
					R.color.transparent));

		} else if (index.equals("1")) {
			tab2View.setTextColor(Color.parseColor("#f96116"));
			tab1View.setTextColor(Color.parseColor("#333333"));

			tabTitle1.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			tabTitle2.setBackgroundColor(getResources().getColor(
					R.color.booked_color));

		}
	}

	private void initViewPager() {

		fragments.add(new SendStamps_1Fragment()); // send stamps fragment
		fragments.add(new TheOrderBuyFragment()); // order buy fragment
		new BookedViewPagerAdapter(getSupportFragmentManager(), viewPager,
				fragments);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Turns the page position into the string form, for example page 1 becomes "1".
				updateTabStyle("" + arg0);

			}
		});
		// Styles the initial tab directly, since ViewPager does not call onPageSelected for the
		// first page it shows.
		updateTabStyle(currentTab);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv1:
			currentTab = "0";
			updateTabStyle(currentTab);
			// When the page actually changes, setCurrentItem also fires onPageSelected, so
			// updateTabStyle runs a second time with the same index.
			viewPager.setCurrentItem(0);
			break;

		case R.id.tv2:
			currentTab = "1";
			updateTabStyle(currentTab);
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

}
