/*
 * Lets the user pick which of 25 numbered in-store services the store offers, then uploads that
 * choice to the server. onCreate parses the "activity_service" intent extra into
 * selectedServiceIds. It then wires one toggle listener per service icon, which adds or removes
 * that icon's id and swaps the icon and label colour, and paints the ids that are already
 * selected. Tapping submit starts SubmitThread, which removes duplicate ids, signs the list and
 * posts it as a member.storeEdit request. The thread reports back through handler with code 2, 3
 * or 4. Code 4 reloads store info, posts a ServiceUpdateBean on EventBus and closes the screen.
 */
package com.store.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.ServiceUpdateBean;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.LogoutUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each service id appears in two places: its click listener and a matching painting block after
 * the listeners. Changing an id, view or drawable means editing both places, or the first paint
 * and the toggles will disagree.
 */
public class ServiceActivity extends BaseActivity {
	/**
	 * wifi
	 */
	private TextView tv_wifi;
	/**
	 * 卫生间
	 */
	private TextView tv_wc;
	/**
	 * 热水
	 */
	private TextView tv_hotwater;
	/**
	 * 热饭
	 */
	private TextView tv_hotfood;
	/**
	 * 打气
	 */
	private TextView tv_pump;
	/**
	 * 换电池
	 */
	private TextView tv_battery;
	/**
	 * 断路器
	 */
	private TextView tv_breaker;
	/**
	 * 代收快递
	 */
	private TextView tv_express;
	/**
	 * 店内充值
	 */
	private TextView tv_charge;
	/**
	 * 手机缴费
	 */
	private TextView tv_pay;
	/**
	 * 工具借用
	 */
	private TextView tv_tools;
	/**
	 * 玩具车
	 */
	private TextView tv_toycar;
	/**
	 * 回收废品
	 */
	private TextView tv_recycle;
	/**
	 * Label for id 14, which the other_services2 listener recolours.
	 */
	private TextView tv_lock;
	/**
	 * 搬家
	 */
	private TextView tv_movehouse;
	/**
	 * 疏通
	 */
	private TextView tv_dredge;
	/**
	 * 宽带预存
	 */
	private TextView tv_broadband;
	/**
	 * 代洗衣服
	 */
	private TextView tv_clothes;
	/**
	 * 上门服务
	 */
	private TextView tv_serve;
	/**
	 * 蛋糕
	 */
	private TextView tv_cake;
	/**
	 * 鲜花
	 */
	private TextView tv_flower;
	/**
	 * 送奶
	 */
	private TextView tv_milk;
	/**
	 * 租车
	 */
	private TextView tv_rentcar;
	/**
	 * 维修
	 */
	private TextView tv_maintain;
	/**
	 * 手机回收
	 */
	private TextView tv_phonerecycle;
	/**
	 * Written by SubmitThread just before it sends message 3, and read by handler case 3 to fill
	 * the toast.
	 */
	String errorMessage;
	/**
	 * Checks a failed server response. Its boolean result decides whether SubmitThread still shows
	 * errorMessage.
	 */
	private LogoutUtils errorChecker;
	EditText nextCashSaleEt;
	EditText secondInputEt;
	EditText nextMaintainEt;
	EditText nextCakeEt;

	/**
	 * Icons for ids 1 to 12. iv_wifi1, iv_wifi2, iv_wifi3, iv_wifi5, iv_wifi6 and iv_wifi7 carry
	 * ids 1 to 6 in that order, since there is no iv_wifi4. iv_serve7 to iv_serve12 carry ids 7 to
	 * 12.
	 */
	ImageView iv_wifi1;
	ImageView iv_wifi2;
	ImageView iv_wifi3;
	ImageView iv_wifi5;
	ImageView iv_wifi6;
	ImageView iv_wifi7;
	ImageView iv_serve7;
	ImageView iv_serve8;
	ImageView iv_serve9;
	ImageView iv_serve10;
	ImageView iv_serve11;
	ImageView iv_serve12;
	private Context context;
	/**
	 * Set to true only by SubmitThread after an rsp_code of "succ". finish() reads it to decide
	 * whether to empty the selection.
	 */
	private boolean submitted;
	/**
	 * The working selection, kept in insertion order. Click handlers change it on the UI thread,
	 * SubmitThread removes its duplicates in place, and it is serialized in this order.
	 */
	private List<Integer> selectedServiceIds;
	/**
	 * Assigned near the end of onCreate. SubmitThread posts result codes to it from its background
	 * thread.
	 */
	Handler handler;
	/**
	 * Icons for ids 13 to 25: other_services1 carries id 13, up to other_services13 carrying id
	 * 25.
	 */
	ImageView other_services1;
	ImageView other_services2;
	ImageView other_services3;
	ImageView other_services4;
	ImageView other_services5;
	ImageView other_services6;
	ImageView other_services7;
	ImageView other_services8;
	ImageView other_services9;
	ImageView other_services10;
	ImageView other_services11;
	ImageView other_services12;
	ImageView other_services13;



