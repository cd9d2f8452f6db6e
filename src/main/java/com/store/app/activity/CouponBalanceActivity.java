/*
 * Shows the store's voucher balance and this month's voucher log. The balance text comes from
 * StoreInfoLoader.voucherBalance. The log is fetched by RecordFetchThread, which posts a signed
 * form request and reports back through handler messages, so views change only on the main thread.
 * When scrolling comes to rest at the bottom, message 2 starts another fetch for the same date
 * range. The handler must exist before the first thread starts, and onCreate creates it first.
 */
package com.store.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.TokenRecordAdapter;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.http.HttpRequestUtil;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CouponBalanceActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private Context context;
    private DatabaseHelper accountManager;
    /**
     * Starts empty so the first adapter has an array to bind. The fetch thread replaces it with
     * the server's list before sending message 0.
     */
    private JSONArray records = new JSONArray();
    private ListView recordList;
    private TokenRecordAdapter recordAdapter;

    private LinearLayout cacheLayout; //缓存布局
    private TextView tokenText;
    private View footerView;//列表下方的加载布局

    /**
     * Index of the last visible row, recomputed on every scroll callback.
     */
    private int lastVisibleIndex;
    /**
     * Row count captured when message 0 replaces the adapter. onScrollStateChanged compares
     * lastVisibleIndex against it to detect the bottom.
     */
    private int totalCount;

    /**
     * Written by the fetch thread just before it sends message 1, which shows this text.
     */
    private String errorMessage; //错误提示
    private LogoutUtils errorHandler;
    private LinearLayout nullLayout;
    private LinearLayout loadFailLayout;
    private TextView submitButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tokenrecord);
        context = this;
        accountManager = new DatabaseHelper(context);
        errorHandler = new LogoutUtils(this);
        ExitApplication.getInstance().addActivity(this);
        // Created on the main thread, so handleMessage runs there. It is assigned before
        // RecordFetchThread starts at the end of onCreate, because the thread sends its results
        // here.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:// 加载第一页数据
                        // totalCount takes the row count of the adapter being replaced, before a
                        // new adapter is bound to the fetched records.
                        totalCount = recordAdapter.getCount();
                        cacheLayout.setVisibility(View.GONE);
                        footerView.setVisibility(View.GONE);
                        recordAdapter = new TokenRecordAdapter(context, records);
                        recordList.setAdapter(recordAdapter);
                        break;
                    case 1:// 访问网络失败提示信息
                        Toast.makeText(CouponBalanceActivity.this, errorMessage,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 2:// 获取更多记录
                        new RecordFetchThread().start();
                        break;
                    case 3:// 没有更多记录
                        Toast.makeText(CouponBalanceActivity.this, "已经没有了哦",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 4:// 访问网络失败
                        Toast.makeText(CouponBalanceActivity.this, "请检查本地网络！",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 5:// 重新登录
                        // Clears the saved accounts and brings MainActivity to the front with
                        // reLogin set to "yes".
                        DatabaseDao.deleteMembers(accountManager);
                        Intent intent = new Intent();
                        intent.putExtra("reLogin", "yes");
                        intent.setClass(CouponBalanceActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        break;
                }
            }
        };

        initTitleBar();

        footerView = getLayoutInflater().inflate(R.layout.load, null);

        recordList = (ListView) findViewById(R.id.listrecord);
        recordAdapter = new TokenRecordAdapter(CouponBalanceActivity.this, records);
        recordList.setAdapter(recordAdapter);

        recordList.setOnScrollListener(this);
        recordList.setOnItemClickListener(new EmptyItemClickListener());

        cacheLayout = (LinearLayout) findViewById(R.id.cache);
        tokenText = (TextView) findViewById(R.id.token);
        submitButton = (TextView) findViewById(R.id.submit);
        tokenText.setText(NumberUtils.formatThousands(StoreInfoLoader.voucherBalance + ""));

        new RecordFetchThread().start();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("礼券");
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler handler;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: with the first visible row at 5 and 10 rows visible, the last visible index is
        // 14.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fetches again only when scrolling stops with the last visible index equal to totalCount.
        // With totalCount 14 and rows 5 to 14 on screen, coming to rest sends message 2, which
        // starts a new thread.
        if (lastVisibleIndex == totalCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            footerView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(2);
        }
    }

    public String time_sign(long time_sign) {
        // Multiplies by 1000 because the input is in seconds and Date takes milliseconds. The
        // result is formatted in the device's default time zone.
        long _time_sign = time_sign * 1000;
        Date date = new Date(_time_sign);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        return sdf.format(date);
    }

    public class RecordFetchThread extends Thread {
        @Override
        public void run() {
            // 获取当前时间
            try {
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd");
                String todays = sdf.format(d);
                String[] sss = todays.split("-");
                // Keeps today's year and month and sets the day to 01, so the range starts on the
                // first day of the current month.
                String month = sss[0] + "-" + sss[1] + "-01";

                List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("app_token", MainActivity.app_token));
                // 查询参数：本月一日至今天
                JSONObject data = new JSONObject();
                data.put("member_id", MainActivity.member_id);
                data.put("member_type_key", "stores");
                data.put("tracked_date_start", month);
                data.put("tracked_date_end", todays);

                Log.i("mylog", "aa" + data.toString());

                // The query JSON travels as the "params" field, alongside the token and the
                // service name.
                requestParams.add(new BasicNameValuePair("params", new String(data.toString())));
                requestParams.add(new BasicNameValuePair("service", "finance.memberVoucherLogPageFind"));
                // The signature is computed over the three fields added so far and appended
                // afterwards, so sign is not part of its own input. Any field added after this
                // line is outside the signed set.
                String sign = HttpRequestUtil.signRequest(requestParams);
                requestParams.add(new BasicNameValuePair("sign", sign));

                JSONObject jsonObject = HttpRequestUtil.postForm(requestParams,
                        StoreInfoLoader.serverUrl + "/openapi/finance");
                String rsp_code = jsonObject.getString("rsp_code");
                // Only "succ" counts as success. In that case data.list replaces records, and
                // message 0 rebinds the list.
                if (rsp_code.equals("succ")) {
                    JSONObject data_get = jsonObject.getJSONObject("data");
                    records = data_get.getJSONArray("list");
                    handler.sendEmptyMessage(0);
                } else {
                    // When logoutOnTokenError returns true it has handled a token error itself.
                    // Otherwise the server's error_msg is shown through message 1.
                    if (!errorHandler.logoutOnTokenError(jsonObject)) {
                        // 界面提示
                        errorMessage = (String) jsonObject.get("error_msg");
                        handler.sendEmptyMessage(1);
                    }
                }
            } catch (Exception e) {
                // Any failure here, whether from the network, a missing field or bad JSON, shows
                // the network-error toast through message 4.
                handler.sendEmptyMessage(4);
            }
        }
    }

    // 点击事件监听
    private final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }
}
