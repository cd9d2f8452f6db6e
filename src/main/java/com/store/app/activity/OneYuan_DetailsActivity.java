/*
 * Shows the details of one promotional activity and pages through its list of
 * OneYuanBuyDetailsBean entries, and lets the merchant cancel the activity or start a new one like
 * it. The header is filled once from intent extras, and the list comes from ApiClient requests
 * whose answers return through the RequestCallback methods, keyed by request type: 1 appends a
 * page, 2 replaces the list on pull-to-refresh, and 3 is the cancel call. pageIndex is shared by
 * the refresh, load-more and reload paths, and it advances only after a page parses. The cancel
 * dialog is an overlay in this layout that is shown and hidden by changing its visibility.
 */
package com.store.app.activity;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 一元购详情
 */
public class OneYuan_DetailsActivity extends BaseActivity implements OnClickListener, RequestCallback {
    private ImageView noTextImage, noNetImage;
    private TextView quitButton, resendButton;
    private AutoListView listView;
    private TextView titleView, reloadButton, endTimeText, lineOneText, lineTwoText, limitText, submitButton;
    /**
     * loadFailLayout wraps both the failure content and nullLayout, and showLoadResult switches
     * among them.
     */
    private RelativeLayout loadFailLayout, dialogView;
    private LinearLayout loadFailContent, nullLayout, dialogContent;
    private EditText remarkEdit;

    /**
     * Created in initAdapter and used for every request here, so it must exist before the first
     * load fires from setListeners.
     */
    private ApiClient apiClient;
    // 分页
    private int pageIndex = 1;

    /**
     * Filled from intent extras in onCreate; initViews calls equals on activityType and status, so
     * both extras must be present or a NullPointerException is thrown.
     */
    private String activityId, luckNo, activityTitle, shopName, endTime;
    private String limit, shopPrice, status, picUrl, picId, activityType;

