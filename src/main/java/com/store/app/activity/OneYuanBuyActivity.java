/*
 * Shows a paged list of prize-draw activities for the current member and links to a detail screen,
 * a redemption-scanning screen and creation screens for three draw types. The list view's load
 * listener asks ApiClient for the page in pageIndex with request type 1, which appends rows. The
 * refresh listener asks for page 1 with type 2, which replaces rows. Both replies come back to
 * onExecuteSuccess, which fills dataList and picUrls (both shared with the adapter), advances
 * pageIndex and picks the failure, empty or hidden overlay through showLoadResult. An EventBus
 * update event of type 1 forces the same replacing reload.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.OneYuanBuyAdapter;
import com.store.app.bean.AllBean;
import com.store.app.bean.OneYuanBuyBean;
import com.store.app.bean.OneYuanBuyUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.widget.AutoListView;
import com.store.app.widget.AutoListView.OnLoadListener;
import com.store.app.widget.AutoListView.OnRefreshListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一元抽奖
 *
 */
public class OneYuanBuyActivity extends BaseActivity implements OnClickListener, RequestCallback {

	private TextView titleText;
	private AutoListView listView;

	private TextView loadFailText;
	private ImageView noNetImage, noTextImage;
	private LinearLayout nullLayout, failLayout;
    private TextView reloadText; //重新加载
    private RelativeLayout loadFailLayout;
    private OneYuanBuyAdapter adapter;
    // 一元购
    private LinearLayout yyyLayout, gglLayout, dskLayout;
    private RelativeLayout dialogView;

    /**
     * The adapter receives this same list instance, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private List<OneYuanBuyBean> dataList = new ArrayList<OneYuanBuyBean>();
    /**
     * Maps each award_pic_path1 key to an image URL taken from the reply's doc_url. It is only
     * added to and never cleared, so URLs from earlier pages and refreshes stay available.
     */
    private Map<String, String> picUrls = new HashMap<String, String>();
    /**
     * Next page to request. It starts at 1, goes up by one after each parsed reply, and is reset
     * to 1 by refresh, reload and the update event. For example, after the first page loads it is
     * 2, so the next scroll-load asks for page 2.
     */
    private int pageIndex = 1;
    private ApiClient requester;

    // 状态加载结果
    public void showLoadResult(int loadresult) {
        // Code 1 shows the failure panel, 2 shows the empty panel, and any other value hides the
        // overlay (callers pass 3 for that).
        if (loadresult == 1) {
            loadFailLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
        } else if (loadresult == 2) {
            loadFailLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            Log.v("zyl", "加载内容为空");
            nullLayout.setVisibility(View.VISIBLE);
        } else {
            loadFailLayout.setVisibility(View.GONE);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_oneyuanbuy);
		// initData must run first, because initViews and initListeners use listView, dialogView
		// and the other views it finds.
		initData();
		initViews();
		initListeners();
        // Paired with unregister in onDestroy; events are delivered to onEvent.
        EventBus.getDefault().register(this);//订阅
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        //下线总线
        EventBus.getDefault().unregister(this);
    }