	View selectService;
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.type_service);
		// Must run after setContentView, because findViewById only finds views once the layout is
		// inflated. The listeners and painting below read these label fields.
		bindTextViews();
		context = this;
		ExitApplication.getInstance().addActivity(this);
		selectedServiceIds = new ArrayList<Integer>();
		// Expected in list form, e.g. "[1, 3, 5]", the same shape as List.toString().
		String tempStr = getIntent().getStringExtra("activity_service");
		// A missing or empty extra becomes "[]", so the substring below still has two characters
		// to strip.
		if (TextUtils.isEmpty(tempStr))
			tempStr = "[]";
		Log.v("zyl", "activity_service:" + tempStr);
		// Drops the first and last characters whatever they are, then removes spaces. Example:
		// "[1, 3, 5]" becomes "1, 3, 5" and then "1,3,5".
		tempStr = tempStr.substring(1, tempStr.length() - 1).replaceAll(" ", "");
		// "[]" becomes "" here, which skips the loop and leaves the selection empty.
		if (!TextUtils.isEmpty(tempStr)) {
			String[] strs = tempStr.split(",");
			for (int i = 0; i < strs.length; i++) {
				// Repeats are skipped, so "3,3,7" yields [3, 7]. A non-numeric entry makes
				// Integer.valueOf throw NumberFormatException, which ends onCreate.
				if(!selectedServiceIds.contains(Integer.valueOf(strs[i]))){
					selectedServiceIds.add(Integer.valueOf(Integer.valueOf(strs[i])));
				}
			}
		}
		// Created here but used only inside SubmitThread after a failed response.
		errorChecker = new LogoutUtils(this);

		Log.v("zyl", "tempList:" + selectedServiceIds.toString());

		// Held in a final local so the anonymous listeners below can reach it.
		final Resources resources = getResources();
		other_services1 = (ImageView) findViewById(R.id.other_services1);
		// Every toggle follows the same pattern. If the id is already selected, the icon goes to
		// its gray drawable, the label gets the normal colour and the id is removed. Otherwise the
		// icon gets its selected drawable, the label gets the highlight colour and the id is
		// added. The contains check keeps a tap from adding the same id twice.
		other_services1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Id 13 pairs with the tv_recycle label.
				if (selectedServiceIds.contains(13)) {
					other_services1.setBackgroundResource(R.drawable.gy_bigicongray);
					tv_recycle.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(13);
				} else {
					other_services1.setBackgroundResource(R.drawable.gy_bigiconorg);
					tv_recycle.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(13);
				}
			}
		});
		other_services2 = (ImageView) findViewById(R.id.other_services2);
		other_services2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(14)) {
					other_services2.setBackgroundResource(R.drawable.suo_bigicongray);
					tv_lock.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(14);
				} else {
					other_services2.setBackgroundResource(R.drawable.suo_bigiconorg);
					tv_lock.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(14);
				}
			}
		});
		// Id 15 uses sh_group as its selected drawable. The initial painting for id 15 uses the
		// same one.
		other_services3 = (ImageView) findViewById(R.id.other_services3);
		other_services3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(15)) {
					other_services3.setBackgroundResource(R.drawable.sh_bigicongray);
					tv_movehouse.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(15);
				} else {
					other_services3.setBackgroundResource(R.drawable.sh_group);
					tv_movehouse.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(15);
				}
			}
		});
		other_services4 = (ImageView) findViewById(R.id.other_services4);
		other_services4.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(16)) {
					other_services4.setBackgroundResource(R.drawable.tong_bigicongray);
					tv_dredge.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(16);
				} else {
					other_services4.setBackgroundResource(R.drawable.tong_bigiconorg);
					tv_dredge.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(16);
				}
			}
		});
		other_services5 = (ImageView) findViewById(R.id.other_services5);
		other_services5.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(17)) {
					other_services5.setBackgroundResource(R.drawable.gx_bigicongray);
					tv_clothes.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(17);
				} else {
					other_services5.setBackgroundResource(R.drawable.gx_bigiconorg);
					tv_clothes.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(17);
				}
			}
		});
		// Id 18 uses group_copy when unselected and group_copyorg when selected.
		other_services6 = (ImageView) findViewById(R.id.other_services6);
		other_services6.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(18)) {
					other_services6.setBackgroundResource(R.drawable.group_copy);
					tv_serve.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(18);
				} else {
					other_services6.setBackgroundResource(R.drawable.group_copyorg);
					tv_serve.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(18);
				}
			}
		});
		// Id 19 pairs with tv_pay, not with tv_charge, which belongs to id 9.
		other_services7 = (ImageView) findViewById(R.id.other_services7);
		other_services7.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(19)) {
					other_services7.setBackgroundResource(R.drawable.pay2_bigicongray);
					tv_pay.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(19);
				} else {
					other_services7.setBackgroundResource(R.drawable.pay2_bigiconorg);
					tv_pay.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(19);
				}
			}
		});
		other_services8 = (ImageView) findViewById(R.id.other_services8);
		other_services8.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(20)) {
					other_services8.setBackgroundResource(R.drawable.wx_bigicongray);
					tv_maintain.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(20);
				} else {
					other_services8.setBackgroundResource(R.drawable.wx_bigiconorg);
					tv_maintain.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(20);
				}
			}
		});
		other_services9 = (ImageView) findViewById(R.id.other_services9);
		other_services9.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(21)) {
					other_services9.setBackgroundResource(R.drawable.tool_bigicongray);
					tv_tools.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(21);
				} else {
					other_services9.setBackgroundResource(R.drawable.tool_bigiconorg);
					tv_tools.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(21);
				}
			}
		});
		// Id 22 pairs with tv_toycar.
		other_services10 = (ImageView) findViewById(R.id.other_services10);
		other_services10.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(22)) {
					other_services10.setBackgroundResource(R.drawable.yyc_bigicongray);
					tv_toycar.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(22);
				} else {
					other_services10.setBackgroundResource(R.drawable.yyc_bigiconorg);
					tv_toycar.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(22);
				}
			}
		});
		other_services11 = (ImageView) findViewById(R.id.other_services11);
		other_services11.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(23)) {
					other_services11.setBackgroundResource(R.drawable.tx_bigicongray);
					tv_rentcar.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(23);
				} else {
					other_services11.setBackgroundResource(R.drawable.tx_bigiconorg);
					tv_rentcar.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(23);
				}
			}
		});
		other_services12 = (ImageView) findViewById(R.id.other_services12);
		other_services12.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(24)) {
					other_services12.setBackgroundResource(R.drawable.rc_bigicongray);
					tv_phonerecycle.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(24);
				} else {
					other_services12.setBackgroundResource(R.drawable.rc_bigiconorg);
					tv_phonerecycle.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(24);
				}
			}
		});
		// Id 25 is the highest id with a view. Ids outside 1 to 25 can sit in the list but have no
		// icon.
		other_services13 = (ImageView) findViewById(R.id.other_services13);
		other_services13.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(25)) {
					other_services13.setBackgroundResource(R.drawable.ly_bigicongray);
					tv_broadband.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(25);
				} else {
					other_services13.setBackgroundResource(R.drawable.ly_bigiconorg);
					tv_broadband.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(25);
				}
			}
		});


		// The serve_one to serve_twelve views carry ids 1 to 12. serve_one is id 1 with the
		// tv_wifi label.
		iv_wifi1 = (ImageView)findViewById(R.id.serve_one);
		iv_wifi1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(1)) {
					iv_wifi1.setBackgroundResource(R.drawable.wifi_bigicongray);
					tv_wifi.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(1);
				} else {
					iv_wifi1.setBackgroundResource(R.drawable.wifi_bigiconorg);
					tv_wifi.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(1);
				}
			}
		});

		iv_wifi2 = (ImageView) findViewById(R.id.serve_two);
		iv_wifi2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(2)) {
					iv_wifi2.setBackgroundResource(R.drawable.wc_bigicongray);
					tv_wc.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(2);
				} else {
					iv_wifi2.setBackgroundResource(R.drawable.wc_bigiconorg);
					tv_wc.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(2);
				}
			}
		});
		iv_wifi3 = (ImageView) findViewById(R.id.serve_three);
		iv_wifi3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(3)) {
					iv_wifi3.setBackgroundResource(R.drawable.hot2_bigicongray);
					tv_hotwater.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(3);
				} else {
					iv_wifi3.setBackgroundResource(R.drawable.hot2_bigiconorg);
					tv_hotwater.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(3);
				}
			}
		});
		// iv_wifi5 is bound to serve_four and carries id 4. iv_wifi6 and iv_wifi7 likewise carry
		// ids 5 and 6, one below their names.
		iv_wifi5 = (ImageView) findViewById(R.id.serve_four);
		iv_wifi5.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(4)) {
					iv_wifi5.setBackgroundResource(R.drawable.hot_bigicongray);
					tv_hotfood.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(4);
				} else {
					iv_wifi5.setBackgroundResource(R.drawable.hot_bigiconorg);
					tv_hotfood.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(4);
				}
			}
		});
		// Id 5 uses the bigicon_gray and bigicon_org drawables.
		iv_wifi6 = (ImageView) findViewById(R.id.serve_five);
		iv_wifi6.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(5)) {
					iv_wifi6.setBackgroundResource(R.drawable.bigicon_gray);
					tv_pump.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(5);
				} else {
					iv_wifi6.setBackgroundResource(R.drawable.bigicon_org);
					tv_pump.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(5);
				}
			}
		});
		iv_wifi7 = (ImageView)findViewById(R.id.serve_six);
		iv_wifi7.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(6)) {
					iv_wifi7.setBackgroundResource(R.drawable.dian_bigicongray);
					tv_battery.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(6);
				} else {
					iv_wifi7.setBackgroundResource(R.drawable.dian_bigiconorg);
					tv_battery.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(6);
				}
			}
		});

		// From here on, the iv_serveN name matches id N.
		iv_serve7 = (ImageView) findViewById(R.id.serve_seven);
		iv_serve7.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(7)) {
					iv_serve7.setBackgroundResource(R.drawable.bre_bigicongray);
					tv_breaker.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(7);
				} else {
					iv_serve7.setBackgroundResource(R.drawable.bre_bigiconorg);
					tv_breaker.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(7);
				}
			}
		});
		iv_serve8 = (ImageView) findViewById(R.id.serve_eight);
		iv_serve8.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(8)) {
					iv_serve8.setBackgroundResource(R.drawable.ex_bigicongray);
					tv_express.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(8);
				} else {
					iv_serve8.setBackgroundResource(R.drawable.ex_bigiconorg);
					tv_express.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(8);
				}
			}
		});
		iv_serve9 = (ImageView) findViewById(R.id.serve_nine);
		iv_serve9.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(9)) {
					iv_serve9.setBackgroundResource(R.drawable.pay_bigicongray);
					tv_charge.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(9);
				} else {
					iv_serve9.setBackgroundResource(R.drawable.pay_bigiconorg);
					tv_charge.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(9);
				}
			}
		});
		iv_serve10 = (ImageView) findViewById(R.id.serve_ten);
		iv_serve10.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(10)) {
					iv_serve10.setBackgroundResource(R.drawable.mill_bigicongray);
					tv_milk.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(10);
				} else {
					iv_serve10.setBackgroundResource(R.drawable.mill_bigiconorg);
					tv_milk.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(10);
				}
			}
		});
		iv_serve11 = (ImageView) findViewById(R.id.serve_eleven);
		iv_serve11.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(11)) {
					iv_serve11.setBackgroundResource(R.drawable.fr_bigicongray);
					tv_flower.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(11);
				} else {
					iv_serve11.setBackgroundResource(R.drawable.fr_bigiconorg);
					tv_flower.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(11);
				}
			}
		});
		// Id 12 is the last of the serve_ views.
		iv_serve12 = (ImageView)findViewById(R.id.serve_twelve);
		iv_serve12.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (selectedServiceIds.contains(12)) {
					iv_serve12.setBackgroundResource(R.drawable.ck_bigicongray);
					tv_cake.setTextColor(resources.getColor(R.color.service_text_color_normal));
					removeService(12);
				} else {
					iv_serve12.setBackgroundResource(R.drawable.ck_bigiconorg);
					tv_cake.setTextColor(resources.getColor(R.color.service_text_color));
					selectedServiceIds.add(12);
				}
			}
		});


		//返回
		findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without submitting, so the finish() override runs with submitted still
				// false.
				ServiceActivity.this.finish();
			}
		});

		// Paints the starting selection. This must come after every ImageView field above is
		// assigned, or these calls would hit null. Only selected ids are repainted; unselected
		// icons keep whatever look the layout gives them.
		if(selectedServiceIds.contains(1)){
			iv_wifi1.setBackgroundResource(R.drawable.wifi_bigiconorg);
			tv_wifi.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(2)){
			iv_wifi2.setBackgroundResource(R.drawable.wc_bigiconorg);
			tv_wc.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(3)){
			iv_wifi3.setBackgroundResource(R.drawable.hot2_bigiconorg);
			tv_hotwater.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(4)){
			iv_wifi5.setBackgroundResource(R.drawable.hot_bigiconorg);
			tv_hotfood.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(5)){
			iv_wifi6.setBackgroundResource(R.drawable.bigicon_org);
			tv_pump.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(6)){
			iv_wifi7.setBackgroundResource(R.drawable.dian_bigiconorg);
			tv_battery.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(7)){
			iv_serve7.setBackgroundResource(R.drawable.bre_bigiconorg);
			tv_breaker.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(8)){
			iv_serve8.setBackgroundResource(R.drawable.ex_bigiconorg);
			tv_express.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(9)){
			iv_serve9.setBackgroundResource(R.drawable.pay_bigiconorg);
			tv_charge.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(10)){
			iv_serve10.setBackgroundResource(R.drawable.mill_bigiconorg);
			tv_milk.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(11)){
			iv_serve11.setBackgroundResource(R.drawable.fr_bigiconorg);
			tv_flower.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(12)){
			iv_serve12.setBackgroundResource(R.drawable.ck_bigiconorg);
			tv_cake.setTextColor(resources.getColor(R.color.service_text_color));
		}
		// Ids 13 to 25 map onto other_services1 to other_services13 in order, matching their
		// listeners.
		if(selectedServiceIds.contains(13)){
			other_services1.setBackgroundResource(R.drawable.gy_bigiconorg);
			tv_recycle.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(14)){
			other_services2.setBackgroundResource(R.drawable.suo_bigiconorg);
			tv_lock.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(15)){
			// Same sh_group drawable as the id 15 listener uses when selecting.
			other_services3.setBackgroundResource(R.drawable.sh_group);
			tv_movehouse.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(16)){
			other_services4.setBackgroundResource(R.drawable.tong_bigiconorg);
			tv_dredge.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(17)){
			other_services5.setBackgroundResource(R.drawable.gx_bigiconorg);
			tv_clothes.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(18)){
			other_services6.setBackgroundResource(R.drawable.group_copyorg);
			tv_serve.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(19)){
			other_services7.setBackgroundResource(R.drawable.pay2_bigiconorg);
			tv_pay.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(20)){
			other_services8.setBackgroundResource(R.drawable.wx_bigiconorg);
			tv_maintain.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(21)){
			other_services9.setBackgroundResource(R.drawable.tool_bigiconorg);
			tv_tools.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(22)){
			other_services10.setBackgroundResource(R.drawable.yyc_bigiconorg);
			tv_toycar.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(23)){
			other_services11.setBackgroundResource(R.drawable.tx_bigiconorg);
			tv_rentcar.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(24)){
			other_services12.setBackgroundResource(R.drawable.rc_bigiconorg);
			tv_phonerecycle.setTextColor(resources.getColor(R.color.service_text_color));
		}
		if(selectedServiceIds.contains(25)){
			other_services13.setBackgroundResource(R.drawable.ly_bigiconorg);
			tv_broadband.setTextColor(resources.getColor(R.color.service_text_color));
		}



		//提交
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text passed in is the selection at tap time, e.g. "[1, 3]". run() builds the
                // request from selectedServiceIds itself.
                new SubmitThread(selectedServiceIds.toString()).start();
            }
        });

		//接受消息
        handler = new Handler() {
            @SuppressLint("NewApi")
			@Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 2 means any exception in SubmitThread.run, 3 means the server rejected the
                // request with errorMessage filled, and 4 means success.
                switch (msg.what) {
				case 2:

					// Shown for every caught exception in run(), not only network failures. A
					// missing rsp_code or a parse error also lands here.
					Toast.makeText(ServiceActivity.this, "请检查本地网络！", Toast.LENGTH_SHORT)
							.show();
					break;
				case 3:

					// errorMessage was assigned by SubmitThread before code 3 was sent.
					Toast.makeText(ServiceActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					break;
                case 4:
                    //请求店铺的信息
                    new StoreInfoLoader(MainActivity.app_token, MainActivity.member_id, ServiceActivity.this).start();
                    Toast.makeText(ServiceActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    //发送事件的驱动
                    EventBus.getDefault().post(new ServiceUpdateBean(1));

                    // By now submitted is true, so the finish() override keeps the selection.
                    finish();
                    break;
                }
            }
        };

	}

	/**
	 * Removes every entry equal to activityId from selectedServiceIds. The click handlers call it
	 * when an icon is deselected.
	 */
	private void removeService(Integer activityId) {
		for (int i = selectedServiceIds.size() - 1;i>=0;i--){
			Integer activity = selectedServiceIds.get(i);
			// This compares Integer references, not values. It matches here because ids 1 to 25
			// come from autoboxing or Integer.valueOf, which return cached instances for small
			// values.
			if(activity == activityId){
				// The remove(Object) overload deletes the first equal element, not index i. Each
				// matching step removes one match, so none remain after the loop. Example: [13, 5,
				// 13] becomes [5].
				selectedServiceIds.remove(activity);
			}
		}
	}

	/**
	 * Unless a submit succeeded, the selection is emptied before closing. After clear() the list
	 * is empty, so addAll of the same list adds nothing and the list stays empty.
	 */
	@Override
	public void finish() {
		if(!submitted){
			selectedServiceIds.clear();
			selectedServiceIds.addAll(selectedServiceIds);
		}
		super.finish();
	}

	/**
	 * Binds the 25 service labels. Every listener and painting block in onCreate reads these
	 * fields, so this must run first.
	 */
	private void bindTextViews(){
		tv_wifi =  (TextView)findViewById(R.id.tv_wifi);
		tv_wc = (TextView) findViewById(R.id.tv_wc);
		tv_hotwater =  (TextView)findViewById(R.id.tv_hot_water);
		tv_hotfood =  (TextView)findViewById(R.id.tv_hot_food);
		tv_pump =  (TextView)findViewById(R.id.tv_pump);
		tv_battery =  (TextView)findViewById(R.id.tv_battery);
		tv_breaker =  (TextView)findViewById(R.id.tv_breaker);
		tv_express =  (TextView)findViewById(R.id.tv_express);
		tv_charge =  (TextView)findViewById(R.id.tv_charge);
		tv_pay =  (TextView)findViewById(R.id.tv_pay);
		tv_tools =  (TextView)findViewById(R.id.tv_tools);
		tv_toycar =  (TextView)findViewById(R.id.tv_toy_car);
		tv_recycle =  (TextView)findViewById(R.id.tv_recycle);
		tv_lock =  (TextView)findViewById(R.id.tv_lock);
		tv_movehouse =  (TextView)findViewById(R.id.tv_move_house);
		tv_dredge =  (TextView)findViewById(R.id.tv_dredge);
		tv_broadband =  (TextView)findViewById(R.id.tv_broadband);
		tv_clothes =  (TextView)findViewById(R.id.tv_clothes);
		tv_serve =  (TextView)findViewById(R.id.tv_serve );
		tv_cake =  (TextView)findViewById(R.id.tv_cake);
		tv_flower =  (TextView)findViewById(R.id.tv_flower);
		tv_milk =  (TextView)findViewById(R.id.tv_milk);
		tv_rentcar =  (TextView)findViewById(R.id.tv_rent_car);
		tv_maintain =  (TextView)findViewById(R.id.tv_maintain);
		tv_phonerecycle =  (TextView)findViewById(R.id.tv_phone_recycle);
	}



	/**
	 * 上传服务信息
	 */
	public class SubmitThread extends Thread {
		/**
		 * Holds the selection text captured when submit was tapped.
		 */
		private String activity_service;

		public SubmitThread(String tempList) {
			activity_service =  tempList;
		}
		/**
		 * Runs off the UI thread. Every outcome is reported through handler, since views must not
		 * be touched from here.
		 */
		@Override
		public void run() {
			try {
				// 设置参数集合
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The token is read from MainActivity's static field at send time.
				params.add(new BasicNameValuePair("app_token", MainActivity.app_token));

				JSONObject paramsObj = new JSONObject();
				List<Integer> tempList = new ArrayList<Integer>();
                // Removes duplicates in place while copying into tempList. Example: [3, 7, 3]
                // leaves the list as [3, 7] and tempList as [3, 7]. Iterator.remove avoids the
                // ConcurrentModificationException that list.remove inside this loop would cause.
                Iterator iterator = selectedServiceIds.iterator();
                while (iterator.hasNext()){
                    int value = (Integer)iterator.next();
                    if(tempList.contains(value)){
                        iterator.remove();
                    }else{
                        tempList.add(value);
                    }
                }
				// Set before the request is sent, so activityIds changes even if the upload then
				// fails.
				StoreInfoLoader.activityIds = tempList;
				Log.v("zyl","activity_servcie:"+selectedServiceIds.toString());
				// The id list and member_id are packed into one JSON object, which travels as the
				// single "params" form field.
				paramsObj.put("activity_servcie",selectedServiceIds);
				paramsObj.put("member_id",MainActivity.member_id);
				params.add(new BasicNameValuePair("params", paramsObj.toString()));
				/**
				 * 服务
				 */
				params.add(new BasicNameValuePair("service", "member.storeEdit"));
				// 对参数进行签名
				String signStr = HttpRequestUtil.signRequest(params);
				// The signature covers app_token, params and service, which are added before it,
				// but not itself. Any parameter added after this line would fall outside the
				// signature.
				params.add(new BasicNameValuePair("sign", signStr));

				// 发送请求
				String url = com.store.app.http.StoreInfoLoader.serverUrl
						+ "/openapi/member";
				// If postForm throws, or returns null so that getString throws, control goes to
				// the catch and code 2 is sent.
				JSONObject json = HttpRequestUtil.postForm(params, url);
				// Calling equals on the literal avoids a null receiver. A missing rsp_code makes
				// getString throw JSONException, which ends in code 2.
				if ("succ".equals(json.getString("rsp_code"))) {
					// 上传成功
					submitted = true;
					// submitted is set before the message is sent, so finish() in handler case 4
					// already sees it as true.
					handler.sendEmptyMessage(4);
				} else {
					// If logoutOnTokenError returns true, no toast is shown and code 3 is not
					// sent.
					if(!errorChecker.logoutOnTokenError(json)){
						// A missing "error" key throws JSONException, and a non-string value
						// throws ClassCastException. Both fall through to code 2.
						errorMessage = (String) json.get("error");
						handler.sendEmptyMessage(3);
					}
                }
			} catch (Exception e) {
				// Catches everything thrown in run(), so the thread never dies silently without
				// telling the UI.
				handler.sendEmptyMessage(2);
			}
		}
	}


}
