/*
 * Shows one promotion's details from intent extras and a paged list of its entries. While the
 * promotion is processing it can be cancelled; otherwise a new one can be started from it. The
 * AutoListView load and refresh callbacks call getOneYuanBuyDetails with request type 1 (append)
 * or 2 (replace), and onExecuteSuccess advances pageNo after each page. cancelActivity uses type
 * 3. showLoadResult switches between the failure, empty and content views. The screen registers
 * with EventBus in onCreate and unregisters in onDestroy, and closes on event 203 or after a
 * successful cancel, which also posts OneYuanBuyUpdateBean(1).
 */
package com.store.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.OneYuanBuyDetailsAdapter;
import com.store.app.bean.AllBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.OneYuanBuyDetailsBean;
import com.store.app.bean.OneYuanBuyUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GGLDetailsActivity extends BaseActivity implements OnClickListener, RequestCallback {
	public static final String ISTRUE = "isTrue";
	// 头部
	private TextView headerLabel;
	private ImageView loadFailNoNetIcon, loadFailNoTextIcon;
	private RelativeLayout loadFailLayout;
	private LinearLayout loadFailBox;
	private LinearLayout nullDataLayout;
	private TextView reloadButton;
	private TextView titleText, submitButton;
	// 主要内容
	private AutoListView listView;
	private OneYuanBuyDetailsAdapter adapter;
	private List<OneYuanBuyDetailsBean> dataList = new ArrayList<OneYuanBuyDetailsBean>();
	private TextView quitButton, resendButton;
	/**
	 * Copied from intent extras in onCreate; shown by bindViews and passed on to the resend
	 * screen.
	 */
	private String luckNo, activityTitle, shopName, shopPrice, limitCount, picId, endTime, picUrl;
	private EditText remarkInput;
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	// 弹框
	private RelativeLayout remarkDialog;
	/**
	 * Next page to request, 1-based; reset to 1 by refresh and reload, and advanced by one after
	 * each page is applied.
	 */
	private int pageNo = 1;
	/**
	 * Intent status; bindViews calls equals on it, so the extra must be present or that call
	 * throws NullPointerException.
	 */
	private String status;// 状态
	private String orderId;
	private ApiClient requestClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_ggl_details);
		orderId = getIntent().getStringExtra("id");
		luckNo = getIntent().getStringExtra("luck_no");
		activityTitle = getIntent().getStringExtra("title");
		shopName = getIntent().getStringExtra("shop_name");
		endTime = getIntent().getStringExtra("end_time");
		shopPrice = getIntent().getStringExtra("shop_price");
		limitCount = getIntent().getStringExtra("limit");
		status = getIntent().getStringExtra("status");
		picUrl = getIntent().getStringExtra("pic");
		picId = getIntent().getStringExtra("pic_id");
		bindViews();
		initAdapter();
		setupListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus subscriber: event type 203 closes this screen, and other types are ignored.
	 */
	public void onEvent(EventBusBean eventBusBean){
		if(eventBusBean.type==203){
			finish();
		}
	}

	/**
	 * Restores the stored token before creating the client; the adapter shares dataList, so each
	 * change to the list is followed by notifyDataSetChanged.
	 */
	private void initAdapter() {
		TokenUtils.restoreUserToken(this);
		requestClient = new ApiClient(this);
		adapter = new OneYuanBuyDetailsAdapter(dataList, this, status);
		listView.setAdapter(adapter);
		// 去掉分割线
		listView.setDivider(null);
	}

	private void setupListeners() {
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				// Pull-to-refresh asks for page 1 with type 2, whose reply replaces the list.
				requestClient.getOneYuanBuyDetails(2, orderId, pageNo);
			}
		});

		// Scrolling to the end asks for the current pageNo with type 1, whose reply is appended;
		// callLoadListener below runs this once, so page 1 first arrives as a type 1 reply.
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				requestClient.getOneYuanBuyDetails(1, orderId, pageNo);
			}
		});

		// 刷新一次数据
		listView.callLoadListener();
		findViewById(R.id.public_ll_return).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * Each label fills a string resource with String.format and renders it as HTML, so a missing
	 * extra shows as the text "null".
	 */
	private void bindViews() {
		TextView limitView = (TextView) findViewById(R.id.tv_limit);
		limitView.setText(Html.fromHtml(String.format(getResources()
				.getString(R.string.limit_count), limitCount)));
		TextView shopPriceView = (TextView) findViewById(R.id.tv_shop_price);
		shopPriceView.setText(Html.fromHtml(String.format(getResources()
				.getString(R.string.shop_price), shopPrice)));
		TextView endTimeView = (TextView) findViewById(R.id.tv_end_time);
		endTimeView.setText(Html.fromHtml(String.format(getResources()
				.getString(R.string.end_time), endTime)));
		TextView shopNameView = (TextView) findViewById(R.id.tv_shop_name);
		shopNameView.setText(Html.fromHtml(String.format(getResources()
				.getString(R.string.shop_name), shopName)));
		TextView nameView = (TextView) findViewById(R.id.tv_activity_name);
		nameView.setText(Html.fromHtml(String.format(getResources()
				.getString(R.string.activity_name), activityTitle)));
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(picUrl,
				ivIcon, imageOptions);
		// 添加主要内容
		headerLabel = (TextView) findViewById(R.id.tvTitle);
		headerLabel.setText("详情");
		listView = (AutoListView) findViewById(R.id.onebuy_listview);
		// Page size given to AutoListView, which is told each page's row count through
		// setResultSize.
		listView.setPageSize(20);

		loadFailNoNetIcon = (ImageView) findViewById(R.id.loadfail_nonet);
		loadFailNoTextIcon = (ImageView) findViewById(R.id.loadfail_notext);
		loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
		reloadButton = (TextView) findViewById(R.id.tv_reload);
		loadFailBox = (LinearLayout) findViewById(R.id.ll_load_fail);
		nullDataLayout = (LinearLayout) findViewById(R.id.ll_load_null);
		// 重新加载
		reloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// isFastClick drops rapid repeat taps; the list is cleared and page 1 is fetched
				// as type 1, so the append path fills the empty list.
				if (!CommonUtils.isFastClick() && adapter != null) {
					dataList.clear();
					adapter.notifyDataSetChanged();
					pageNo = 1;
					requestClient.getOneYuanBuyDetails(1, orderId, pageNo);
				}
			}
		});
		quitButton = (TextView) findViewById(R.id.quit);
		resendButton = (TextView) findViewById(R.id.re_send);
		quitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remarkDialog.setVisibility(View.VISIBLE);
			}
		});
		remarkInput = (EditText) findViewById(R.id.et_remark);
		remarkInput.setOnClickListener(GGLDetailsActivity.this);
		submitButton = (TextView) findViewById(R.id.tv_ok_submit);
		submitButton.setOnClickListener(this);
		remarkDialog = (RelativeLayout) findViewById(R.id.rl_dialog_view);
		remarkDialog.setOnClickListener(this);
		// In the processing state only the cancel button shows; any other status shows resend,
		// which opens the creation screen prefilled with this promotion's title, shop, price,
		// limit and picture.
		if (status.equals("processing")) {
			quitButton.setVisibility(View.VISIBLE);
		} else {
			resendButton.setVisibility(View.VISIBLE);
			resendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GGLDetailsActivity.this,
							OneYuanBuy_CreatActivity.class);
					intent.putExtra("title", activityTitle);
					intent.putExtra("shopName", shopName);
					intent.putExtra("shopPrice", shopPrice);
					intent.putExtra("limitCount", limitCount);
					intent.putExtra("pic", picUrl);
					intent.putExtra("pic_id", picId);
					startActivity(intent);
				}
			});
			quitButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onAfinalFail() {
		listView.finishLoad();
		listView.refreshComplete();
		showLoadResult(1);
	}

	/**
	 * 1 shows the failure box, 2 the empty-data box, and any other value hides the whole overlay.
	 */
	public void showLoadResult(int isLoadSuccess) {

		if (isLoadSuccess == 1) {
			// 请求失败
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailBox.setVisibility(View.VISIBLE);
			nullDataLayout.setVisibility(View.GONE);

		} else if (isLoadSuccess == 2) {
			Log.v("zyl", "无数据");
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailBox.setVisibility(View.GONE);
			nullDataLayout.setVisibility(View.VISIBLE);
			// 无数据
		} else {
			// 请求成功
			loadFailLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onExecuteSuccess(int requestType, String result, String returnCode) {
		if (requestType == 1) {
			Log.v("mylog", "result:" + result);
			try{
				// Load-more reply: Gson parses it into AllBean and its list is appended; any
				// error, including a null list, shows the failure view and leaves pageNo
				// unchanged.
				Type type = new TypeToken<AllBean<OneYuanBuyDetailsBean>>(){}.getType();
				AllBean all = new Gson().fromJson(result, type);
				listView.finishLoad();
				List<OneYuanBuyDetailsBean> objects = all.getList();
				listView.setResultSize(objects.size());
				dataList.addAll(objects);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("page")) {
				}
				adapter.notifyDataSetChanged();
				// Example: the first load requests page 1, appends it and sets pageNo to 2, so the
				// next onLoad asks for page 2.
				pageNo++;
				showLoadResult(3);
			}catch (Exception e){
				showLoadResult(1);
				e.printStackTrace();
			}
		}

		// Refresh reply replaces the list; onRefresh set pageNo to 1, so advancing here leaves 2
		// for the next load.
		if (requestType == 2) {
			Log.v("mylog", "ff result:" + result);
			try{
				Type type = new TypeToken<AllBean<OneYuanBuyDetailsBean>>(){}.getType();
				AllBean all = new Gson().fromJson(result, type);
				List<OneYuanBuyDetailsBean> objects = all.getList();
				listView.refreshComplete();
				listView.setResultSize(objects.size());
				dataList.clear();
				dataList.addAll(objects);
				adapter.notifyDataSetChanged();
				pageNo++;
				showLoadResult(3);
			}catch (Exception e){
				showLoadResult(1);
				e.printStackTrace();
			}
		}
		// Cancel succeeded: notifies other screens, hides the dialog, closes this screen and hides
		// the keyboard, ignoring any error from that last step.
		if(requestType == 3){
			EventBus.getDefault().post(new OneYuanBuyUpdateBean(1));
			remarkDialog.setVisibility(View.GONE);
			finish();
			Log.v("zyl", "取消活动成功");
			try{
				((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(remarkInput.getWindowToken(), 0);
			}catch(Exception e) {

			}
		}

	}

	@Override
	public void onExecuteFail(int requestType, String result) {
		showLoadResult(1);
		if (requestType == 1) {
			listView.setResultSize(0);
			listView.finishLoad();
		}
		if (requestType == 2) {
			listView.refreshComplete();
		}
		if(requestType == 3){
			ToastUtils.showToast(this, result);
			Log.v("zyl", "取消活动失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the dialog's backdrop hides it.
		case R.id.rl_dialog_view:
			remarkDialog.setVisibility(View.GONE);
			break;
		case R.id.tv_ok_submit:
			String remark = remarkInput.getText().toString();
			// An empty remark is refused with a toast; otherwise the cancel request is sent as
			// type 3 with the remark.
			if(TextUtils.isEmpty(remark)){
				ToastUtils.showToast(GGLDetailsActivity.this, "请输入活动取消的理由");
				return;
			}
			requestClient.cancelActivity(3, orderId, remark);
			break;
		}
	}

}