	// 初始化view
	private void initViews() {
        // The stored token is restored before the ApiClient is built, and this order is kept.
        TokenUtils.restoreUserToken(this);
        requester = new ApiClient(this);

        // The adapter gets the same list and map instances, so the later addAll and putAll calls
        // show up without rebuilding it.
        adapter = new OneYuanBuyAdapter(dataList, picUrls, this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
	}
	
	// 初始化监听函数
	private void initListeners(){
		// 条目点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// List positions are one ahead of dataList, so position 1 maps to dataList.get(0).
				// Position 0 and positions past the last row are ignored.
				if (position < 1 || position > dataList.size()) {
					return;
				}

				Intent intent = new Intent(OneYuanBuyActivity.this, OneYuan_DetailsActivity.class);
				intent.putExtra("id", dataList.get(position - 1).getActivity_id());
				intent.putExtra("luck_no", dataList.get(position - 1).getLuck_code());
				intent.putExtra("title", dataList.get(position - 1).getTitle());
				intent.putExtra("shop_name", dataList.get(position - 1).getAward_name());
				intent.putExtra("end_time", dataList.get(position - 1).getEnd_date());
				intent.putExtra("shop_price", dataList.get(position - 1).getAward_value());
				intent.putExtra("limit", dataList.get(position - 1).getPerson_num());
				// "pic" carries the resolved URL looked up in picUrls, while "pic_id" carries the
				// raw key.
				intent.putExtra("pic", picUrls.get(dataList.get(position - 1).getAward_pic_path1()));
				intent.putExtra("pic_id", dataList.get(position - 1).getAward_pic_path1());
				intent.putExtra("status", dataList.get(position - 1).getStatus());
				intent.putExtra("activity_type", dataList.get(position - 1).getActivity_type());
                OneYuanBuyActivity.this.startActivity(intent);
			}
		});

		// 刷新监听事件
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
                // A refresh always restarts from page 1 and uses type 2, so the reply replaces the
                // rows instead of appending. No request is made when member_id is empty.
                pageIndex = 1;
                if (!TextUtils.isEmpty(MainActivity.member_id)) {
                    requester.getLdActivityForStorePage(2, MainActivity.member_id, pageIndex);
                }
			}
		});

		// 加载监听事件
		listView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
                if (!TextUtils.isEmpty(MainActivity.member_id)) {
                    // Type 1 appends the page in pageIndex to the rows already shown.
                    requester.getLdActivityForStorePage(1, MainActivity.member_id, pageIndex);
                }
			}
		});
        // Starts the first page load through the load listener, so this call has to come after
        // setOnLoadListener.
        listView.callLoadListener();

        // 一元购弹窗开关
        findViewById(R.id.oneyuanbuy_btn1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.setVisibility(View.VISIBLE);
            }
        });

        // 打开核销页面
        findViewById(R.id.oneyuanbuy_btn2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OneYuanBuyActivity.this, OneYuanBuy_CheckActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.public_ll_return).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reloadText = (TextView) findViewById(R.id.tv_reload);
        reloadText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if(listView!=null){
                    // The list is emptied and the page reset before loading because the type 1
                    // reply appends, so without this old rows would stay above page 1.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    listView.callLoadListener();
                }
            }
        });
	}


	private void initData() {
        loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("一元抽奖");
        listView = (AutoListView) findViewById(R.id.onebuy_listview);

        failLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        nullLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        loadFailLayout.setVisibility(View.GONE);
        noNetImage = (ImageView) findViewById(R.id.loadfail_nonet);
        noTextImage = (ImageView) findViewById(R.id.loadfail_notext);
        loadFailText = (TextView) findViewById(R.id.loadfail_tv);

        // 投放下拉列表
        yyyLayout = (LinearLayout) findViewById(R.id.ll_yyy);
        yyyLayout.setOnClickListener(this);
        gglLayout = (LinearLayout) findViewById(R.id.ll_ggl);
        gglLayout.setOnClickListener(this);
        dskLayout = (LinearLayout) findViewById(R.id.ll_dsk);
        dskLayout.setOnClickListener(this);

        dialogView = (RelativeLayout) findViewById(R.id.rl_dialog_view);
        dialogView.setOnClickListener(this);
	}

	
	@Override
	public void onAfinalFail() {
		// A transport failure can belong to either request type, so both the load and the refresh
		// indicators are ended before the failure panel is shown.
		listView.finishLoad();
		listView.refreshComplete();
        showLoadResult(1);
	}

	@Override
	public void onExecuteSuccess(int type, String result, String message) {
		// Type 1 is a load-more reply: its rows are appended to the current list.
		if (type == 1) {
			Log.v("mylog", "result:" + result);
			try {
                Type listType = new TypeToken<AllBean<OneYuanBuyBean>>() {}.getType();
                AllBean<OneYuanBuyBean> allBean = new Gson().fromJson(result, listType);
				listView.finishLoad();
                List<OneYuanBuyBean> list = allBean.getList();
                Map<String, String> pics = allBean.getDoc_url();
				// A reply with no list returns after finishLoad, leaving pageIndex and the overlay
				// unchanged.
				if (list == null) return;
                listView.setResultSize(list.size());
                dataList.addAll(list);
                picUrls.putAll(pics);
                adapter.notifyDataSetChanged();
                pageIndex += 1;
                if (dataList.size() == 0) {
                    showLoadResult(2);
                } else {
                    showLoadResult(3);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Type 2 is a refresh reply: dataList is cleared before the new page is added, and the
        // view scrolls back to the top.
        if (type == 2) {
            Log.v("mylog", "ff result:" + result);
            try {
                Type listType = new TypeToken<AllBean<OneYuanBuyBean>>() {}.getType();
                AllBean<OneYuanBuyBean> allBean = new Gson().fromJson(result, listType);

                List<OneYuanBuyBean> list = allBean.getList();
                Map<String, String> pics = allBean.getDoc_url();
                listView.refreshComplete();
                listView.setResultSize(list.size());
                dataList.clear();
                dataList.addAll(list);
                picUrls.putAll(pics);
                adapter.notifyDataSetChanged();
                pageIndex += 1;
                if (dataList.size() == 0) {
                    showLoadResult(2);
                } else {
                    showLoadResult(3);
                }
                listView.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onExecuteFail(int type, String message) {
		if (type == 1) {
			listView.setResultSize(0);
			listView.finishLoad();
		} else if (type == 2) {
			listView.refreshComplete();
		}
	}

    //订阅方法
    public void onEvent(OneYuanBuyUpdateBean oneYuanBuyUpdateBean){
        // Only type 1 events reload. This path resets to page 1, hides the overlay and sends the
        // replacing type 2 request without checking member_id.
        if(oneYuanBuyUpdateBean.type==1){
            pageIndex=1;
            showLoadResult(3);
            requester.getLdActivityForStorePage(2, MainActivity.member_id, pageIndex);
        }
    }

    @Override
    public void onClick(View v) {
        // dialogView is the picker overlay: tapping its background closes it, and each of the
        // three options closes it and then opens its creation screen.
        switch (v.getId()) {
            case R.id.rl_dialog_view:
                dialogView.setVisibility(View.GONE);
                break;
            case R.id.ll_dsk: //定时抽奖
                dialogView.setVisibility(View.GONE);
                startActivity(new Intent(this, OneYuanBuy_CreatActivity.class));
                break;
            case R.id.ll_yyy: //摇一摇
                dialogView.setVisibility(View.GONE);
                startActivity(new Intent(this, CreateYYYActivity.class));
                break;
            case R.id.ll_ggl: //刮刮乐
                dialogView.setVisibility(View.GONE);
                startActivity(new Intent(this, CreateGGLActivity.class));
                break;
            default:
                break;
        }

    }
}