    /**
     * The adapter is built on this same list, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<OneYuanBuyDetailsBean> dataList = new ArrayList<>();

    private OneYuanBuyDetailsAdapter adapter;

    public static final String ISTRUE = "isTrue";

    /**
     * 图片显示配置
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
            .showImageOnFail(R.drawable.default_picture_s).showImageForEmptyUri(R.drawable.default_picture_s)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // Registers this activity so onEvent can receive EventBusBean posts; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_oneyuanbuy_details);
        activityId = this.getIntent().getStringExtra("id");
        luckNo = this.getIntent().getStringExtra("luck_no");
        activityTitle = this.getIntent().getStringExtra("title");
        shopName = this.getIntent().getStringExtra("shop_name");
        endTime = this.getIntent().getStringExtra("end_time");
        shopPrice = this.getIntent().getStringExtra("shop_price");
        limit = this.getIntent().getStringExtra("limit");
        status = getIntent().getStringExtra("status");
        picUrl = getIntent().getStringExtra("pic");
        picId = getIntent().getStringExtra("pic_id");
        activityType = getIntent().getStringExtra("activity_type");
        // Order matters: initViews finds listView, initAdapter attaches the adapter and creates
        // apiClient, and setListeners then calls callLoadListener, whose onLoad uses both to
        // request page 1.
        initViews();
        initAdapter();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 收到事件后关闭页面
    public void onEvent(EventBusBean event) {
        // Type 203 posted anywhere on the default EventBus closes this page.
        if (event.type == 203) {
            this.finish();
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The saved user token is restored before the ApiClient used for all requests here is
        // built.
        TokenUtils.restoreUserToken(this);
        apiClient = new ApiClient(this);
        // status is passed to the adapter along with the shared list.
        adapter = new OneYuanBuyDetailsAdapter(dataList, this, status);
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    /**
     * 设置Listener
     */
    private void setListeners() {
        // 下拉刷新事件
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and uses type 2, so the response clears dataList
                // before adding rows instead of appending.
                pageIndex = 1;
                apiClient.getOneYuanBuyDetails(2, activityId, pageIndex);
            }
        });
        // 加载更多事件
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the current pageIndex as type 1, which appends. For example,
                // after the first page succeeds pageIndex is 2, so the next scroll requests page
                // 2.
                apiClient.getOneYuanBuyDetails(1, activityId, pageIndex);
            }
        });
        // 手动加载一次
        listView.callLoadListener();
        // 返回
        findViewById(R.id.public_ll_return).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        lineOneText = (TextView) findViewById(R.id.tv_line_one);
        lineTwoText = (TextView) findViewById(R.id.tv_line_two);

        TextView shopPriceText = (TextView) findViewById(R.id.tv_shop_price);
        shopPriceText.setText(Html.fromHtml(String.format(getResources().getString(R.string.shop_price), shopPrice)));

        TextView shopNameText = (TextView) findViewById(R.id.tv_shop_name);
        shopNameText.setText(Html.fromHtml(String.format(getResources().getString(R.string.shop_name), shopName)));

        TextView activityNameText = (TextView) findViewById(R.id.tv_activity_name);
        activityNameText.setText(Html.fromHtml(String.format(getResources().getString(R.string.activity_name), activityTitle)));

        limitText = (TextView) findViewById(R.id.tv_limit);
        limitText.setText(Html.fromHtml(String.format(getResources().getString(R.string.limit_count), limit)));

        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        endTimeText.setText(Html.fromHtml(String.format(getResources().getString(R.string.end_time), endTime)));

        // GGL and YYY activities have no purchase limit or end time, so those rows are hidden and
        // the cancel dialog shows one line of text; any other type shows both rows.
        if (activityType.equals("GGL")) {
            limitText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            lineOneText.setText("确定取消活动？");
            lineTwoText.setText("");
            lineTwoText.setVisibility(View.GONE);
        } else if (activityType.equals("YYY")) {
            limitText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            lineOneText.setText("确定取消活动？");
            lineTwoText.setText("");
            lineTwoText.setVisibility(View.GONE);
        } else {
            limitText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(picUrl, (ImageView) findViewById(R.id.iv_icon), displayOptions);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("详情");
        listView = (AutoListView) findViewById(R.id.onebuy_listview);
        // 20 rows per page; each response's row count is passed back through setResultSize.
        listView.setPageSize(20);
        // 加载失败
        noNetImage = (ImageView) findViewById(R.id.loadfail_nonet);
        noTextImage = (ImageView) findViewById(R.id.loadfail_notext);
        loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
        loadFailContent = (LinearLayout) findViewById(R.id.ll_load_fail);
        nullLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated fast taps are ignored so one reload does not send several requests.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                // Reload empties the list and asks again for page 1 as type 1. The adapter null
                // check guards taps made before initAdapter has run.
                if (adapter != null) {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    pageIndex = 1;
                    apiClient.getOneYuanBuyDetails(1, activityId, pageIndex);
                }
            }
        });
        quitButton = (TextView) findViewById(R.id.quit);
        resendButton = (TextView) findViewById(R.id.re_send);
        quitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 显示对话框
                dialogView.setVisibility(View.VISIBLE);
            }
        });

        remarkEdit = (EditText) findViewById(R.id.et_remark);
        remarkEdit.setOnClickListener(this);

        submitButton = (TextView) findViewById(R.id.tv_ok_submit);
        submitButton.setOnClickListener(this);

        dialogView = (RelativeLayout) findViewById(R.id.rl_dialog_view);
        // The dialog's full-screen background is clickable, and onClick hides the dialog when it
        // is tapped.
        dialogView.setOnClickListener(this);

        // Only a processing activity can be cancelled; any other status shows the resend button
        // instead and hides the cancel button.
        if (status.equals("processing")) {
            quitButton.setVisibility(View.VISIBLE);
        } else {
            resendButton.setVisibility(View.VISIBLE);
            resendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resend opens the create screen for this activity type, prefilled with the
                    // current values. DSK uses the keys shopName, shopPrice and limitCount, while
                    // GGL and YYY use award_value and award_name; for any other type the tap does
                    // nothing.
                    if (activityType.equals("GGL")) {
                        Intent intent = new Intent(OneYuan_DetailsActivity.this, CreateGGLActivity.class);
                        Log.v("zyl", "传递过去的title：" + activityTitle);
                        Log.v("zyl", "传递过去的award_value：" + shopPrice);
                        Log.v("zyl", "传递过去的award_name：" + shopName);
                        intent.putExtra("title", activityTitle);
                        intent.putExtra("award_value", shopPrice);
                        intent.putExtra("award_name", shopName);
                        intent.putExtra("pic", picUrl);
                        intent.putExtra("pic_id", picId);
                        startActivity(intent);
                    } else if (activityType.equals("YYY")) {
                        Intent intent = new Intent(OneYuan_DetailsActivity.this, CreateYYYActivity.class);
                        intent.putExtra("title", activityTitle);
                        intent.putExtra("award_value", shopPrice);
                        intent.putExtra("award_name", shopName);
                        intent.putExtra("pic", picUrl);
                        intent.putExtra("pic_id", picId);
                        intent.putExtra("pic_id", picId);
                        startActivity(intent);
                    } else if (activityType.equals("DSK")) {
                        Intent intent = new Intent(OneYuan_DetailsActivity.this, OneYuanBuy_CreatActivity.class);
                        intent.putExtra("title", activityTitle);
                        intent.putExtra("shopName", shopName);
                        intent.putExtra("shopPrice", shopPrice);
                        intent.putExtra("limitCount", limit);
                        intent.putExtra("pic", picUrl);
                        intent.putExtra("pic_id", picId);
                        startActivity(intent);
                    }
                }
            });
            quitButton.setVisibility(View.GONE);
        }

        dialogContent = (LinearLayout) findViewById(R.id.tv_ll_dialog);

        // This empty listener makes the dialog body clickable, so taps inside it are consumed
        // there and do not reach rl_dialog_view, whose click closes the dialog.
        dialogContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onAfinalFail() {
        // On a network-level failure both the load-more and refresh indicators are stopped, since
        // either request may be pending.
        listView.finishLoad();
        listView.refreshComplete();
        showLoadResult(1);
    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String method) {
        // Type 1 is load-more or reload: rows are appended to dataList.
        if (requestType == 1) {
            Log.v("mylog", "result:" + result);
            try {
                Type all = new TypeToken<AllBean<OneYuanBuyDetailsBean>>() {
                }.getType();
                Gson gson = new Gson();
                AllBean<OneYuanBuyDetailsBean> beanResult = gson.fromJson(result, all);
                listView.finishLoad();
                List<OneYuanBuyDetailsBean> list = beanResult.getList();
                // The page's row count goes back to AutoListView, which was given a page size of
                // 20.
                listView.setResultSize(list.size());
                this.dataList.addAll(list);
                JSONObject json = new JSONObject(result);
                if (json.has("page")) {
                }
                adapter.notifyDataSetChanged();
                // pageIndex advances only after a page parses, so a failed page is asked for again
                // on the next load.
                pageIndex++;
                showLoadResult(3);
            } catch (Exception e) {
                showLoadResult(1);
                e.printStackTrace();
            }
        } else if (requestType == 2) {
            Log.v("mylog", "ff result:" + result);
            try {
                Type all = new TypeToken<AllBean<OneYuanBuyDetailsBean>>() {
                }.getType();
                Gson gson = new Gson();
                AllBean<OneYuanBuyDetailsBean> beanResult = gson.fromJson(result, all);
                List<OneYuanBuyDetailsBean> list = beanResult.getList();
                listView.refreshComplete();
                listView.setResultSize(list.size());
                // Type 2 is refresh: the fetched page replaces everything already shown. pageIndex
                // was reset to 1, so it becomes 2 here.
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                pageIndex++;
                showLoadResult(3);
            } catch (Exception e) {
                showLoadResult(1);
                e.printStackTrace();
            }
        } else if (requestType == 3) {
            // Type 3 is a successful cancel. OneYuanBuyUpdateBean(1) is posted for subscribers,
            // the dialog is hidden and the page closes. Hiding the keyboard comes last, and any
            // error from it is ignored.
            EventBus.getDefault().post(new OneYuanBuyUpdateBean(1));
            dialogView.setVisibility(View.GONE);
            finish();
            Log.v("zyl", "取消活动成功");
            try {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onExecuteFail(int requestType, String resultString) {
        // Any failed request shows the failure layout, whatever its type.
        showLoadResult(1);
        if (requestType == 1) {
            // A failed page reports zero rows and stops the load-more indicator, and pageIndex
            // stays where it was.
            listView.setResultSize(0);
            listView.finishLoad();
        } else if (requestType == 2) {
            listView.refreshComplete();
        } else if (requestType == 3) {
            // The server's message is shown because the cancel dialog stays open for another try.
            ToastUtils.showToast(this, resultString);
            Log.v("zyl", "取消活动失败");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dialog_view:
                dialogView.setVisibility(View.GONE);
                break;
            case R.id.tv_ok_submit:
                // A reason is required; an empty field shows a prompt and sends nothing.
                String remark = remarkEdit.getText().toString();
                if (TextUtils.isEmpty(remark)) {
                    ToastUtils.showToast(OneYuan_DetailsActivity.this, "请输入活动取消的理由");
                } else {
                    apiClient.cancelActivity(3, this.activityId, remark);
                }
                break;
        }
    }

    /**
     * 显示加载结果
     *
     * @param state 1 加载失败，2 无数据，其它为正常
     */
    public void showLoadResult(int state) {
        // 1 shows the failure content, 2 shows the empty-data content inside the same overlay, and
        // any other value hides the overlay.
        if (state == 1) {
            // 加载失败
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailContent.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
        } else if (state == 2) {
            Log.v("zyl", "无数据");
            // 无数据
            loadFailLayout.setVisibility(View.VISIBLE);
            loadFailContent.setVisibility(View.GONE);
            nullLayout.setVisibility(View.VISIBLE);
        } else {
            // 正常
            loadFailLayout.setVisibility(View.GONE);
        }
    }
}
