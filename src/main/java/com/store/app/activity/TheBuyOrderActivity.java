/*
 * Shows a two-page order screen, with TheOrderBuyFragment on page 0 and TheOrderFreeFragment on
 * page 1, switched by tapping tvTabBuy or tvTabFree or by swiping. Both paths end in
 * updateTabColors, which recolors the tab text and moves a background color between the indicator
 * views tvTab2 and tvTab3. The header's right button opens ChatActivity for a fixed user id and
 * then saves that contact through DBHelper_hy and recordBean_hy. onCreate runs initViews,
 * initListeners and initPager in that order because the later steps use views that initViews
 * looked up.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.easeui.model.DBHelper_hy;
import com.hyphenate.easeui.model.recordBean_hy;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BookedViewPagerAdapter;
import com.store.app.net.ApiClient;
import com.store.app.fragment.TheOrderBuyFragment;
import com.store.app.fragment.TheOrderFreeFragment;
import com.store.app.imlife.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

public class TheBuyOrderActivity extends FragmentActivity implements
        View.OnClickListener{
	
	private ViewPager viewPager;//
	private TextView tvTab2, tvTab3;
	private TextView tvTabBuy, tvTabFree;
	public List<Fragment> fragments = new ArrayList<>();
	private String currentTab="0";//当前选中的tab下标
	private TextView tvTitle;
	private ApiClient orderState;
	private String unusedText;
	private View serviceButton;
	private LinearLayout unusedLayout;
	private TextView unusedLabel;
	/**
	 * Created at the end of onCreate, after the service button listener is set; the listener reads
	 * these only when clicked, which is after onCreate has returned.
	 */
	private DBHelper_hy dbHelper = null;
	private recordBean_hy recordBean  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_booked_buy);
		initViews();
		initListeners();
		initPager();

		if(dbHelper == null){
			dbHelper = new DBHelper_hy(this);
			recordBean = new recordBean_hy();
		}
	}
	

	private void initListeners() {
		findViewById(R.id.public_ll_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// initListeners runs after initViews, so this background replaces the one that initViews
		// set on the same view.
		serviceButton.setVisibility(View.VISIBLE);
        serviceButton.setBackgroundResource(R.drawable.pic_guanfangkefu);
        serviceButton.setOnClickListener(
                new View.OnClickListener() {//定义响应占位按键的点击事件
                    @Override
                    public void onClick(View v) {
                        // The chat screen is started before the contact is saved, and any
                        // exception from saving is caught here, so a failed save does not stop the
                        // chat from opening.
                        Intent intent = new Intent(TheBuyOrderActivity.this, ChatActivity.class);
                        intent.putExtra("userId","diandongzhushouserviceagent");
                        intent.putExtra("groupName","官方客服");
                        startActivity(intent);

                        try {
							recordBean.saveMember(dbHelper,"", "diandongzhushouserviceagent", "官方客服", "", "https://oss-img.store.example/communityDocs/kefu.jpg", "0");
						} catch (Exception e) {
							
						}
                    }
                });
	}
	
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.booked_viewpager);
        tvTab2 = (TextView) findViewById(R.id.booked_rb2_titleck2);
        tvTab3 = (TextView) findViewById(R.id.booked_rb3_titleck3);
        serviceButton = findViewById(R.id.tv_right1);//占位按键，用于自定义图片书写
        serviceButton.setVisibility(View.VISIBLE);
        serviceButton.setBackgroundResource(R.drawable.backfankui);
        tvTabBuy = (TextView) findViewById(R.id.tv2);
        tvTabFree = (TextView) findViewById(R.id.tv3);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("买单");

        tvTabBuy.setOnClickListener(this);
        tvTabFree.setOnClickListener(this);                
    }
    
    /**
     * For "0", the buy text gets the highlight color and tvTab2 gets booked_color while tvTab3
     * goes transparent; "1" does the reverse, and any other string changes nothing.
     */
    private void updateTabColors(String index) {
        if (index.equals("0")) {
        	tvTabBuy.setTextColor(Color.parseColor("#f96116"));
        	tvTabFree.setTextColor(Color.parseColor("#333333"));
        	tvTab2.setBackgroundColor(getResources().getColor(R.color.booked_color));
            tvTab3.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        
        else if (index.equals("1")) {
            tvTabFree.setTextColor(Color.parseColor("#f96116"));
            tvTabBuy.setTextColor(Color.parseColor("#333333"));
            
            tvTab2.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvTab3.setBackgroundColor(getResources().getColor(R.color.booked_color));
        }

    }

	/**
	 * List order sets the page index: 0 for buy and 1 for free, which matches the tv2 and tv3
	 * cases in onClick.
	 */
	private void initPager() {

    	fragments.add(new TheOrderBuyFragment());
    	fragments.add(new TheOrderFreeFragment());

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
    			// The page index is passed as a string, so swiping to page 1 calls
    			// updateTabColors("1"); currentTab itself is left unchanged.
    			updateTabColors(index+"");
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
    	updateTabColors(currentTab);

    }

    @Override
    public void onClick(View v) {
    	// Only tv2 and tv3 use this activity as their click listener, so these two cases cover
    	// every call; the style is set directly because selecting the current page fires no
    	// page-change callback.
    	switch (v.getId()) {
		case R.id.tv2:
			currentTab="0";
    		updateTabColors(currentTab);  
    		viewPager.setCurrentItem(0); //窗口移动
			break;
		case R.id.tv3:
			currentTab="1";
    		updateTabColors(currentTab);
    		viewPager.setCurrentItem(1);  //窗口移动
			break;
		}
        
    }	

}
