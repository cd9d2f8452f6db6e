/*
 * Shows a four-page order screen and lets the launching Intent choose the first page through a
 * "showFragmentIndex" string extra. Pages 0 to 3 are TheOrderSellFragment, TheOrderBuyFragment,
 * TheOrderFreeFragment and TheOrderHPTFragment. Tapping tv1 to tv4 or swiping both end in
 * updateTabColors, which highlights one text tab and moves booked_color onto one of four indicator
 * views. The activity is subscribed to EventBus from onCreate until onDestroy and uses
 * CouponUpdateBean events of type 99 to show or hide the sell count badge.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.fragment.TheOrderBuyFragment;
import com.store.app.fragment.TheOrderFreeFragment;
import com.store.app.fragment.TheOrderHPTFragment;
import com.store.app.fragment.TheOrderSellFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TheOrderActivity extends FragmentActivity implements
        View.OnClickListener {

    private ViewPager viewPager;//
    private TextView tabAll, tabSell, tabFree, tabHpt;
    private TextView tabTab1, tabTab2, tabTab3, tabTab4;
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Starts from the Intent extra, or "0" when it is absent, and is later written only by tab
     * taps, not by swipes.
     */
    private String currentIndex = "0"; // 当前选中的tab下标
    private TextView titleView;
    private View rightButton;
    /**
     * Badge for the sell count; it is hidden while the count is "0" and otherwise shows the number
     * from the latest type-99 event.
     */
    private TextView sellNumber;
    private TextView pendingLabel;
    private TextView confirmLabel;
    private TextView cancelLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without that call, the bus would keep delivering
        // events to this instance after it is destroyed.
        EventBus.getDefault().register(this);
        // 获取传过来的参数
        try {
            if (getIntent() != null) {
                currentIndex = getIntent().getStringExtra("showFragmentIndex");
                // getStringExtra returns null when the extra is missing, so the screen then opens
                // on page 0; a value outside "0" to "3" is kept as it is.
                if(currentIndex==null){
                    currentIndex="0";
                }
                Log.v("TheOrderActivity", "接手到的showFragmentIndex："+currentIndex);
            }
        } catch (Exception e) {
        }
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_booked);
        initViews();
        initListeners();
        initPager();
        // This has to run after initPager so the pager has pages to move to. For "0" the pager is
        // already on page 0, so no callback fires and the highlight comes from initPager's own
        // call; for "2", setCurrentItem(2) fires onPageSelected(2), which restyles with "2". A
        // value such as "5" leaves the pager on page 0 and no tab styled by this code.
        if ("0".equals(currentIndex)) {
            viewPager.setCurrentItem(0);
        } else if ("1".equals(currentIndex)) {
            viewPager.setCurrentItem(1);
        } else if ("2".equals(currentIndex)) {
            viewPager.setCurrentItem(2);
        } else if ("3".equals(currentIndex)) {
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListeners() {
        findViewById(R.id.public_ll_return).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        // The right header button opens AdviceActivity; the back area only finishes this screen.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TheOrderActivity.this, AdviceActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.booked_viewpager);
        tabAll = (TextView) findViewById(R.id.booked_rb1_titleck1);
        tabSell = (TextView) findViewById(R.id.booked_rb2_titleck2);
        tabFree = (TextView) findViewById(R.id.booked_rb3_titleck3);
        tabHpt = (TextView) findViewById(R.id.booked_rb4_titleck4);
        rightButton = findViewById(R.id.tv_right1);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.backfankui);

        tabTab1 = (TextView) findViewById(R.id.tv1);
        tabTab2 = (TextView) findViewById(R.id.tv2);
        tabTab3 = (TextView) findViewById(R.id.tv3);
        tabTab4 = (TextView) findViewById(R.id.tv4);

        sellNumber = (TextView) findViewById(R.id.tv_sell_number);
        
        
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("订单");

        tabTab1.setOnClickListener(this);
        tabTab2.setOnClickListener(this);
        tabTab3.setOnClickListener(this);
        tabTab4.setOnClickListener(this);

        // Checks the layout's initial badge text once; after this, only onEvent changes the
        // badge's visibility or text.
        if(sellNumber.getText().toString().trim().equals("0")){
            sellNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Gives one text tab the highlight color and all the others the plain color, and puts
     * booked_color behind exactly one of tabAll, tabSell, tabFree and tabHpt. For example, "2"
     * highlights tabTab3 and tabFree; unknown strings change nothing.
     */
    private void updateTabColors(String index) {
        if (index.equals("0")) {
            tabTab1.setTextColor(Color.parseColor("#f96116"));
            tabTab2.setTextColor(Color.parseColor("#333333"));
            tabTab3.setTextColor(Color.parseColor("#333333"));
            tabTab4.setTextColor(Color.parseColor("#333333"));

            tabAll.setBackgroundColor(getResources().getColor(R.color.booked_color));
            tabSell.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabFree.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabHpt.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        else if (index.equals("1")) {

            tabTab2.setTextColor(Color.parseColor("#f96116"));
            tabTab1.setTextColor(Color.parseColor("#333333"));
            tabTab3.setTextColor(Color.parseColor("#333333"));
            tabTab4.setTextColor(Color.parseColor("#333333"));

            tabAll.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabSell.setBackgroundColor(getResources().getColor(R.color.booked_color));
            tabFree.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabHpt.setBackgroundColor(getResources().getColor(R.color.transparent));
        }else if (index.equals("2")) {

            tabTab3.setTextColor(Color.parseColor("#f96116"));
            tabTab1.setTextColor(Color.parseColor("#333333"));
            tabTab2.setTextColor(Color.parseColor("#333333"));
            tabTab4.setTextColor(Color.parseColor("#333333"));

            tabAll.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabSell.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabFree.setBackgroundColor(getResources().getColor(R.color.booked_color));
            tabHpt.setBackgroundColor(getResources().getColor(R.color.transparent));
        }else if (index.equals("3")) {

            tabTab4.setTextColor(Color.parseColor("#f96116"));
            tabTab1.setTextColor(Color.parseColor("#333333"));
            tabTab2.setTextColor(Color.parseColor("#333333"));
            tabTab3.setTextColor(Color.parseColor("#333333"));

            tabAll.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabSell.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabFree.setBackgroundColor(getResources().getColor(R.color.transparent));
            tabHpt.setBackgroundColor(getResources().getColor(R.color.booked_color));
        }

    }

    private void initPager() {

        // Adding order fixes the page index: sell 0, buy 1, free 2, HPT 3, matching tv1 to tv4 in
        // onClick.
        fragments.add(new TheOrderSellFragment());
        fragments.add(new TheOrderBuyFragment());
        fragments.add(new TheOrderFreeFragment());
        fragments.add(new TheOrderHPTFragment());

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
                // The int page index is passed as a string, so a swipe to page 3 calls
                // updateTabColors("3") without touching currentIndex.
                updateTabColors(index + "");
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
        updateTabColors(currentIndex);

    }

    @Override
    public void onClick(View v) {
        // The style is set before moving because setCurrentItem on the page already showing fires
        // no onPageSelected; the case ids map tv1 to tv4 onto pages 0 to 3.
        switch (v.getId()) {
            case R.id.tv1:
                currentIndex = "0";
                updateTabColors(currentIndex);
                viewPager.setCurrentItem(0); // 窗口移动
                break;
            case R.id.tv2:
                currentIndex = "1";
                updateTabColors(currentIndex);
                viewPager.setCurrentItem(1); // 窗口移动
                break;
            case R.id.tv3:
                currentIndex = "2";
                updateTabColors(currentIndex);
                viewPager.setCurrentItem(2); // 窗口移动
                break;
            case R.id.tv4:
                currentIndex = "3";
                updateTabColors(currentIndex);
                viewPager.setCurrentItem(3); // 窗口移动
                break;
        }
    }

    /**
     * EventBus delivers each posted CouponUpdateBean to this onEvent method while the activity is
     * registered. Only type 99 is handled: a number of "0" hides the badge, and any other string,
     * such as "3", is shown as the badge text.
     */
    public void onEvent(CouponUpdateBean event) {
        Log.v("TheOrderActivity", "onEvent");
        if (event.type == 99) {
            if (event.number.equals("0")) {
                sellNumber.setVisibility(View.GONE);
            } else {
                sellNumber.setVisibility(View.VISIBLE);
                sellNumber.setText(event.number);
            }
        }
    }
}
